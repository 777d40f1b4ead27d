package com.belmenix.vizualizer;

import static org.junit.Assert.assertTrue;

import android.media.audiofx.Visualizer;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.function.BooleanSupplier;

/** What a device answers and Robolectric doesn't, and a wait with a time limit for the feeder's threads. */
public class Host {

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A GL context reports strings; Robolectric's gives null. */
    @Implements(GLES20.class)
    public static class GLStrings extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            return "";
        }
    }

    /** The capture limits a device reports. */
    @Implements(Visualizer.class)
    public static class CaptureLimits extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }
}
