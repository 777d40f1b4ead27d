/*
 * Predicate on a float: accept returns whether the value passes.
 */
package com.lorrivel;

public interface ValueFilter {
    public boolean accept(float value);
}
