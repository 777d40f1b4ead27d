/*
 * Thin wrappers over android.util.Log that skip a message when DebugFlags.logEnabled is false or
 * when the tag or message is null, instead of passing null on to Log. Each method maps to one Log
 * level, and trace logs at verbose level.
 */
package com.lorrivel;

import android.util.Log;

public class Logger {

    /**
     * When true, debugAllowNullTag logs a null tag as an empty string instead of dropping the
     * message.
     */
    public static boolean allowNullTag = true;

    public static void debug(String tag, String message) {
        if (!DebugFlags.logEnabled) return;
        if ((tag == null) || (message == null)) return;
        Log.d(tag, message);
    }

    /**
     * Does not consult DebugFlags.logEnabled, so it logs even when logging is switched off. It
     * drops the message if the message is null, or if the tag is null while allowNullTag is false.
     */
    public static void debugAllowNullTag(String tag, String message) {
        if (allowNullTag && tag == null) tag = "";
        if ((tag == null) || (message == null)) return;
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        if (!DebugFlags.logEnabled) return;
        if ((tag == null) || (message == null)) return;
        Log.e(tag, message);
    }

    public static void debug(String tag, String message, Throwable tr) {
        if (!DebugFlags.logEnabled) return;
        if ((tag == null) || (message == null)) return;
        Log.d(tag, message, tr);
    }

    public static void error(String tag, String message, Throwable tr) {
        if (!DebugFlags.logEnabled) return;
        if ((tag == null) || (message == null)) return;
        Log.e(tag, message, tr);
    }

    public static void info(String tag, String message) {
        if (!DebugFlags.logEnabled) return;
        if ((tag == null) || (message == null)) return;
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        if (!DebugFlags.logEnabled) return;
        if ((tag == null) || (message == null)) return;
        Log.w(tag, message);
    }

    /**
     * Checks logEnabled, not DebugFlags.traceEnabled.
     */
    public static void trace(String tag, String message) {
        if (!DebugFlags.logEnabled) return;
        if ((tag == null) || (message == null)) return;
        Log.v(tag, message);
    }
}
