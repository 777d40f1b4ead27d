package com.lorrivel;

/**
 * Interface definition for a callback to be invoked when a setting is changed.
 */
public interface SettingChangeListener {

    /**
     * Implementers check the concrete type, for example ColorSetting.
     */
    void onSettingChanged(Setting setting);
}
