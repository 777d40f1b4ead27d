package com.lorrivel;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Before API 11: the main and restart intents are built by hand.
 */
class LegacyLauncherIntents extends CompatLauncherIntents {
    /** Intent.FLAG_ACTIVITY_CLEAR_TASK, added in API 11 */
    private static final int FLAG_ACTIVITY_CLEAR_TASK = 0x8000;

    @Override
    public Intent makeMainActivity(ComponentName mainActivity) {
        return new Intent(Intent.ACTION_MAIN).setComponent(mainActivity).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Override
    public Intent makeRestartActivityTask(ComponentName mainActivity) {
        return makeMainActivity(mainActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK);
    }
}
