/*
 * Forwards each message to the matching android.util.Log level under the given tag. Prefixing ""
 * turns a null message into the text "null".
 */
package com.beldetec.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so every log line of the app goes through one place.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, "" + message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, "" + message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, "" + message);
    }
}
