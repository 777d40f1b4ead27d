package com.lorrivel;

import android.content.Intent;

/**
 * API 11 to 14: the platform has no selector intents, so the selector is a plain intent with
 * the action and category.
 */
class CompatLauncherIntents extends ModernLauncherIntents {
    @Override
    public Intent makeMainSelectorActivity(String selectorAction, String selectorCategory) {
        return new Intent(selectorAction).addCategory(selectorCategory);
    }
}
