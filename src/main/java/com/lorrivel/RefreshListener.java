/*
 * Callback with a single no-argument method for telling a listener to refresh.
 */
package com.lorrivel;

public interface RefreshListener {

    void onRefresh();
}
