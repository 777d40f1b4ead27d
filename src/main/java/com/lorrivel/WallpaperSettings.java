/*
 * Reads and writes the wallpaper's user settings in Android SharedPreferences through one lazily
 * created instance. Almost every accessor opens the "n7wallpaper_prefs" file on each call and
 * writes with commit, which saves synchronously, so most values are not cached in the object. Only
 * the two colour arrays are kept as fields; setColors, setCustomColors and getCustomColors replace
 * them. The constructor instead seeds its fields from the default shared preferences. The bubble
 * count and the visualization mode are stored as strings and parsed back with fallbacks, and a
 * colour history is kept as a Gson JSON array.
 */
package com.lorrivel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.belmenix.opengl.utils.RGBColor;
import com.belmenix.vizualizer.Vizualizer.VizualizationMode;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.application.WallpaperApplication;

/** Class making easy operations on settings */
public class WallpaperSettings {

    /** Settings instance */
    private static WallpaperSettings instance;

    /** Colors */
    private RGBColor[] colors;

    /** Custom colors */
    private RGBColor[] customColors;

    /** Bars position; also reused as the notification show counter */
    private int barsPos;

    /** Show metadata */
    boolean showMetadata;

    /** Show watch */
    boolean showWatch;

    /**
     * Creates new instance.
     *
     * @param context
     *     Context
     */
    private WallpaperSettings(Context context) {
        // Values are read from the application context's default shared preferences, not from the
        // "n7wallpaper_prefs" file the other methods use, while key strings are resolved through
        // the context that was passed in.
        Context application = WallpaperApplication.getAppContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);

        // Both visibility flags default to true, and the bars position defaults to 40 when unset.
        showMetadata = preferences.getBoolean(context.getString(R.string.pref_show_metadata_key), true);
        showWatch = preferences.getBoolean(context.getString(R.string.pref_show_watch_key), true);
        barsPos = preferences.getInt(context.getString(R.string.pref_pos_bars_key), 40);
        // These colour defaults are the same ones getCustomColors uses, so colors and customColors
        // hold equal values until a colour is saved.
        int c1 = preferences.getInt("arg_color1", -690689);
        int c2 = preferences.getInt("arg_color2", -6298881);
        int c3 = preferences.getInt("arg_color3", -9509887);
        int cus1 = preferences.getInt("arg_custom_color1", -690689);
        int cus2 = preferences.getInt("arg_custom_color2", -6298881);
        int cus3 = preferences.getInt("arg_custom_color3", -9509887);
        Log.d("n7.WallpaperSettings", "HEX " + Integer.toHexString(c1) + " " + Integer.toHexString(c2) + " " + Integer.toHexString(c3) + " ");
        // Each stored int is wrapped as an RGBColor, keeping the order 1, 2, 3.
        colors = new RGBColor[]{new RGBColor(c1), new RGBColor(c2), new RGBColor(c3)};
        customColors = new RGBColor[]{new RGBColor(cus1), new RGBColor(cus2), new RGBColor(cus3)};
    }

    /**
     * Gets settings instance.
     *
     * @param context
     *     Context
     *
     * @return Settings instance
     */
    public static WallpaperSettings getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore the argument.
        if (instance == null) {
            instance = new WallpaperSettings(context);
        }

        return instance;
    }

    /**
     * Gets settings instance without context.
     *
     * @return Settings instance
     */
    public static WallpaperSettings getInstance() {
        if (instance == null) {
            // Uses the application context when no caller supplies one.
            instance = new WallpaperSettings(WallpaperApplication.getAppContext());
        }

        return instance;
    }

    /** Set show metadata */
    public void setShowMetadata(boolean showMetadata) {
        // Writes to "n7wallpaper_prefs" opened with MODE_MULTI_PROCESS, and commit blocks until
        // saved; the showMetadata field set in the constructor is not updated here.
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(WallpaperApplication.getAppContext().getString(R.string.pref_show_metadata_key), showMetadata).commit();
    }

    /** Is show metadata selected */
    public boolean isShowMetadata() {
        // Reads storage on every call and defaults to true when the key is absent.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getBoolean(WallpaperApplication.getAppContext().getString(R.string.pref_show_metadata_key), true);
    }

    /** Sets the old theme saved */
    public void setOldThemeSaved(boolean oldThemeSaved) {
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("oldThemeSaved", oldThemeSaved).commit();
    }

    /** Returns if the old theme is saved */
    public boolean isOldThemeSaved() {
        // Defaults to false until setOldThemeSaved stores a value.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getBoolean("oldThemeSaved", false);
    }

    /** Set show watch */
    public void setShowWatch(boolean showWatch) {
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(WallpaperApplication.getAppContext().getString(R.string.pref_show_watch_key), showWatch).commit();
    }

    /** Is show watch selected */
    public boolean isShowWatch() {
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getBoolean(WallpaperApplication.getAppContext().getString(R.string.pref_show_watch_key), true);
    }

    /**
     * Sets floaters scale.
     *
     * @param scale
     *     Scale
     */
    public synchronized void setFloaterScale(int scale) {
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putInt(WallpaperApplication.getAppContext()
                .getString(R.string.pref_floater_scale_key), scale).commit();
    }

    /**
     * Gets the scale of floaters.
     *
     * @return Scale of floaters
     */
    public synchronized int getFloaterScale() {
        // Default scale is 10 when nothing has been saved.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getInt(WallpaperApplication.getAppContext().getString(R.string.pref_floater_scale_key), 10);
    }

    /**
     * Gets the selected theme
     *
     * @return The selected theme
     */
    public synchronized String getSelectedTheme() {

        // Returns null when no theme is stored. The key read here is pref_selected_theme_key, not
        // pref_selected_theme, which is the key setSelectedTheme writes and
        // getSelectedThemeOrDefault reads.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getString(WallpaperApplication.getAppContext().getString(R.string.pref_selected_theme_key), null);

    }

    /**
     * Adds color to the history
     *
     * @param color
     *     Color
     */
    public void addColorToHistory(int color) {
        // getColorHistory returns an empty array rather than null, so the history builds up
        // newest-first to six entries. A colour already in it leaves it unchanged.
        int[] orgHistory = getColorHistory();

        if (!containsColor(color, orgHistory)) {
            int[] history = null;

            if (orgHistory == null) {
                history = new int[6];
            } else {
                // A history of exactly six shifts every entry one place right, drops the last and
                // puts the new colour first: [a,b,c,d,e,f] plus g becomes [g,a,b,c,d,e]. The loop
                // runs from the end toward the front so no value is overwritten before it is
                // copied.
                if (orgHistory.length == 6) {
                    history = orgHistory;

                    for (int i = history.length - 1; i > 0; i--) {
                        history[i] = history[i - 1];
                    }

                    history[0] = color;
                } else {
                    // A history of any other length grows by one, with the new colour in front:
                    // [a,b] plus c becomes [c,a,b].
                    history = new int[orgHistory.length + 1];
                    history[0] = color;

                    for (int i = 0; i < orgHistory.length; i++) {
                        history[i + 1] = orgHistory[i];
                    }
                }
            }

            // The whole array is serialized as a JSON int array and committed under
            // "color_history", replacing the previous list.
            Gson gson = new Gson();
            String hist = gson.toJson(history);
            WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putString("color_history", hist).commit();
        }
    }

    /** Is color present in an array. */
    public boolean containsColor(int color, int[] array) {
        // A null array counts as not containing the colour; otherwise the loop stops at the first
        // equal entry.
        boolean result = false;

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == color) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Gets the color history array
     *
     * @return Color history array
     */
    public int[] getColorHistory() {
        String hist = WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).getString("color_history", null);
        Gson gson = new Gson();
        // A missing entry gives a null string, which Gson parses to null; that case becomes an
        // empty array so callers never get null.
        int[] history = gson.fromJson(hist, int[].class);

        if (history == null) {
            history = new int[0];
        }

        return history;
    }

    /**
     * Set watch position.
     *
     * @param watchPos
     *     Watch position
     */
    public synchronized void setPosWatch(int watchPos) {
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putInt(WallpaperApplication.getAppContext().getString(R.string.pref_pos_watch_key), watchPos).commit();
    }

    /**
     * Gets watch position.
     *
     * @return Watch position
     */
    public synchronized int getPosWatch() {
        // Default watch position is 60 when nothing has been saved.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getInt(WallpaperApplication.getAppContext().getString(R.string.pref_pos_watch_key), 60);
    }

    /**
     * Sets metadata position.
     *
     * @param metadataPos
     *     Metadata position
     */
    public synchronized void setPosMetadata(int metadataPos) {
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putInt(WallpaperApplication.getAppContext().getString(R.string.pref_pos_metadata_key), metadataPos).commit();
    }

    /**
     * Set bubbles number.
     *
     * @param number
     *     Number of bubbles
     */
    public synchronized void setBubblesNumber(int number) {
        // Stored as a string (5 becomes "5"), so getBubblesNumber has to parse it back.
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putString(WallpaperApplication.getAppContext().getString(R.string.pref_bubbles_number_key), number + "").commit();
    }

    /**
     * Gets bubbles number.
     *
     * @return Number of bubbles
     */
    public synchronized int getBubblesNumber() {
        // Returns 2 when nothing is stored or when the stored string is not an integer; the parse
        // exception is swallowed.
        int result = 2;

        try {
            result = Integer.parseInt(WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                    .getString(WallpaperApplication.getAppContext().getString(R.string.pref_bubbles_number_key), "2"));
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Is pulsing floaters option selected.
     *
     * @return True if yes, otherwise false
     */
    public synchronized boolean isPulsingFloaters() {
        // Defaults to false until setPulsingFloaters stores a value.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getBoolean(WallpaperApplication.getAppContext().getString(R.string.pref_pulsing_floaters_key), false);
    }

    /**
     * Set visualization mode.
     *
     * @param mode
     *     Visualization mode
     */
    public synchronized void setVisualizationMode(VizualizationMode mode) {
        // Only LINE maps to 1; BARS and any other mode are saved as "0". The LINE case falls
        // through to default's break, which leaves id unchanged.
        int id = 0; // BARS MODE

        switch (mode) {
        case LINE:
            id = 1;
        default:
            break;
        }

        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putString(WallpaperApplication.getAppContext().getString(R.string.pref_visualization_mode_key), "" + id).commit();

        Logger.debug("n7.WallpaperSettings", "Saved visualization mode " + id);
    }

    /**
     * Gets visualization mode.
     *
     * @return Visualization mode.
     */
    public synchronized VizualizationMode getVisualizationMode() {
        VizualizationMode result = VizualizationMode.BARS;

        try {
            // Prefixing "" turns a null result into "null", which parseInt rejects, so the catch
            // keeps BARS as the result.
            String key = "" + WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                    .getString(WallpaperApplication.getAppContext().getString(R.string.pref_visualization_mode_key), "0");

            int value = Integer.parseInt(key);

            Logger.debug("n7.WallpaperSettings", "Read visualization mode " + value);

            // Stored "1" gives LINE; "0" and any other integer give BARS.
            switch (value) {
            case 0:
                result = VizualizationMode.BARS;
                break;
            case 1:
                result = VizualizationMode.LINE;
                break;
            default:
                break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Gets metadata position.
     *
     * @return Metadata position
     */
    public synchronized int getPosMetadata() {
        // Default metadata position is 60 when nothing has been saved.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getInt(WallpaperApplication.getAppContext().getString(R.string.pref_pos_metadata_key), 60);
    }

    /**
     * Check if watch format is set to 24H
     *
     * @return true if 24H
     */
    public boolean isFormatWatch24h() {
        // Until a value is saved, the default follows the device's 24-hour setting from
        // DateFormat.is24HourFormat, so the result can change with the system setting.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getBoolean(WallpaperApplication.getAppContext().getString(R.string.pref_format_watch_key), DateFormat.is24HourFormat
                        (WallpaperApplication.getAppContext()));
    }

    /** Set watch format.
     *
     * @param is24h true if 24h
     */
    public void setFormatWatch24h(boolean is24h) {
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(WallpaperApplication.getAppContext().getString(R.string.pref_format_watch_key), is24h).commit();
    }

    /** Check if watch format default value has been changed */
    public boolean isFormatWatchDefaultChanged() {
        // The contains check makes a missing key read as true; when the key exists, its stored
        // value is returned.
        boolean result = true;
        Context context = WallpaperApplication.getAppContext();
        SharedPreferences pref = context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);
        String key = context.getString(R.string.pref_format_watch_default_changed_key);

        if (pref.contains(key)) {
            result = pref.getBoolean(key, true);
        }

        return result;
    }

    /** Set watch format default value as changed. */
    public void setFormatWatchDefaultChanged(boolean changed) {
        Context context = WallpaperApplication.getAppContext();
        context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(context.getString(R.string.pref_format_watch_default_changed_key), changed).commit();
    }

    /**
     * Sets colors
     *
     * @param color1
     *     RAW INT RGB FORMAT
     * @param color2
     *     RAW INT RGB FORMAT
     * @param color3
     *     RAW INT RGB FORMAT
     */
    public synchronized void setColors(int color1, int color2, int color3) {
        SharedPreferences pre = WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);
        // Each colour is committed in its own edit, which makes three synchronous writes; the
        // colors field is replaced only after all three.
        pre.edit().putInt("arg_color1", color1).commit();
        pre.edit().putInt("arg_color2", color2).commit();
        pre.edit().putInt("arg_color3", color3).commit();
        colors = new RGBColor[]{new RGBColor(color1), new RGBColor(color2), new RGBColor(color3)};

    }

    /** Cleans the text color. */
    public synchronized void clearTextColor() {
        // Removing the key makes getTextColor return null again.
        SharedPreferences pre = WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);

        if (pre.contains("arg_text_color")) {
            pre.edit().remove("arg_text_color").commit();
        }
    }

    /** Sets the text color */
    public synchronized void setTextColor(int color) {
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putInt("arg_text_color", color).commit();
    }

    /** Set custom colors */
    public synchronized void setCustomColors(int color1, int color2, int color3) {
        SharedPreferences pre = WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);
        pre.edit().putInt("arg_custom_color1", color1).commit();
        pre.edit().putInt("arg_custom_color2", color2).commit();
        pre.edit().putInt("arg_custom_color3", color3).commit();
        // The custom colours are also written as the active colours. After this call both stored
        // sets match, and both fields share the same three RGBColor objects.
        pre.edit().putInt("arg_color1", color1).commit();
        pre.edit().putInt("arg_color2", color2).commit();
        pre.edit().putInt("arg_color3", color3).commit();

        RGBColor c1 = new RGBColor(color1);
        RGBColor c2 = new RGBColor(color2);
        RGBColor c3 = new RGBColor(color3);
        customColors = new RGBColor[]{c1, c2, c3};
        colors = new RGBColor[]{c1, c2, c3};
    }

    /** Gets the custom text color. */
    public synchronized RGBColor getTextColor() {
        RGBColor customtextColor = null;
        SharedPreferences pre = WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);

        // Returns null unless a text colour has been set; the -1 default is never reached because
        // the key is checked first.
        if (pre.contains("arg_text_color")) {
            customtextColor = new RGBColor(pre.getInt("arg_text_color", -1));
        }

        return customtextColor;
    }

    /**
     * Gets custom colors
     *
     * @return custom colors
     */
    public synchronized RGBColor[] getCustomColors() {
        SharedPreferences pre = WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);
        // Reads storage on every call and replaces the customColors field, so the field matches
        // storage as of the latest call.
        int color1 = pre.getInt("arg_custom_color1", -690689);
        int color2 = pre.getInt("arg_custom_color2", -6298881);
        int color3 = pre.getInt("arg_custom_color3", -9509887);
        customColors = new RGBColor[]{new RGBColor(color1), new RGBColor(color2), new RGBColor(color3)};
        return customColors;
    }

    /**
     * Sets the bars position
     *
     * @param barPos
     *     bars position
     */
    public void setPosBars(int barPos) {
        // Writes only to "n7wallpaper_prefs" and leaves the barsPos field unchanged; the
        // constructor reads the bars position from the default preferences instead.
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit()
                .putInt(WallpaperApplication.getAppContext().getString(R.string.pref_pos_bars_key), barPos).commit();
    }

    /**
     * Retrieve the current selected bubble.
     *
     * @return the key of the selected bubble
     */
    public String getSelectedBubble() {
        Context context = WallpaperApplication.getAppContext();

        // The fallback, the first of ThemeRegistry's bubble theme keys, is computed on every call,
        // even when a value is stored, because Java evaluates arguments before getString runs.
        return context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getString(context.getString(R.string.pref_selected_bubble),
                        ThemeRegistry.getInstance().getBubbleThemeKeys().get(0));
    }

    /**
     * Sets the selected bubble
     */
    public void setSelectedBubble(String selectedBubble) {
        Context context = WallpaperApplication.getAppContext();
        context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putString(context.getString(R.string.pref_selected_bubble), selectedBubble).commit();
    }

    /**
     * Sets whether the wallpaper service is enabled
     */
    public void setWallpaperEnabled(Boolean selectedMode) {
        Log.d("n7.WallpaperSettings", "WallpaperService enabled:" + selectedMode);
        // putBoolean takes a primitive, so the Boolean is unboxed and a null argument throws
        // NullPointerException.
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putBoolean("wallpaper_enabled", selectedMode).commit();
    }

    /**
     * Gets the pos fakeV
     */
    public boolean isPosFakeV() {
        Context context = WallpaperApplication.getAppContext();

        return context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getBoolean(context.getString(R.string.pref_pos_fakev_key), false);
    }

    /**
     * Sets the pos fakeV
     */
    public void setPosFakeV(boolean posFakeV) {
        Context context = WallpaperApplication.getAppContext();
        context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putBoolean(context.getString(R.string.pref_pos_fakev_key), posFakeV).commit();
    }

    /**
     * Sets the pulsing floaters
     */
    public void setPulsingFloaters(boolean pulsingFloaters) {
        Context context = WallpaperApplication.getAppContext();
        context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putBoolean(context.getString(R.string.pref_pulsing_floaters_key), pulsingFloaters).commit();
    }

    /**
     * Sets the show bars
     */
    public void setShowBars(boolean showBars) {
        Context context = WallpaperApplication.getAppContext();
        context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putBoolean(context.getString(R.string.pref_show_bars_key), showBars).commit();
    }

    /**
     * Sets the pos fixV
     */
    public void setPosFixV(boolean posFixV) {
        Context context = WallpaperApplication.getAppContext();
        context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putBoolean(context.getString(R.string.pref_pos_fixv_key), posFixV).commit();
    }

    /**
     * Gets the real mode
     */
    public boolean isRealMode() {
        // Defaults to false until setRealMode stores a value.
        return WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).getBoolean("real_mode", false);
    }

    /**
     * Set the real mode
     */
    public void setRealMode(boolean realMode) {
        WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putBoolean("real_mode", realMode).commit();
    }

    /**
     * Sets the selected theme
     */
    public void setSelectedTheme(String selectedTheme) {
        Context context = WallpaperApplication.getAppContext();
        // Stores under pref_selected_theme, one of the two keys hasThemeSettings checks for.
        context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).edit().putString(context.getString(R.string.pref_selected_theme), selectedTheme).commit();
    }

    /**
     * Gets selected theme
     */
    public String getSelectedThemeOrDefault() {
        Context context = WallpaperApplication.getAppContext();

        // Falls back to the string of pref_appearance_theme_azur_key when no theme has been
        // stored.
        return context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS)
                .getString(context.getString(R.string.pref_selected_theme),
                        context.getString(R.string.pref_appearance_theme_azur_key));
    }

    /** Returns if the user has customized the theme */
    public boolean hasThemeSettings() {
        boolean result = false;
        Context context = WallpaperApplication.getAppContext();
        SharedPreferences pref = context.getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);

        String key = context.getString(R.string.pref_selected_theme);

        // Returns true if either the selected-theme key or the custom left colour key is present;
        // the stored values themselves are not examined.
        if (pref.contains(key)) {
            result = true;
        }

        key = context.getString(R.string.pref_appearance_custom_color_left_key);

        if (pref.contains(key)) {
            result = true;
        }

        return result;
    }

    /** Should show notification. */
    public boolean shouldShowNotification() {
        // Loads the stored show count "Noificationshows" into barsPos. Returns true only while
        // that count is below 1, so once incrementNotificationCount has run the notification is no
        // longer due.
        barsPos = WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS).getInt("Noificationshows", 0);
        return barsPos < 1;
    }

    /** Increments notification count. */
    public void incrementNotificationCount() {
        SharedPreferences pre = WallpaperApplication.getAppContext().getSharedPreferences("n7wallpaper_prefs", Context.MODE_MULTI_PROCESS);
        // Read-modify-write of the show count: a stored 0 becomes 1, and a missing key counts as
        // 0.
        barsPos = pre.getInt("Noificationshows", 0);
        pre.edit().putInt("Noificationshows", barsPos + 1).commit();
    }
}
