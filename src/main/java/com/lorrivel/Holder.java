/*
 * Mutable generic box that lets another thread hand back a value.
 */
package com.lorrivel;

public class Holder<T> {
    public T value = null;
    public Holder(T value) {
        this.value = value;
    }

}
