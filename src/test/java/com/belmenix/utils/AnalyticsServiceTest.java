/*
 * Tests AnalyticsService by passing report intents to onHandleIntent under Robolectric and reading
 * back the lines it logs under the "Analytics" tag. setUp resets the singletons before it starts
 * the service, so every test begins from the default configuration. One test covers the app-start
 * intent among the started services, a screen view, the activity-start line, a timing hit and a
 * configuration event. The other test shows that reports without data, and an intent without an
 * action, log nothing.
 */
package com.belmenix.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.TestSupport;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {
    private AnalyticsService service;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        service = Robolectric.setupService(AnalyticsService.class);
    }

    /** The hits the analytics stand-in logged for the intent, joined by newlines. */
    private String hits(Intent intent) {
        // Clearing the log first keeps out lines from earlier intents. Each hit is one line, so a
        // whole-string match with [^\n]* proves there is exactly one hit.
        ShadowLog.clear();
        service.onHandleIntent(intent);
        return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    private Intent report(String action) {
        return new Intent(service, AnalyticsService.class).setAction("Analytics.ACTION_REPORT_" + action);
    }

    @Test
    public void eachReportSendsOneHitWithItsFields() {
        Intent appStart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("Analytics.ACTION_REPORT_APP_START", appStart.getAction());
        assertTrue(hits(appStart).matches("[^\n]*type=screenview[^\n]*"));

        assertTrue(hits(report("GL_WALLPAPER_HIT"))
                .matches("screen=com.belmenix.wallpaper.ActivityLiveWallpaper [^\n]*type=screenview[^\n]*"));

        assertTrue(hits(report("ACTIVITY_START")).matches("activity start[^\n]*"));

        // The float extra 2.5 is expected as value=2500, a thousandfold scale in the timing hit.
        String timing = hits(report("TEXTURE_LOAD_TIME").putExtra("data", 2.5f));
        assertFalse(timing.contains("\n"));
        assertTrue(timing, timing.contains("value=2500") && timing.contains("variable=LoadTextures")
                && timing.contains("category=OpenGL: Performance"));

        SettingsConfiguration theme = ConfigurationManager.getInstance().getCurrentConfiguration();
        // The particle style is set to the skull key, so the event's label can be checked as
        // Skull.
        theme.particle.particleStyle = R.string.pref_appearance_theme_bubble_skull_key;
        ConfigurationManager.getInstance().updateConfiguration(theme);
        String event = hits(report("CONFIGURATION"));
        assertFalse(event.contains("\n"));
        assertTrue(event, event.contains("label=Skull") && event.contains("action=Particle style")
                && event.contains("category=Configuration settings"));
    }

    @Test
    public void reportsWithoutDataSendNoHit() {
        assertEquals("", hits(report("TEXTURE_LOAD_TIME")));
        // An intent with no action at all also sends no hit.
        assertEquals("", hits(new Intent(service, AnalyticsService.class)));
    }
}
