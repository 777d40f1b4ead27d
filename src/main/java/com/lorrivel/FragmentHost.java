/*
 * Contract for a host that can be asked to refresh and to attach a platform Fragment.
 */
package com.lorrivel;

import android.app.Fragment;

public interface FragmentHost {
    void refresh();
    void attachFragment(Fragment fragment);
}
