/*
 * Static catalogue of BubbleItem entries built from string and drawable resource ids and asset
 * paths, plus a map from each entry's id to its array position. The static block builds that map
 * once when the class loads, after items exists. forId turns an id into its entry and falls back
 * to the first entry, after logging and printing a stack trace, when the id is unknown.
 */
package com.lorrivel;

import com.belmenix.wallpaper.R;

import java.util.HashMap;

/**
 * Has only static members and is never instantiated here; callers reach the entries either by
 * index through items or by id through forId.
 */
public class ParticleStyles {
    /**
     * Filled from items[i].id by the static block. If two items shared an id, the later index
     * would win.
     */
    public static HashMap<Integer, Integer> idToIndex = new HashMap<Integer, Integer>();

    /**
     * Every entry passes two string resource ids, a drawable resource id, a label, an asset path,
     * the same run of numbers and booleans, and a list of three drawable ids. They differ in their
     * resources and paths, in the final boolean (true for the first three entries and false for
     * the rest), and in one number, which is 1.4f for the hexagon blur entry and 1f for the
     * others. Order matters: index 0 is what forId returns for an unknown id, and idToIndex
     * records positions in this array.
     */
    public static final BubbleItem[] items = new BubbleItem[] {
        new BubbleItem(R.string.pref_appearance_theme_bubble_ring_key, R.string.pref_appearance_theme_bubble_ring_title,
                        R.drawable.bubble_classic_icon, "Ring 1", "Ring.png", 2, 1f, 0.5f, 0.8f, true, true, new int[] {
                    R.drawable.ico_custom_ring1,
                    R.drawable.ico_custom_ring2,
                    R.drawable.ico_custom_ring3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_lights_key, R.string.pref_appearance_theme_bubble_lights_title,
                        R.drawable.bubble_lights_icon, "Lights", "BarSegment.jpg", 2, 1f, 0.5f, 0.8f, true, true, new int[] {
                    R.drawable.ico_custom_lights1,
                    R.drawable.ico_custom_lights2,
                    R.drawable.ico_custom_lights3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_rectangle_key,  R.string.pref_appearance_theme_bubble_rectangle_title,
                        R.drawable.bubble_rect_icon, "Bar 3", "BarSegment3.jpg", 2, 1f, 0.5f, 0.8f, true, true, new int[] {
                    R.drawable.ico_custom_rect1,
                    R.drawable.ico_custom_rect2,
                    R.drawable.ico_custom_rect3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_hairy_key, R.string.pref_appearance_theme_bubble_hairy_title,
                        R.drawable.bubble_hairy_ball_icon, "Bar 6", "BarSegment12.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_hairy1,
                    R.drawable.ico_custom_hairy2,
                    R.drawable.ico_custom_hairy3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_bokeh_key, R.string.pref_appearance_theme_bubble_bokeh_title,
                        R.drawable.bubble_bokeh_icon, "Bar 6", "textures/bokeh/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_bokeh1,
                    R.drawable.ico_custom_bokeh2,
                    R.drawable.ico_custom_bokeh3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_bubble2_key, R.string.pref_appearance_theme_bubble_bubble2_title,
                        R.drawable.bubble_bubble_icon, "Bar 6", "textures/bubble/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_bubble1,
                    R.drawable.ico_custom_bubble2,
                    R.drawable.ico_custom_bubble3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_dandelion_key, R.string.pref_appearance_theme_bubble_dandelion_title,
                        R.drawable.bubble_dandelion_icon, "Bar 6", "textures/dandelion/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_dandelion1,
                    R.drawable.ico_custom_dandelion2,
                    R.drawable.ico_custom_dandelion3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_flower_key, R.string.pref_appearance_theme_bubble_flower_title,
                        R.drawable.bubble_flower_icon, "Bar 6", "textures/flower/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_flower1,
                    R.drawable.ico_custom_flower2,
                    R.drawable.ico_custom_flower3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_heart2_key, R.string.pref_appearance_theme_bubble_heart2_title,
                        R.drawable.bubble_heart_icon, "Bar 6", "textures/heart/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_heart1,
                    R.drawable.ico_custom_heart2,
                    R.drawable.ico_custom_heart3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_hexagon_key, R.string.pref_appearance_theme_bubble_hexagon_title,
                        R.drawable.bubble_hexagon_icon, "Bar 6", "textures/hexagon/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_hex1,
                    R.drawable.ico_custom_hex2,
                    R.drawable.ico_custom_hex3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_hexagon_blur_key, R.string.pref_appearance_theme_bubble_hexagon_blur_title,
                        R.drawable.bubble_hexagon_blur_icon, "Bar 6", "textures/hexagon_blur/image.png", 2, 1.4f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_hexblur1,
                    R.drawable.ico_custom_hexblur2,
                    R.drawable.ico_custom_hexblur3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_line_blur_key, R.string.pref_appearance_theme_bubble_line_blur_title,
                        R.drawable.bubble_line_blur_icon, "Bar 6", "textures/line_blur/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_line1,
                    R.drawable.ico_custom_line2,
                    R.drawable.ico_custom_line3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_milk_key, R.string.pref_appearance_theme_bubble_milk_title,
                        R.drawable.bubble_milk_icon, "Bar 6", "textures/milk/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_dust1,
                    R.drawable.ico_custom_dust2,
                    R.drawable.ico_custom_dust3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_pentagon_key, R.string.pref_appearance_theme_bubble_pentagon_title,
                        R.drawable.bubble_pentagon_icon, "Bar 6", "textures/pentagon/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_penta1,
                    R.drawable.ico_custom_penta2,
                    R.drawable.ico_custom_penta3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_quadro_key, R.string.pref_appearance_theme_bubble_quadro_title,
                        R.drawable.bubble_quadro_icon, "Bar 6", "textures/quadro/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_quadro1,
                    R.drawable.ico_custom_quadro2,
                    R.drawable.ico_custom_quadro3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_star_blur_key, R.string.pref_appearance_theme_bubble_star_blur_title,
                        R.drawable.bubble_star_blur_icon, "Bar 6", "textures/star_blur/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_stars1,
                    R.drawable.ico_custom_stars2,
                    R.drawable.ico_custom_stars3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_skull_key, R.string.pref_appearance_theme_bubble_skull_title,
                        R.drawable.bubble_skull_icon, "Bar 6", "textures/skull/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_skull1,
                    R.drawable.ico_custom_skull2,
                    R.drawable.ico_custom_skull3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_snowflake_key, R.string.pref_appearance_theme_bubble_snowflake_title,
                        R.drawable.bubble_snowflake_icon, "Bar 6", "textures/xflake/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_snowflake1,
                    R.drawable.ico_custom_snowflake2,
                    R.drawable.ico_custom_snowflake3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_snowflake2_key, R.string.pref_appearance_theme_bubble_snowflake2_title,
                        R.drawable.bubble_xflake2_icon, "Bar 6", "textures/xflake2/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_xflakesb1,
                    R.drawable.ico_custom_xflakesb2,
                    R.drawable.ico_custom_xflakesb3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_snowflake3_key, R.string.pref_appearance_theme_bubble_snowflake3_title,
                        R.drawable.bubble_xflake_icon, "Bar 6", "textures/xflake3/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_xflakesa1,
                    R.drawable.ico_custom_xflakesa2,
                    R.drawable.ico_custom_xflakesa3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_snowman_key, R.string.pref_appearance_theme_bubble_snowman_title,
                        R.drawable.bubble_snowman_icon, "Bar 6", "textures/xsnowman/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_snowman1,
                    R.drawable.ico_custom_snowman2,
                    R.drawable.ico_custom_snowman3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_xmastree_key, R.string.pref_appearance_theme_bubble_xmastree_title,
                        R.drawable.bubble_xmastree_icon, "Bar 6", "textures/xmastree/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_xmastree1,
                    R.drawable.ico_custom_xmastree2,
                    R.drawable.ico_custom_xmastree3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_xstar_key, R.string.pref_appearance_theme_bubble_xstar_title,
                        R.drawable.bubble_xstars_icon, "Bar 6", "textures/xstar/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_xstars1,
                    R.drawable.ico_custom_xstars2,
                    R.drawable.ico_custom_xstars3
                }),
        new BubbleItem(R.string.pref_appearance_theme_bubble_xangel_key, R.string.pref_appearance_theme_bubble_xangel_title,
                        R.drawable.bubble_xangel_icon, "Bar 6", "textures/xangel/image.png", 2, 1f, 0.5f, 0.8f, true, false, new int[] {
                    R.drawable.ico_custom_xangel1,
                    R.drawable.ico_custom_xangel2,
                    R.drawable.ico_custom_xangel3
                })
    };

    static {
        // Static initializers run in textual order, and idToIndex and items are both declared
        // above this block, so both exist by the time it runs; moving the block above either
        // declaration would throw a NullPointerException while the class loads.
        for (int i = 0; i < items.length; ++i) {
            // The int id is boxed into the key; the value is the array position, so a lookup leads
            // straight back into items.
            idToIndex.put(items[i].id, i);
        }
    }

    /**
     * Never returns null as long as items is non-empty: a known id gives its own entry and any
     * other id gives items[0].
     */
    public static BubbleItem forId(int id) {
        BubbleItem config = null;

        // A missing key makes get return null. Stored values are never null because they come from
        // boxed int positions, so null here means only that the id is unknown.
        if (idToIndex.get(id) != null) {
            // Looks the index up a second time; the map is not changed after class load, so both
            // lookups agree.
            config = items[idToIndex.get(id)];
        }
        else {
            // The tag in this message differs from the class name, so searches of the log for the
            // class name will not find it.
            Logger.error("FloaterTextureConfigs", "Bad config id -> " + id);
            // The Throwable is never thrown; it exists only to print the call stack of whoever
            // passed the bad id, and forId then carries on normally.
            Throwable ex = new Throwable();
            ex.fillInStackTrace();
            ex.printStackTrace();

            // An unknown id, for example one from a stale setting, yields the first entry, the one
            // that uses "Ring.png", instead of failing.
            config = items[0];
        }

        // The returned item is the shared entry from items, so changes made through it are seen by
        // every later caller.
        return config;
    }
}
