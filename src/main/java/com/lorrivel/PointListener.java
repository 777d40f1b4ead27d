/*
 * Callback contract that receives an x, y position with a scale.
 */
package com.lorrivel;

public interface PointListener {
    void setPoint(float x, float y, float scale);
}
