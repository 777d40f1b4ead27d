/*
 * Declares a single callback, run, that takes no arguments and returns nothing.
 */
package com.lorrivel;

public interface Action {
    public void run();
}
