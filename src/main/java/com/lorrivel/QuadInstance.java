package com.lorrivel;

/**
 * A quad centred on (x, y) with a size and a per-quad alpha (or value) for the shader.
 */
public class QuadInstance {
    public float x, y, alpha, width, height;

    /**
     * Sets alpha to 1.
     */
    public void set(float x, float y, float width, float height) {
        set(x, y, 1.0f, width, height);
    }

    public void set(float x, float y, float alpha, float width, float height) {
        this.x = x;
        this.y = y;
        this.alpha = alpha;
        this.width = width;
        this.height = height;
    }
}
