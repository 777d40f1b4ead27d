/*
 * Contract for objects that accept BoolListener callbacks through addListener.
 */
package com.lorrivel;

public interface ListenerRegistrar {
    void addListener(BoolListener listener);
}
