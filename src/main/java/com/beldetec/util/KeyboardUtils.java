/*
 * Closes the soft keyboard, either for the focused view or for the whole screen. The Activity
 * versions end in the View version, which asks the input method service to hide the keyboard for
 * that view's window. hideKeyboardOnview also sets the window's soft-input mode first, so the
 * keyboard stays hidden when the screen later gets focus.
 */
package com.beldetec.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard for a screen or for one view.
 */
public class KeyboardUtils {

    /**
     * Hides the keyboard opened for the view that has focus. Nothing happens when no view has
     * focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(view);
        }
    }

    /**
     * Hides the keyboard through the view's window token, so any view attached to the keyboard's
     * window will do.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the keyboard closed when the screen opens and hides it through the screen's content
     * view, so it works even when no view has focus. The window's adjust mode (resize or pan) is
     * kept.
     */
    public static void hideKeyboardOnview(Activity activity) {
        // Keeps only the adjust bits of the current mode, so the next line can replace the state
        // bits with ALWAYS_HIDDEN without changing resize or pan.
        int adjust = activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | adjust);
        // The content view belongs to the screen's own window, so its token works even when no
        // view has focus.
        hideKeyboard(activity.findViewById(android.R.id.content));
    }
}
