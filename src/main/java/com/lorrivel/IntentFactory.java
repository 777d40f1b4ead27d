/*
 * Interface for building Intents from a main activity's ComponentName or from a selector action
 * and category.
 */
package com.lorrivel;

import android.content.ComponentName;
import android.content.Intent;

interface IntentFactory {
    Intent makeMainActivity(ComponentName mainActivity);

    Intent makeRestartActivityTask(ComponentName mainActivity);

    Intent makeMainSelectorActivity(String selectorAction, String selectorCategory);
}
