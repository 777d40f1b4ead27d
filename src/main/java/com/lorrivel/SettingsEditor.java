package com.lorrivel;

import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;

/**
 * Settings editor interface for editing internal settings values.
 */
public interface SettingsEditor {
    /**
     * Apply setting to settings editor.
     *
     * @param setting    Setting of any type.
     */
    public void onSettingChanged(Setting setting);

    /**
     * Get settings configuration for current settings editor.
     *
     * @return Settings configuration for current settings editor.
     */
    public SettingsConfiguration getSettings();
}
