/*
 * Sends usage hits to an analytics service through one shared HitTracker: a screen view on app
 * start and on wallpaper start, a timing hit for texture loading, and an event carrying the
 * current particle style. getInstance must be called before any tracking method. The first call
 * obtains the AnalyticsProvider, registers the Application when given one, and builds the tracker
 * from an XML resource. Activity start and stop are forwarded to the provider directly rather than
 * through the tracker.
 */
package com.lorrivel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.belmenix.wallpaper.ActivityLiveWallpaper;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;

/**
 * Class wrapping analytics utility methods.
 */
public class Analytics {

    /**
     * Created on the first getInstance call, so only the context passed then is used to build the
     * tracker.
     */
    private static Analytics instance = null;

    /**
     * Built once in the constructor; every tracking method except the activity start and stop
     * methods sends through it.
     */
    private HitTracker tracker;

    /**
     * Once built, the same object is returned for the life of the process and the context argument
     * has no further effect.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    private Analytics(Context context) {
        AnalyticsProvider ga = AnalyticsProvider.getInstance(context);
        // Registration happens only for an Application context; an Activity context skips it and
        // goes straight to building the tracker.
        if (context instanceof Application) {
            ga.registerApplication((Application)context);
        }
        tracker = ga.newTracker(R.xml.analytics);
    }

    public void trackAppStart() {
        tracker.send(new ScreenViewHitBuilder().build());
    }

    public void trackActivityStart(Activity activity) {
        // Goes to the provider looked up from the activity, not through the tracker field, so the
        // tracker's screen name does not apply here.
        AnalyticsProvider.getInstance(activity).reportActivityStart(activity);
    }

    public void trackActivityStop(Activity activity) {
        AnalyticsProvider.getInstance(activity).reportActivityStop(activity);
    }

    public void trackWallpaperStart() {
        // The screen name is set before the hit so the view is reported under the wallpaper
        // class's canonical name.
        tracker.setScreenName(ActivityLiveWallpaper.class.getCanonicalName());
        tracker.send(new ScreenViewHitBuilder().build());
    }

    public void trackTextureLoadTime(float seconds) {
        // The cast truncates toward zero: 1.2345 s becomes 1234.5 and then 1234 ms.
        long ms = (long) (seconds * 1000);
        Log.d("app.Analytics", "Reporting to GA time spent loading textures: " + ms + " ms");
        tracker.send(new TimingHitBuilder().setCategory("OpenGL: Performance").setValue(ms).setVariable("LoadTextures").build());
    }

    public void trackParticleStyle() {
        //send style
        int particleStyle = ConfigurationManager.getInstance().getCurrentConfiguration().particle.particleStyle;
        // Any id not listed below keeps this label, so new styles are reported as unknown until a
        // case is added.
        String style = "<UNKNOWN>";
        switch (particleStyle) {
            case R.string.pref_appearance_theme_bubble_dandelion_key: style = "Dandelion"; break;
            case R.string.pref_appearance_theme_bubble_lights_key: style = "Classic bubbles"; break;
            case R.string.pref_appearance_theme_bubble_hexagon_key: style = "Hexagon"; break;
            case R.string.pref_appearance_theme_bubble_hexagon_blur_key: style = "Hexagon blurred"; break;
            case R.string.pref_appearance_theme_bubble_rectangle_key: style = "Rectangles"; break;
            case R.string.pref_appearance_theme_bubble_quadro_key: style = "Quadro"; break;
            case R.string.pref_appearance_theme_bubble_line_blur_key: style = "Line"; break;
            case R.string.pref_appearance_theme_bubble_star_blur_key: style = "Star"; break;
            case R.string.pref_appearance_theme_bubble_bubble2_key: style = "Bubble"; break;
            case R.string.pref_appearance_theme_bubble_milk_key: style = "Milk"; break;
            case R.string.pref_appearance_theme_bubble_bokeh_key: style = "Bokeh"; break;
            case R.string.pref_appearance_theme_bubble_pentagon_key: style = "Pentagon"; break;
            case R.string.pref_appearance_theme_bubble_skull_key: style = "Skull"; break;
            case R.string.pref_appearance_theme_bubble_hairy_key: style = "Hairy"; break;
            case R.string.pref_appearance_theme_bubble_heart2_key: style = "Heart"; break;
            case R.string.pref_appearance_theme_bubble_flower_key: style = "Flower"; break;
            case R.string.pref_appearance_theme_bubble_xmastree_key: style = "XMAS Tree"; break;
            case R.string.pref_appearance_theme_bubble_snowman_key: style = "Snowman"; break;
            case R.string.pref_appearance_theme_bubble_xstar_key: style = "Star"; break;
            case R.string.pref_appearance_theme_bubble_snowflake_key: style = "Snowflake 1"; break;
            case R.string.pref_appearance_theme_bubble_snowflake2_key: style = "Snowflake 2"; break;
            case R.string.pref_appearance_theme_bubble_xangel_key: style = "Angel"; break;
            case R.string.pref_appearance_theme_bubble_snowflake3_key: style = "Snowflake 3"; break;
            case R.string.pref_appearance_theme_bubble_ring_key: style = "Ring"; break;
        }
        Log.d("app.Analytics", "Reporting to GA configuration settings. Style: " + style);
        // One event per call, with a fixed category and action and the mapped style name as its
        // label.
        tracker.send(new EventHitBuilder().setCategory("Configuration settings").setAction("Particle style").setLabel(style).build());
    }
}
