/*
 * Lazily creates one Handler bound to the main looper, so runnables posted to it run on the UI
 * thread.
 */
package com.lorrivel;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    protected static Handler handler = null;

    public static Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }
}
