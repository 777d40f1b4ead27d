/*
 * Keeps an ordered list of colors and uploads to a three-component uniform the color found at a
 * fractional position along the list, blending the two nearest entries with a cosine ease and
 * multiplying the result.
 */
package com.lorrivel;

import android.opengl.GLES20;

import com.belmenix.opengl.utils.RGBColor;

import java.util.ArrayList;

public class ColorGradient {

    protected ArrayList<RGBColor> colors = new ArrayList<RGBColor>();

    public ColorGradient() {

    }

    public void clear() {
        colors.clear();
    }

    public void addColor(RGBColor color) {
        colors.add(color);
    }

    public RGBColor getColor(int index) {
        return colors.get(index);
    }

    /**
     * location is scaled by the list size; floor and ceil give the two entries, clamped to the
     * last index, and the fraction is eased as (1 - cos(pi * f)) / 2. With 4 colors and location
     * 0.3: 1.2, entries 1 and 2, f 0.2 eases to about 0.095. Location 0.75 or above clamps to the
     * last color. An empty list makes colors.get throw IndexOutOfBoundsException.
     */
    public void setUniformGradient(int colorHandle, float location, float mutliplier) {
        int location1 = (int) Math.floor(colors.size() * location);
        int location2 = (int) Math.ceil(colors.size() * location);
        location1 = Math.min(location1, colors.size() - 1);
        location2 = Math.min(location2, colors.size() - 1);
        float locationFraction = (float) ((colors.size() * location) - Math.floor(colors.size() * location));
        RGBColor color1 = colors.get(location1);
        RGBColor color2 = colors.get(location2);
        locationFraction = Math.max(0.0f, Math.min(1.0f, locationFraction));
        locationFraction = 1.0f - (float) Math.cos(locationFraction * Math.PI);
        locationFraction = locationFraction / 2.0f;
        float invFraction = (1.0f - locationFraction);

        GLES20.glUniform3f(colorHandle,
                mutliplier * ((color1.R * invFraction) + (color2.R * locationFraction)),
                mutliplier * ((color1.G * invFraction) + (color2.G * locationFraction)),
                mutliplier * ((color1.B * invFraction) + (color2.B * locationFraction)));


    }
}
