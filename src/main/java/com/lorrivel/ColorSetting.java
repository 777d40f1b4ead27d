/*
 * Setting that keeps a color as an int and also, in the base value, as decimal text.
 */
package com.lorrivel;

public class ColorSetting extends Setting{

    final ColorPicker owner;
    private int color;

    public ColorSetting(ColorPicker owner, String key, int value) {
        super(key, ""+value);
        this.color = value;
        this.owner = owner;
    }

    public int getValue(){
        return this.color;
    }
}
