/*
 * Shows the app's standard user prompts: a snackbar for lost connectivity, one-button alert
 * dialogs, two-button confirmation dialogs, and a system share chooser. Button taps are passed
 * back through ConfirmationDialogListener or AlertMessageListener. Each dialog method builds its
 * window from a layout, sets its texts and shows it, and logs any exception instead of throwing;
 * in that case the methods that return a Dialog return null. All dialog methods cast the Context
 * to Activity to read the screen width, so they need an Activity context.
 */
package com.beldetec.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.beldetec.R;

public class DialogUtils {

    /**
     * Callbacks for two-button prompts; the snackbar's retry action uses only onConfirmed.
     */
    public interface ConfirmationDialogListener {
        void onConfirmed();

        void onCanceled();
    }

    public interface AlertMessageListener {
        void onClickOk();
    }

    /**
     * Shows a long snackbar with a retry action that calls retryListener.onConfirmed; letting it
     * time out or dismissing it any other way calls nothing. The listener must be non-null by the
     * time the action is tapped.
     */
    public static void showInternetError(View coordinatorLayout, final ConfirmationDialogListener retryListener) {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, ResourceUtils.getString(R.string.error_internet_connectivity), Snackbar.LENGTH_LONG)
                .setAction(ResourceUtils.getString(R.string.retry_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retryListener.onConfirmed();
                    }
                });

        snackbar.setActionTextColor(ResourceUtils.getColor(R.color.orange_shadow_button));

        View sbView = snackbar.getView();
        // Recolors the snackbar's own message view, found by the snackbar_text id, to white.
        TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();

    }


    /**
     * A one-off alert with no callback: tapping OK or pressing back closes it. With a non-Activity
     * context the cast throws, the exception is logged, and nothing is shown.
     */
    public static void showOkDialogBox(final Context _context,String message) {
        try {
            final Dialog dialog = new Dialog(_context, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_type1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int displayWidth = ((Activity) _context).getWindowManager().getDefaultDisplay().getWidth();
            // Leaves a 100-pixel margin in total; for example, a 720-pixel display gives a
            // 620-pixel dialog.
            int dialogWidth = displayWidth - 100;


            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.setCancelable(true);

            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);

            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();

        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    /**
     * A blocking alert: back and outside taps are ignored, so OK is the only way out. OK dismisses
     * the dialog first and then calls onClickOk. Returns the shown dialog, or null if building it
     * failed.
     */
    public static Dialog showOkDialogBox(final Context _context, String message, final AlertMessageListener listener) {
        try {
            final Dialog dialog = new Dialog(_context, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_type1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int displayWidth = ((Activity) _context).getWindowManager().getDefaultDisplay().getWidth();
            int dialogWidth = 0;
            // Wider displays get a larger margin: a 1080-pixel display gives 940, while 480, which
            // is not above the limit, gives 380.
            if (displayWidth > 480) {
                dialogWidth = displayWidth - 140;
            } else {
                dialogWidth = displayWidth - 100;

            }

            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);

            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClickOk();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            return null;
        }
    }

    /**
     * Uses the default dialog theme with the layout's OK and Cancel buttons; each button dismisses
     * the dialog and then calls the matching listener method. A non-Activity context makes the
     * width lookup throw, so null is returned.
     */
    public static Dialog showConfirmationDialog(Context _context, final String message, final ConfirmationDialogListener listener) {
        try {
            final Dialog dialog = new Dialog(_context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_type1);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            int displayWidth = ((Activity) _context).getWindowManager().getDefaultDisplay().getWidth();

            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onConfirmed();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onCanceled();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            return null;
        }
    }

    /**
     * Works like showConfirmationDialog but with button labels chosen by the caller and, when
     * isChangeColor is set, both labels drawn in sea green. The cancel path calls onCanceled
     * before dismissing, so the listener still sees the dialog showing there.
     */
    public static Dialog showConfirmationCustomButtonDialog(final Context _context, final String message, final String okButtonText, final String cancelButtonText, final ConfirmationDialogListener listener,boolean isChangeColor) {
        try {
            final Dialog dialog = new Dialog(_context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_type1);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            int displayWidth = ((Activity) _context).getWindowManager().getDefaultDisplay().getWidth();

            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
            tvOk.setText(okButtonText);
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tvCancel.setText(cancelButtonText);
            if(isChangeColor){
                tvOk.setTextColor(_context.getResources().getColor(R.color.sea_green));
                tvCancel.setTextColor(_context.getResources().getColor(R.color.sea_green));
            }

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onConfirmed();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCanceled();
                    dialog.dismiss();

                }
            });
            dialog.show();
            return dialog;
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            return null;
        }
    }

    /**
     * Opens a chooser for a plain-text share with the given subject and body; failures are logged,
     * not thrown.
     */
    public static void openShareDialog(Activity activity, String chooserText, String subjectText, String text) {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(sendIntent, chooserText));
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


    }

    /**
     * A Yes/No confirmation whose buttons only call the listener and never dismiss it. Because
     * back and outside taps are also ignored, the caller must keep the returned dialog and dismiss
     * it.
     */
    public static Dialog showMannualActConfirmationDialog(final Context _context, final String message, final ConfirmationDialogListener listener) {
        try {
            final Dialog dialog = new Dialog(_context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_type1);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            int displayWidth = ((Activity) _context).getWindowManager().getDefaultDisplay().getWidth();

            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
            tvOk.setText(ResourceUtils.getString(R.string.yes));
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tvCancel.setText(ResourceUtils.getString(R.string.no));

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConfirmed();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCanceled();
                }
            });

            dialog.show();
            return dialog;
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            return null;
        }
    }

}
