package com.lorrivel;

public interface PositionListener {

    /**
     * Receives a single integer position.
     */
    void onPosition(int position);
}
