/*
 * Turns raw item touches into row clicks. Each event that starts over a row goes to a
 * GestureDetector, and only the event that completes a tap makes it report a hit. The listener
 * then receives the row's view and adapter position, and the event is still passed on untouched.
 */
package com.beldetec.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView row with the row's view and adapter position. The touch
 * is not consumed, so views inside the row still get it.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // From onTouchEvent the detector answers true only when onSingleTapUp runs, which is on
        // the UP that ends a tap. Drags, scrolls and flings give false, so they never count as
        // clicks.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * A tap on the space between rows, or on a row that is being removed (no adapter position),
     * reports nothing.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed only while the touch is over a row and a listener is set, because
        // the && stops before calling it otherwise.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION)
                listener.onItemClick(child, position);
        }
        // Returning false keeps RecyclerView scrolling and the row's own views working. It also
        // means RecyclerView never calls the onTouchEvent below for this listener, so that method
        // can stay empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
