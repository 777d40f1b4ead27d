/*
 * Callback contract that passes one boolean toggle state through onToggled.
 */
package com.lorrivel;

public interface ToggleListener {
    void onToggled(boolean toggled);
}
