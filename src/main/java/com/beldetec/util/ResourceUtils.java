/*
 * Gives code without a Context access to resources through MainApplication.getInstance(). Every
 * method reads through that single application object, so it must exist before any call. It also
 * converts dp to pixels and tints a RatingBar's three star layers.
 */
package com.beldetec.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.RatingBar;

import com.beldetec.MainApplication;

/**
 * Reads strings, colours and drawables through the application context, so classes without a
 * Context of their own can use resources. The strings follow the locale MainApplication set.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return MainApplication.getInstance().getString(resId);
    }

    /**
     * ContextCompat resolves the colour through the application's theme on every API level.
     */
    public static int getColor(int resId) {
        return ContextCompat.getColor(MainApplication.getInstance(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(MainApplication.getInstance(), resId);
    }

    /**
     * Converts density-independent pixels to screen pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        float density = MainApplication.getInstance().getResources().getDisplayMetrics().density;
        // Rounds rather than truncates: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5,
        // which rounds to 5.
        return Math.round(dp * density);
    }

    /**
     * Tints the filled stars with filledColor, and the empty and partly filled parts with
     * emptyColor.
     */
    public static void changeRatingbarColor(RatingBar ratingBar, int filledColor, int emptyColor) {
        ratingBar.setProgressTintList(ColorStateList.valueOf(filledColor));
        // The secondary layer covers the part of a partly filled star.
        ratingBar.setSecondaryProgressTintList(ColorStateList.valueOf(emptyColor));
        ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(emptyColor));
    }
}
