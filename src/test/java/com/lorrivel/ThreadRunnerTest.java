/*
 * Tests ThreadRunner's two entry points. runInThread's crash is logged by CrashHandler and then
 * passed to the default handler it found. runWithTimeLimit reports whether a task finished in time
 * and rethrows a task's exception.
 */
package com.lorrivel;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadRunnerTest {

    @Test
    public void crashInThreadIsLoggedByCrashHandlerAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        CountDownLatch handedOn = new CountDownLatch(1);
        Throwable[] got = new Throwable[1];
        RuntimeException crash = new RuntimeException("crash");
        // The default handler the process had when CrashHandler was made.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { got[0] = e; handedOn.countDown(); });
        // Clearing the instance makes the next use build a CrashHandler that captures the test's
        // handler as the one to hand on to.
        ReflectionHelpers.setStaticField(CrashHandler.class, "instance", null);
        try {
            ThreadRunner.runInThread(() -> { throw crash; }, "crashing");
            assertTrue(handedOn.await(5, TimeUnit.SECONDS));
            assertSame(crash, got[0]);
            assertTrue(ShadowLog.getLogsForTag("CrashHandler").stream().anyMatch(l -> l.throwable == crash));
        } finally {
            // Both are restored, so later tests see neither the test handler nor a CrashHandler
            // built around it.
            Thread.setDefaultUncaughtExceptionHandler(before);
            ReflectionHelpers.setStaticField(CrashHandler.class, "instance", null);
        }
    }

    @Test
    public void runWithTimeLimitTellsLateTasksAndRethrowsErrors() throws Exception {
        assertTrue(ThreadRunner.runWithTimeLimit(() -> { }, 3000));
        // Ten seconds of sleep against a 100 ms limit gives false, and any interrupt is swallowed
        // so the task just ends.
        assertFalse(ThreadRunner.runWithTimeLimit(() -> {
            try { Thread.sleep(10000); } catch (InterruptedException e) { }
        }, 100));
        IllegalStateException failure = new IllegalStateException("failed");
        // assertSame proves the very same exception object comes back, not a wrapper.
        assertSame(failure, assertThrows(IllegalStateException.class,
                () -> ThreadRunner.runWithTimeLimit(() -> { throw failure; }, 3000)));
    }
}
