/*
 * Contract for receiving a viewport position, scale and direction, plus a crop rectangle.
 */
package com.lorrivel;

public interface ViewportListener {
    void setViewport(float x, float y, float scale, float direction);
    void setCropRect(float x, float y, float width, float height);
}
