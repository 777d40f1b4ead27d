/*
 * Callback contract that passes one int value to an implementer through onIntValue.
 */
package com.lorrivel;

public interface IntListener {
    public void onIntValue(int value);
}
