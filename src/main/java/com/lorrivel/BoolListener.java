/*
 * Callback contract that passes one boolean value to an implementer through onFlag.
 */
package com.lorrivel;

public interface BoolListener {
    void onFlag(boolean flag);
}
