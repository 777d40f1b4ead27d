/*
 * Holds one process-wide running total of seconds, created eagerly. Texture adds its conversion
 * times to it, and all three methods lock the single instance, so concurrent adds, reads and
 * resets don't interleave.
 */
package com.lorrivel;

public class TimeAccumulator {
    private static TimeAccumulator instance = new TimeAccumulator();

    private float elapsed = 0;

    private TimeAccumulator() {

    }

    public synchronized void add(float seconds) {
        elapsed += seconds;
    }

    public synchronized float getElapsed() {
        return elapsed;
    }

    public synchronized void reset() {
        elapsed = 0;
    }

    public static TimeAccumulator getInstance() {
        return instance;
    }
}
