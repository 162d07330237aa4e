/*
 * Pairs a row view with a flag that BaseSwipeMenuExpandableListAdapter reads once per bind. When
 * the flag is false, that view is never offered back as convertView.
 */
package com.beldetec.helper.swipe;

import android.view.View;

/**
 * A row view made by the app's adapter, with whether the list may hand it back later as the
 * convertView of another row.
 */
public class ContentViewWrapper {

    private View view;
    private boolean reusable;

    public ContentViewWrapper(View view, boolean reusable) {
        this.view = view;
        this.reusable = reusable;
    }

    public View getView() {
        return view;
    }

    public boolean isReusable() {
        return reusable;
    }
}
