/*
 * Loads typefaces from the assets "fonts/" folder and keeps them by file name for the life of the
 * process, so each font is read from assets only once. The lock on the cache makes the check and
 * the insert one step, so two threads cannot both create the same font.
 */
package com.lorrivel;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontLoader {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
 
    public static Typeface load(Context c, String name) {
        synchronized(cache) {
            if (!cache.containsKey(name)) {
                // If this throws, nothing is cached and the next call for the same name tries
                // again.
                Typeface t = Typeface.createFromAsset(c.getAssets(),
                        String.format("fonts/%s", name));
                cache.put(name, t);
                Logger.debug("Typeface", "Putting into cache font : " + name);
            }
            return cache.get(name);
        }
    }
}
