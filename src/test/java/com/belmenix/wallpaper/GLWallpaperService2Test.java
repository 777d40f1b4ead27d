/*
 * Starts the live-wallpaper service under Robolectric on a device that reports OpenGL ES 2.0, and
 * checks how its engine and broadcast receivers drive the shared renderer and the audio feeder. A
 * visible engine applies the saved current theme to the renderer's static mode, clock and colours.
 * It also asks the player for its audio session and starts the StatefulDataFeeder on the renderer;
 * hiding the engine stops the feeder. Player broadcasts fill the renderer's static title, artist
 * and playing flag, and the session open and close broadcasts set the feeder's session.
 */
package com.belmenix.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.audiofx.AudioEffect;

import com.belmenix.vizualizer.Host;
import com.belmenix.vizualizer.StatefulDataFeeder;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.application.WallpaperApplication;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.lorrivel.GLWallpaperEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.CaptureLimits.class, Host.GLStrings.class})
public class GLWallpaperService2Test {

    final Application app = (Application) WallpaperApplication.getAppContext();
    // The feeder is a process-wide singleton, so the field and the engine's renderer see the same
    // object.
    final StatefulDataFeeder feeder = StatefulDataFeeder.getInstance();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        ConfigurationInfo info = new ConfigurationInfo();
        // The GLES version is packed as major in the high 16 bits and minor in the low ones, so
        // 0x20000 is 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    private StatefulDataFeeder.State state() {
        // The feeder keeps its state private, so it is read by reflection for the waits below.
        return ReflectionHelpers.getField(feeder, "state");
    }

    @Test
    public void visibleEngineAppliesTheSavedThemeAndRunsTheFeeder() throws Exception {
        SettingsConfiguration theme = new SettingsConfiguration();
        // Type 1 is what the test expects to come out as LINE mode in the renderer.
        theme.visualizationConfiguration.mVisializerType = 1;
        theme.colors.mLeft = 0xFF123456;
        ConfigurationManager.getInstance().addConfiguration(theme);
        // The theme must be current before the service starts, since the engine applies it while
        // being shown.
        ConfigurationManager.getInstance().setCurrentConfiguration(theme);

        GLWallpaperService2 service = Robolectric.setupService(GLWallpaperService2.class);
        GLWallpaperEngine engine = WallpaperEngineHost.showEngine(service);

        // The renderer of the service's first GL view, compared below against the feeder's
        // listener.
        Vizualizer renderer = service.glViews.get(0).get().getVisualizer();
        assertEquals(Vizualizer.VizualizationMode.LINE, Vizualizer.getVisualizationMode());
        assertFalse(Vizualizer.isWatchEnabled());
        assertEquals(0xFF123456, Vizualizer.getCurrentColors()[0].getColor());
        // The engine asks the player for its audio session through this broadcast action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.belmenix.nplayer.GET_AUDIO_SESSION_ID".equals(i.getAction())));
        // The feeder starts off the test thread, so the test waits until it is listening to this
        // renderer and in STARTED.
        Host.await("feeder started", () -> feeder.listener == renderer && state() == StatefulDataFeeder.State.STARTED);

        // Hiding the engine moves the feeder to STOPPED; onDestroy then ends the engine.
        engine.onVisibilityChanged(false);
        Host.await("feeder paused", () -> state() == StatefulDataFeeder.State.STOPPED);
        engine.onDestroy();
    }

    @Test
    public void playerBroadcastsReachTheRendererAndTheFeeder() throws Exception {
        Robolectric.setupService(GLWallpaperService2.class);
        // The music meta-change broadcast carries track, artist and playing extras; idling the
        // main looper delivers it to the service's receiver.
        app.sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("track", "Song").putExtra("artist", "Band").putExtra("playing", true));
        ShadowLooper.idleMainLooper();
        // Title and artist land in private static fields, read here by reflection.
        assertEquals("Song", ReflectionHelpers.getStaticField(Vizualizer.class, "requestedTitle"));
        assertEquals("Band", ReflectionHelpers.getStaticField(Vizualizer.class, "requestedArtist"));
        assertTrue(Vizualizer.isPlayingFlag());

        // Opening audio-effect session 42 hands that session to the feeder, which takes it
        // asynchronously, hence the wait.
        app.sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42));
        ShadowLooper.idleMainLooper();
        Host.await("session 42", () -> feeder.getCurrentSession() == 42);
        // Closing the same session returns the feeder's session to 0.
        app.sendBroadcast(new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42));
        ShadowLooper.idleMainLooper();
        Host.await("session 0", () -> feeder.getCurrentSession() == 0);
    }
}
