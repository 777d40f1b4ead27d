package com.lorrivel;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

/**
 * Aids in building intents for launching applications and activities.
 *
 */
public class LauncherIntents {

    /**
     * Chosen once when the class initializes. Every static method below delegates to it.
     */
    private static IntentFactory IMPL;
    // Pick the factory matching the platform version
    static {
        int sdk = Build.VERSION.SDK_INT;
        // API 15 and newer get the modern factory, 11 to 14 get the compat one, and anything older
        // gets the legacy one.
        if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            IMPL = new ModernLauncherIntents();
        } else if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new CompatLauncherIntents();
        } else {
            IMPL = new LegacyLauncherIntents();
        }
    }

    /**
     * Makes an intent to launch the main activity of the launcher
     * application.
     *
     * @param mainActivity The activity to launch
     * @return An intent to launch the main activity
     */
    public static Intent makeMainActivity(ComponentName mainActivity) {
        return IMPL.makeMainActivity(mainActivity);
    }

    /**
     * Makes an intent to restart the given activity and clear the back
     * stack.
     *
     * @param mainActivity The activity class that is an activity launched
     *        from the main launcher.
     */
    public static Intent makeRestartActivityTask(ComponentName mainActivity) {
        return IMPL.makeRestartActivityTask(mainActivity);
    }

    /**
     * Makes a main selector intent for the given action and category.
     */
    public static Intent makeMainSelectorActivity(
            String selectorAction, String selectorCategory) {
        return IMPL.makeMainSelectorActivity(selectorAction, selectorCategory);
    }
}
