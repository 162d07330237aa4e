/*
 * Shows messages as coloured snackbars on an activity's content view and turns server error
 * replies and HTTP status codes into text. Short messages come and go on their own; the network
 * error panel is kept in a static field so a later call can dismiss it.
 */
package com.beldetec.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.beldetec.R;

import org.json.JSONObject;

/**
 * Shows errors and results to the user as snackbars on the activity's content view, and turns
 * server error bodies and HTTP codes into the text shown. The network error panel stays until
 * hideNetworkConnectedError is called, and only one is kept at a time.
 */
public class ErrorUtils {

    /**
     * Static, so the reference outlives the activity it was shown on until
     * hideNetworkConnectedError clears it.
     */
    private static Snackbar networkErrorSnackbar;

    /**
     * Validation and server errors share the red style and success uses green; all three last
     * LENGTH_LONG.
     */
    public static void showValidationError(Activity activity, String message) {
        showMessage(activity, message, R.color.dark_red, Snackbar.LENGTH_LONG);
    }

    public static void showApiResponseOnError(Activity activity, String message) {
        showMessage(activity, message, R.color.dark_red, Snackbar.LENGTH_LONG);
    }

    public static void showApiResponseOnSuccess(Activity activity, String message) {
        showMessage(activity, message, R.color.sea_green, Snackbar.LENGTH_LONG);
    }

    /**
     * Replaces any network error panel still showing with a new one on this activity.
     */
    public static void showNetworkConnectedError(Activity activity) {
        // Dismissing first keeps an earlier indefinite panel from staying on screen with no
        // reference left to hide it.
        hideNetworkConnectedError();
        // showMessage can return null, and then there is nothing to hide later.
        networkErrorSnackbar = showMessage(activity, ResourceUtils.getString(R.string.error_internet_connectivity),
                R.color.dark_red, Snackbar.LENGTH_INDEFINITE);
    }

    public static void hideNetworkConnectedError() {
        if (networkErrorSnackbar != null) {
            networkErrorSnackbar.dismiss();
            // Clearing the field makes a second call do nothing.
            networkErrorSnackbar = null;
        }
    }

    /**
     * Reads the "message" of a server reply such as {"success":false,"message":"No record found"}.
     * Callers compare the text with the server's messages, so it is returned as sent. A reply
     * without a message gives the general failure text.
     */
    public static String checkJosnErrorBody(JSONObject jsonObject) {
        // optString gives "" for a missing key, so a reply without a message falls through to the
        // fallback text.
        String message = jsonObject.optString("message");
        if (Validation.isStringNullOrBlank(message)) {
            message = ResourceUtils.getString(R.string.failled);
        }
        return message;
    }

    /**
     * Text for an HTTP status the server answered with no readable body.
     */
    public static String getHtttpCodeError(int code) {
        switch (code) {
            case 400:
                return ResourceUtils.getString(R.string.http_400_error);
            case 401:
                return ResourceUtils.getString(R.string.http_401_error);
            case 403:
                return ResourceUtils.getString(R.string.http_403_error);
            case 404:
                return ResourceUtils.getString(R.string.http_404_error);
            case 500:
                return ResourceUtils.getString(R.string.http_500_error);
            default:
                // The resource text is used as a format with the code as its only argument, e.g.
                // for 502.
                return String.format(ResourceUtils.getString(R.string.http_default_error), code);
        }
    }

    /**
     * Returns null when nothing could be shown, e.g. when the screen is already gone.
     */
    private static Snackbar showMessage(Activity activity, String message, int colorResId, int duration) {
        try {
            // "" + message turns a null message into the text "null" instead of failing;
            // android.R.id.content is the activity's content root.
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "" + message, duration);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ResourceUtils.getColor(colorResId));
            // snackbar_text is the message view inside the design library's Snackbar layout.
            TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            // Up to four lines, so longer server messages are not cut at the Snackbar's usual
            // limit.
            tv.setMaxLines(4);
            snackbar.show();
            return snackbar;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            return null;
        }
    }
}
