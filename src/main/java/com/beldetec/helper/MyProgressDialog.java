/*
 * Keeps ProgressHUD's constructor unchanged and adds close(), which can be called without first
 * checking whether the dialog is on screen.
 */
package com.beldetec.helper;

import android.content.Context;

/**
 * The same loading dialog as ProgressHUD, created by the caller and shown with show(). close()
 * takes it away.
 */
public class MyProgressDialog extends ProgressHUD {

    public MyProgressDialog(Context context, boolean cancelable, String message) {
        super(context, cancelable, message);
    }

    /**
     * Dismisses the dialog if it is on screen; otherwise does nothing.
     */
    public void close() {
        if (isShowing())
            dismiss();
    }
}
