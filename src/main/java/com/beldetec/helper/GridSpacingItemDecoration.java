/*
 * Gives every RecyclerView item the same inset on all four sides, whatever its position or the
 * number of columns.
 */
package com.beldetec.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half the spacing (in pixels) on every side of each item, so neighbouring items are the
 * whole spacing apart in lists and grids alike.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: a spacing of 9 gives 4 per side, so neighbours end 8 pixels apart. The
        // outer edges of the list get only half the spacing.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
