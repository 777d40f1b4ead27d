package com.belmenix.wallpaper.settings.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.application.WallpaperApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrivel.BubbleItem;
import com.lorrivel.ParticleStyles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the saved themes and the current one in "n7wallpaper_prefs", where the wallpaper process
 * reads them too. The list is stored as Gson JSON and the current theme by its uuid.
 */
public class ConfigurationManager {

	private static final String PREFS_NAME = "n7wallpaper_prefs";
	private static final String CONFIGURATIONS_KEY = "configurations";
	/** Icon size used when a drawable has no intrinsic size */
	private static final int ICON_SIZE = 128;

	private static ConfigurationManager instance;

	private List<SettingsConfiguration> configurations = new ArrayList<SettingsConfiguration>();

	/** The JSON last read or written, so the list is parsed again only when another process changed it */
	private String storedJson;

	/** Thrown when a configuration with the same uuid is already held. */
	public static class ItemExistException extends Exception {
		public ItemExistException(String uuid) {
			super("Configuration exists: " + uuid);
		}
	}

	private ConfigurationManager() {
		reload();
	}

	public static synchronized ConfigurationManager getInstance() {
		if (instance == null) {
			instance = new ConfigurationManager();
		}
		return instance;
	}

	private static SharedPreferences getPreferences() {
		return WallpaperApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	private static String getSelectedUuid() {
		return getPreferences().getString(WallpaperApplication.getAppContext().getString(R.string.pref_selected_theme_key), null);
	}

	private void reload() {
		String json = getPreferences().getString(CONFIGURATIONS_KEY, null);
		if (json == null || json.equals(storedJson)) return;
		configurations = new Gson().fromJson(json, new TypeToken<ArrayList<SettingsConfiguration>>() {}.getType());
		storedJson = json;
	}

	private void save() {
		storedJson = new Gson().toJson(configurations);
		getPreferences().edit().putString(CONFIGURATIONS_KEY, storedJson).commit();
	}

	private SettingsConfiguration find(String uuid) {
		if (uuid == null) return null;
		for (SettingsConfiguration c : configurations) {
			if (uuid.equalsIgnoreCase(c.uuid)) return c;
		}
		return null;
	}

	public synchronized void addConfiguration(SettingsConfiguration c) throws ItemExistException {
		if (configurations.contains(c)) throw new ItemExistException(c.uuid);
		configurations.add(c);
		save();
	}

	public synchronized void updateConfiguration(SettingsConfiguration c) {
		configurations.set(configurations.indexOf(c), c);
		save();
	}

	/**
	 * Removes by uuid. When the removed theme was the current one, the first remaining theme
	 * becomes current.
	 */
	public synchronized void removeConfiguration(SettingsConfiguration c) {
		configurations.remove(c);
		save();
		if (c.uuid.equalsIgnoreCase(getSelectedUuid()) && !configurations.isEmpty()) {
			setCurrentConfiguration(configurations.get(0));
		}
	}

	public synchronized void setCurrentConfiguration(SettingsConfiguration c) {
		getPreferences().edit().putString(WallpaperApplication.getAppContext().getString(R.string.pref_selected_theme_key), c.uuid).commit();
	}

	/**
	 * Never null: an unknown uuid gives the first theme, and an empty store gets a default theme,
	 * which becomes current.
	 */
	public synchronized SettingsConfiguration getCurrentConfiguration() {
		reload();
		SettingsConfiguration current = find(getSelectedUuid());
		if (current == null && !configurations.isEmpty()) current = configurations.get(0);
		if (current == null) {
			current = createDefaultConfiguration();
			configurations.add(current);
			save();
			setCurrentConfiguration(current);
		}
		return current;
	}

	public synchronized SettingsConfiguration findByUuid(String uuid) {
		reload();
		return find(uuid);
	}

	/**
	 * Marks each theme whose particle pack or line add-on is not owned as paid, then sorts the
	 * list: free themes before paid ones.
	 */
	public synchronized void applyPaidFilter() {
		for (SettingsConfiguration c : configurations) {
			c.isVisualizerPaid = c.isVisualizerPaid();
			c.isPaid = c.getParticlePackageIfNotPurchase() != null || c.isVisualizerPaid;
		}
		Collections.sort(configurations);
	}

	public synchronized List<SettingsConfiguration> getAllConfigurations() {
		return new ArrayList<SettingsConfiguration>(configurations);
	}

	public synchronized SettingsConfiguration getConfigurationAt(int index) {
		return configurations.get(index);
	}

	public synchronized int getConfigurationCount() {
		return configurations.size();
	}

	/**
	 * Highest N among the custom themes named "custom N", or 0.
	 */
	public synchronized int getMaxStyleIndex() {
		int max = 0;
		for (SettingsConfiguration c : configurations) {
			if (c.mType != SettingsConfiguration.TYPE_CUSTOM || c.name == null) continue;
			try {
				max = Math.max(max, Integer.parseInt(c.name.substring(c.name.indexOf(" ") + 1)));
			} catch (NumberFormatException e) {
			}
		}
		return max;
	}

	/** The theme of a fresh install: the ring particles, the azur colours and bars. */
	private static SettingsConfiguration createDefaultConfiguration() {
		SettingsConfiguration c = new SettingsConfiguration();
		c.name = "BASE THEME";
		c.particle.setParticleStyle(R.string.pref_appearance_theme_bubble_ring_key);
		c.particle.setParticleAmount(20);
		c.particle.setParticleSize(50f / 3f);
		c.colors.mLeft = 0xFF00A9D3;
		c.colors.mMiddle = 0xFF00E8FF;
		c.colors.mRight = 0xFF00ECBF;
		c.visualizationConfiguration.mVisializerType = VisualizationConfiguration.TYPE_BARS;
		c.miscConfiguration.mPositionMetadata = 0.652f;
		c.miscConfiguration.mPositionBars = 0.2f;
		c.miscConfiguration.mBackgroundLight = true;
		c.miscConfiguration.mClockEnable = true;
		c.miscConfiguration.mSongInfoEnable = true;
		return c;
	}

	public static Drawable loadIcon(SettingsConfiguration c) throws FileNotFoundException {
		File file = new File(c.mIconSrc);
		if (!file.exists()) throw new FileNotFoundException(c.mIconSrc);
		return new BitmapDrawable(WallpaperApplication.getAppContext().getResources(), BitmapFactory.decodeFile(file.getPath()));
	}

	/**
	 * Layers the particle style's three custom icons, tinted with the theme's left, middle and
	 * right colours.
	 */
	public static Drawable generateIcon(SettingsConfiguration c) {
		Resources res = WallpaperApplication.getAppContext().getResources();
		BubbleItem style = ParticleStyles.forId(c.particle.particleStyle);
		int[] colors = new int[] { c.colors.mLeft, c.colors.mMiddle, c.colors.mRight };
		Drawable[] layers = new Drawable[3];
		for (int i = 0; i < layers.length; i++) {
			layers[i] = res.getDrawable(style.customIcons[i]).mutate();
			layers[i].setColorFilter(colors[i], PorterDuff.Mode.SRC_IN);
		}
		return new LayerDrawable(layers);
	}

	/**
	 * Writes the drawable as files/<uuid>.png and returns the file's path.
	 */
	public static String saveIcon(Drawable d, SettingsConfiguration c) throws IOException {
		int width = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : ICON_SIZE;
		int height = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : ICON_SIZE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, width, height);
		d.draw(new Canvas(bitmap));
		File file = new File(WallpaperApplication.getAppContext().getFilesDir(), c.uuid + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
