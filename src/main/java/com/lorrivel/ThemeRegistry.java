/*
 * Holds the app's theme tables in one lazily created instance. Each color theme key maps to a
 * three-int array, and a separate ordered list and map cover the bubble themes. Every key is read
 * from string resources through WallpaperApplication.getAppContext() when the instance is built,
 * so that context must be usable before the first getInstance call. After construction nothing in
 * the class changes the tables, and the getters hand out the stored arrays, list and key view
 * directly.
 */
package com.lorrivel;

import android.content.Context;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.application.WallpaperApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Singelton for accessing theme colors;
 * 
 *
 */

public class ThemeRegistry {

	/**
	 * Created on the first getInstance call and kept in this static field afterwards; nothing
	 * resets it, so the tables keep the resource strings read at first use.
	 */
	private static ThemeRegistry INSTANCE = null; 
	
	public static ThemeRegistry getInstance(){
		// The constructor's resource lookups run only when the registry is first requested, not
		// when the class loads.
		if (INSTANCE == null) {
			INSTANCE = new ThemeRegistry();
		}
		return INSTANCE;
	}
	
	private ThemeRegistry(){
		 // The three collection fields are declared below the constructor, but Java runs their
		 // initializers before this body, so they already exist here.
		 Context context = WallpaperApplication.getAppContext();
		// Each theme key is the resolved text of its string resource, and each value is a
		// three-element int array that getThemeColors returns as is. If two resources resolved to
		// the same text, the later put would replace the earlier array.
		themeColors.put(context.getString(R.string.pref_appearance_theme_green_key), new int[] { 0xDDF6FF02, 0xDD73FF00, 0xDDE6FF00 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_springaura_key),new int[] { 0xDDF575FF,  0xDD9FE2FF , 0xDD6EE401 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_rainbow_key), new int[] { 0xFF00ADFF, 0xFFF8F100, 0xFFFF1D00 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_blue_key),   new int[] { 0xDD6202FF, 0xDDF100FF, 0xDD6100FF });	
		themeColors.put(context.getString(R.string.pref_appearance_theme_red_key),   new int[] { 0xDDFF0221, 0xDDFF6000, 0xDDFF001D });
		themeColors.put(context.getString(R.string.pref_appearance_theme_aqua_key),   new int[] { 0xFFEBFEFF, 0xFF158AFF,  0xFF002B5B });
		themeColors.put(context.getString(R.string.pref_appearance_theme_orange_key),   new int[] { 0xFFFF6F02, 0xFFFFFF00, 0xFFFF6E00 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_mpower_key),   new int[] { 0xFF7EF0FF, 0xFF002464, 0xFFBB0500 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_repsol_key),   new int[] { 0xFFFF9F26, 0xFF21156B, 0xFFC40000 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_rasta_key),   new int[] { 0xFFC60300, 0xFFFFD300, 0xFF17D90A });
		themeColors.put(context.getString(R.string.pref_appearance_theme_azur_key),   new int[] { 0xFF00A9D3, 0xFF00E8FF, 0xFF00ECBF });
		themeColors.put(context.getString(R.string.pref_appearance_theme_sunset_key),   new int[] { 0xFFFFDA00, 0xFFFF7D02, 0xFFCC0C00 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_custom_sample_key),   new int[] { 0xFFFFDA00, 0xFFF100FF, 0xFFC40000 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_pink_rose_key),   new int[] { 0xFFE86E92, 0xFFCE3789,  0xFF9D5CA6});
		themeColors.put(context.getString(R.string.pref_appearance_theme_space_gray_key),   new int[] { 0xFF9D9D9D, 0xFF4C4C4C, 0xFF7E7E7E });
		themeColors.put(context.getString(R.string.pref_appearance_theme_moondust_key),   new int[] { 0xFF8E9AC2, 0xFF6B7082, 0xFF505266 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_pinkblue_key),   new int[] { 0xFF66ADC8,  0xFFB59599,  0xFFD4638B });
		themeColors.put(context.getString(R.string.pref_appearance_theme_yellowgreen_key),   new int[] { 0xFF90E089, 0xFF597500, 0xFFFFF091 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_orangeviolet_key),   new int[] { 0xFFFF6723, 0xFFEE444E, 0xFF60527D });
		themeColors.put(context.getString(R.string.pref_appearance_theme_violetgreen_key),   new int[] { 0xFF77FFA7, 0xFF65FFC7,  0xFF970D9A });
		themeColors.put(context.getString(R.string.pref_appearance_theme_redblue_key),   new int[] { 0xFFD9443D, 0xFF242424, 0xFF277AEB });
		themeColors.put(context.getString(R.string.pref_appearance_theme_spring_key),   new int[] { 0xFFFFEF00,  0xFF5F9F0F, 0xFF94B500 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_summer_key),   new int[] { 0xFFFFEB5D, 0xFFFF7430, 0xFFF72066 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_autumn_key),   new int[] { 0xFFD7D500, 0xFFA8510B, 0xFF6C2A1C });
		themeColors.put(context.getString(R.string.pref_appearance_theme_winter_key),   new int[] { 0xFFF7FFFF, 0xFF6CEEFF,  0xFFBBE0F6 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_elegent_key),   new int[] { 0xFF00FFD9, 0xFF1725BC, 0xFFFF08D3 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_desert_key),   new int[] { 0xFFFF6A07, 0xFFF0C64F,  0xFFF4F2A7 });
		themeColors.put(context.getString(R.string.pref_appearance_theme_vanilaic_key), new int[] { 0xFFFFFFBD, 0xFFD94FF1, 0xFF382F4F });
		// Twenty-nine color themes are registered; getThemeNames returns exactly these keys, in
		// HashMap order rather than this insertion order.
		themeColors.put(context.getString(R.string.pref_appearance_theme_late70_key), new int[] { 0xFFEC6C50, 0xFFD770D9, 0xFF747BC5 });
		
		// ArrayList keeps insertion order, so getBubbleThemeKeys lists the bubble themes in
		// exactly the order they are added here.
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_ring_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_lights_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_soap_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_rectangle_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_heart_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_hairy_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_bokeh_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_bubble2_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_dandelion_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_flower_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_heart2_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_hexagon_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_hexagon_blur_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_line_blur_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_milk_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_pentagon_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_quadro_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_snowflake_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_star_blur_key));
		bubbleThemeKeys.add(context.getString(R.string.pref_appearance_theme_bubble_skull_key));
		// These two literal keys are added only to this list and have no entry in
		// bubbleThemeResIds, so passing either to getBubbleResId throws NullPointerException.
		bubbleThemeKeys.add("debug");
		bubbleThemeKeys.add("debug_blur");
		
		// Maps each bubble key's text back to the id of the string resource it came from; all
		// twenty resource-based keys in bubbleThemeKeys have an entry here.
		bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_ring_key), R.string.pref_appearance_theme_bubble_ring_key);
		bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_lights_key), R.string.pref_appearance_theme_bubble_lights_key);
		bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_soap_key), R.string.pref_appearance_theme_bubble_soap_key);
		bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_rectangle_key), R.string.pref_appearance_theme_bubble_rectangle_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_heart_key), R.string.pref_appearance_theme_bubble_heart_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_hairy_key), R.string.pref_appearance_theme_bubble_hairy_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_bokeh_key), R.string.pref_appearance_theme_bubble_bokeh_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_bubble2_key), R.string.pref_appearance_theme_bubble_bubble2_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_dandelion_key), R.string.pref_appearance_theme_bubble_dandelion_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_flower_key), R.string.pref_appearance_theme_bubble_flower_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_heart2_key), R.string.pref_appearance_theme_bubble_heart2_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_hexagon_key), R.string.pref_appearance_theme_bubble_hexagon_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_hexagon_blur_key), R.string.pref_appearance_theme_bubble_hexagon_blur_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_line_blur_key), R.string.pref_appearance_theme_bubble_line_blur_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_milk_key), R.string.pref_appearance_theme_bubble_milk_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_pentagon_key), R.string.pref_appearance_theme_bubble_pentagon_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_quadro_key), R.string.pref_appearance_theme_bubble_quadro_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_snowflake_key), R.string.pref_appearance_theme_bubble_snowflake_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_star_blur_key), R.string.pref_appearance_theme_bubble_star_blur_key);
        bubbleThemeResIds.put(context.getString(R.string.pref_appearance_theme_bubble_skull_key), R.string.pref_appearance_theme_bubble_skull_key);
		
	}
	
	
	/**
	 * Looks the key up in bubbleThemeResIds and unboxes the Integer. A key with no entry, null
	 * included, makes get return null and the unboxing throw NullPointerException. For example,
	 * the text of the ring key returns R.string.pref_appearance_theme_bubble_ring_key.
	 */
	public int getBubbleResId(String key) {		
		return bubbleThemeResIds.get(key).intValue();
	}
	/**
	 * Returns the stored array itself, or null for an unknown key; writing into the array changes
	 * the colors every later caller gets.
	 */
	public int[] getThemeColors(String key) { return themeColors.get(key); }
	/**
	 * A live key view of the color map with no defined order; removing through it would delete the
	 * theme from the registry.
	 */
	public Set<String> getThemeNames() { return themeColors.keySet(); }
	/**
	 * Returns the registry's own list, not a copy, so a caller's changes are seen by every later
	 * caller.
	 */
	public ArrayList<String> getBubbleThemeKeys() { return bubbleThemeKeys; }
	
	/**
	 * Color theme key to its three color ints, filled only in the constructor.
	 */
	private HashMap<String, int[]> themeColors = new HashMap<String, int[]>();
	/**
	 * Ordered bubble theme keys, including two literal keys that do not come from resources.
	 */
	private ArrayList<String> bubbleThemeKeys = new ArrayList<String>();
	/**
	 * Bubble key text to its string resource id; values are boxed Integers, so a missing key shows
	 * up as null.
	 */
	private HashMap<String, Integer> bubbleThemeResIds = new HashMap<String, Integer>();
	
}
