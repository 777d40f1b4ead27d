/*
 * Callback told when a LayoutToggle becomes expanded or collapsed.
 */
package com.lorrivel;

import com.belmenix.widgets.LayoutToggle;

public interface LayoutToggleListener {
    public void onToggle(LayoutToggle toggle, boolean expanded);
}
