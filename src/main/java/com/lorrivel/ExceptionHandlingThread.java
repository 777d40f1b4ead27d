package com.lorrivel;

/**
 * Subclass of Thread which sets the crash handler as its uncaught exception handler.
 */
public class ExceptionHandlingThread extends Thread {

    /**
     * Installs CrashHandler before the thread is started.
     */
    public ExceptionHandlingThread() {
        super();
        // The handler is set per thread, so uncaught exceptions here reach CrashHandler.
        setUncaughtExceptionHandler(CrashHandler.getInstance());
    }

    /**
     * @param target Runnable to be executed on newly created thread
     * @param name Name of thread 
     */
    public ExceptionHandlingThread(Runnable target, String name) {
        super(target, name);
        setUncaughtExceptionHandler(CrashHandler.getInstance());
    }
}
