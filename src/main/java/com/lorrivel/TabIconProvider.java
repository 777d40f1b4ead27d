/*
 * Supplies a drawable resource id for the tab at an index.
 */
package com.lorrivel;

public interface TabIconProvider {

    public int getIconResId(int index);
}
