package com.lorrivel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the remote analytics service, which can't be reached here: trackers and activity
 * reports write to the log with tag Analytics.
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
        Log.i("Analytics", "activity start " + activity);
    }

    public void reportActivityStop(Activity activity) {
        Log.i("Analytics", "activity stop " + activity);
    }
}
