package com.lorrivel;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in tracker of the analytics service: each hit is written to the log with tag Analytics.
 */
public class HitTracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "screen=" + screenName + " " + hit);
    }
}
