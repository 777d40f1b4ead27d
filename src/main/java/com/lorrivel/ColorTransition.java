/*
 * Blends linearly from startColor to endColor over duration seconds, timed from the wall clock at
 * construction; each currentColor call computes the mix afresh, and isFinished reports when the
 * elapsed time passes duration.
 */
package com.lorrivel;

import com.belmenix.opengl.utils.RGBColor;

public class ColorTransition {

    public RGBColor endColor = null;
    public RGBColor startColor = null;
    public float duration = 1.0f;
    public long startTime = 0;

    public ColorTransition(RGBColor from, RGBColor to, float duration) {
        this.endColor = to;
        this.startColor = from;
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
    }

    public boolean isFinished() {
        return (((System.currentTimeMillis() - startTime) * 0.001f) > duration);
    }

    public RGBColor currentColor() {
        // Elapsed milliseconds become seconds; 500 ms into a 2 second transition gives 0.25.
        // Clamping at 1 holds endColor after the end.
        float valueFrom0to1 = Math.min(1.0f, ((System.currentTimeMillis() - startTime) * 0.001f) / duration);

        float invValue = 1.0f - valueFrom0to1;

        float R = (startColor.R * invValue) + (endColor.R * valueFrom0to1);
        float G = (startColor.G * invValue) + (endColor.G * valueFrom0to1);
        float B = (startColor.B * invValue) + (endColor.B * valueFrom0to1);

        return new RGBColor(R, G, B);

    }
}
