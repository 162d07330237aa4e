/*
 * Watches every touch in dispatchTouchEvent before the list handles it. ACTION_DOWN picks the
 * swipable row under the finger; the first ACTION_MOVE that passes the slop mostly sideways
 * decides the swipe. After that, the list gets one synthetic ACTION_CANCEL and nothing more of the
 * gesture. openRow remembers the single row whose menu is open. setMenuShown, shared with the
 * adapter, is the only place that changes a menu's visibility.
 */
package com.beldetec.helper.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose rows can be swiped to show their menu part, for adapters built on
 * BaseSwipeMenuExpandableListAdapter. A horizontal drag on a swipable row shows its menu (to the
 * left) or hides it (to the right), and the rest of that touch does nothing else, so it is not
 * also taken as a click. Opening one row's menu closes the one open before. Rows the adapter does
 * not call swipable behave as in a plain ExpandableListView.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /**
     * This is the platform's scaled distance a finger may move before the motion counts as a drag.
     */
    private final int touchSlop;
    private float downX, downY;
    private View touchedRow;
    private View openRow;
    private boolean swiped;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // A null row here disables swipe handling for the whole gesture, so such touches flow
            // straight to the list.
            touchedRow = swipableRowAt((int) downX, (int) downY);
            swiped = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchedRow != null && !swiped) {
            float dx = ev.getX() - downX;
            // The swipe must be longer than the slop and more horizontal than vertical. For
            // example, with touchSlop 16, dx -30 and dy 10 make a left swipe that shows the menu,
            // while dx -30 and dy 40 are left to the list to scroll.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiped = true;
                if (openRow != null && openRow != touchedRow)
                    setMenuShown(openRow, false);
                setMenuShown(touchedRow, dx < 0);
                // A right swipe hides the row's menu and leaves no open row.
                openRow = dx < 0 ? touchedRow : null;
                // The list and the row stop handling this touch.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // The copy goes through super so the list and row drop their pressed state and
                // pending click. After this point, super never sees the gesture's later events,
                // including its UP.
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        // Once swiped is true, every remaining event of the gesture is reported as handled without
        // reaching the list.
        return swiped || super.dispatchTouchEvent(ev);
    }

    /**
     * The row under the point when the adapter calls it swipable and it has a menu part, else
     * null.
     */
    private View swipableRowAt(int x, int y) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int flatPosition = pointToPosition(x, y);
        if (!(adapter instanceof BaseSwipeMenuExpandableListAdapter) || flatPosition == INVALID_POSITION)
            return null;
        BaseSwipeMenuExpandableListAdapter swipeAdapter = (BaseSwipeMenuExpandableListAdapter) adapter;
        long packed = getExpandableListPosition(flatPosition);
        int group = getPackedPositionGroup(packed);
        int type = getPackedPositionType(packed);
        boolean swipable = (type == PACKED_POSITION_TYPE_GROUP && swipeAdapter.isGroupSwipable(group))
                || (type == PACKED_POSITION_TYPE_CHILD && swipeAdapter.isChildSwipable(group, getPackedPositionChild(packed)));
        // pointToPosition gives a flat list position, and subtracting the first visible position
        // turns it into an index among the on-screen children. For example, flat position 12 with
        // 10 first visible is child 2.
        View row = getChildAt(flatPosition - getFirstVisiblePosition());
        // A row needs at least two children so that hiding the last one never hides the whole
        // content.
        return swipable && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? row : null;
    }

    /**
     * Shows or hides the menu part of a row: the last child of its root layout.
     */
    static void setMenuShown(View row, boolean shown) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) row;
            // GONE removes the menu from layout, so the row is laid out as if it had no menu part.
            group.getChildAt(group.getChildCount() - 1).setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
