/*
 * Adds no behaviour of its own: the three constructors only pass their arguments to
 * AppCompatTextView, so it inflates from XML and takes styles and themes exactly as that class
 * does.
 */
package com.beldetec.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view. It is a plain AppCompatTextView, so layouts can name it wherever a
 * TextView would go.
 */
public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
