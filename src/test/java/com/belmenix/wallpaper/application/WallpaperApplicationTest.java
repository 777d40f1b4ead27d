/*
 * Checks the application's first start after an update. Values left in the default shared
 * preferences by the previous version are moved into WallpaperSettings and removed from the old
 * store. A single base theme is built from them and made current, and its uuid is stored so the
 * wallpaper process can find it. Singletons are reset around each onCreate so they are reread from
 * storage as another process would. A later start must not move the keys again, add a theme or
 * overwrite settings changed since.
 */
package com.belmenix.wallpaper.application;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.TestSupport;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.lorrivel.WallpaperSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperApplicationTest {

    private final WallpaperApplication app = (WallpaperApplication) RuntimeEnvironment.getApplication();
    /**
     * The default preferences file is where the previous version kept its keys.
     */
    private final SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(app);

    /** Storage as the previous version left it, then the first start after the update. */
    private SettingsConfiguration startAfterUpdate(String bubbleKey) {
        // Clearing this file each time means no earlier test's migration is seen, so onCreate
        // treats the old keys as not yet moved.
        app.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().clear().commit();
        // Writes the old keys: the chosen bubble, the rasta theme, watch position 35, 24-hour
        // format, fake visualisation on, watch hidden, and "3" as the bubble count.
        old.edit().putString(app.getString(R.string.pref_selected_bubble), bubbleKey)
                .putString(app.getString(R.string.pref_selected_theme), app.getString(R.string.pref_appearance_theme_rasta_key))
                .putInt(app.getString(R.string.pref_pos_watch_key), 35)
                .putBoolean(app.getString(R.string.pref_format_watch_key), true)
                .putBoolean(app.getString(R.string.pref_pos_fakev_key), true)
                .putBoolean(app.getString(R.string.pref_show_watch_key), false)
                .putString(app.getString(R.string.pref_bubbles_number_key), "3").commit();
        // The reset before onCreate makes it load from the cleared storage; the reset after makes
        // the singletons reread what onCreate saved.
        TestSupport.resetSingletons();
        app.onCreate();
        TestSupport.resetSingletons();
        // The wallpaper process finds its theme by the stored uuid.
        return ConfigurationManager.getInstance().findByUuid(WallpaperSettings.getInstance().getSelectedTheme());
    }

    @Test
    public void firstStartAfterUpdateMovesOldKeysAndMakesBaseThemeCurrent() {
        SettingsConfiguration theme = startAfterUpdate(app.getString(R.string.pref_appearance_theme_bubble_bokeh_key));

        WallpaperSettings settings = WallpaperSettings.getInstance();
        // Each moved value is readable from the new settings and gone from the old file.
        assertEquals(35, settings.getPosWatch());
        assertTrue(settings.isFormatWatch24h());
        assertTrue(settings.isPosFakeV());
        assertFalse(old.contains(app.getString(R.string.pref_selected_theme)));
        assertFalse(old.contains(app.getString(R.string.pref_pos_watch_key)));

        assertEquals("BASE THEME", theme.name);
        assertEquals(theme, ConfigurationManager.getInstance().getCurrentConfiguration());
        assertEquals(1, ConfigurationManager.getInstance().getConfigurationCount());
        // These three colours are the ones the test expects once the old theme key has been
        // stored.
        assertEquals(0xFFC60300, theme.colors.mLeft);
        assertEquals(0xFFFFD300, theme.colors.mMiddle);
        assertEquals(0xFF17D90A, theme.colors.mRight);
        assertEquals(R.string.pref_appearance_theme_bubble_bokeh_key, theme.particle.getParticleStyle());
        // The old bubble count "3" comes out as a particle amount of 30.
        assertEquals(30, theme.particle.getParticleAmount());
        // The old show-watch value false becomes a theme with the clock disabled.
        assertFalse(theme.miscConfiguration.mClockEnable);

        // A later start keeps the theme, adds no other and keeps settings changed since.
        settings.setShowWatch(true);
        settings.setBubblesNumber(5);
        // A second onCreate must leave the single base theme current and keep the watch and bubble
        // values set just before it.
        app.onCreate();
        assertEquals(1, ConfigurationManager.getInstance().getConfigurationCount());
        assertEquals(theme, ConfigurationManager.getInstance().getCurrentConfiguration());
        assertTrue(settings.isShowWatch());
        assertEquals(5, settings.getBubblesNumber());
    }

    @Test
    public void freshInstallAndUnknownOldBubbleStillGiveCurrentTheme() {
        // Fresh install: the start that ran before this test found nothing to move.
        TestSupport.resetSingletons();
        SettingsConfiguration fresh = ConfigurationManager.getInstance().getCurrentConfiguration();
        assertEquals("BASE THEME", fresh.name);
        assertEquals(fresh.uuid, WallpaperSettings.getInstance().getSelectedTheme());

        // An old bubble with no style ("debug") falls back to a theme from the renderer's defaults.
        SettingsConfiguration theme = startAfterUpdate("debug");
        // An old bubble with no style yields a particle amount of 50 instead of the 30 seen with a
        // known style, and the old theme is still marked as saved.
        assertEquals(50, theme.particle.getParticleAmount());
        assertTrue(WallpaperSettings.getInstance().isOldThemeSaved());
    }
}
