/*
 * Supplies the three launcher intents of IntentFactory by handing each call, arguments unchanged,
 * to the matching static factory method on Intent, with no checks or changes of its own.
 */
package com.lorrivel;

import android.content.ComponentName;
import android.content.Intent;

/**
 * API 15 and newer: the platform builds all three intents.
 */
class ModernLauncherIntents implements IntentFactory {
    @Override
    public Intent makeMainActivity(ComponentName mainActivity) {
        return Intent.makeMainActivity(mainActivity);
    }

    @Override
    public Intent makeRestartActivityTask(ComponentName mainActivity) {
        return Intent.makeRestartActivityTask(mainActivity);
    }

    @Override
    public Intent makeMainSelectorActivity(String selectorAction, String selectorCategory) {
        return Intent.makeMainSelectorActivity(selectorAction, selectorCategory);
    }
}
