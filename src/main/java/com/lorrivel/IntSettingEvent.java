package com.lorrivel;

/**
 * Keeps the int next to its text form, so readers avoid parsing.
 */
public class IntSettingEvent extends Setting{
    private int value3;
    public IntSettingEvent(String key, int value) {
        super(key, value+"");
        this.value3 = value;
    }
    public int getValue(){
        return value3;
    }
}
