/*
 * Sends every caught exception to Log.e with its toString as the message and the full trace.
 */
package com.beldetec.util;

import android.util.Log;

/**
 * Logs caught exceptions with their stack trace under the app's log tag. Callers use it after
 * catching, so nothing is rethrown.
 */
public class ExceptionHandler {

    public static void printStackTrace(Exception e) {
        Log.e(Constant.LOG_CAT, "" + e, e);
    }
}
