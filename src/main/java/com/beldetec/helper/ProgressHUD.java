/*
 * Builds its whole content in code: a vertical panel with a ProgressBar and an optional white
 * caption, on a window whose own background is transparent. Callers create it through the static
 * show, which builds the dialog and displays it in one step.
 */
package com.beldetec.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner above the message, on a dark panel. It cannot be closed by touching
 * outside it; the back key closes it only when made cancelable.
 */
public class ProgressHUD extends Dialog {

    /**
     * Package-private, so code in other packages can only get one through show.
     */
    ProgressHUD(Context context, boolean cancelable, String message) {
        super(context);
        // This has to come before setContentView, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the panel's translucent black visible,
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);

        // This is 20 dp in pixels. At density 2.0 it gives 40 px around the panel and 20 px above
        // the caption (padding / 2).
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        panel.setBackgroundColor(Color.parseColor("#CC000000"));
        panel.addView(new ProgressBar(context));
        // A null or empty message shows the spinner alone.
        if (message != null && message.length() > 0) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, padding / 2, 0, 0);
            panel.addView(text);
        }
        setContentView(panel);
    }

    /**
     * Creates the dialog and shows it at once; the caller keeps it to hide or dismiss it later.
     */
    public static ProgressHUD show(Context context, boolean cancelable, String message) {
        ProgressHUD dialog = new ProgressHUD(context, cancelable, message);
        dialog.show();
        return dialog;
    }
}
