/*
 * Callback contract that passes one int index to an implementer through onIndex.
 */
package com.lorrivel;

public interface IndexListener {
    public void onIndex(int index);
}
