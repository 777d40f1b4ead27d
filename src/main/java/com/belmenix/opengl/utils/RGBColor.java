package com.belmenix.opengl.utils;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * An opaque colour with red, green and blue components from 0 to 1.
 */
public class RGBColor {
    public static final RGBColor WHITE = new RGBColor(1.0f, 1.0f, 1.0f);
    public static final RGBColor BLACK = new RGBColor(0.0f, 0.0f, 0.0f);
    public static final RGBColor BLUE = new RGBColor(0.0f, 0.0f, 1.0f);

    public float R, G, B;

    /**
     * Unpacks an ARGB int; the alpha byte is ignored.
     */
    public RGBColor(int argb) {
        this(Color.red(argb) / 255.0f, Color.green(argb) / 255.0f, Color.blue(argb) / 255.0f);
    }

    public RGBColor(float r, float g, float b) {
        R = r;
        G = g;
        B = b;
    }

    /**
     * Packs the components back into an ARGB int with full alpha.
     */
    public int getColor() {
        return Color.rgb(Math.round(R * 255.0f), Math.round(G * 255.0f), Math.round(B * 255.0f));
    }

    /**
     * Writes the colour into a vec3 uniform.
     */
    public void bindToShader(int uniformLocation) {
        GLES20.glUniform3f(uniformLocation, R, G, B);
    }

    /**
     * Returns a new colour scaled by factor; this one is left unchanged.
     */
    public RGBColor intensify(float factor) {
        return new RGBColor(R * factor, G * factor, B * factor);
    }
}
