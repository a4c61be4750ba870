package com.fensalia.appointuit.util;

import android.util.Log;

import com.fensalia.appointuit.SharedConstants;

/**
 * Thin wrapper over android.util.Log that always uses the app's log tag.
 */
public class Logger {

    /**
     * Logs the class and method that called it.
     */
    public static void v() {
        // Index 0 is this method and index 1 is its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(SharedConstants.LOG_TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    public static void v(String message) {
        Log.v(SharedConstants.LOG_TAG, message);
    }

    /**
     * The message is a String.format pattern only when arguments are given.
     */
    public static void d(String format, Object... args) {
        // With no arguments the message is logged as is, so a literal "%" does not break
        // formatting.
        Log.d(SharedConstants.LOG_TAG, args.length > 0 ? String.format(format, args) : format);
    }

    public static void e(Throwable throwable) {
        // valueOf gives "null" for a throwable without a message, so the logged text is never a
        // null string.
        Log.e(SharedConstants.LOG_TAG, String.valueOf(throwable.getLocalizedMessage()), throwable);
    }

    public static void e(String message) {
        Log.e(SharedConstants.LOG_TAG, message);
    }
}
