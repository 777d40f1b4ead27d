package com.lorrivel;

import android.content.Context;

/**
 * Draws a stretchable box from an image cut into thirds: the corners keep a fixed border size,
 * the edges and the centre stretch. It uses the current program and MVP.
 */
public class NinePatchDrawer {
    protected Texture texture;
    protected LineBuffer quads;
    protected int positionHandle = -1;
    protected int texCoordHandle = -1;

    /**
     * Loads the image as RGBA, so the shader gets the rounded edges from its alpha. Needs a GL
     * context.
     */
    public void init(Context context, String fileName) {
        texture = new Texture(context, fileName, false);
        quads = new LineBuffer(9);
        quads.init();
    }

    public void setAttributeHandles(int positionHandle, int texCoordHandle) {
        this.positionHandle = positionHandle;
        this.texCoordHandle = texCoordHandle;
    }

    /**
     * Draws the box from (x0, y0) to (x1, y1) with corners of border units and alpha in z.
     */
    public void draw(float x0, float y0, float x1, float y1, float border, float alpha) {
        float[] xs = {x0, x0 + border, x1 - border, x1};
        float[] ys = {y0, y0 + border, y1 - border, y1};
        quads.begin();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // v runs opposite to y, because bitmap rows are stored top-down.
                quads.addRect(xs[column], ys[row], xs[column + 1], ys[row + 1], alpha,
                        column / 3.0f, 1.0f - row / 3.0f, (column + 1) / 3.0f, 1.0f - (row + 1) / 3.0f);
            }
        }
        quads.end();
        texture.bind();
        quads.bindAttributes(positionHandle, texCoordHandle);
        quads.drawElements(0, 9);
        quads.unbind();
    }
}
