/*
 * Mutable boolean box that lets anonymous classes change a value their creator also reads.
 */
package com.lorrivel;

public class Flag {
    public boolean value = false;

    public Flag(boolean value) {
        this.value = value;
    }
}
