package com.lorrivel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the remote analytics service, which can't be reached here: trackers write their
 * hits to the log and activity reports are ignored.
 */
public class AnalyticsProvider {
    private static AnalyticsProvider instance;

    /** The context may be null; it is not used. */
    public static synchronized AnalyticsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsProvider();
        }
        return instance;
    }

    public void registerApplication(Application application) {
    }

    public HitTracker newTracker(int configResId) {
        return new HitTracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
