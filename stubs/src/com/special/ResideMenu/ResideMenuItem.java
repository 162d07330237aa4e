// Stand-in for ResideMenuItem of the ResideMenu library (com.specyci:residemenu): the library is not
// served. A plain row with an icon and a title.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the side menu. A click goes to the row's own OnClickListener, then the menu that holds
 * the row closes.
 */
public class ResideMenuItem extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    ResideMenu menu;

    public ResideMenuItem(Context context, int iconResId, String title) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        int iconSize = (int) (28 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        iconView.setImageResource(iconResId);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setText(title);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (menu != null) {
            menu.closeMenu();
        }
        return handled;
    }
}
