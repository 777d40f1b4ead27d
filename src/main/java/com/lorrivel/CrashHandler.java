/*
 * Logs uncaught exceptions and then forwards them to the default handler captured when the single
 * instance was first made.
 */
package com.lorrivel;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them on to the handler that was the default before it,
 * so the process still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler previousHandler;
    private Context context;

    private CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            // A default that is already a CrashHandler is not kept, so forwarding cannot call back
            // into this class; getInstance does not register itself as the default.
            instance = new CrashHandler(current instanceof CrashHandler ? null : current);
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity is held by this long-lived
        // singleton.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), e);
        // With no earlier handler the exception is only logged.
        if (previousHandler != null) previousHandler.uncaughtException(thread, e);
    }

    public void logRateDeclined(Context context) {
        Log.i(TAG, "Rate declined");
    }
}
