/*
 * Carries an int setting both as the base Setting's string value and as a typed int.
 */
package com.lorrivel;

public class IntSettingEvent extends Setting{
    private int intValue;
    public IntSettingEvent(String key, int value) {
        super(key, value+"");
        this.intValue = value;
    }
    public int getValue(){
        return intValue;
    }
}
