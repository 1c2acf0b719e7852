package com.mivalio.utility;

/**
 * The app's log: each call forwards to android.util.Log with the same tag and message.
 */
public final class Log {

    private Log() {
    }

    /**
     * Logs an error message.
     */
    public static void e(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null"; the other levels below do
        // the same.
        android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a verbose message.
     */
    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    /**
     * Logs an information message.
     */
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    /**
     * Logs a debug message.
     */
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
