/*
 * Callback interface that reports a single on or off checked state.
 */
package com.lorrivel;

public interface CheckedListener {

    void onChecked(boolean checked);
}
