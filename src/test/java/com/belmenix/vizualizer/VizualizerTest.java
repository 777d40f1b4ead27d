package com.belmenix.vizualizer;

import static org.junit.Assert.*;

import android.hardware.Sensor;

import com.belmenix.opengl.utils.RGBColor;
import com.belmenix.wallpaper.TestSupport;
import com.belmenix.wallpaper.application.WallpaperApplication;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.lorrivel.BitmapTextFloater;
import com.lorrivel.ColorTransition;
import com.lorrivel.Keyframe;
import com.lorrivel.PairTextFloater;
import com.lorrivel.Particle2;
import com.lorrivel.ParticleEmitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GLStrings.class)
public class VizualizerTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        Vizualizer.isPlayingFlag = false;
        Vizualizer.forceTemporaryFake = false;
        Vizualizer.setSplitText(false);
        FakeDataFeeder.getInstance(null).stop();
    }

    /** A theme of the type (1 line, 2 bars), particle amount and size. */
    static SettingsConfiguration theme(int type, int amount, float size) {
        SettingsConfiguration theme = new SettingsConfiguration();
        theme.visualizationConfiguration.mVisializerType = type;
        theme.particle.setParticleAmount(amount);
        theme.particle.setParticleSize(size);
        return theme;
    }

    /** A renderer given the theme, then its surface, as the GL thread does. */
    static Vizualizer renderer(SettingsConfiguration theme, int width, int height) {
        Vizualizer v = new Vizualizer(WallpaperApplication.getAppContext());
        v.applySettings(theme);
        v.onSurfaceCreated(null, null);
        v.onSurfaceChanged(null, width, height);
        return v;
    }

    @Test
    public void drawsBarsAndLineFollowingTheSpectrum() {
        Vizualizer v = renderer(theme(2, 20, 10f), 1920, 1080);
        float[] bins = new float[24];
        bins[0] = 1f;
        bins[5] = 0.5f;
        v.updateSpectrum(bins);
        v.onDrawFrame(null);

        // 24 bins mirrored around bin 0: 47 bars, bin 0 in the middle.
        assertEquals(47, v.spectrum.length);
        for (int i = 0; i < 24; i++) {
            assertEquals(bins[i], v.spectrum[23 + i], 0f);
            assertEquals(bins[i], v.spectrum[23 - i], 0f);
        }
        // The first pass lays out the middle bar, then the left and the right copy of bin 5; each
        // rises to its level of the full height, to within one segment.
        int[] bars = {23, 18, 28};
        float[] levels = {1f, 0.5f, 0.5f};
        for (int k = 0; k < 3; k++) {
            Keyframe bar = v.barSlots.get(k);
            float segment = v.baseHeights[bars[k]];
            assertEquals(bars[k] / 46f - 0.15f, bar.value, 1e-5f);
            assertEquals(levels[k] * v.visibleBarCount * v.barWidth, bar.quadCount * segment, segment);
        }

        v.applySettings(theme(1, 20, 10f));
        float[] wave = new float[64];
        for (int i = 0; i < 64; i++) {
            wave[i] = 0.4f * (float) Math.sin(i * 2 * Math.PI / 64);
        }
        v.updateSpectrum(wave);
        for (int i = 0; i < 6; i++) {
            v.onDrawFrame(null);
        }
        assertSame(wave, v.spectrum);
        // 1024 line samples at this width; the crest of the wave is drawn above, the trough below.
        assertEquals(1024, v.lineHeights.length);
        assertTrue(v.lineHeights[256] > 0.01f);
        assertTrue(v.lineHeights[768] < -0.01f);
    }

    @Test
    public void evenBarCountIsSpreadOverBothSides() {
        // Portrait averages neighbouring bands: 17 bins mirror to 33 bands, which give 16 bars.
        Vizualizer v = renderer(theme(2, 20, 10f), 1080, 1920);
        v.updateSpectrum(new float[17]);
        assertEquals(16, v.spectrum.length);
        float left = 0f;
        float right = 0f;
        for (int i = 0; i < 8; i++) {
            left += v.peakHeights[i];
            right += v.peakHeights[8 + i];
        }
        assertEquals(v.barWidth * 8, left, 1e-5f);
        assertEquals(v.barWidth * 8, right, 1e-5f);
    }

    @Test
    public void splitTextShowsANonAsciiTitleBesideAnAsciiArtist() {
        Vizualizer v = renderer(theme(2, 20, 10f), 1080, 1920);
        v.setPlaying(true);
        Vizualizer.setSplitText(true);
        Vizualizer.requestArtist("Artist");
        Vizualizer.requestTitle("Caf\u00e9");
        // The hold that requests put on non-ASCII text has run out.
        Vizualizer.textDelay = 0;
        for (int i = 0; i < 3; i++) {
            v.onDrawFrame(null);
        }
        assertTrue(v.artistLayer instanceof BitmapTextFloater);
        assertTrue(v.titleLayer instanceof PairTextFloater);
    }

    @Test
    public void peaksAreHeldThenFall() {
        Vizualizer v = renderer(theme(2, 20, 10f), 1920, 1080);
        float[] loud = new float[24];
        float[] quiet = new float[24];
        Arrays.fill(loud, 1f);
        Arrays.fill(quiet, 0.2f);

        v.updateSpectrum(loud);
        v.updateSpectrum(quiet);
        assertEquals(1f, v.spectrum[23], 0f);
        // Each frame (more than 0.02 s) lowers the held peak by 4 %.
        for (int i = 0; i < 5; i++) {
            v.onDrawFrame(null);
        }
        v.updateSpectrum(quiet);
        assertEquals(Math.pow(0.96, 5), v.spectrum[23], 1e-4);
        for (int i = 0; i < 40; i++) {
            v.onDrawFrame(null);
        }
        v.updateSpectrum(quiet);
        assertEquals(0.2f, v.spectrum[23], 0f);
    }

    @Test
    public void colourTransitionEndsOnItsTargetColours() {
        Vizualizer v = renderer(theme(2, 20, 10f), 1080, 1920);
        v.onDrawFrame(null);
        RGBColor[] from = v.getColors();
        int[] target = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        v.setColorRequests(new ColorTransition[]{
                new ColorTransition(from[0], new RGBColor(target[0]), 0.2f),
                new ColorTransition(from[1], new RGBColor(target[1]), 0.2f),
                new ColorTransition(from[2], new RGBColor(target[2]), 0.2f)});
        long end = System.currentTimeMillis() + 3000;
        while (v.colorRequests != null && System.currentTimeMillis() < end) {
            v.onDrawFrame(null);
        }
        assertNull(v.colorRequests);
        for (int i = 0; i < 3; i++) {
            assertEquals(Integer.toHexString(target[i]), Integer.toHexString(v.getColors()[i].getColor()));
        }
    }

    @Test
    public void particlesFollowThemeAmountAndSize() {
        // The first theme comes before the emitter exists, the second after.
        Vizualizer v = renderer(theme(2, 20, 5f), 1080, 1920);
        v.onDrawFrame(null);
        assertParticles(v.getFloaterConfig(), 0.2f, 0.5f);

        v.applySettings(theme(2, 80, 20f));
        v.onDrawFrame(null);
        assertParticles(v.getFloaterConfig(), 0.8f, 2f);
    }

    @Test
    public void particlesTakeTheirSizeAndSpeedAndKeepTheSpeedUnderTiltedGravity() {
        Vizualizer v = renderer(theme(2, 20, 10f), 1080, 1920);
        v.onDrawFrame(null);
        ParticleEmitter emitter = v.getFloaterConfig();
        List<Particle2> live = ReflectionHelpers.getField(emitter, "liveParticles");
        // The renderer asks for base size 0.025 and speed 0.1: speeds vary by up to about half,
        // sizes average a little below the base.
        float sizes = 0f;
        for (Particle2 p : live) {
            sizes += p.size;
            assertEquals(0.1, Math.hypot(p.velocityX, p.velocityY), 0.05);
        }
        assertEquals(0.025f, sizes / live.size(), 0.005f);

        // The device is held tilted: 0.6 g across the screen and 0.8 g along it.
        emitter.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
                .setValues(new float[]{-0.8f * 9.81f, 0.6f * 9.81f, 0f}).build());
        for (Particle2 p : live.subList(0, 20)) {
            float x = p.posX;
            float y = p.posY;
            p.update(1f);
            assertEquals(Math.hypot(p.velocityX, p.velocityY), Math.hypot(p.posX - x, p.posY - y), 1e-5);
        }
    }

    private static void assertParticles(ParticleEmitter emitter, float share, float scale) {
        List<?> live = ReflectionHelpers.getField(emitter, "liveParticles");
        int drawn = ReflectionHelpers.getField(emitter.buffer, "quadCount");
        // The warm-up fills the 512 slots, and about a fifth age out at once: 410 on average.
        assertTrue(live.size() > 300);
        assertEquals(share, drawn / (float) live.size(), 0.1f);
        assertEquals(scale, (float) ReflectionHelpers.getField(emitter, "currentScale"), 1e-6f);
    }
}
