/*
 * Callback contract that passes one int level to an implementer through onLevel.
 */
package com.lorrivel;

public interface LevelListener {
    public void onLevel(int level);
}
