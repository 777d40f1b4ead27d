package com.lorrivel;

/** Callback interface. */
public interface Callback {
    /** Called upon completion. */
    public void onComplete();
}
