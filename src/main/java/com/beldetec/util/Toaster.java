/*
 * Holds the one themed toast in a static field, so any screen can cancel it through
 * hideThemeToast.
 */
package com.beldetec.util;

import android.widget.Toast;

/**
 * Keeps the one themed toast on screen so it can be taken down when its screen goes away.
 */
public class Toaster {

    private static Toast themeToast;

    /**
     * Cancels the themed toast if one is showing, and forgets it.
     */
    public static void hideThemeToast() {
        // Clearing the field after cancel makes a second call do nothing.
        if (themeToast != null) {
            themeToast.cancel();
            themeToast = null;
        }
    }
}
