/*
 * Helpers to start named worker threads, to post delayed work to the main thread, and to run a
 * task on a new thread while the caller waits up to a time limit. runWithTimeLimit shares a Flag
 * for ignoring errors, a Holder for the error, a lock object and a Flag for completion with its
 * worker. The worker stores an exception unless told to ignore it, then sets finished and
 * notifies. The caller waits, reads finished, stops taking errors, rethrows any stored exception
 * and interrupts a worker that ran over its time.
 */
package com.lorrivel;

public class ThreadRunner {
    protected static Object lock = new Object();

    public static void runInThread(final Runnable runnable, String threadDescription) {
        Thread thread = new ExceptionHandlingThread(runnable, threadDescription);
        thread.start();
    }

    public static void runDelayed(Runnable runnable, long milliSeconds) {
        // The delay is counted from the time of posting, and the runnable runs on the main thread.
        MainHandler.get().postDelayed(runnable, milliSeconds);
    }

    /**
     * Returns true only if the task finished within the limit. A timeout of 0 makes wait block
     * until the task finishes. A checked exception thrown by the task in time is rethrown to the
     * caller, as is an unchecked one the worker stored before the time ran out.
     */
    public static boolean runWithTimeLimit(final Runnable runnable, long milliSecondsTimeout) throws Exception {
        Flag ignoreErrors = new Flag(false);
        Holder<Exception> error = new Holder<Exception>(null);

        Object waitLock = new Object();

        Flag finished = new Flag(false);

        Thread thread = new ExceptionHandlingThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    if (ignoreErrors.value) {
                        Logger.error("ThreadingUtility", "Exception thrown in runWithTimeLimit -> ignoring" + e.toString());
                        e.printStackTrace();
                    }
                    else {
                        Logger.error("ThreadingUtility", "Exception thrown in runWithTimeLimit -> passing " + e.toString());
                        // The caller reads error only while holding waitLock; the unsynchronized
                        // write here is followed by the synchronized write of finished, which
                        // makes it visible to the caller.
                        error.value = e;
                    }
                }

                // finished is set and notifyAll called under the same lock the caller holds
                // between checking finished and waiting, so the notification cannot fall into that
                // gap.
                synchronized (waitLock) {
                    finished.value = true;
                    waitLock.notifyAll();
                }
            }
        }, "runWithTimeLimit Thread");

        thread.start();

        boolean result = false;

        synchronized (waitLock) {
            try {
                // A task that finished before this block was entered has already notified.
                if (!finished.value) waitLock.wait(milliSecondsTimeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status that wait cleared, so the code that called this
                // can still see it.
                Thread.currentThread().interrupt();
            }

            // Read after the wait, because wait can also return when the time runs out or for no
            // reason at all; finished is the only real sign that the task completed.
            result = finished.value;
            // Exceptions thrown after the time limit are no longer passed back
            ignoreErrors.value = true;

            if (error.value != null) {
                Logger.error("ThreadingUtility", "Exception stored in runWithTimeLimit -> retrowing " + error.value.getLocalizedMessage());
                // Leaves through the exception before reaching the interrupt below, which is fine
                // because a stored error means the task has already stopped.
                throw error.value;
            }
        }

        // Interrupting only asks the worker to stop; a task that never checks for interrupts keeps
        // running after this returns false.
        if (!result) thread.interrupt();

        return result;
    }
}
