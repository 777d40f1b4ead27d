/*
 * Contract for something that can be started, paused and released.
 */
package com.lorrivel;

public interface PlaybackControl {
    void start();
    void pause();

    void release();
}
