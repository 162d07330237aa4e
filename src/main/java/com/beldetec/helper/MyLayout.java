/*
 * Compares each new size with the last one and turns a height change at an unchanged width into a
 * keyboard callback. It does not look at the screen height.
 */
package com.beldetec.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells its listener when the soft keyboard opens or closes. It relies on the
 * window being resized for the keyboard (windowSoftInputMode adjustResize): a height change at the
 * same width is taken as the keyboard, shrinking for shown and growing for hidden.
 */
public class MyLayout extends RelativeLayout {

    /**
     * The listener is null until set. Size changes before then are neither reported nor stored, so
     * no event is replayed later.
     */
    private OnSoftKeyboardListener onSoftKeyboardListener;

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }

    public MyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        onSoftKeyboardListener = listener;
    }

    /**
     * The first layout (old height 0) and width changes such as a rotation report nothing.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSoftKeyboardListener == null || oldh == 0 || w != oldw)
            return;
        // Any height change at the same width counts, whatever caused it. Equal heights report
        // nothing.
        if (h < oldh)
            onSoftKeyboardListener.onShown();
        else if (h > oldh)
            onSoftKeyboardListener.onHidden();
    }
}
