package com.lorrivel;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.belmenix.wallpaper.R;

/**
 * The wallpaper's global options that are not part of a theme, kept in "n7wallpaper_prefs" where
 * WallpaperSettings and the renderer read them.
 */
public class WallpaperPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("n7wallpaper_prefs");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
        addPreferencesFromResource(R.xml.wallpaper_preferences);
        // The clock's default follows the device setting, so the box starts from the effective value.
        ((CheckBoxPreference) findPreference(getString(R.string.pref_format_watch_key)))
                .setChecked(WallpaperSettings.getInstance().isFormatWatch24h());
    }
}
