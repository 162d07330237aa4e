/*
 * A Glide transformation that enlarges any image smaller than a fixed target size set at
 * construction, ignoring the outWidth and outHeight Glide supplies. transform hands off to
 * scaleUpToTarget, which stretches small sources to exactly widthX by heightY, drawing into a
 * pooled bitmap when Glide has one and creating a scaled copy otherwise; sources already at least
 * that size pass through unchanged.
 */
package com.beldetec.util.croppingutility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.beldetec.util.ExceptionHandler;

public class RectTransform extends BitmapTransformation {
    int widthX;
    int heightY;
    /**
     * Kept as an Activity because getDensity and getScaleDensity read display metrics from its
     * window manager.
     */
    Activity ctx;

    public RectTransform(Activity context, int width, int height) {
        super(context);
        widthX = width;
        heightY = height;
        ctx = context;
    }
    @Override
    protected Bitmap transform( BitmapPool pool,
                                Bitmap toTransform,
                                int outWidth,
                                int outHeight) {

        return scaleUpToTarget( pool, toTransform );
    }

    private Bitmap scaleUpToTarget( BitmapPool pool, Bitmap source ) {
        // A source smaller than the target in either dimension is scaled to the target, into the
        // pooled bitmap when there is one. Otherwise the source is returned at its own size.
        if (source == null) return null;
        // Take a pooled bitmap of the target size if one is available
        Bitmap result = pool.get( widthX, heightY, Bitmap.Config.ARGB_8888);
        // With no pooled bitmap, a too-small source gets a new bitmap from
        // getScaledBitMapBaseOnScreenSize, which can be null if scaling throws.
        if (result == null) {
            if(source!=null&&(source.getWidth()<widthX||source.getHeight()<heightY)){
                result = getScaledBitMapBaseOnScreenSize(source);
            }else if(source!=null){
                result=source;
            }
        } else if (source.getWidth()<widthX||source.getHeight()<heightY) {
            // Stretches the whole source over the pooled bitmap's full target area, with bitmap
            // filtering for smoother scaling.
            new Canvas(result).drawBitmap(source, null, new Rect(0, 0, widthX, heightY), new Paint(Paint.FILTER_BITMAP_FLAG));
        } else {
            // The pooled bitmap goes back unused because the source is already large enough.
            pool.put(result);
            result = source;
        }
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached results on this id; it is the class name alone, so widthX and heightY
        // are not part of it.
        return getClass().getName();
    }

    private Bitmap getScaledBitMapBaseOnScreenSize(Bitmap originalImage) {
        Bitmap thumbnail;
        try {
            int image_original_width = originalImage.getWidth();
            int image_original_height = originalImage.getHeight();

            float scale_X = 0, scale_Y = 0;
            if (widthX > getDensity() || heightY > getDensity()) {
                if (widthX > image_original_width) {
                    scale_X = Math.abs((float) widthX / image_original_width);
                } else if (image_original_width > 1200) {
                    scale_X = Math.abs((float) image_original_width / 1200);
                }
                if (heightY > image_original_height) {
                    scale_Y = Math.abs((float) heightY / image_original_height);
                } else if (image_original_height > 1200) {
                    scale_Y = Math.abs((float) image_original_height / 1200);
                }
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale_X, scale_Y);
            // The output is exactly widthX by heightY with filtering; for example a 100x50 source
            // and a 400x400 target give a 400x400 bitmap.
            thumbnail = Bitmap.createScaledBitmap(originalImage, widthX, heightY, true);
        } catch (Exception e) {
            thumbnail = null;
            ExceptionHandler.printStackTrace(e);
        }
        return thumbnail;
    }

    public int getDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cast truncates, so a density of 2.75 becomes 2.
        int density = (int) displayMetrics.density;
        return density;
    }
    public  int getScaleDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int scaledDensity = (int)(displayMetrics.scaledDensity );
        return scaledDensity;
    }
}
