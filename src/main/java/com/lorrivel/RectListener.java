/*
 * Callback contract that receives four float values through onRect.
 */
package com.lorrivel;

public interface RectListener {
    public void onRect(float x, float y, float z, float w);
}
