/*
 * Drives the StatefulDataFeeder singleton through a Robolectric visualizer, with capture limits
 * and GL strings taken from Host, and checks what captures do to a Vizualizer renderer. Each test
 * builds a renderer from a theme, waits until the feeder is started and bound to it, then sets the
 * bytes the visualizer returns and triggers captures. Host.await polls with a time limit because
 * the feeder works on its own threads. setUp clears the singletons, the last session and the
 * playing flag, and tearDown clears the forced fake feed and stops the fake feeder, so no state
 * carries over between tests.
 */
package com.belmenix.vizualizer;

import static com.belmenix.vizualizer.VizualizerTest.renderer;
import static com.belmenix.vizualizer.VizualizerTest.theme;
import static org.junit.Assert.*;

import com.belmenix.wallpaper.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.CaptureLimits.class, Host.GLStrings.class})
public class StatefulDataFeederTest {

    final StatefulDataFeeder feeder = StatefulDataFeeder.getInstance();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        StatefulDataFeeder.setLastSession(0);
        Vizualizer.setPlayingFlag(false);
    }

    @After
    public void tearDown() {
        Vizualizer.forceTemporaryFake = false;
        FakeDataFeeder.getInstance(null).stop();
    }

    /** The renderer's surface starts the feeder; waits until it captures in the theme's mode. */
    private Vizualizer started(int type) throws InterruptedException {
        Vizualizer v = renderer(theme(type, 20, 10f), 1920, 1080);
        // The feeder must be in waveform mode only for type 1, the line theme; type 2 bars need
        // FFT data.
        Host.await("feeder started", () -> feeder.listener == v && feeder.state == StatefulDataFeeder.State.STARTED
                && feeder.waveformMode == (type == 1));
        return v;
    }

    /** The platform visualizer delivers the bytes once the test triggers a capture. */
    private ShadowVisualizer source(byte[] bytes) {
        ShadowVisualizer visualizer = Shadow.extract(feeder.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Copies as many bytes as the capture buffer holds, so bytes must be at least that
                // long; every caller passes 128.
                System.arraycopy(bytes, 0, fft, 0, fft.length);
                return 0;
            }

            @Override
            public int getWaveForm(byte[] waveform) {
                // Waveform captures get the same bytes, so one source serves both modes.
                return getFft(waveform);
            }
        });
        return visualizer;
    }

    private void capture(Vizualizer v, byte[] bytes) throws InterruptedException {
        ShadowVisualizer visualizer = source(bytes);
        long updates = v.updateCount;
        // Each poll triggers a capture again until the renderer's updateCount moves, so a capture
        // that is not handed on is simply repeated.
        Host.await("capture delivered", () -> {
            visualizer.triggerDataCapture();
            return v.updateCount != updates;
        });
    }

    @Test
    public void capturesReachTheRendererAsBinsOrWaveform() throws InterruptedException {
        Vizualizer v = started(2);
        byte[] fft = new byte[128];
        fft[12] = 100; // real part of bin 3
        capture(v, fft);
        float[] bins = new float[24];
        // From a 128-byte capture the renderer gets 24 bins, with 1 in bin 3 and 0 everywhere
        // else.
        bins[3] = 1f;
        assertArrayEquals(bins, v.rawValues, 0f);

        v = started(1);
        byte[] wave = new byte[128];
        // Bytes 192 and 64 lie 64 above and below 128, and the expected 0.25 and -0.25 equal
        // 64/256; the 128 bytes become 64 samples.
        Arrays.fill(wave, 0, 64, (byte) 0xC0);
        Arrays.fill(wave, 64, 128, (byte) 0x40);
        capture(v, wave);
        assertEquals(64, v.spectrum.length);
        assertEquals(0.25f, v.spectrum[1], 0f);
        assertEquals(-0.25f, v.spectrum[40], 0f);

        // 0x80 is the midpoint, so a flat capture must give all-zero samples.
        Arrays.fill(wave, (byte) 0x80);
        capture(v, wave);
        assertArrayEquals(new float[64], v.spectrum, 0f);
    }

    @Test
    public void feederThreadEndedByAnInterruptIsStartedAgain() throws InterruptedException {
        Vizualizer v = started(2);
        ShadowVisualizer visualizer = source(new byte[128]);
        // The interrupt must end the thread and clear the field before the feeder is restarted.
        feeder.feederThread.interrupt();
        Host.await("feeder thread cleared", () -> feeder.feederThread == null);
        // A capture while no feeder thread runs is not handed on.
        visualizer.triggerDataCapture();

        // The next visualizer set-up starts a new feeder thread, which hands on captures again.
        feeder.requestSession(0);
        Host.await("feeder restarted", () -> feeder.feederThread != null && feeder.state == StatefulDataFeeder.State.STARTED);
        byte[] fft = new byte[128];
        fft[12] = 100;
        capture(v, fft);
        assertEquals(1f, v.rawValues[3], 0f);
    }

    /** Silent captures, each a second after the last, until the fake feed takes over (60 at most). */
    private int silentCaptures(ShadowVisualizer visualizer) {
        // A level of 0 and an update time one second back make each capture look like silence
        // after a long gap.
        feeder.lastLevel = 0;
        int captures = 0;
        while (!Vizualizer.forceTemporaryFake && captures < 60) {
            feeder.lastUpdateTime = System.currentTimeMillis() - 1000;
            visualizer.triggerDataCapture();
            captures++;
        }
        return captures;
    }

    @Test
    public void fiveSecondsOfSilenceWhilePlayingSwitchToTheFakeFeed() throws InterruptedException {
        Vizualizer v = started(2);
        ShadowVisualizer visualizer = source(new byte[128]);
        // While nothing plays, silence never switches feeds, so the loop stops at its limit of 60.
        assertEquals(60, silentCaptures(visualizer));
        // A capture counts at most 0.1 s of silence.
        Vizualizer.setPlayingFlag(true);
        // With playing on, 5 s of silence at 0.1 s per capture takes 50 captures, give or take
        // one.
        assertEquals(50, silentCaptures(visualizer), 1);
        // The switch also has to stop the real feed.
        Host.await("real feed paused", () -> feeder.state == StatefulDataFeeder.State.STOPPED);

        // Frames are drawn until the fake feed fills 24 bars with a rising first bar, which shows
        // it reaches the renderer.
        Host.await("fake bars drawn", () -> {
            v.onDrawFrame(null);
            return v.rawValues.length == 24 && v.rawValues[0] > 0;
        });
    }
}
