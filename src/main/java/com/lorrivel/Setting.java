/*
 * One setting as a key and a string value; subclasses such as ColorSetting add typed values.
 */
package com.lorrivel;

public class Setting {

    public Setting(String pKey, String pValue) {
        key = pKey;
        value = pValue;
    }

    String key;
    String value;


}
