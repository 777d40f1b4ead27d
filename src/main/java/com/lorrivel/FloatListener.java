/*
 * Callback contract that passes one float amount to an implementer through setAmount.
 */
package com.lorrivel;

public interface FloatListener {
    public void setAmount(float position);
}
