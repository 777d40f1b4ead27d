/*
 * Runs once at process start to carry legacy preference values into the shared wallpaper settings
 * object and then into a stored configuration. onCreate first copies each old key from the default
 * shared preferences into WallpaperSettings, deleting the old key in most cases. It then calls
 * loadOldSettings, which builds a configuration from those migrated values and registers it as
 * current with the configuration manager. A flag in WallpaperSettings marks the conversion as
 * done, so later starts skip it. The application context is kept in a static field for code that
 * has no context of its own.
 */
package com.belmenix.wallpaper.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belmenix.opengl.utils.RGBColor;
import com.belmenix.utils.AnalyticsService;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.vizualizer.Vizualizer.VizualizationMode;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager.ItemExistException;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;
import com.lorrivel.DebugFlags;
import com.lorrivel.ParticleStyles;
import com.lorrivel.ThemeRegistry;
import com.lorrivel.WallpaperSettings;

public class WallpaperApplication extends Application {

	/**
	 * Set in onCreate; getAppContext returns null if called before the application has been
	 * created.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		
		appContext = getApplicationContext();
		Log.d("n7.WallpaperApplication", "Application start");
		
		
		// Each block below checks one legacy key and hands its value to WallpaperSettings. Most
		// blocks also remove the key, so the copy happens only once.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		{			
			final String selectBubbleKey = getString(R.string.pref_selected_bubble);
			if (preferences.contains(selectBubbleKey))
			{
				String val = preferences.getString(selectBubbleKey, "");
				Log.d("n7.WallpaperApplication", "Relocate sharedprefs: "+selectBubbleKey+" : "+val);
				// commit writes synchronously, so the key is gone before the next block reads the
				// preferences.
				preferences.edit().remove(selectBubbleKey).commit();
				
				WallpaperSettings.getInstance().setSelectedBubble(val);
			}
		}
	
		{			
			final String selectThemeKey = getString(R.string.pref_selected_theme);
			if (preferences.contains(selectThemeKey))
			{
				String val = preferences.getString(selectThemeKey, "");
				Log.d("n7.WallpaperApplication", "Relocate sharedprefs: "+selectThemeKey+" : "+val);
				preferences.edit().remove(selectThemeKey).commit();
				
				WallpaperSettings.getInstance().setSelectedTheme(val);
				
			}
		}
		
		{			
			final String posMetadataKey = getString(R.string.pref_pos_metadata_key);
			if (preferences.contains(posMetadataKey))
			{
				int val = preferences.getInt(posMetadataKey, 60);
				preferences.edit().remove(posMetadataKey).commit();
				
				WallpaperSettings.getInstance().setPosMetadata(val);
				
			}
		}
		{			
			final String posWatchKey = getString(R.string.pref_pos_watch_key);
			if (preferences.contains(posWatchKey))
			{
				int val = preferences.getInt(posWatchKey, 60);
				preferences.edit().remove(posWatchKey).commit();
				
				WallpaperSettings.getInstance().setPosWatch(val);
				
			}
		}
		{			
			final String formatWatchKey = getString(R.string.pref_format_watch_key);
			// Unlike the blocks above, this one checks the separate multi-process preferences file
			// and leaves the old key in place. The copy is skipped once that file already holds
			// the key.
			SharedPreferences prefs = appContext.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);
			
			if (preferences.contains(formatWatchKey) && !prefs.contains(formatWatchKey))
			{
				
				boolean val = preferences.getBoolean(formatWatchKey, false);
				
				WallpaperSettings.getInstance().setFormatWatch24h(val);
				
			}
		}
		{			
			final String fakeVisualizerKey = getString(R.string.pref_pos_fakev_key);
			SharedPreferences prefs = appContext.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);
			
			// Runs whenever the separate file lacks the key, even if the default preferences lack
			// it too; in that case false is stored.
			if (!prefs.contains(fakeVisualizerKey))
			{
				boolean val = preferences.getBoolean(getString(R.string.pref_pos_fakev_key), false);
				Log.d("n7.WallpaperApplication", "Relocate preferences Fake Visualizer. val: "+val);
				
				WallpaperSettings.getInstance().setPosFakeV(val);
				
			}
		}
		{			
			final String fixVisualizerKey = getString(R.string.pref_pos_fixv_key);
			SharedPreferences prefs = appContext.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);
			
			if (!prefs.contains(fixVisualizerKey))
			{
				// Follows the same pattern as the block above, but an absent old value becomes
				// true.
				boolean val = preferences.getBoolean(getString(R.string.pref_pos_fixv_key), true);
				Log.d("n7.WallpaperApplication", "Relocate preferences Fix Visualizer. val: "+val);
				
				WallpaperSettings.getInstance().setPosFixV(val);
				
			}
		}
		
		{
			final String changedKey = getString(R.string.pref_format_watch_default_changed_key);
			if (preferences.contains(changedKey))
			{
				// Only the presence of the old key matters here; its value is ignored and the flag
				// is set to false.
				Log.d("n7.WallpaperApplication", "Relocate default change key");
				
				WallpaperSettings.getInstance().setFormatWatchDefaultChanged(false);
				
			}
		}
		{			
			final String showMetadataKey = getString(R.string.pref_show_metadata_key);
			if (preferences.contains(showMetadataKey))
			{
				Log.d("n7.WallpaperApplication", "Relocate default change key");
				boolean val = preferences.getBoolean(showMetadataKey, true);
				preferences.edit().remove(showMetadataKey).commit();
				
				WallpaperSettings.getInstance().setShowMetadata(val);
				
			}
		}
		{			
			final String showWatchKey = getString(R.string.pref_show_watch_key);
			if (preferences.contains(showWatchKey))
			{
				Log.d("n7.WallpaperApplication", "Relocate default change key");
				boolean val = preferences.getBoolean(showWatchKey, true);
				preferences.edit().remove(showWatchKey).commit();
				
				WallpaperSettings.getInstance().setShowWatch(val);
				
			}
		}
		{
			if (preferences.contains(getString(R.string.pref_bubbles_number_key)))
			{
				// The old value was stored as a string; a value that cannot be parsed falls back
				// to 2.
				int bubblesNumber = 2;
				try {
					bubblesNumber = Integer.parseInt(preferences.getString(getString(R.string.pref_bubbles_number_key), "2"));					
				} catch(Exception e) {}
				preferences.edit().remove(getString(R.string.pref_bubbles_number_key)).commit();
				WallpaperSettings.getInstance().setBubblesNumber(bubblesNumber);
			}
		}
		{
			// The three colours move only as a set; if any one key is missing, none of them is
			// read or removed.
			boolean hasValues=true;
			String[] colorsForSets = new String[]{
					"arg_color1",
					"arg_color2",
					"arg_color3"
			};
			for(String arg : colorsForSets)
			{
				if (!preferences.contains(arg)) hasValues=false;
			}

			if (hasValues)
			{
				WallpaperSettings.getInstance().setColors(preferences.getInt(colorsForSets[0], 0xFFF575FF), 
						preferences.getInt(colorsForSets[1], 0xFF9FE2FF), 
						preferences.getInt(colorsForSets[2], 0xFF6EE401));
				for(String arg : colorsForSets)
				{
					preferences.edit().remove(arg).commit();
				}
				
				
			}
		}
		{
			// The custom colour trio follows the same all-or-nothing rule.
			boolean hasValues=true;
			String[] customColorsForSets = new String[]{
					"arg_custom_color1",
					"arg_custom_color2",
					"arg_custom_color3"
			};
			for(String arg : customColorsForSets)
			{
				if (!preferences.contains(arg)) hasValues=false;
			}
			
			if (hasValues)
			{
				WallpaperSettings.getInstance().setCustomColors(preferences.getInt(customColorsForSets[0], 0xFFFF0000), 
															preferences.getInt(customColorsForSets[1], 0xFF00FF00), 
															preferences.getInt(customColorsForSets[2], 0xFF0000FF));
				for(String arg : customColorsForSets)
				{
					preferences.edit().remove(arg).commit();
				}
				
				
			}
		}
		
		// Must run after the key moves above, because it reads the migrated values back from
		// WallpaperSettings.
		loadOldSettings();
		
		Intent intent = new Intent(this, AnalyticsService.class); 
		intent.setAction("Analytics.ACTION_REPORT_APP_START");
		// Notifies the analytics service of the app start, using the action string as the command.
		startService(intent);
		
		DebugFlags.logEnabled=false;
	}

	public static Context getAppContext() {
		return appContext;
	}
	
	
	/**
	 * Converts legacy settings at most once. If copyOldSettings throws, and the conversion was not
	 * already recorded, a configuration built from the visualizer's current state is stored
	 * instead. The done flag is then set in every case, so a failing conversion is not retried on
	 * each start.
	 */
	public static void loadOldSettings()
	{
		Log.d("n7.WallpaperApplication", "Load old settigns");
		try
		{
			copyOldSettings();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (!WallpaperSettings.getInstance().isOldThemeSaved())
			{
				SettingsConfiguration conf = createDefaultSettings();
				try
				{
					ConfigurationManager.getInstance().addConfiguration(conf);
					ConfigurationManager.getInstance().setCurrentConfiguration(conf);
					
					
				}
				catch(ItemExistException err)
				{
					err.printStackTrace();
					// When adding is refused because the item already exists, the existing one is
					// overwritten and still made current.
					ConfigurationManager.getInstance().updateConfiguration(conf);
					ConfigurationManager.getInstance().setCurrentConfiguration(conf);
				}
			}
			WallpaperSettings.getInstance().setOldThemeSaved(true);
		}
	}
	
	/**
	 * Returns early if the conversion was done before. It also returns early if no theme was ever
	 * chosen, recording the conversion as done in that case. Otherwise it starts from a randomized
	 * configuration and overrides the parts the old settings defined.
	 */
	private static void copyOldSettings()
	{
		Log.d("n7.WallpaperApplication", "Create copy of old settings");
		if (WallpaperSettings.getInstance().isOldThemeSaved())
			return;
		
		if (!WallpaperSettings.getInstance().hasThemeSettings())
		{
			Log.d("n7.WallpaperApplication", "Theme is not selected");
			WallpaperSettings.getInstance().setOldThemeSaved(true);
			return;
		}
		
		
		Log.d("n7.WallpaperApplication", "SelectedTheme : "+WallpaperSettings.getInstance().getSelectedThemeOrDefault());
		Log.d("n7.WallpaperApplication", "SelectedParticle: "+WallpaperSettings.getInstance().getSelectedBubble());
		
		String particle = WallpaperSettings.getInstance().getSelectedBubble();
		
		SettingsConfiguration conf = new SettingsConfiguration();
		// Randomizing first fills in every field the old settings do not cover, such as a
		// visualization mode outside the three mapped below.
		conf.randomizeConfiguration();
		
		Log.d("n7.WallpaperApplication", "SelectedParticleId: "+ThemeRegistry.getInstance().getBubbleResId(particle));
		conf.particle.setParticleStyle(ThemeRegistry.getInstance().getBubbleResId(particle));
		// Only the first three theme colours are used, as left, middle and right.
		int[] theme = ThemeRegistry.getInstance().getThemeColors(WallpaperSettings.getInstance().getSelectedThemeOrDefault());
		conf.colors.mLeft = theme[0];
		conf.colors.mMiddle = theme[1];
		conf.colors.mRight = theme[2];
		conf.name = "BASE THEME";
		
		conf.particle.setPulseEnable(WallpaperSettings.getInstance().isPulsingFloaters());
		// Modes other than LINE, BARS and NONE leave the randomized visualizer type in place.
		if (WallpaperSettings.getInstance().getVisualizationMode() == VizualizationMode.LINE)
			conf.visualizationConfiguration.mVisializerType = VisualizationConfiguration.TYPE_LINE;
		else if (WallpaperSettings.getInstance().getVisualizationMode() == VizualizationMode.BARS)
			conf.visualizationConfiguration.mVisializerType = VisualizationConfiguration.TYPE_BARS;
		else if (WallpaperSettings.getInstance().getVisualizationMode() == VizualizationMode.NONE)
			conf.visualizationConfiguration.mVisializerType = VisualizationConfiguration.TYPE_NONE;
		
		// The old setting is a level from 0 to 3, and each step adds ten particles; level 2 gives
		// 20. Any other level keeps the randomized amount.
		switch(WallpaperSettings.getInstance().getBubblesNumber())
		{
			case 0:
				conf.particle.setParticleAmount(0);
				break;
			case 1:
				conf.particle.setParticleAmount(10);
				break;
			case 2:
				conf.particle.setParticleAmount(20);
				break;
			case 3:
				conf.particle.setParticleAmount(30);
				break;
		}
		// Fixed values for the converted theme; 50/3 is about 16.67.
		conf.particle.setParticleSize(50f/3f);
		conf.miscConfiguration.mPositionMetadata = 0.652f;
		conf.miscConfiguration.mBackgroundLight = true;
		conf.miscConfiguration.mPositionBars = 0.2f;
		conf.miscConfiguration.mClockEnable = WallpaperSettings.getInstance().isShowWatch();
		conf.miscConfiguration.mSongInfoEnable = WallpaperSettings.getInstance().isShowMetadata();
		
		try
		{
			Log.d("n7.WallpaperApplication", "Create configuration");
			// Adding throws ItemExistException when the manager already holds this item. The catch
			// then replaces it, so the result becomes current either way.
			ConfigurationManager.getInstance().addConfiguration(conf);
			ConfigurationManager.getInstance().setCurrentConfiguration(conf);
			
			
		}
		catch(ItemExistException e)
		{
			e.printStackTrace();
			Log.d("n7.WallpaperApplication", "Replace configuration");
			ConfigurationManager.getInstance().updateConfiguration(conf);
			ConfigurationManager.getInstance().setCurrentConfiguration(conf);
		}
		
		// Recorded only after the configuration is stored, so an exception earlier leaves the
		// conversion pending for the fallback in loadOldSettings.
		WallpaperSettings.getInstance().setOldThemeSaved(true);
	}
	/**
	 * Builds a configuration from the visualizer's live values instead of legacy preferences.
	 */
	private static SettingsConfiguration createDefaultSettings()
	{
		SettingsConfiguration conf = new SettingsConfiguration();
	
		
		// getRequestedFloaterStyle must be a valid index into ParticleStyles.items.
		conf.particle.setParticleStyle(ParticleStyles.items[Vizualizer.getRequestedFloaterStyle()].id);
		// The amount is fixed at 50 regardless of the visualizer, and the size is truncated to a
		// whole number.
		conf.particle.setParticleAmount(50);
		conf.particle.setParticleSize((int)(Vizualizer.getParticleSize()));
		conf.particle.setPulseEnable(Vizualizer.isRainbowEnabled());
		
		
		RGBColor[] defaultColor = Vizualizer.getCurrentColors();
		// When getCurrentColors returns null, pure red, green and blue are used; a non-null array must
		// hold at least three entries.
		if (defaultColor != null) {
			conf.colors.mLeft = defaultColor[0].getColor();
			conf.colors.mMiddle = defaultColor[1].getColor();
			conf.colors.mRight = defaultColor[2].getColor();
		}
		else
		{
			conf.colors.mLeft = 0xFFFF0000;
			conf.colors.mMiddle = 0xFF00FF00;
			conf.colors.mRight = 0xFF0000FF;
		}
		
		conf.miscConfiguration.mPositionMetadata = Vizualizer.getPosition();
		conf.miscConfiguration.mClockEnable = Vizualizer.isWatchEnabled();
		conf.miscConfiguration.mSongInfoEnable = Vizualizer.isViewEnabled();
		conf.miscConfiguration.mPositionBars = Vizualizer.getBarOffset();
		conf.miscConfiguration.mBackgroundLight = Vizualizer.isBrightnessEnabled();
		// Reads the current configuration to keep its visualization type, so one must already be
		// set when this runs.
		SettingsConfiguration current = ConfigurationManager.getInstance().getCurrentConfiguration();

		conf.visualizationConfiguration.mVisializerType = current.visualizationConfiguration.mVisializerType;
		return conf;
	}
}
