package com.lorrivel;

/**
 * Told how long the captured audio has been silent, in seconds.
 */
public interface InactivityListener {
    /**
     * @return true when the listener acted, which resets the silence count
     */
    boolean onInactivity(float level);
}
