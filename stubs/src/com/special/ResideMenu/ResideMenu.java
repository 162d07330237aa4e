// Stand-in for ResideMenu of the ResideMenu library (com.specyci:residemenu): the library is not
// served. A plain side menu: a dimmed layer over the activity with a column of items that slides in
// from the left or the right; the content is not scaled.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Side menu laid over an activity. Each side has its own column of items; openMenu shows one
 * column, and a tap outside it or on an item closes the menu.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private static final int ANIMATION_MS = 250;

    private final ScrollView leftScroll;
    private final ScrollView rightScroll;
    private final LinearLayout leftColumn;
    private final LinearLayout rightColumn;
    private int openedDirection = -1;

    /**
     * No swipe gestures are watched here, so the menu opens only through openMenu, while the
     * library also opens and closes it by swiping across the activity.
     */
    public ResideMenu(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });

        leftColumn = newColumn(context);
        rightColumn = newColumn(context);
        leftScroll = newScroll(context, leftColumn, Gravity.START);
        rightScroll = newScroll(context, rightColumn, Gravity.END);
    }

    private LinearLayout newColumn(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_VERTICAL);
        return column;
    }

    private ScrollView newScroll(Context context, LinearLayout column, int gravity) {
        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xff2b2b2b);
        scroll.setClickable(true);
        scroll.setVisibility(GONE);
        scroll.addView(column, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return scroll;
    }

    /**
     * Lays the menu over the whole window of the activity.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        item.menu = this;
        (direction == DIRECTION_RIGHT ? rightColumn : leftColumn).addView(item);
    }

    /**
     * Shows the column of the given side, sliding it in from that edge.
     */
    public void openMenu(int direction) {
        ScrollView shown = direction == DIRECTION_RIGHT ? rightScroll : leftScroll;
        ScrollView hidden = direction == DIRECTION_RIGHT ? leftScroll : rightScroll;
        hidden.setVisibility(GONE);
        shown.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        bringToFront();
        openedDirection = direction;
        float from = direction == DIRECTION_RIGHT ? 1f : -1f;
        TranslateAnimation slideIn = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, from, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(ANIMATION_MS);
        shown.startAnimation(slideIn);
    }

    /**
     * The menu hides at once with no slide-out, while the library's closeMenu animates the
     * activity content back to full size.
     */
    public void closeMenu() {
        openedDirection = -1;
        leftScroll.clearAnimation();
        rightScroll.clearAnimation();
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return openedDirection != -1;
    }

    /**
     * DIRECTION_LEFT or DIRECTION_RIGHT while open, -1 while closed.
     */
    public int getOpenedDirection() {
        return openedDirection;
    }
}
