/*
 * Pairs a text string with a BitmapText font and scale; draw sets the font's attribute locations
 * on each call, since the font object may be shared, then has it draw the text at the given depth,
 * doing nothing when no font is set.
 */
package com.lorrivel;

public class TextRenderTarget {

    protected BitmapText font = null;
    protected String name = null;
    protected float scale = 1.0f;

    public TextRenderTarget(String text, BitmapText f, float s) {
        name = text;
        font = f;
        scale = s;

    }

    public void draw(int positionHandle, int texCoordHandle, float depth) {
        if (font != null) {
            font.setPositionLocation(positionHandle);
            font.setTexCoordLocation(texCoordHandle);
            font.draw(name, scale, depth);
        }

    }

    public String getName() {
        return name;
    }

}
