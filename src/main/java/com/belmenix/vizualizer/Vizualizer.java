/*
 * Renders an OpenGL ES 2.0 audio visualizer that draws spectrum bars or a waveform line, floating
 * particles, a clock, and song title and artist text. The GL thread must call onSurfaceCreated
 * before onSurfaceChanged, because the latter uses the particle emitter built there. Each
 * onDrawFrame then runs initResources on the first frame, applies pending text, colour and style
 * requests, and hands off to drawBars or drawLine; both end by drawing particles and text.
 * Spectrum data arrives through updateSpectrum from the fake or stateful data feeder started here,
 * which rebuilds the bar layout arrays that addBars reads. Most settings are static fields written
 * from other threads: colorLock guards text, colours and particle style, sfLock the feeder flags,
 * and frequencyLock the emit factor.
 */
package com.belmenix.vizualizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Pair;

import com.belmenix.opengl.utils.RGBColor;
import com.belmenix.utils.AnalyticsService;
import com.belmenix.wallpaper.application.WallpaperApplication;
import com.belmenix.wallpaper.settings.editor.ColorsConfiguration;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.MiscConfiguration;
import com.belmenix.wallpaper.settings.editor.Particle;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;
import com.lorrivel.TextRenderTarget;
import com.lorrivel.BitmapText;
import com.lorrivel.TextTexture;
import com.lorrivel.BitmapTextFloater;
import com.lorrivel.ColorTransition;
import com.lorrivel.ColorGradient;
import com.lorrivel.FadeTimer;
import com.lorrivel.LineBuffer;
import com.lorrivel.Floater;
import com.lorrivel.SurfaceRenderer;
import com.lorrivel.NinePatchDrawer;
import com.lorrivel.QuadBuffer;
import com.lorrivel.MassQuadDrawer;
import com.lorrivel.QuadInstance;
import com.lorrivel.OffScreenTexture;
import com.lorrivel.ParticleEmitter;
import com.lorrivel.Keyframe;
import com.lorrivel.PairTextFloater;
import com.lorrivel.Texture;
import com.lorrivel.TimeAccumulator;
import com.lorrivel.Utils;
import com.lorrivel.ShaderProgram2;
import com.lorrivel.BlendShaderProgram;
import com.lorrivel.ColorBlendShaderProgram;
import com.lorrivel.FadeBoostShaderProgram;
import com.lorrivel.FadeColorShaderProgram;
import com.lorrivel.TextWidthShaderProgram;
import com.lorrivel.WidthOffsetShaderProgram;
import com.lorrivel.PlainShaderProgram;
import com.lorrivel.Logger;
import com.lorrivel.AudioPlayer;
import com.lorrivel.ThreadRunner;
import com.lorrivel.FontLoader;
import com.lorrivel.BackgroundStyles;
import com.lorrivel.FloaterColors;
import com.lorrivel.ParticleStyles;
import com.lorrivel.MirroredSpectrumReader;
import com.lorrivel.PeakHoldSink;
import com.lorrivel.BubbleItem;
import com.lorrivel.Action;
import com.lorrivel.FloatListener;
import com.lorrivel.ViewportListener;
import com.lorrivel.PointListener;
import com.lorrivel.SpectrumSink;
import com.lorrivel.SpectrumReader;
import com.lorrivel.CrashHandler;
import com.lorrivel.WallpaperSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Nearly all configuration is held in static fields, so every instance in the process sees the
 * same mode, colours, positions, text requests and feeder flags. Only geometry, GL objects and
 * per-frame state belong to the instance.
 */
public class Vizualizer implements SurfaceRenderer {
    /**
     * setVisualizationMode never stores NONE in visualizationMode; NONE only clears
     * visualizationActive. The last drawing mode is therefore kept, and it returns when
     * visualization is switched back on.
     */
    public enum VizualizationMode {
        BARS, LINE, NONE;
    }

    /**
     * Shared counter and window start for the FPS log in onDrawFrame. The rate is computed once
     * the counter passes 100, and then both are reset.
     */
    protected static long frameCount = 0;
    protected static long fpsStartTime = 0L;
    /**
     * Holds the setter value times 0.1, and getParticleSize divides it back out.
     * setParticleSize(5) stores 0.5, which drawFloaters hands to the emitter as its scale each
     * frame.
     */
    protected static float particleSize = 1.0f;
    /**
     * The main bar pass is translated by barOffsetLower, which setBarOffset keeps at barOffset +
     * 0.05 (0.20 gives 0.25). The scaled copy, both reflections and the glow pass use barOffset
     * itself.
     */
    protected static float barOffset = 0.20f;
    protected static float barOffsetLower = 0.25f;
    protected static FloatListener listener = null;
    /**
     * Written under colorLock by requestTitle and requestArtist, and read by onDrawFrame every
     * frame. They are never cleared after drawing, so drawTitle and drawArtist depend on their own
     * cached strings to skip repeated work.
     */
    protected static String requestedTitle = null;
    protected static String requestedArtist = null;
    protected static boolean isPlayingFlag = false;
    protected static boolean sensorEnabled = true;
    /**
     * requestedColors is a pending set that onDrawFrame applies and then sets to null.
     * currentColors is a copy of the same three references, and it stays readable through
     * getCurrentColors.
     */
    protected static RGBColor[] requestedColors = null;
    protected static RGBColor[] currentColors = null;
    /**
     * Guards the requested title, artist, colours and particle style, plus the playing and sensor
     * flags, between setter threads and the GL thread.
     */
    protected static final Object colorLock = new Object();
    protected static boolean spareFlag = true;
    protected static boolean showArtist = true;
    protected static boolean spareShowFlag = true;
    protected static boolean showTitle = true;
    protected static boolean showTime = true;
    private static boolean watchEnabled = true;
    private static boolean viewEnabled = true;
    private static boolean twentyFourHourClock = false;
    /**
     * Set by setTwentyFourHourClock and by initResources so that updateClock rechecks the time
     * without waiting for its 60-second interval.
     */
    private static boolean timeChanged = false;
    /**
     * Index into BackgroundStyles.items, used by initResources to choose the bar texture. Nothing
     * in this class assigns it after its initializer.
     */
    protected static int styleIndex = 0;
    /**
     * Index used for both ParticleStyles.items and FloaterColors.configs, so it must be valid in
     * both. It is written by requestFloaterStyle, or by drawFloaters when the emitter reports a
     * texture tag.
     */
    protected static int requestedFloaterStyle = 0;
    protected static boolean forceFakeFeedFlag = false;
    /**
     * Set by reportInactivity while playing. onDrawFrame clears it after more than ten seconds of
     * silence and then restarts the stateful feeder.
     */
    protected static boolean forceTemporaryFake = false;
    protected static boolean forceFakeDataFeederFlag = false;
    protected static boolean fakeOnInactivity = true;
    /**
     * Serialises the bodies of the two feeder-start runnables, which run on worker threads, so a
     * fake start and a stateful start do not interleave.
     */
    protected static final Object feederLock = new Object();
    /**
     * Guards the fake-feed flags wherever they are read or written together with a feeder start,
     * stop or pause.
     */
    protected static final Object sfLock = new Object();
    protected static final Object frequencyLock = new Object();
    /**
     * While positive, each check that finds a due clock refresh or a pending colour set decrements
     * this by one instead of acting. Both checks can run in one frame, so it can drop by two per
     * frame. A value of 0 or -1 means no delay.
     */
    protected static int reloadDelay = -1;
    protected static boolean backgroundEnabled = true;
    protected static boolean splitText = false;
    /**
     * A frame countdown that onDrawFrame decrements first thing and clamps at -1000. While it is
     * positive and splitText is on, non-ASCII text is not rendered. The request methods and
     * onResume set it to 100, and building a texture label sets it to 5.
     */
    protected static int textDelay = -1;
    protected static boolean rainbowEnabled = false;
    protected static boolean visualizationActive = true;
    protected static boolean brightnessEnabled = false;
    /**
     * Reciprocal of the divisor passed to setFrameRateDivisor. drawFloaters gives it to the
     * emitter as its emit interval every frame.
     */
    protected static float frameRateFactor = 0.4f;
    protected static VizualizationMode visualizationMode = VizualizationMode.BARS;
    protected static RGBColor overrideColor = null;
    protected static float positionScale = 0.7f;
    /**
     * Holds the metadata position divided by positionScale, and getPosition multiplies it back, so
     * setPosition(0.7) stores 1.0. onDrawFrame relays out the clock and title whenever this
     * differs from lastPositionValue.
     */
    private static float positionValue = 0.652f / positionScale;
    protected static RGBColor[] unusedColors = null;
    protected static Object unusedLock = new Object();
    /**
     * Created by applySettings when no emitter exists yet. onSurfaceCreated runs it right after
     * building the emitter, so the configured particle density is not lost.
     */
    Runnable particleStarter;
    Pair<Float, Float> lastTextBounds;
    /**
     * Reused buffer for portrait layouts, where each adjacent pair of bands is averaged into one
     * bar.
     */
    float[] halfSpectrum;
    /**
     * Scratch vertex array for drawLine, with 12 floats per sample. It is reallocated only when
     * too small, so it can stay larger than the current sample count.
     */
    protected float[] lineVertices;
    /**
     * Position last applied to the text layers. onSurfaceChanged sets it to -1 when the size
     * changes, which makes the next frame relay out the text.
     */
    private float lastPositionValue;
    private String timeString;
    /**
     * 10000 pseudo-random floats that nextRandom fills on first use and then replays in a cycle.
     */
    private float[] noiseTable;
    /**
     * Set by setForceFakeFeed, which only ever stores true, so once set it stays set for this
     * instance. While true, onDrawFrame keeps the fake feeder running.
     */
    protected boolean forceFakeFeed = false;
    /**
     * Surface size in pixels and the width/height ratio, set by onSurfaceChanged. The view matrix
     * maps x to 0..aspectRatio and y to 0..1, and most geometry here is in those units.
     */
    protected float viewHeight = 0.0f;
    protected float viewWidth = 0.0f;
    protected float aspectRatio = 1.0f;
    /**
     * Scratch matrix. Each pass writes viewMatrix times modelMatrix into it and then uploads it as
     * the MVP uniform.
     */
    protected float[] projectionMatrix = new float[16];
    protected float[] viewMatrix = new float[16];
    protected float[] frustumMatrix = new float[16];
    protected float[] modelMatrix = new float[16];
    protected Context context = null;
    protected int barCount = 256;
    /**
     * All shader programs stay null until initResources runs on the first frame after a surface is
     * created. The draw methods rely on areBaseResourcesReady to avoid using them earlier.
     */
    protected ShaderProgram2 simpleShader = null;
    protected ShaderProgram2 colorShader = null;
    protected BlendShaderProgram blendShader = null;
    protected FadeBoostShaderProgram fadingShader = null;
    protected ColorBlendShaderProgram bgShader = null;
    protected FadeColorShaderProgram glowShader = null;
    protected WidthOffsetShaderProgram rainbowShader = null;
    protected WidthOffsetShaderProgram rainbowSimpleShader = null;
    protected TextWidthShaderProgram lineShader = null;
    protected PlainShaderProgram textBgShader = null;
    /**
     * rawValues receives the peak detector output and bandValues the reader's pair output.
     * spectrum points at the array actually drawn: bandValues or halfSpectrum in bar mode, or the
     * caller's own array in line mode.
     */
    protected float[] spectrum = new float[1];
    protected float[] bandValues = new float[1];
    protected float[] rawValues = new float[1];
    protected int spectrumLength = 16;
    /**
     * Vertical spacing unit derived in updateSpectrum from the width and bar count. getBarStep
     * multiplies it by visibleBarCount, and base heights are built from it.
     */
    protected float spacingUnit = 0.1f;
    /**
     * Random share of each base height: with 0.5, a base height ranges from half of its decayed
     * value up to the full value.
     */
    protected float randomness = 0.5f;
    /**
     * baseHeights is the per-bar cell height that addBarSegment stacks. After rescaling,
     * peakHeights is the horizontal step to each bar from its inner neighbour. A length of 1 marks
     * a layout that must be rebuilt.
     */
    protected float[] baseHeights = new float[1];
    protected float[] peakHeights = new float[1];
    /**
     * Per-step falloff of base heights away from the centre bar. A bar 10 steps out gets 0.98^10,
     * about 0.82, of the centre value before randomness is applied.
     */
    protected float decayFactor = 0.98f;
    /**
     * Quad batch used for the full-screen background, the handle icon and the overlay quads drawn
     * from particlePositions.
     */
    protected MassQuadDrawer vertexBatch = new MassQuadDrawer(2048, false);
    /**
     * Collects every bar cell built in one drawBars call. The keyframes in barSlots address it
     * through a running offset in build order.
     */
    protected LineBuffer lineBuffer = new LineBuffer(8192);
    /**
     * Filled with 1024 empty keyframes by the constructor, and addBarSegment overwrites existing
     * slots through get. The five passes in drawBars use at most 5 × 47 slots because of the
     * under-48 check.
     */
    protected ArrayList<Keyframe> barSlots = new ArrayList<>();
    protected int spareCount = 16;
    protected int baseBarCount = 16;
    /**
     * Multiplies spectrum values into cell counts in addBarSegment. updateSpectrum sets it from
     * baseBarCount on every bar-mode update.
     */
    protected int visibleBarCount = 16;
    /**
     * Fraction of the width left empty on each side. At aspect 2.0, 0.025 leaves 0.05 view units
     * at each edge.
     */
    protected float edgeMargin = 0.025f;
    protected float barWidth = 1.0f;
    protected float spareFactor = 0.6f;
    /**
     * Cell size multiplier for the main, copy and reflection passes. The glow pass passes 1.0
     * instead.
     */
    protected float barScale = 0.6f;
    protected float textOffset = 0.037499998f;
    protected float tinyOffset = 0.02f;
    protected float barSpacing = 0.7f;
    protected float spareHalf = 0.5f;
    /**
     * Scale of the reduced copy and its reflection. Both are also shifted right by (1 - 0.6) * 0.5
     * * aspectRatio, which keeps them centred: 0.4 at aspect 2.
     */
    protected float reflectScale = 0.6f;
    protected Action changeListener = null;
    /**
     * Gap between the bar base and the mirrored reflections. drawBars scales it by
     * sqrt(aspectRatio) when placing them.
     */
    protected float titleGap = 0.05f;
    /**
     * Three-colour gradient. Its colours go to the shaders as colour, colour2 and colour3, and
     * setUniformGradient picks a point on it for each bar.
     */
    protected ColorGradient colorRing = new ColorGradient();
    /**
     * Created once in onSurfaceCreated and kept when the surface is recreated. onSurfaceChanged,
     * drawFloaters and initResources use it without a null check.
     */
    protected ParticleEmitter floaterConfig = null;
    protected float floaterScale = 0.1f;
    /**
     * Scales the random extra spacing added to each bar step before updateSpectrum rescales both
     * halves.
     */
    protected float floaterSpread = 0.25f;
    /**
     * Longer titles and artists are cut to 64 chars before rendering, but the full string is what
     * gets cached for comparison.
     */
    protected int maxTextLength = 64;
    /**
     * Seconds counted while not playing; any playing frame resets it to 0. It drives the
     * ten-second end of the temporary fake feed.
     */
    protected float silenceTime = 0.0f;
    protected Texture floaterTexture = null;
    /**
     * Off-screen texture holding the gradient background. It is null while generation has failed,
     * while the background is disabled, or while a colour transition is running.
     */
    protected OffScreenTexture backgroundTexture = null;
    protected Texture floaterTextureAlt = null;
    protected TextTexture titleLabel = null;
    protected Calendar calendar = null;
    protected TextTexture artistLabel = null;
    protected BitmapText clockFont = null;
    protected BitmapText songFont = null;
    protected TextTexture timeLabel = null;
    protected SpectrumSink peakDetector = new PeakHoldSink();
    protected SpectrumReader pointBuffer = new MirroredSpectrumReader();
    /**
     * drawTitle, drawArtist and updateClock replace these objects with new floaters that copy
     * state from the old ones. Any reference to a layer held across frames can therefore go stale.
     */
    protected Floater titleLayer = new PairTextFloater();
    protected Floater artistLayer = new PairTextFloater();
    protected Floater timeLayer = new BitmapTextFloater();
    protected boolean visibleFlag = true;
    /**
     * playbackFader follows visibleFlag and, through its levels, chooses between the clock and the
     * song info. visibilityFader follows playing and fades the handle and the text backdrop.
     */
    protected FadeTimer playbackFader = new FadeTimer();
    protected FadeTimer visibilityFader = new FadeTimer();
    protected NinePatchDrawer handleIconBg = null;
    protected Texture handleIcon = null;
    /**
     * Adaptive brightness. In bar mode it rises by 0.01 per update during quiet input up to 1.2
     * and falls by 0.1 down to 0.35 otherwise. In line mode the same happens per frame within 0.3
     * to 1.1.
     */
    protected float glowLevel = 1.0f;
    private int floaterTextureStyle = 2;
    protected String artistText = null;
    protected String titleText = null;
    private AudioPlayer audioPlayer = new AudioPlayer();
    protected int floaterStyleIndex = -1;
    /**
     * Last index passed to setConfig. It starts at -1, so the first drawFloaters call always
     * applies a colour configuration.
     */
    protected int lastFloaterStyle = -1;
    protected float[] peakValues = null;
    /**
     * onSurfaceCreated clears it so the next onDrawFrame reruns initResources on the new GL
     * context.
     */
    protected boolean initialized = false;
    /**
     * Set in initResources when the GL extension string lists shader framebuffer fetch. It chooses
     * the colour shader and the blend mode of the main bar pass.
     */
    protected boolean framebufferFetch = false;
    protected QuadBuffer lineBatch = new QuadBuffer(4096);
    protected PointListener sizeListener = null;
    protected ViewportListener positionListener = null;
    /**
     * When non-null, onDrawFrame draws one quad per group of four floats, given to
     * QuadInstance.set in order, on top of everything else.
     */
    protected float[] particlePositions = null;
    /**
     * Centre x, centre y, width and height in view units. The array is kept by reference and read
     * every frame.
     */
    protected float[] handleRect = null;
    /**
     * While non-null, the cached background is skipped and the gradient is drawn live. onDrawFrame
     * republishes the current colours from the first three entries each frame, so at least three
     * are needed.
     */
    protected ColorTransition[] colorRequests = null;
    protected boolean playing = false;
    protected boolean handleHighlight = false;
    protected boolean titleHighlight = false;
    protected boolean textScaleSmall = false;
    protected boolean forcedFakeFeed = false;
    /**
     * Reflects whether the last drawText pass drew the backdrop and icon behind the text. When
     * drawText skips the backdrop block, the previous value stays.
     */
    protected boolean textDrawn = false;
    /**
     * Set to the start of the current minute whenever the clock is checked, so the 60-second test
     * in updateClock next fires close to a minute boundary.
     */
    long lastClockTime = 0;
    protected long updateCount = 0;
    private int noiseIndex = 0;
    /**
     * Reusable one-element list for putQuads, so no new list is allocated per draw.
     */
    private ArrayList<QuadInstance> batchList = new ArrayList<>();
    protected long lastFrameTime = System.currentTimeMillis();
    protected long frameIndex = 0L;
    /**
     * Monitor used only for the timed wait that caps the frame rate in onDrawFrame.
     */
    protected Object sleepLock = new Object();
    /**
     * Line-mode state: prevLevels and nextLevels are smoothed snapshots taken 125 ms apart, and
     * interpolatedLevels eases between them. smoothedLevels and lineHeights hold the per-sample
     * values at render resolution.
     */
    protected float[] prevLevels = new float[1];
    protected float[] nextLevels = new float[1];
    protected float[] interpolatedLevels = new float[1];
    protected float[] targetLevels = new float[1];
    protected float[] smoothedLevels = new float[1];
    protected float[] lineHeights = new float[1];
    protected long lastStepTime = System.currentTimeMillis();
    protected float levelOffset = 0.0f;
    protected float noiseAmount = 0.0f;
    /**
     * Measured text rectangles as minX, minY, maxX, maxY, transformed to view space by drawText.
     * textCorner and textCornerOut are scratch vectors reused for each corner.
     */
    protected float[] textBounds = new float[16];
    protected float[] textBoundsAlt = new float[16];
    float[] textCorner = new float[3];
    float[] textCornerOut = new float[3];
    protected boolean surfaceChanged = false;

    /**
     * Creates the visualizer.
     *
     * @param context Application context
     */
    public Vizualizer(Context context) {
        Log.d("acme.Vizualizer", "Visualizer created!");
        // Add some empty keyframes
        for (int i = 0; i < 1024; i++) {
            barSlots.add(new Keyframe());
        }

        // Reads the display preferences through the argument, since this.context is only assigned
        // a few lines later.
        viewEnabled = WallpaperSettings.getInstance(context).isShowMetadata();
        watchEnabled = WallpaperSettings.getInstance(context).isShowWatch();
        // With song info off, the sensor flag is forced on. onDrawFrame then keeps visibleFlag
        // true.
        if (!viewEnabled)
            setSensorEnabled(true);
        Log.d("acme.Vizualizer", "Watch enable: " + watchEnabled);
        this.context = context;

        // A 32-value zero spectrum builds the bar layout arrays before any feeder data arrives.
        // aspectRatio is still 1 at this point, and onSurfaceChanged rebuilds the layout for the
        // real size.
        float[] fdata = new float[32];

        for (int i = 0; i < fdata.length; i++) {
            fdata[i] = 0;
        }

        updateSpectrum(fdata);

        // Seeds the gradient from the current configuration. Unlike onResume, this requires
        // getCurrentConfiguration() to return a non-null settings object.
        ColorsConfiguration config = ConfigurationManager.getInstance()
                .getCurrentConfiguration().colors;
        this.colorRing.addColor(new RGBColor(config.mLeft));
        this.colorRing.addColor(new RGBColor(config.mMiddle));
        this.colorRing.addColor(new RGBColor(config.mRight));
    }


    public boolean isTextDrawn() {
        return textDrawn;
    }

    /**
     * Set update listener. Called from updateSpectrum when the bar layout changes.
     *
     * @param run Listener
     */
    public void setChangeListener(Action run) {
        // The listener runs inside the synchronized updateSpectrum, on whatever thread delivered
        // the spectrum, and only when an array length changed.
        this.changeListener = run;
    }

    /**
     * Force use of given color for visualization elements.
     *
     * @param overrideColorArg Visualization color
     */
    public static void setOverrideColor(RGBColor overrideColorArg) {
        Vizualizer.overrideColor = overrideColorArg;
    }

    /**
     * Force fake data feed.
     *
     * @param forcedFakeFeed Preview?
     */
    public void setForcedFakeFeed(boolean forcedFakeFeed) {
        // Read by onDrawFrame. When this is set and the fake feeder is running, the feeder is idle
        // exactly when nothing is playing.
        this.forcedFakeFeed = forcedFakeFeed;
    }

    /**
     * Force using minimal text metrics.
     *
     * @param textScaleSmall Preview?
     */
    public void setTextScaleSmall(boolean textScaleSmall) {
        // Only read when the text layout is recomputed, so a change takes effect at the next
        // position change or resize.
        this.textScaleSmall = textScaleSmall;
    }

    /**
     * Mark visualization handle as pressed.
     *
     * @param handleHighlight Pressed?
     */
    public void setHandleHighlight(boolean handleHighlight) {
        this.handleHighlight = handleHighlight;
    }

    /**
     * Mark title as pressed.
     *
     * @param titleHighlight Pressed?
     */
    public void setTitleHighlight(boolean titleHighlight) {
        this.titleHighlight = titleHighlight;
    }

    /**
     * Determine if music is playing.
     *
     * @param playing Playing?
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Provide animated color transitions.
     *
     * @param reqs Color transitions
     */
    public void setColorRequests(ColorTransition[] reqs) {
        // A non-null array switches both draw methods to the live gradient and makes onDrawFrame
        // copy its current colours each frame. It clears itself once the first transition reports
        // finished.
        this.colorRequests = reqs;
    }

    /**
     * Provide callback for screen area report after UI change.
     *
     * @param viewportListener Callback
     */
    public void setPositionListener(ViewportListener viewportListener) {
        this.positionListener = viewportListener;
    }

    /**
     * Set the handle rectangle (center x, center y, width, height).
     *
     * @param buffer Handle rectangle
     */
    public void setHandleRect(float[] buffer) {
        this.handleRect = buffer;
    }

    /**
     * Provide callback for screen resolution report.
     *
     * @param pointListener Callback
     */
    public void setSizeListener(PointListener pointListener) {
        this.sizeListener = pointListener;
    }

    /**
     * Get viewport width.
     *
     * @return Width of the viewport
     */
    public float getViewWidth() {
        return viewWidth;
    }

    /**
     * Get viewport height.
     *
     * @return Height of the viewport
     */
    public float getViewHeight() {
        return viewHeight;
    }

    /**
     * Stringify int
     *
     * @param val Int value
     *
     * @return String value
     */
    protected String formatInt(int val) {
        String ov = "";

        // Builds the digits least significant first as '0' plus val % 10, then reverses them: 305
        // gives "503" and then "305". A negative value skips the loop and yields an empty string.
        if (val == 0) {
            ov = "0";
        } else {
            while (val > 0) {
                ov += (char) (48 + val % 10);
                val = val / 10;
            }

            String reversed = "";

            for (int i = 0; i < ov.length(); i++) {
                reversed += ov.charAt(ov.length() - 1 - i);
            }

            ov = reversed;
        }

        return ov;
    }

    /**
     * Check if string is ascii.
     *
     * @param in String in
     *
     * @return True if string is ascii
     */
    protected boolean isAscii(String in) {
        // Any char above 127 makes the result false. An empty string counts as ASCII.
        for (int i = 0; i < in.length(); i++) {
            if (in.charAt(i) > 127) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get current visualization mode.
     *
     * @return Visualization mode
     */
    public static VizualizationMode getVisualizationMode() {
        return visualizationMode;
    }

    /**
     * Set visualization mode.
     *
     * @param mode Visualization mode
     */
    public static void setVisualizationMode(VizualizationMode mode) {
        // Returns early when nothing would change: NONE while already inactive, or the current
        // drawing mode while active. Asking for the current mode while inactive passes this check
        // and reactivates it.
        if ((mode == VizualizationMode.NONE && !visualizationActive) ||
                (mode == VizualizationMode.BARS && visualizationActive && visualizationMode == mode) ||
                (mode == VizualizationMode.LINE && visualizationActive && visualizationMode == mode)) {

            Logger.info("acme-Visualizer", "setVisualizationMode ingnored. Reason: no change");
            return;
        }

        Logger.info("acme-Visualizer", "setVisualizationMode changing mode to: " + mode);
        if (mode == VizualizationMode.NONE) {
            visualizationActive = false;
        } else {
            Logger.info("acme.Vizualizer",
                    "Visualization mode set to " + mode.name());
            visualizationMode = mode;
            visualizationActive = true;
            // LINE turns on waveform capture in the stateful feeder and BARS turns it off. The
            // fake feeder gets the matching synthetic pattern.
            StatefulDataFeeder.getInstance()
                    .setWaveformCapture(
                            visualizationMode == VizualizationMode.LINE);
            FakeDataFeeder.getInstance(null).setMode(
                    visualizationMode == VizualizationMode.BARS ?
                            FakeDataFeeder.Mode.BEATER :
                            FakeDataFeeder.Mode.WAVER);
        }
    }

    /**
     * Set brightness change flag.
     *
     * @param enabled Brightness enable flag
     */
    public static void setBrightnessEnabled(boolean enabled) {
        brightnessEnabled = enabled;
    }

    /**
     * Get brightness change flag.
     *
     * @return Brightness enable flag
     */
    public static boolean isBrightnessEnabled() {
        return brightnessEnabled;
    }

    /**
     * Set visualization active flag. Don't influence other elements of animation.
     *
     * @param enabled Visualization enable flag
     */
    public static void setVisualizationActive(boolean enabled) {
        visualizationActive = enabled;
    }

    /**
     * Set rainbow floater flag.
     *
     * @param enabled Rainbow floater enable flag
     */
    public static void setRainbowEnabled(boolean enabled) {
        rainbowEnabled = enabled;
    }

    /**
     * Get rainbow floater flag.
     *
     * @return Rainbow floater enable flag
     */
    public static boolean isRainbowEnabled() {
        return rainbowEnabled;
    }

    /**
     * Set background enable flag.
     *
     * @param enabled Background is enabled
     */
    public static void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    /**
     * Set ascii split text flag.
     *
     * @param enabled Text splitting enable flag
     */
    public static void setSplitText(boolean enabled) {
        splitText = enabled;
    }

    /**
     * Set number of frames to delay clock and color reloads.
     *
     * @param delay Delay in frames
     */
    public static void setReloadDelay(int delay) {
        reloadDelay = delay;
    }

    /**
     * Pause the stateful feeder when a fake feeder is forced.
     */
    protected static void updateStatefulFeeder() {
        // Only pauses. Restarting the stateful feeder is left to onResume, onSurfaceCreated and
        // the silence timeout in onDrawFrame. Both callers hold sfLock.
        if (forceFakeDataFeederFlag || forceFakeFeedFlag || forceTemporaryFake) {
            StatefulDataFeeder.getInstance().pause();
        }
    }

    /**
     * Set whether inactivity switches to the fake data feeder.
     *
     * @param delayed Switch on inactivity
     */
    public static void setFakeOnInactivity(boolean delayed) {
        synchronized (sfLock) {
            fakeOnInactivity = delayed;
        }
    }

    /**
     * Force the fake data feeder.
     *
     * @param forced Forced fake mode
     */
    public static void setForceFakeDataFeederFlag(boolean forced) {
        synchronized (sfLock) {
            forceFakeDataFeederFlag = forced;
            updateStatefulFeeder();
        }
    }

    /**
     * Set frequency factor.
     *
     * @param rate Target update rate
     */
    public static void setFrameRateDivisor(int rate) {
        // A divisor of 0 is treated as 1 to avoid dividing by zero. 100, as applySettings passes,
        // gives a factor of 0.01.
        if (rate == 0) {
            rate = 1;
        }

        float factor = 1 / (float) rate;
        synchronized (frequencyLock) {
            frameRateFactor = factor;
        }
    }

    /**
     * Get frequency factor.
     *
     * @return Target update rate
     */
    public static float getFrameRateFactor() {
        synchronized (frequencyLock) {
            return frameRateFactor;
        }
    }

    /**
     * Set float listener.
     *
     * @param listener Callback
     */
    public static void setFloatListener(FloatListener listener) {
        Vizualizer.listener = listener;
    }


    /**
     * Set visualization position.
     *
     * @param pos Y offset of visualization center
     */
    public static void setBarOffset(float pos) {
        // Recomputes barOffsetLower on every call, then notifies the float listener with the new
        // offset on the calling thread.
        barOffset = pos;
        barOffsetLower = 0.05f + barOffset;

        if (listener != null) {
            listener.setAmount(barOffset);
        }
    }

    /**
     * Get visualization position.
     */
    public static float getBarOffset() {
        return barOffset;
    }

    /**
     * Get gap between bars and their reflection.
     */
    public float getTitleGap() {
        return titleGap;
    }

    /**
     * Only a true argument is stored, so false never clears a flag that is already set.
     */
    public void setForceFakeFeed(boolean forceFakeFeed) {
        if (forceFakeFeed) {
            this.forceFakeFeed = forceFakeFeed;
        }
    }

    /**
     * Set clock enable flag.
     *
     * @param enabled Clock is enabled
     */
    public static void setWatchEnabled(boolean enabled) {
        watchEnabled = enabled;
    }

    /**
     * Get clock enable flag.
     *
     * @return Clock enabled
     */
    public static boolean isWatchEnabled() {
        return watchEnabled;
    }

    /**
     * Set song info enable flag.
     *
     * @param enabled Song info is enabled
     */
    public static void setViewEnabled(boolean enabled) {
        viewEnabled = enabled;
    }

    /**
     * Get song info enable flag.
     *
     * @return Song info enabled
     */
    public static boolean isViewEnabled() {
        return viewEnabled;
    }

    /**
     * Set clock format flag.
     *
     * @param enabled True shows 24-hour time
     */
    public static void setTwentyFourHourClock(boolean enabled) {
        // The flag makes the next updateClock call recheck the time. The recheck still waits while
        // reloadDelay is positive or while not visible.
        twentyFourHourClock = enabled;
        timeChanged = true;
    }

    /**
     * Get metadata vertical position.
     *
     * @return Metadata position
     */
    public static float getPosition() {
        // Scale round trip: a stored positionValue of 1.0 reports 0.7.
        return positionValue * positionScale;
    }

    /**
     * Slightly change metadata vertical position.
     *
     * @param increment Adjustment
     */
    public static void shiftPosition(float increment) {
        // The increment is in position units and is divided by positionScale, so shifting by 0.07
        // adds 0.1 to positionValue.
        positionValue += increment / positionScale;
        Log.d("acme.Vizualizer", "POSITIONV: " + positionValue + " " + positionScale);
    }

    /**
     * Set metadata vertical position.
     *
     * @param position Metadata position
     */
    public static void setPosition(float position) {
        positionValue = position / positionScale;
        Log.d("acme.Vizualizer", "POSITIONV: " + positionValue + " " + positionScale);
    }

    /**
     * Set particle size.
     *
     * @param size Particle size value
     */
    public static void setParticleSize(float size) {
        // getParticleSize reverses this scaling, so a round trip returns the value given here.
        particleSize = size * 0.1f;
    }

    /**
     * Get particle size.
     *
     * @return Particle size value
     */
    public static float getParticleSize() {
        return particleSize / 0.1f;
    }

    /**
     * Request particle style.
     *
     * @param requestedStyle Style ID
     */
    public static void requestFloaterStyle(int requestedStyle) {
        // The index is not range-checked. drawFloaters and initResources use it to index
        // ParticleStyles.items and FloaterColors.configs, so callers must pass a valid index.
        synchronized (colorLock) {
            Logger.info("acme.Vizualizer",
                    "requestFloaterTextureReload " + requestedStyle);
            requestedFloaterStyle = requestedStyle;
        }
    }

    /**
     * Query particle style.
     *
     * @return Style ID
     */
    public static int getRequestedFloaterStyle() {
        synchronized (colorLock) {
            return requestedFloaterStyle;
        }
    }

    /**
     * Set new title drawing operation.
     *
     * @param title New title
     */
    public static void requestTitle(String title) {
        synchronized (colorLock) {
            // Restarting the countdown holds back non-ASCII rendering for 100 frames when
            // splitText is on. The string itself is picked up on the next frame.
            textDelay = 100;
            requestedTitle = title;
        }
    }

    /**
     * Query is playing status.
     *
     * @return True if playing
     */
    public static boolean isPlayingFlag() {
        return isPlayingFlag;
    }

    /**
     * Set is playing status.
     *
     * @param isPlaying True if playing
     */
    public static void setPlayingFlag(boolean isPlaying) {
        synchronized (colorLock) {
            isPlayingFlag = isPlaying;
        }
    }

    /**
     * Set new artist drawing operation.
     *
     * @param artist New artist
     */
    public static void requestArtist(String artist) {
        synchronized (colorLock) {
            textDelay = 100;
            requestedArtist = artist;
            Logger.debug("acme.Vizualizer#rgbhsvDef", "Requested");
        }
    }

    /**
     * Set new colors.
     *
     * @param color1 Gradient color 1
     * @param color2 Gradient color 2
     * @param color3 Gradient color 3
     * @param middle Unused
     */
    public static void requestColors(RGBColor color1, RGBColor color2, RGBColor color3,
            boolean middle) {
        // middle is ignored. Each call replaces any pending set that onDrawFrame has not yet
        // applied, so only the newest request is drawn.
        synchronized (colorLock) {
            Logger.info("acme.Vizualizer#color",
                    "Request color: " + Integer.toHexString(color1.getColor()) + " " +
                            Integer.toHexString(color2.getColor()) + " " +
                            Integer.toHexString(color3.getColor()) + " ");
            requestedColors = new RGBColor[]{color1, color2, color3};
            currentColors = requestedColors.clone();
        }
    }

    /**
     * Query current colors.
     *
     * @return Current color set
     */
    public static RGBColor[] getCurrentColors() {
        // Returns the stored array itself, so callers share it until the next request replaces it.
        synchronized (colorLock) {
            return currentColors;
        }
    }

    /**
     * Callback from parent object.
     */
    public void onResume() {
        // textDelay 100 and the cleared caches make drawTitle and drawArtist rebuild their layers
        // on later frames. A null calendar lets the next due clock check rebuild the time even
        // within the same minute.
        textDelay = 100;
        Log.d("acme.Vizualizer", "on resume");
        // Reapplies the stored preference, which pauses the stateful feeder when it is true, and
        // reloads the 24-hour clock setting.
        setForceFakeDataFeederFlag(WallpaperSettings.getInstance().isPosFakeV());
        twentyFourHourClock = WallpaperSettings
                .getInstance(WallpaperApplication.getAppContext()).isFormatWatch24h();
        // Force clock update
        calendar = null;
        if (viewEnabled && isPlayingFlag) {
            if (requestedArtist == null || requestedArtist.equals("")) {
                if (requestedTitle != null && requestedTitle.equals("")) {
                }
            }
        }
        Log.d("acme.Vizualizer", "onResume: " + requestedArtist + " " + requestedTitle + " " +
                visibleFlag + " " + viewEnabled + " " + watchEnabled);
        this.titleText = null;
        this.artistText = null;
        calendar = null;
        synchronized (sfLock) {
            // Same feeder choice as onSurfaceCreated. In the normal path, a short bundled clip is
            // also started before the stateful feeder.
            if (forceFakeFeed || forceFakeDataFeederFlag) {
                Logger.info("acme.Vizualizer",
                        "Initializing DataFeeder.FakeVisualizer for preview mode");
                startFakeDataFeeder();
            } else {
                Logger.info("acme.Vizualizer",
                        "Visible, sForceFakeDataFeeder == " +
                                forceFakeFeedFlag);
                if (!forceFakeFeedFlag && !forceTemporaryFake &&
                        !forceFakeDataFeederFlag) {
                    audioPlayer.play(WallpaperApplication.getAppContext(),
                            "1sec.mp3");
                    startStatefulDataFeeder();
                }
            }
        }
        // Pushes the whole current configuration through applySettings, so resuming picks up
        // settings changed while paused.
        SettingsConfiguration currentSettings = ConfigurationManager
                .getInstance().getCurrentConfiguration();
        if (currentSettings != null) {
            applySettings(currentSettings);
        }
    }

    /**
     * Initialize from new settings object.
     *
     * @param config New settings object
     */
    public void applySettings(SettingsConfiguration config) {
        // Resets playing, then pushes the misc values through the static setters, so they apply to
        // every instance. Colours and particle style are only queued; onDrawFrame applies them on
        // a later frame.
        Log.d("acme.Vizualizer", "initialize new settings");
        final MiscConfiguration miscConfig = config.miscConfiguration;
        setPlaying(false);
        setPosition(miscConfig.mPositionMetadata);
        setViewEnabled(miscConfig.mSongInfoEnable);
        setWatchEnabled(miscConfig.mClockEnable);
        setBarOffset(miscConfig.mPositionBars);
        setBrightnessEnabled(miscConfig.mBackgroundLight);

        final VisualizationConfiguration vconf = config.visualizationConfiguration;
        // An unknown type constant falls through with NONE, which deactivates visualization and
        // keeps the last drawing mode.
        VizualizationMode mode = VizualizationMode.NONE;
        switch (vconf.mVisializerType) {
            case VisualizationConfiguration.TYPE_NONE:
                mode = VizualizationMode.NONE;
            break;
            case VisualizationConfiguration.TYPE_LINE:
                mode = VizualizationMode.LINE;
            break;
            case VisualizationConfiguration.TYPE_BARS:
                mode = VizualizationMode.BARS;
            break;
            default:
            break;
        }
        setVisualizationMode(mode);

        ColorsConfiguration colorsConfig = config.colors;
        requestColors(new RGBColor(colorsConfig.mLeft), new RGBColor(
                        colorsConfig.mMiddle),
                new RGBColor(colorsConfig.mRight), true);
        final Particle particle = config.particle;
        int requestedStyle = particle.getParticleStyle();
        // Settings store a style id, and this loop maps it to its index in ParticleStyles.items.
        // Without a match the requested style stays unchanged.
        for (int i = 0; i < ParticleStyles.items.length; i++) {
            if (ParticleStyles.items[i].id == requestedStyle) {
                requestFloaterStyle(i);
            }
        }
        setParticleSize(particle.getParticleSize());
        setFrameRateDivisor(100);
        // The density is applied now if an emitter exists. Otherwise it is deferred until
        // onSurfaceCreated builds one.
        if (getFloaterConfig() != null)
            getFloaterConfig().setDensity(particle.getParticleAmount());
        else {
            particleStarter = new Runnable() {
                @Override
                public void run() {
                    getFloaterConfig().setDensity(particle.getParticleAmount());
                }
            };
        }
        setRainbowEnabled(particle.isPulseEnable());
    }

    /**
     * Callback from parent object.
     */
    public void onPause() {
        // Clears the text caches and calendar so the next resume rebuilds them. The fake feeder is
        // stopped, while the stateful one is only paused.
        Log.d("acme.Vizualizer", "onPause: " + requestedArtist + " " + requestedTitle + " " +
                visibleFlag);

        this.titleText = null;
        this.artistText = null;
        calendar = null;

        lastTextBounds = timeLayer.getPosition();

        FakeDataFeeder.getInstance(this).stop();
        StatefulDataFeeder.getInstance().pause();
    }

    /**
     * Draw title string.
     *
     * @param title String to draw
     */
    protected void drawTitle(String title) {
        // The last title drawn is cached in titleText, and an equal string is not redrawn. title
        // must not be null.
        if (title.equals(titleText)) {
            return;
        }

        // With splitText off, ascii stays false and every title goes through a font texture label.
        // The bitmap font is used only for ASCII text when splitting is on.
        boolean ascii = splitText && isAscii(title);

        // The cache is not updated on this return, so the same title is retried each frame until
        // textDelay reaches 0.
        if (splitText && !ascii && textDelay > 0) {
            return;
        }

        // The full string is cached before truncation, so a long title still compares equal on
        // later frames.
        titleText = title;

        if (title.length() > maxTextLength) {
            title = title.substring(0, maxTextLength);
        }

        // Releases the previous label texture before replacing it. The bitmap path leaves
        // titleLabel null, which drawText accepts for a bitmap floater.
        if (titleLabel != null) {
            titleLabel.release();
            titleLabel = null;
        }

        if (ascii) {
            BitmapTextFloater tf = new BitmapTextFloater();
            tf.copyFrom(titleLayer);
            tf.setRenderTarget(new TextRenderTarget(title, songFont, 0.65f));
            titleLayer = tf;
        } else {
            Typeface font = FontLoader.load(context, "RobotoCondensed-Light.ttf");
            PairTextFloater floater = new PairTextFloater();
            floater.copyFrom(titleLayer);
            titleLabel = new TextTexture(font, title, 60);
            floater.setTextures(null, titleLabel);
            titleLayer = floater;
            // Sets a short gap before the next label build. With splitText on, a pending non-ASCII
            // artist waits at least five frames before its texture is made.
            textDelay = 5;
        }

        // Reanchors the artist below the new title layer. At aspect 1 the vertical offset is 0.07
        // for the bitmap path and 0.035 for the texture path, with x offset -0.05.
        artistLayer.setParent(titleLayer, -0.05f * aspectRatio,
                (ascii ? 1.0f : 0.5f * (float) Math.sqrt(aspectRatio)) * 0.07f *
                        (float) Math.pow(aspectRatio, 0.3f));
    }

    /**
     * Set sensor enable flag.
     *
     * @param enabled Visibility flag
     */
    public static void setSensorEnabled(boolean enabled) {
        synchronized (colorLock) {
            sensorEnabled = enabled;
        }
    }

    /**
     * Do clock update.
     */
    protected void updateClock() {
        // Force clock update if changing format
        if (visibleFlag) {
            // Runs only while visible, and only when a format change is pending or at least 60 s
            // have passed. abs also triggers the check if the system clock moved backwards.
            if (timeChanged || Math.abs(System.currentTimeMillis() - lastClockTime) >= 60000) {
                // Uses up one frame of the shared reload delay and skips the clock check for this
                // frame.
                if (reloadDelay > 0) {
                    reloadDelay--;
                    return;
                }

                timeChanged = false;
                Log.d("acme.Vizualizer", "Time changed");
                Calendar now = Calendar.getInstance();
                // At 12:04:37 this becomes the time at 12:04:00, so the next due check falls at
                // about 12:05:00.
                lastClockTime = System.currentTimeMillis() - now.get(Calendar.SECOND) * 1000;

                // Rebuilds the text only when no calendar is cached or the hour or minute differ
                // from it.
                if (!visibleFlag || calendar == null || now.get(Calendar.MINUTE) != calendar.get(Calendar.MINUTE) ||
                        now.get(Calendar.HOUR) != calendar.get(Calendar.HOUR)) {
                    calendar = now;
                    String text = "";

                    if (visibleFlag) {
                        // Calendar.HOUR runs 0..11. With twentyFourHourClock set, PM hours get 12
                        // added (3 PM gives 15) and 12:05 AM shows as 00:05. With it clear, hour 0
                        // becomes 12 (00:05 gives "12:05") and 3 PM stays "03:07".
                        int amPm = now.get(Calendar.AM_PM);
                        int hour = now.get(Calendar.HOUR);
                        if (twentyFourHourClock && amPm == Calendar.PM && hour <= 12) {
                            hour += 12;
                        }
                        if (!twentyFourHourClock && hour == 0) {
                            hour = 12;
                        }
                        int minutes = now.get(Calendar.MINUTE);
                        String suffix = "";

                        // %02d pads to two digits, so 9:05 becomes "09:05". suffix is empty in
                        // every path, so no AM/PM marker is shown.
                        text = String.format("%02d:%02d%s", hour, minutes, suffix);
                        Logger.info("acme.Vizualizer", "Setting time string to " + text);

                        // The default locale can produce non-ASCII digits. The text is then
                        // retried with Locale.US and, if that still fails, built digit by digit
                        // with formatInt.
                        boolean succeed = isAscii(text);

                        if (!succeed) {
                            succeed = false;

                            try {
                                text = String.format(Locale.US, "%02d:%02d%s", hour, minutes, suffix);
                                succeed = true;
                            } catch (Throwable t) {
                            }

                            succeed = succeed && isAscii(text);

                            if (!succeed) {
                                int minute = now.get(Calendar.MINUTE);

                                // Pads by hand so it matches %02d: hour 9 and minute 7 give
                                // "09:07".
                                String time = ((hour > 9) ? (formatInt(hour)) :
                                        ("0" + formatInt(hour))) + ":" +
                                        ((minute > 9) ? ("" + formatInt(minute)) :
                                                ("0" + formatInt(minute)));

                                text = time;
                                Log.d("acme.Vizualizer", "Defensively set time string to " + time);
                            }
                        }
                    } else {
                        calendar = null;
                        text = "";
                    }

                    if (timeLabel != null) {
                        timeLabel.release();
                    }

                    timeString = text;

                    // The clock is always a bitmap floater using clockFont at scale 0.4. drawText
                    // relies on this when it measures the clock bounds.
                    TextRenderTarget clockText = new TextRenderTarget(timeString, clockFont, 0.4f);
                    BitmapTextFloater tf = new BitmapTextFloater();
                    tf.copyFrom(timeLayer);
                    tf.setRenderTarget(clockText);
                    timeLayer = tf;
                }
            }
        }
    }

    /**
     * Draw artist string.
     *
     * @param artist String to draw
     */
    protected void drawArtist(String artist) {
        // Mirrors drawTitle, but the cache is artistText and no parent offset is set here.
        if (artist.equals(artistText)) {
            return;
        }

        boolean ascii = splitText && isAscii(artist);

        // Same delayed retry as in drawTitle, and again the cache is not updated on this return.
        if (splitText && !ascii && textDelay > 0) {
            return;
        }

        // The untruncated string is cached so later identical requests are skipped.
        artistText = artist;

        if (artist.length() > maxTextLength) {
            artist = artist.substring(0, maxTextLength);
        }

        if (artistLabel != null) {
            artistLabel.release();
            artistLabel = null;
        }

        if (ascii) {
            BitmapTextFloater tf = new BitmapTextFloater();
            tf.copyFrom(artistLayer);
            tf.setRenderTarget(new TextRenderTarget(artist, songFont, 0.65f));
            artistLayer = tf;
        } else {
            Typeface font = FontLoader.load(context, "RobotoCondensed-Light.ttf");
            PairTextFloater floater = new PairTextFloater();
            floater.copyFrom(artistLayer);
            artistLabel = new TextTexture(font, artist, 60);
            floater.setTextures(null, artistLabel);
            artistLayer = floater;
            // Starts the short gap before another texture label build. A pending non-ASCII title
            // waits too, because drawTitle runs after this in the same frame.
            textDelay = 5;
        }
    }

    /**
     * Compute abridged -log10(value).
     *
     * @param value Value
     *
     * @return Result, in range [0..1]
     */
    protected float negativeLog10(float value) {
        // Clamped to 0..1: 0.5 gives about 0.30, and 0.1 or anything below gives 1. Values of 1 or
        // more give 0, and 0 itself gives 1 because log10 returns negative infinity.
        return Math.max(0, Math.min(1, 0 - (float) Math.log10(value)));
    }

    public float nextRandom() {
        // The table is seeded from the current time on first use, so after every 10000 draws the
        // same sequence repeats exactly.
        if (this.noiseTable == null) {
            noiseTable = new float[10000];
            Random rand = new Random(System.currentTimeMillis());
            for (int i = 0; i < 10000; i++) {
                noiseTable[i] = rand.nextFloat();
            }
        }
        if (noiseIndex >= 10000) {
            noiseIndex = 0;
        }
        float ov = noiseTable[noiseIndex];
        noiseIndex++;
        return ov;
    }

    /**
     * Update spectrum values.
     *
     * @param values New spectrum
     */
    public synchronized void updateSpectrum(float[] values) {
        // Synchronized with onDrawFrame and addBarSegment so the arrays are not swapped in the
        // middle of a frame. layoutChanged records whether the bar layout changed.
        boolean layoutChanged = false;

        updateCount++;

        if (visualizationMode == VizualizationMode.BARS) {
            // values[0] alone decides between quiet and active, so the array must hold at least
            // one value. The glow moves by 0.01 or 0.1 per update within its clamps.
            if (values[0] < 0.001f || !visualizationActive) {
                // Increase brightness level glow
                glowLevel += 0.01f;
                glowLevel = Math.min(glowLevel, 1.2f);
            } else {
                // Decrease brightness level glow
                glowLevel -= 0.1f;
                glowLevel = Math.max(glowLevel, 0.35f);
            }

            updateCount++;

            // The peak detector takes the input and writes held values into rawValues. The reader
            // reports the output count, and the pair read fills bandValues. An array is
            // reallocated only when its length changes, which counts as a layout change.
            peakDetector.setValues(values);

            int newLength = peakDetector.getCount();
            if (rawValues == null || rawValues.length != newLength) {
                layoutChanged = true;

                rawValues = new float[newLength];
            }

            peakDetector.setOutput(rawValues);
            int outputLength = pointBuffer.readSpectrum(rawValues);

            if (bandValues == null || bandValues.length != outputLength) {
                layoutChanged = true;

                bandValues = new float[outputLength];
            }

            pointBuffer.readSpectrumPair(rawValues, bandValues);

            float[] spv = bandValues;

            // Portrait averages adjacent pairs, so 32 bands become 16 bars; an odd trailing band
            // is dropped. Since aspectRatio is below 1 here, visibleBarCount works out to
            // baseBarCount.
            if (this.viewHeight > this.viewWidth) {
                this.visibleBarCount = (int) (this.baseBarCount *
                        Math.max(this.aspectRatio / 1.5f, 1.0f));

                if (halfSpectrum == null ||
                        halfSpectrum.length != spv.length / 2) {
                    halfSpectrum = new float[spv.length / 2];
                }

                for (int i = 0; i < halfSpectrum.length; i++) {
                    halfSpectrum[i] = (spv[2 * i] + spv[2 * i + 1]) * 0.5f;
                }

                spectrum = halfSpectrum;
                spectrumLength = spectrum.length;

                // In portrait the width is divided by n + 1; in landscape it is divided by n. At
                // aspect 2 with 32 landscape bars, barWidth = 1.9 / 32 = 0.059375 and spacingUnit
                // = 1.9 / (33 * 0.7), about 0.0823.
                this.barWidth = this.aspectRatio *
                        (1.0f - 2.0f * this.edgeMargin) /
                        (this.spectrumLength + 1);
                this.spacingUnit = this.aspectRatio *
                        (1.0f - 2.0f * this.edgeMargin) /
                        ((this.spectrumLength + 1) * barSpacing * 1.5f);
            } else {
                this.visibleBarCount = this.baseBarCount;

                spectrum = spv;
                spectrumLength = spectrum.length;

                this.barWidth = this.aspectRatio *
                        (1.0f - 2.0f * this.edgeMargin) /
                        (this.spectrumLength + 0.0f);
                this.spacingUnit = this.aspectRatio *
                        (1.0f - 2.0f * this.edgeMargin) /
                        ((this.spectrumLength + 1) * barSpacing);
            }

            // The layout arrays are rebuilt only when the bar count changes. barWidth and
            // spacingUnit are recomputed on every call, but base heights keep the spacingUnit from
            // the last rebuild.
            if (spectrumLength != baseHeights.length) {
                layoutChanged = true;
                Random random = new Random();
                layoutChanged = true;
                baseHeights = new float[spectrumLength];
                peakHeights = new float[spectrumLength];

                // A bar 4 steps from the centre gets spacingUnit * 0.98^4 * (0.5 + 0.5r), which
                // lies between about 0.46 and 0.92 of spacingUnit.
                for (int i = 0; i < spectrumLength; i++) {
                    // Compute height for "boring" outer bars
                    baseHeights[i] = spacingUnit *
                            (float) Math.pow(decayFactor, (float) Math.abs(spectrumLength / 2 - i)) *
                            (1.0f - randomness + randomness * this.nextRandom());

                    // Compute height for bar tops
                    float stochasticHeight = spacingUnit * (negativeLog10(nextRandom())) *
                            floaterSpread;
                    // The step is the base height plus a random extra: spacingUnit times a clamped
                    // -log10 draw times floaterSpread. A draw of 0.5 adds about 0.075 spacing
                    // units.
                    peakHeights[i] = baseHeights[i] + stochasticHeight;
                }

                // Both sums below cover the same number of elements, and the left and right halves
                // get independent scale factors. The right half starts after the middle element
                // of an odd length, or at the middle of an even one.
                float lsum = 0.0f;
                float rsum = 0.0f;

                for (int i = 0; i < spectrumLength / 2; i++) {
                    lsum += peakHeights[i];
                    rsum += peakHeights[i + (spectrumLength + 1) / 2];
                }

                // Each half of peakHeights is rescaled so that its sum equals barWidth *
                // (spectrumLength / 2). The middle element of an odd length belongs to neither
                // sum. addBars uses these values as horizontal steps outward from the centre bar,
                // so the outermost bar on each side always lands barWidth * (spectrumLength / 2)
                // from the centre, whatever random values were drawn. Example: 15 bars with
                // barWidth 0.05 gives each side a span of 0.35.
                lsum = barWidth * (spectrumLength / 2) / lsum;
                rsum = barWidth * (spectrumLength / 2) / rsum;

                for (int i = 0; i < spectrumLength / 2; i++) {
                    peakHeights[i] *= lsum;
                    peakHeights[i + (spectrumLength + 1) / 2] *= rsum;
                }
            }
        } else {
            // In line mode the caller's array itself is drawn, without copying. layoutChanged
            // stays false, so the listener is not called.
            spectrum = values;
            layoutChanged = false;
        }

        // The listener runs while this instance's lock is still held.
        if (layoutChanged && changeListener != null) {
            changeListener.run();
        }
    }

    /**
     * Query for particle configuration object.
     *
     * @return Particle emitter
     */
    public ParticleEmitter getFloaterConfig() {
        return floaterConfig;
    }

    /**
     * Get gradient colors.
     */
    public RGBColor[] getColors() {
        // Builds a new array on each call, holding the gradient's current three colours.
        return new RGBColor[]{colorRing.getColor(0), colorRing.getColor(1),
                colorRing.getColor(2)};
    }

    /**
     * Set gradient colors.
     *
     * @param c1 First color
     * @param c2 Middle color
     * @param c3 Third color
     */
    public synchronized void setColors(RGBColor c1, RGBColor c2, RGBColor c3) {
        // Synchronized on the instance like onDrawFrame, which also calls it while applying
        // requested colours.
        colorRing.clear();
        colorRing.addColor(c1);
        colorRing.addColor(c2);
        colorRing.addColor(c3);
    }

    /**
     * Build bar geometry with interpolated bar tops.
     *
     * @param slots      Output geometry
     * @param placed     Current output position
     * @param shader     Given shader to attach
     * @param yscale     Scale factor of bar height
     * @param multiplier Factor to multiply height
     * @param time       Value stored in each placed keyframe
     *
     * @return Next geometry position
     */
    protected int addBars(ArrayList<Keyframe> slots, int placed,
            ShaderProgram2 shader, float yscale, float multiplier, float time) {
        // Delegates with interpolation on, so the top cell keeps its partial-fill value.
        return addBars(slots, placed, shader, yscale, multiplier, time, true);
    }

    /**
     * Compute rendered bar step.
     *
     * @return Bar render step
     */
    public float getBarStep() {
        // Returns 0.1 when fewer than 3 base heights exist, as happens after a resize resets them
        // to one entry. Otherwise, for example, 0.0823 * 16 gives about 1.32.
        if (baseHeights.length < 3) {
            return 0.1f;
        }

        return spacingUnit * this.visibleBarCount;
    }

    /**
     * Build geometry of a single bar.
     *
     * @param spectrumBars Output geometry
     * @param placed       Current output position
     * @param shader       Given shader to attach
     * @param yscale       Scale factor of bar height
     * @param multiplier   Factor to multiply height
     * @param time         Value stored in the placed keyframe
     * @param interpolate  Use geometry interpolation
     * @param pos          Bar segment position
     * @param i            Current index
     *
     * @return Next geometry position
     */
    protected synchronized int addBarSegment(ArrayList<Keyframe> spectrumBars, int placed,
            ShaderProgram2 shader, float yscale, float multiplier, float time, boolean interpolate,
            float pos, int i) {
        // Compute bar count
        int cellCount = (int) Math.floor(spectrum[i] * this.visibleBarCount * yscale *
                (barWidth / baseHeights[i]));

        // The cell count comes from floor(v * visibleBarCount * yscale * barWidth /
        // baseHeights[i]). With v 0.5, 16, yscale 1, barWidth 0.06 and base 0.04 this gives 12
        // cells; the reflection passes use yscale 0.5 and get about half as many.
        QuadInstance instance = MassQuadDrawer.obtain();
        int barsCreated = 0;

        // Compute truncated part
        float partial = spectrum[i] * this.visibleBarCount - cellCount;

        // Cells stack up from 0 in steps of baseHeights[i]. The top cell carries partial as its
        // third value when interpolating and lower cells carry 1.0. With interpolation off, all
        // carry 0.
        for (int j = 0; j < cellCount; j++) {
            float barOffset = j * baseHeights[i];

            if (j == cellCount - 1) {
                instance.set(pos, barOffset, interpolate ? partial : 0.0f,
                        multiplier * baseHeights[i], multiplier * baseHeights[i]);
            } else {
                instance.set(pos, barOffset, interpolate ? 1.0f : 0.0f,
                        multiplier * baseHeights[i], multiplier * baseHeights[i]);
            }

            barsCreated++;
            lineBuffer.add(instance);
        }

        // One pooled instance serves every cell of this bar and goes back to the pool only after
        // the loop.
        MassQuadDrawer.recycle(instance);

        // A keyframe is written only when at least one cell was emitted, so a zero-height bar uses
        // no slot. quadCount holds the cell count, which drawBars uses both as the draw count and as
        // the step of its offset into lineBuffer. value maps bar position to a gradient
        // coordinate, max(0, i / (n - 1) - 0.15): 0 for the first bars and 0.85 for the last.
        if (barsCreated > 0) {
            spectrumBars.get(placed).quadCount = barsCreated;
            spectrumBars.get(placed).brightness = time;
            spectrumBars.get(placed).value = Math.max(0, i / (float) (spectrumLength - 1) -
                    0.15f);
            spectrumBars.get(placed).shader = shader;
            placed++;
        }

        return placed;
    }

    /**
     * Build bar geometry.
     *
     * @param spectrumBars Output geometry
     * @param placed       Current output position
     * @param shader       Given shader to attach
     * @param yscale       Scale factor of bar height
     * @param multiplier   Factor to multiply height
     * @param time         Value stored in each placed keyframe
     * @param interpolate  Use geometry interpolation on bar top
     *
     * @return Next geometry position
     */
    protected int addBars(ArrayList<Keyframe> spectrumBars, int placed,
            ShaderProgram2 shader, float yscale, float multiplier, float time,
            boolean interpolate) {
        // Landscape starts half a bar width in and portrait a full width, matching the n + 1
        // divisor that portrait uses for barWidth.
        float center = 0.5f;

        if (this.viewHeight > this.viewWidth) {
            center = 1.0f;
        }

        // Skip when the bar layout does not match the spectrum
        if (spectrumLength > baseHeights.length || spectrumLength > spectrum.length) {
            return placed;
        }

        // Start from the middle bar and spread outwards
        int divisor = spectrumLength / 2;
        // The middle bar sits at margin + (center + n/2) * barWidth. At aspect 2 with 32 landscape
        // bars that is 0.05 + 16.5 * 0.059375, about 1.03.
        float pos = this.edgeMargin * this.aspectRatio +
                (center + divisor) * this.barWidth;
        placed = addBarSegment(spectrumBars, placed, shader, yscale,
                multiplier, time, interpolate, pos, divisor);

        float leftPos = pos;
        // Keyframes are appended in the order middle, left side outward, then right side outward.
        // drawBars reads lineBuffer back in exactly this order.
        for (int i = divisor - 1; i >= 0; i--) {
            leftPos -= peakHeights[i];
            placed = addBarSegment(spectrumBars, placed, shader, yscale,
                    multiplier, time, interpolate, leftPos, i);
        }

        for (int i = divisor + 1; i < spectrumLength; i++) {
            pos += peakHeights[i];
            placed = addBarSegment(spectrumBars, placed, shader, yscale,
                    multiplier, time, interpolate, pos, i);
        }

        return placed;
    }

    /**
     * Query that all GL resources were loaded.
     */
    public boolean areBaseResourcesReady() {
        // floaterTexture is assigned after the fonts, buffers and every shader in initResources.
        // If initialization fails before that point, both draw methods return right after
        // clearing.
        return floaterTexture != null;
    }

    /**
     * Callback for FPS counting.
     */
    protected void onFpsChanged(float effectiveFps) {
    }

    float smoothStep(float f) {
        // Cubic ease 3f² - 2f³ for f in 0..1: 0.5 gives 0.5 and 0.25 gives 0.15625.
        return f * f * (3 - 2 * f);
    }

    protected void smoothLevels(float[] levels, float offset, float noise) {
        for (int i = 0; i < levels.length; i++) {
            levels[i] += offset;
        }

        // A total neighbour difference below 0.1 counts as silence and zeroes every level.
        if (noise < 0.1f) {
            for (int i = 0; i < levels.length; i++) {
                levels[i] = 0;
                levels[i] = 0;
            }
        }

        // Tapers both ends: the outer quarter on each side is limited to a magnitude of (i/q)².
        // With 64 levels, q is 16, so index 4 is capped at 0.0625 and the outermost value at 0.
        final int blurLipLength = levels.length / 4;
        for (int i = 0; i < blurLipLength; i++) {
            int j = levels.length - 1 - i;
            float cap = (float) i / blurLipLength;
            cap *= cap;
            levels[i] = Math.min(cap, Math.abs(levels[i])) *
                    Math.signum(levels[i]);
            levels[j] = Math.min(cap, Math.abs(levels[j])) *
                    Math.signum(levels[j]);
        }

        // Six alternating forward and backward passes of a 50/50 blend with the neighbour smooth
        // the curve without pulling it towards one end.
        float blendFactor = 0.5f;
        for (int q = 0; q < 6; q++) {
            if (q % 2 == 0) {
                for (int i = 1; i < levels.length; i++) {
                    levels[i] = levels[i] * (1.0f - blendFactor) + blendFactor *
                            levels[i - 1];
                }
            } else {
                for (int i = levels.length - 2; i >= 0; i--) {
                    levels[i] = levels[i] * (1.0f - blendFactor) + blendFactor *
                            levels[i + 1];
                }
            }
        }
    }

    /**
     * Draw waveform. Main drawing method.
     *
     * @param frameTime Seconds passed from last update
     */
    public void drawLine(float frameTime) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Returns after the clear, so a blank frame is shown until resources are ready.
        if (!areBaseResourcesReady()) {
            Log.e("acme.Vizualizer", "onDrawFrame !areBaseResourcesInitialized()");
            return;
        }

        // The background texture is built lazily from the current gradient. During a colour
        // transition it is neither built nor drawn, and the gradient is drawn live in the next
        // block.
        if (backgroundTexture == null && backgroundEnabled && colorRequests == null) {
            regenerateBackground((int) this.viewWidth, (int) this.viewHeight);
        }

        if (backgroundTexture != null && backgroundEnabled && colorRequests == null) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture.getTextureId());

            blendShader.use();

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, aspectRatio * 0.5f, 0.5f, 0);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(blendShader.mvpHandle, 1, false, projectionMatrix, 0);

            // With brightnessEnabled the glow level sets background brightness within 0.4..1;
            // otherwise it is fixed at 0.4.
            GLES20.glUniform1f(blendShader.blendIntensityHandle, brightnessEnabled ?
                    Math.max(0.4f, Math.min(1, glowLevel)) :
                    0.4f);

            QuadInstance instance = MassQuadDrawer.obtain();
            instance.set(0, 0, this.aspectRatio, 1.0f);

            batchList.clear();
            batchList.add(instance);
            this.vertexBatch.putQuads(batchList);
            MassQuadDrawer.recycle(instance);

            batchList.clear();
            this.vertexBatch.draw(blendShader.positionHandle, blendShader.texCoordHandle);
        }

        if (!backgroundEnabled || colorRequests != null) {
            bgShader.use();
            colorRing.getColor(0).bindToShader(bgShader.colorHandle);
            colorRing.getColor(1).bindToShader(bgShader.color2Handle);
            colorRing.getColor(2).bindToShader(bgShader.color3Handle);

            GLES20.glUniform1f(bgShader.blendIntensityHandle, brightnessEnabled ?
                    Math.max(0.4f, Math.min(1, glowLevel)) :
                    0.4f);

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, aspectRatio * 0.5f, 0.5f, 0);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(bgShader.mvpHandle, 1, false, projectionMatrix, 0);

            QuadInstance instance = MassQuadDrawer.obtain();
            instance.set(0, 0, this.aspectRatio, 1.0f);

            batchList.add(instance);
            this.vertexBatch.putQuads(batchList);
            MassQuadDrawer.recycle(instance);

            batchList.clear();
            this.vertexBatch.draw(bgShader.positionHandle, bgShader.texCoordHandle);
        }

        // Additive blending for every line pass, so overlapping spikes brighten each other.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        lineShader.use();

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(lineShader.mvpHandle, 1, false, projectionMatrix, 0);

        // The shader receives the full width and an offset of one sixth of it.
        GLES20.glUniform1f(lineShader.widthHandle, aspectRatio);
        GLES20.glUniform1f(lineShader.offsetHandle, 0.1666665f * aspectRatio);
        GLES20.glUniform1i(lineShader.textureHandle, 0);

        colorRing.getColor(0).bindToShader(lineShader.colorHandle);
        colorRing.getColor(1).bindToShader(lineShader.color2Handle);
        colorRing.getColor(2).bindToShader(lineShader.color3Handle);

        // Sums absolute neighbour differences, skipping the ends. A total above 0.1 counts as busy
        // and dims the glow quickly; otherwise it recovers slowly.
        float jump = 0.0f;
        for (int i = 2; i < spectrum.length - 2; i++) {
            jump += Math.abs(spectrum[i] - spectrum[i - 1]);
        }

        if (jump > 0.1f) {
            // Decrease brightness level glow
            glowLevel -= 0.1f;
            glowLevel = Math.max(glowLevel, 0.3f);
        } else {
            // Increase brightness level glow
            glowLevel += 0.01f;
            glowLevel = Math.min(glowLevel, 1.1f);
        }

        // Map the glow level to a 0..1 change ratio
        final float inverseBrightness = 0.6f;
        final float offsetBrightness = 0.4f;
        final float baseBrightness = glowLevel;
        final float clampedBrightness = Math.max(offsetBrightness,
                Math.min(1, baseBrightness));
        final float unoffsetBrightness = (clampedBrightness - offsetBrightness);
        float normalizedBrightness = unoffsetBrightness / inverseBrightness;

        // glowLevel 0.7 gives a normalized value of 0.5 and a ratio of 0.5, so alphaBold is 0.375.
        // Glow at or above 1 gives ratio 0 and no line; glow at or below 0.4 gives full strength.
        float calculatedChangeRatio = 1 - (normalizedBrightness);
        float alphaHalf = 0.5f * calculatedChangeRatio;
        float alphaBold = 0.75f * calculatedChangeRatio;
        float alphaDim = 0.5f * calculatedChangeRatio;

        // Render only if visualized data is moving
        if (calculatedChangeRatio > 0.01f && visualizationActive || rainbowEnabled) {

            // The enclosing condition groups as (ratio > 0.01 && active) || rainbowEnabled.
            // Rainbow particles read interpolatedLevels even when the line is hidden. A length
            // change restarts interpolation from zero.
            if (this.prevLevels.length != spectrum.length ||
                    this.nextLevels.length != spectrum.length ||
                    this.interpolatedLevels.length != spectrum.length ||
                    this.targetLevels.length != spectrum.length) {

                interpolatedLevels = new float[spectrum.length];
                prevLevels = new float[spectrum.length];
                nextLevels = new float[spectrum.length];
                targetLevels = new float[spectrum.length];

                for (int i = 0; i < spectrum.length; i++) {
                    prevLevels[i] = 0;
                    nextLevels[i] = (spectrum[i]);
                }

                float noiseA = 0;
                for (int i = 2; i < spectrum.length - 2; i++) {
                    noiseA += Math.abs(spectrum[i] - spectrum[i - 1]);
                }

                this.noiseAmount = (noiseA > 0.05f) ? 0.3f : 0.0f;
                this.levelOffset = 0.0f;
                smoothLevels(nextLevels, levelOffset, noiseA);
                this.lastStepTime = System.currentTimeMillis();
            }

            long timeElapsed = System.currentTimeMillis() - lastStepTime;
            // Every 125 ms the target becomes the start, and a smoothed snapshot of the current
            // spectrum becomes the new target. Busy input, with total difference above 0.05, later
            // gets random per-sample scaling of 0.7 to 1.0.
            if (timeElapsed > 125) {
                for (int i = 0; i < spectrum.length; i++) {
                    prevLevels[i] = nextLevels[i];
                    nextLevels[i] = (spectrum[i]);
                }

                float noiseA = 0;
                for (int i = 2; i < spectrum.length - 2; i++) {
                    noiseA += Math.abs(spectrum[i] - spectrum[i - 1]);
                }

                this.noiseAmount = (noiseA > 0.05f) ? 0.3f : 0.0f;

                this.levelOffset = 0.0f;

                smoothLevels(nextLevels, levelOffset, noiseA);
                lastStepTime = System.currentTimeMillis();
                timeElapsed = 0;
            }

            // t runs from 0 to 1 across each 125 ms step: a frame 62.5 ms in gets 0.5 before
            // easing and 0.5 after.
            float t = timeElapsed / 125f;
            t = smoothStep(t);

            for (int i = 0; i < spectrum.length; i++) {
                interpolatedLevels[i] = prevLevels[i] * (1 - t) + nextLevels[i] * t;
            }

        }

        if (calculatedChangeRatio > 0.01f && visualizationActive) {
            final int quality;
            // Sample count by width: up to 800 px gives 256, up to 1600 gives 512, and wider gives
            // 1024.
            if (viewWidth > 800) {
                if (viewWidth > 1600) {
                    quality = 1024;
                } else {
                    quality = 512;
                }
            } else {
                quality = 256;
            }


            final int dataLength = 1 * quality;
            if (smoothedLevels.length != dataLength) {
                Logger.info("acme.Vizualizer",
                        "Setting container to desired data length " +
                                dataLength);
                smoothedLevels = new float[dataLength];
            }

            // Nearest-band resampling of the raw spectrum: with 512 samples over 128 bands, sample
            // i reads band i / 4. The last band is clamped.
            for (int i = 0; i < dataLength; i++) {
                int read = Math.min(spectrum.length - 1, (int) (
                        (float) i / dataLength * spectrum.length));
                smoothedLevels[i] = (spectrum[read] + this.levelOffset) *
                        (1 - this.noiseAmount + this.noiseAmount * this.nextRandom());
            }

            // Copies samples 32..63 over the first 32. This needs at least 64 samples, which the
            // 256 minimum guarantees.
            for (int i = 0; i < 32; i++) {
                smoothedLevels[i] = smoothedLevels[i + 32];
            }

            if (this.lineHeights.length != smoothedLevels.length) {
                lineHeights = new float[smoothedLevels.length];
            }

            // Linear interpolation of the eased levels: sample 100 of 256 over 32 levels lands at
            // 12.5 and blends levels 12 and 13 equally.
            for (int i = 0; i < dataLength; i++) {
                float pos = i / (float) dataLength * this.interpolatedLevels.length;
                float pos2 = (float) Math.floor(pos);
                float remain = pos - pos2;
                int p1 = Math.min(this.interpolatedLevels.length - 1, (int) pos2);
                int p2 = Math.min(this.interpolatedLevels.length - 1, (int) pos2 + 1);
                this.lineHeights[i] = this.interpolatedLevels[p1] * (1 - remain) +
                        remain * this.interpolatedLevels[p2];
            }

            // Each sample takes 12 floats: four vertices of x, y and alpha, forming two spikes
            // that run up and down from the curve point. drawElements is given two per sample.
            if (lineVertices == null || lineVertices.length < smoothedLevels.length * 3 * 4) {
                lineVertices = new float[smoothedLevels.length * 3 * 4];
            }

            for (int i = 0; i < smoothedLevels.length; i++) {
                float fx = (float) (i) / smoothedLevels.length * this.aspectRatio;
                // Spike length grows with the square of the raw sample, so 0.5 gives 0.1875. Alpha
                // is alphaBold at the curve and 0 at the tip.
                float height = smoothedLevels[i] * smoothedLevels[i] * 0.75f;

                // The curve sits at y 0.5 plus 0.3 times the interpolated level.
                float fsy = (this.lineHeights[i] - 0.0f) *
                        (0.3f);

                lineVertices[i * 12 + 0] = fx;
                lineVertices[i * 12 + 1] = (0.5f + fsy);
                lineVertices[i * 12 + 2] = alphaBold;

                lineVertices[i * 12 + 3] = fx;
                lineVertices[i * 12 + 4] = (0.5f + fsy + height);
                lineVertices[i * 12 + 5] = 0.0f;

                lineVertices[i * 12 + 6] = (fx);
                lineVertices[i * 12 + 7] = (0.5f + fsy);
                lineVertices[i * 12 + 8] = alphaBold;

                lineVertices[i * 12 + 9] = fx;
                lineVertices[i * 12 + 10] = (fsy + 0.5f - height);
                lineVertices[i * 12 + 11] = 0.0f;
            }

            lineBatch.setVertices(lineVertices);
            // Line width is half a pixel column per sample: 1080 px over 512 samples gives about
            // 1.05.
            GLES20.glLineWidth(Math.max(this.viewWidth, 0) * 0.5f / smoothedLevels.length);

            lineBatch.bindAttributes(lineShader.positionHandle, lineShader.texCoordHandle);
            lineBatch.drawElements(0, smoothedLevels.length * 2);
            lineBatch.unbind();

            // Second pass: spikes a third as long and a full column wide, drawn with gradient
            // colours intensified by 2.
            for (int i = 0; i < smoothedLevels.length; i++) {
                float fx = (float) (i) / smoothedLevels.length * this.aspectRatio;
                float height = smoothedLevels[i] * smoothedLevels[i] * 0.25f;

                float fsy = (this.lineHeights[i] - 0.0f) *
                        (0.3f);

                lineVertices[i * 12 + 0] = fx;
                lineVertices[i * 12 + 1] = (0.5f + fsy);
                lineVertices[i * 12 + 2] = alphaHalf;

                lineVertices[i * 12 + 3] = fx;
                lineVertices[i * 12 + 4] = (0.5f + fsy + height);
                lineVertices[i * 12 + 5] = 0.0f;

                lineVertices[i * 12 + 6] = fx;
                lineVertices[i * 12 + 7] = (0.5f + fsy);
                lineVertices[i * 12 + 8] = alphaHalf;

                lineVertices[i * 12 + 9] = fx;
                lineVertices[i * 12 + 10] = (fsy + 0.5f - height);
                lineVertices[i * 12 + 11] = 0.0f;
            }

            lineBatch.setVertices(lineVertices);
            GLES20.glLineWidth(Math.max(this.viewWidth, 0) * 1 / smoothedLevels.length);
            colorRing.getColor(0).intensify(2).bindToShader(lineShader.colorHandle);
            colorRing.getColor(1).intensify(2).bindToShader(lineShader.color2Handle);
            colorRing.getColor(2).intensify(2).bindToShader(lineShader.color3Handle);

            lineBatch.bindAttributes(lineShader.positionHandle, lineShader.texCoordHandle);
            lineBatch.drawElements(0, smoothedLevels.length * 2);
            lineBatch.unbind();

            // Third pass: white spikes half as long as the second pass, at alphaDim.
            RGBColor.WHITE.bindToShader(lineShader.colorHandle);
            RGBColor.WHITE.bindToShader(lineShader.color2Handle);
            RGBColor.WHITE.bindToShader(lineShader.color3Handle);

            for (int i = 0; i < smoothedLevels.length; i++) {
                float fx = (float) (i) / smoothedLevels.length * this.aspectRatio;
                float height = smoothedLevels[i] * smoothedLevels[i] * 0.25f * 0.5f;

                float fsy = (this.lineHeights[i] - 0.0f) *
                        (0.3f);

                lineVertices[i * 12 + 0] = fx;
                lineVertices[i * 12 + 1] = (0.5f + fsy);
                lineVertices[i * 12 + 2] = alphaDim;

                lineVertices[i * 12 + 3] = fx;
                lineVertices[i * 12 + 4] = (0.5f + fsy + height);
                lineVertices[i * 12 + 5] = 0.0f;

                lineVertices[i * 12 + 6] = fx;
                lineVertices[i * 12 + 7] = (0.5f + fsy);
                lineVertices[i * 12 + 8] = alphaDim;

                lineVertices[i * 12 + 9] = fx;
                lineVertices[i * 12 + 10] = (fsy + 0.5f - height);
                lineVertices[i * 12 + 11] = 0.0f;
            }

            lineBatch.setVertices(lineVertices);
            GLES20.glLineWidth(Math.max(this.viewWidth, 0) * 1 / smoothedLevels.length);
            lineBatch.bindAttributes(lineShader.positionHandle, lineShader.texCoordHandle);
            lineBatch.drawElements(0, smoothedLevels.length * 2);
            lineBatch.unbind();

            // The last pass reuses the array at 6 floats per segment to draw the curve as n - 1
            // connected segments, 5 px wide, with alpha equal to the change ratio.
            for (int i = 0; i < smoothedLevels.length - 1; i++) {
                float fx = (float) (i) / smoothedLevels.length * this.aspectRatio;
                float nx = (float) (i + 1) / smoothedLevels.length * this.aspectRatio;

                float fsy = (this.lineHeights[i] - 0.0f) *
                        (0.3f);

                float fsy2 = (this.lineHeights[i + 1] - 0.0f) *
                        (0.3f);


                final float outerAlpha = calculatedChangeRatio;

                lineVertices[i * 6 + 0] = fx;
                lineVertices[i * 6 + 1] = (0.5f + fsy);
                lineVertices[i * 6 + 2] = outerAlpha;

                lineVertices[i * 6 + 3] = nx;
                lineVertices[i * 6 + 4] = (0.5f + fsy2);
                lineVertices[i * 6 + 5] = outerAlpha;
            }

            lineBatch.setVertices(lineVertices);
            GLES20.glLineWidth(5);
            lineBatch.bindAttributes(lineShader.positionHandle, lineShader.texCoordHandle);
            lineBatch.drawElements(0, smoothedLevels.length - 1);
            lineBatch.unbind();
        }

        // Particles and text are drawn even when the line was skipped.
        drawFloaters(frameTime);
        drawText();
    }

    /**
     * Draw all floating particles.
     *
     * @param frameTime Seconds passed from last update
     */
    public void drawFloaters(float frameTime) {
        // Pushes the static particle size and emit factor every frame, so setter changes apply on
        // the next frame.
        floaterConfig.setScale(particleSize);
        floaterConfig.setEmitInterval(getFrameRateFactor());

        // The uniforms span the drawable width and an offset of twice the margin, which places the
        // particle gradient across the same area as the bars.
        rainbowSimpleShader.use();
        GLES20.glUniform1f(rainbowSimpleShader.widthHandle, this.aspectRatio *
                (1.0f - 2.0f * this.edgeMargin));
        GLES20.glUniform1f(rainbowSimpleShader.offsetHandle, this.edgeMargin *
                this.aspectRatio * 2.0f);
        GLES20.glUniform1i(rainbowSimpleShader.textureHandle, 0);

        colorRing.getColor(0).bindToShader(rainbowSimpleShader.colorHandle);
        colorRing.getColor(1).bindToShader(rainbowSimpleShader.color2Handle);
        colorRing.getColor(2).bindToShader(rainbowSimpleShader.color3Handle);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(rainbowSimpleShader.mvpHandle, 1, false, projectionMatrix, 0);

        // In rainbow mode particle sizes follow the live levels: spectrum for bars and
        // interpolatedLevels for line. Otherwise no multipliers are used.
        if (rainbowEnabled) {
            switch (visualizationMode) {
                case BARS:
                    floaterConfig.setSizeMultipliers(spectrum);
                    break;
                case LINE:
                    floaterConfig.setSizeMultipliers(interpolatedLevels);
                    break;
                default:
                    break;
            }
        } else {
            floaterConfig.setSizeMultipliers((float[]) null);
        }

        // An inactive emitter is first advanced by 200 in warmUp before the normal update.
        if (!floaterConfig.isActive()) {
            floaterConfig.warmUp(200.0f);
        }


        floaterConfig.update(frameTime, floaterTextureStyle);

        // A non-negative value from pollTextureTag becomes the new requested style and is
        // stored under colorLock, as the setters do.
        int changeTextureTo = floaterConfig.pollTextureTag();

        if (changeTextureTo >= 0) {
            synchronized (colorLock) {
                Logger.info("acme.Vizualizer", "sRequestedFloaterTextureConfig changing from " + requestedFloaterStyle + " to " + changeTextureTo);
                requestedFloaterStyle = changeTextureTo;
            }
        }

        // Particles blend additively.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        // requestedFloaterStyle indexes both ParticleStyles.items and FloaterColors.configs, so it
        // must be valid in both. setConfig runs only when the index differs from the last one
        // applied.
        floaterConfig.setTextureId(ParticleStyles.items[requestedFloaterStyle].texture.getTextureId());

        if (lastFloaterStyle != requestedFloaterStyle) {
            lastFloaterStyle = requestedFloaterStyle;
            floaterConfig.setConfig(FloaterColors.configs[requestedFloaterStyle]);
        }

        floaterConfig.draw(rainbowSimpleShader.positionHandle, rainbowSimpleShader.texCoordHandle);
    }

    /**
     * Draw all text.
     */
    public void drawText() {
        // The text backdrop and icon are drawn only when the clock, artist and title layers are
        // bitmap floaters, because the bounds come from BitmapText.measure.
        if (timeLayer != null && timeLayer instanceof BitmapTextFloater &&
                artistLayer instanceof BitmapTextFloater && titleLayer instanceof BitmapTextFloater &&
                visibilityFader.isVisible()) {
            float[] resultMatrix;
            // normalizeVector is transformed with the clock floater's matrix by
            // accumulateTransform. The resulting resultVector is the icon size used below.
            float[] normalizeVector = new float[3];
            float[] resultVector = new float[3];

            boolean isMainPosition;

            normalizeVector[0] = 0.16875f;
            normalizeVector[1] = 0.16875f;
            normalizeVector[2] = 0;

            // Whichever fader is higher decides the backdrop. When the title fade exceeds the
            // clock level, the backdrop spans the artist and title; otherwise it spans the clock.
            if (playbackFader.getTitleFade() > playbackFader.getLevel()) {
                // Bounds of the artist and title strings
                BitmapTextFloater tf = (BitmapTextFloater) this.artistLayer;
                tf.computeMatrix(viewMatrix);
                float[] floaterMatrix = tf.getMatrix();
                String text = tf.getText();
                songFont.measure(text, 0.65f, textBounds);
                // Each measured rectangle is minX, minY, maxX, maxY in text space. Both corners
                // are moved through the floater matrix into view space.
                textCorner[0] = textBounds[0];
                textCorner[1] = textBounds[1];
                textCorner[2] = 0;
                Utils.transformVector(floaterMatrix, textCorner, textCornerOut);
                textBounds[0] = textCornerOut[0];
                textBounds[1] = textCornerOut[1];
                textCorner[0] = textBounds[2];
                textCorner[1] = textBounds[3];
                textCorner[2] = 0;
                Utils.transformVector(floaterMatrix, textCorner, textCornerOut);
                textBounds[2] = textCornerOut[0];
                textBounds[3] = textCornerOut[1];

                tf = (BitmapTextFloater) this.titleLayer;
                tf.computeMatrix(viewMatrix);
                floaterMatrix = tf.getMatrix();
                text = tf.getText();
                songFont.measure(text, 0.65f, this.textBoundsAlt);
                textCorner[0] = textBoundsAlt[0];
                textCorner[1] = textBoundsAlt[1];
                textCorner[2] = 0;
                Utils.transformVector(floaterMatrix, textCorner, textCornerOut);
                this.textBoundsAlt[0] = textCornerOut[0];
                this.textBoundsAlt[1] = textCornerOut[1];
                textCorner[0] = textBoundsAlt[2];
                textCorner[1] = textBoundsAlt[3];
                textCorner[2] = 0;
                Utils.transformVector(floaterMatrix, textCorner, textCornerOut);
                this.textBoundsAlt[2] = textCornerOut[0];
                this.textBoundsAlt[3] = textCornerOut[1];
                // The union of the artist and title rectangles becomes the backdrop area.
                textBounds[0] = Math.min(textBounds[0], textBoundsAlt[0]);
                textBounds[1] = Math.min(textBounds[1], textBoundsAlt[1]);
                textBounds[2] = Math.max(textBounds[2], textBoundsAlt[2]);
                textBounds[3] = Math.max(textBounds[3], textBoundsAlt[3]);

                tf = (BitmapTextFloater) this.timeLayer;
                tf.computeMatrix(viewMatrix);
                floaterMatrix = tf.getMatrix();
                resultMatrix = floaterMatrix;
                Utils.accumulateTransform(floaterMatrix, normalizeVector, resultVector);

                isMainPosition = false;
            } else {
                // Bounds of the clock string
                BitmapTextFloater tf = (BitmapTextFloater) this.timeLayer;
                tf.computeMatrix(viewMatrix);
                float[] floaterMatrix = tf.getMatrix();
                String text = tf.getText();
                clockFont.measure(text, 0.4f, textBounds);
                textCorner[0] = textBounds[0];
                textCorner[1] = textBounds[1];
                textCorner[2] = 0;
                Utils.transformVector(floaterMatrix, textCorner, textCornerOut);
                textBounds[0] = textCornerOut[0];
                textBounds[1] = textCornerOut[1];
                textCorner[0] = textBounds[2];
                textCorner[1] = textBounds[3];
                textCorner[2] = 0;
                Utils.transformVector(floaterMatrix, textCorner, textCornerOut);
                textBounds[2] = textCornerOut[0];
                textBounds[3] = textCornerOut[1];

                resultMatrix = floaterMatrix;
                Utils.accumulateTransform(floaterMatrix, normalizeVector, resultVector);

                isMainPosition = true;
            }

            // The larger fade is remapped so that 0.5 gives 0 and 1 gives 1. At 0.75 the backdrop
            // and icon are drawn at half strength.
            float t = Math.min(1,
                    Math.max(0,
                            (Math.max(playbackFader.getTitleFade(),
                                    playbackFader.getLevel()) - 0.5f) * 2
            ));

            // The clock backdrop needs the watch enabled and the clock visible. The song backdrop
            // needs song info enabled and the fader in its secondary state.
            if ((watchEnabled && playbackFader.isVisible() && isMainPosition) ||
                    (viewEnabled && playbackFader.isSecondary() &&
                            !isMainPosition)) {
                textDrawn = true;

                simpleShader.use();
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                RGBColor.BLACK.bindToShader(simpleShader.colorHandle);
                GLES20.glUniform1i(simpleShader.textureHandle, 0);

                Matrix.setIdentityM(resultMatrix, 0);
                GLES20.glUniformMatrix4fv(simpleShader.mvpHandle, 1, false, resultMatrix, 0);

                this.handleIconBg.setAttributeHandles(simpleShader.positionHandle, simpleShader.texCoordHandle);
                // The backdrop is padded 0.03 on the left and right. Its alpha is 0.5, or 0.75
                // while the title is pressed, times the visibility level and t.
                this.handleIconBg.draw(textBounds[0] - 0.03f, textBounds[1], 0.03f + textBounds[2], textBounds[3],
                        0.03f, ((titleHighlight ? 0.25f : 0.0f) + 0.5f) * this.visibilityFader.getLevel() * t);

                RGBColor.WHITE.bindToShader(simpleShader.colorHandle);

                this.handleIcon.bind();

                QuadInstance instance = MassQuadDrawer.obtain();
                // The icon is centred horizontally, 0.0375 above the lower edge of the text
                // rectangle, with resultVector as its width and height.
                instance.set((textBounds[0] + textBounds[2]) * 0.5f,
                        textBounds[1] + 0.0375f, this.visibilityFader.getLevel() * t,
                        resultVector[0], resultVector[1]);

                batchList.clear();
                batchList.add(instance);
                this.vertexBatch.putQuads(batchList);
                MassQuadDrawer.recycle(instance);

                batchList.clear();
                this.vertexBatch.draw(simpleShader.positionHandle, simpleShader.texCoordHandle);
            } else {
                textDrawn = false;
            }

            // Maps the bounds from -1..1 to 0..1 in place before reporting them, so textBounds
            // holds the reported values afterwards.
            if (this.positionListener != null) {
                for (int i = 0; i < 4; i++) {
                    this.textBounds[i] = (this.textBounds[i] + 1.0f) * 0.5f;
                }

                this.positionListener.setViewport(this.textBounds[0],
                        this.textBounds[1], this.textBounds[2], this.textBounds[3]);
            }
        }

        // Text layers blend additively with the rainbow shader, across the same drawable width as
        // the bars.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        ShaderProgram2 shader = this.rainbowShader;

        shader.use();

        GLES20.glUniform1f(this.rainbowShader.widthHandle, this.aspectRatio *
                (1.0f - 2.0f * this.edgeMargin));
        GLES20.glUniform1f(this.rainbowShader.offsetHandle, this.edgeMargin *
                this.aspectRatio * 2.0f);
        GLES20.glUniform1i(this.rainbowShader.textureHandle, 0);

        // A set override colour replaces all three gradient colours with one.
        if (overrideColor != null) {
            overrideColor.bindToShader(this.rainbowShader.colorHandle);
            overrideColor.bindToShader(this.rainbowShader.color2Handle);
            overrideColor.bindToShader(this.rainbowShader.color3Handle);
        } else {
            colorRing.getColor(0).bindToShader(this.rainbowShader.colorHandle);
            colorRing.getColor(1).bindToShader(this.rainbowShader.color2Handle);
            colorRing.getColor(2).bindToShader(this.rainbowShader.color3Handle);
        }

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(shader.mvpHandle, 1, false, projectionMatrix, 0);

        // The title needs song info enabled, the fader in its secondary state, and either a
        // texture label or a bitmap floater. It is drawn at half the title fade.
        if (viewEnabled && playbackFader.isSecondary() &&
                titleLayer != null && (titleLabel != null ||
                titleLayer instanceof BitmapTextFloater) && showTitle) {
            float fade = playbackFader.getTitleFade() * 0.5f;
            this.titleLayer.draw(shader, viewMatrix, this.aspectRatio, this.edgeMargin, fade);
        }

        shader.use();

        if (viewEnabled && playbackFader.isSecondary() &&
                artistLayer != null && (artistLabel != null ||
                artistLayer instanceof BitmapTextFloater) && showArtist) {
            float fade = playbackFader.getTitleFade() * 0.5f;
            this.artistLayer.draw(shader, viewMatrix, this.aspectRatio, this.edgeMargin, fade);
        }

        shader.use();

        if (watchEnabled && playbackFader.isVisible() && timeLayer != null && (timeLabel != null ||
                timeLayer instanceof BitmapTextFloater) && showTime) {
            // The clock is drawn at half the fader level. Its crop rectangle is reported only
            // after it has been drawn.
            float fade = playbackFader.getLevel() * 0.5f;
            this.timeLayer.draw(shader, viewMatrix, this.aspectRatio, this.edgeMargin, fade);

            if (positionListener != null) {
                positionListener.setCropRect(timeLayer.getOriginX(),
                        timeLayer.getModelY(), 1.0f, timeLayer.getModelScaleY());
            }
        }

        // Restores standard alpha blending for whatever is drawn next.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Draw spectrum bars. Main drawing method.
     *
     * @param frameTime Seconds passed from last update
     */
    public void drawBars(float frameTime) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending is the default for this frame; later passes switch modes as needed.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        if (!areBaseResourcesReady()) {
            Log.e("acme.Vizualizer", "onDrawFrame !areBaseResourcesInitialized()");
            return;
        }

        // Background handling matches drawLine: a cached texture when allowed, otherwise the live
        // gradient.
        if (backgroundTexture == null && backgroundEnabled && colorRequests == null) {
            regenerateBackground((int) this.viewWidth, (int) this.viewHeight);
        }

        if (backgroundTexture != null && backgroundEnabled && colorRequests == null) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture.getTextureId());

            blendShader.use();

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, aspectRatio * 0.5f, 0.5f, 0);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(blendShader.mvpHandle, 1, false, projectionMatrix, 0);

            GLES20.glUniform1f(blendShader.blendIntensityHandle, brightnessEnabled ?
                    Math.max(0.4f, Math.min(1, glowLevel)) :
                    0.4f);

            QuadInstance instance = MassQuadDrawer.obtain();
            instance.set(0, 0, this.aspectRatio, 1.0f);

            batchList.clear();
            batchList.add(instance);
            this.vertexBatch.putQuads(batchList);
            MassQuadDrawer.recycle(instance);

            batchList.clear();
            this.vertexBatch.draw(blendShader.positionHandle, blendShader.texCoordHandle);
        }

        if (!backgroundEnabled || colorRequests != null) {
            bgShader.use();
            colorRing.getColor(0).bindToShader(bgShader.colorHandle);
            colorRing.getColor(1).bindToShader(bgShader.color2Handle);
            colorRing.getColor(2).bindToShader(bgShader.color3Handle);

            GLES20.glUniform1f(bgShader.blendIntensityHandle, brightnessEnabled ?
                    Math.max(0.4f, Math.min(1, glowLevel)) :
                    0.4f);

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, aspectRatio * 0.5f, 0.5f, 0);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(bgShader.mvpHandle, 1, false, projectionMatrix, 0);

            QuadInstance instance = MassQuadDrawer.obtain();
            instance.set(0, 0, this.aspectRatio, 1.0f);

            batchList.add(instance);
            this.vertexBatch.putQuads(batchList);
            MassQuadDrawer.recycle(instance);

            batchList.clear();
            this.vertexBatch.draw(bgShader.positionHandle, bgShader.texCoordHandle);
        }

        int reflectionEnd = 0;
        int fullReflectionEnd = 0;
        lineBuffer.begin();
        int glowEnd;
        int barsEnd;
        int copyEnd;
        // Bar geometry is built only when the layout matches the spectrum and there are fewer than
        // 48 bars; otherwise every range is empty and no bars are drawn below. The five calls fill
        // the consecutive keyframe ranges [0, barsEnd), [barsEnd, copyEnd), [copyEnd,
        // reflectionEnd), [reflectionEnd, fullReflectionEnd) and [fullReflectionEnd, glowEnd), and
        // fill lineBuffer in the same order, so the call order must match the draw passes. The time
        // argument (0.25, 0.5, 0.30, 0.6, 1.0) is stored in each keyframe and passed to
        // colorRing.setUniformGradient.
        if (spectrum.length == baseHeights.length && spectrum.length < 48) {
            barsEnd = addBars(barSlots, 0, colorShader, 1.0f, this.barScale, 0.25f);
            copyEnd = addBars(barSlots, barsEnd, colorShader, 1.0f, this.barScale, 0.5f);
            // Both reflection passes use yscale 0.5, so they hold about half as many cells. The
            // full-size reflection also turns off top interpolation.
            reflectionEnd = addBars(barSlots, copyEnd, fadingShader, 0.5f, this.barScale, 0.30f);
            fullReflectionEnd = addBars(barSlots, reflectionEnd, fadingShader, 0.5f,
                    this.barScale, 0.6f, false);
            // The glow pass uses multiplier 1.0 instead of barScale, so its cells are sized by the
            // full base height.
            glowEnd = addBars(barSlots, fullReflectionEnd, glowShader, 1.0f, 1.0f, 1.0f);
        } else {
            glowEnd = 0;
            copyEnd = 0;
            barsEnd = 0;
        }
        lineBuffer.end();

        // Draw bars
        int offset = 0;

        // offset walks through lineBuffer in the order the keyframes were built, so every pass
        // below must advance it by each keyframe's quadCount in turn.
        if (visualizationActive) {
            // offset must advance by each keyframe's quadCount in build order, because every range
            // below reads lineBuffer sequentially.
            colorShader.use();

            floaterTexture.bind();

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, 0, barOffsetLower, 0);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(colorShader.mvpHandle, 1, false, projectionMatrix, 0);
            // With framebuffer fetch the blend is a plain overwrite, and the alternative colour
            // shader chosen in initResources is in use. Otherwise standard alpha blending applies.
            if (framebufferFetch) {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

            } else {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            lineBuffer.bindAttributes(colorShader.positionHandle, colorShader.texCoordHandle);

            for (int i = 0; i < barsEnd; i++) {
                Keyframe frame = barSlots.get(i);
                colorRing.setUniformGradient(frame.shader.colorHandle, frame.value, frame.brightness);
                lineBuffer.drawElements(offset, frame.quadCount);
                offset += frame.quadCount;
            }

            // Draw scaled-down copy
            Matrix.setIdentityM(modelMatrix, 0);
            // The copy is scaled by 0.6 and shifted by 0.2 * aspectRatio, 0.4 at aspect 2, which
            // keeps it centred.
            Matrix.translateM(modelMatrix, 0, (1.0f - reflectScale) * 0.5f *
                            aspectRatio, barOffset, 0
            );

            Matrix.scaleM(modelMatrix, 0, reflectScale, reflectScale, 1);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(colorShader.mvpHandle, 1, false, projectionMatrix, 0);

            for (int i = barsEnd; i < copyEnd; i++) {
                Keyframe qf = barSlots.get(i);
                colorRing.setUniformGradient(qf.shader.colorHandle, qf.value, qf.brightness);
                lineBuffer.drawElements(offset, qf.quadCount);
                offset += qf.quadCount;
            }

            // Draw reflection
            this.fadingShader.use();

            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            GLES20.glUniform1f(fadingShader.c1Handle, 0.2f);
            GLES20.glUniform1f(fadingShader.fadeVBoostHandle, 20.0f);
            GLES20.glUniform2f(fadingShader.c2Handle, -0.1f, -0.3f);
            GLES20.glUniform2f(fadingShader.fadeScaleHandle, 0.1f, -0.3f);

            Matrix.setIdentityM(modelMatrix, 0);
            // The reflection sits titleGap * sqrt(aspect) below barOffset, about 0.0707 at aspect
            // 2. The negative y scale makes its cells grow downward.
            Matrix.translateM(modelMatrix, 0, (1.0f - reflectScale) * 0.5f *
                            aspectRatio,
                    barOffset - this.titleGap * (float) Math.sqrt(aspectRatio),
                    0
            );

            Matrix.scaleM(modelMatrix, 0, reflectScale, -reflectScale, 1);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(fadingShader.mvpHandle, 1, false, projectionMatrix, 0);

            lineBuffer.bindAttributes(fadingShader.positionHandle, fadingShader.texCoordHandle);
            for (int i = copyEnd; i < reflectionEnd; i++) {
                Keyframe qf = barSlots.get(i);
                colorRing.setUniformGradient(qf.shader.colorHandle, qf.value, qf.brightness);
                lineBuffer.drawElements(offset, qf.quadCount);
                offset += qf.quadCount;
            }

            // Draw full-size reflection
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, 0, barOffset -
                    this.titleGap * (float) Math.sqrt(aspectRatio), 0
            );

            // The full-size reflection flips without shrinking.
            Matrix.scaleM(modelMatrix, 0, 1.0f, -1.0f, 1);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(fadingShader.mvpHandle, 1, false, projectionMatrix, 0);

            for (int i = reflectionEnd; i < fullReflectionEnd; i++) {
                Keyframe qf = barSlots.get(i);
                colorRing.setUniformGradient(qf.shader.colorHandle, qf.value, qf.brightness);
                lineBuffer.drawElements(offset, qf.quadCount);
                offset += qf.quadCount;
            }

            lineBuffer.unbind();
        } else {
            // When inactive no range is drawn, and the glow block below is skipped under the same
            // condition.
            offset = 0;
        }

        drawFloaters(frameTime);

        // The handle background is drawn only with a handle rectangle set, while visible, playing
        // and active. Its corners come from the centre and size.
        if (handleRect != null && visibilityFader.isVisible() && isPlayingFlag &&
                visualizationActive) {
            simpleShader.use();
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            RGBColor.BLACK.bindToShader(simpleShader.colorHandle);
            GLES20.glUniform1i(simpleShader.textureHandle, 0);

            GLES20.glUniformMatrix4fv(simpleShader.mvpHandle, 1, false, viewMatrix, 0);
            this.handleIconBg.setAttributeHandles(simpleShader.positionHandle, simpleShader.texCoordHandle);
            this.handleIconBg.draw(this.handleRect[0] - this.handleRect[2] * 0.5f,
                    this.handleRect[1] - this.handleRect[3] * 0.5f, this.handleRect[0] + this.handleRect[2] * 0.5f,
                    this.handleRect[1] + this.handleRect[3] * 0.5f, 0.03f,
                    ((handleHighlight ? 0.25f : 0.0f) + 0.5f) * this.visibilityFader.getLevel()
            );

        }

        // offset continues from where the reflection passes stopped. Both blocks share the
        // visualizationActive check, so the glow range is read at the right position.
        if (visualizationActive) {
            this.glowShader.use();
            floaterTexture.bind();

            // Draw glow masks
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, 0, barOffset, 0);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(this.glowShader.mvpHandle, 1, false, projectionMatrix, 0);
            GLES20.glUniform1f(this.glowShader.c1Handle, 2.0f);
            GLES20.glUniform2f(this.glowShader.c2Handle,
                    0.35f * this.aspectRatio, 0.08f
            );
            GLES20.glUniform2f(this.glowShader.fadeScaleHandle,
                    0.65f * this.aspectRatio, 0.08f
            );

            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            lineBuffer.bindAttributes(this.glowShader.positionHandle, this.glowShader.texCoordHandle);
            for (int i = fullReflectionEnd; i < glowEnd; i++) {
                Keyframe frame = barSlots.get(i);
                colorRing.setUniformGradient(frame.shader.colorHandle, frame.value, frame.brightness);
                lineBuffer.drawElements(offset, frame.quadCount);
                offset += frame.quadCount;
            }
            lineBuffer.unbind();

        }

        if (visibilityFader.isVisible() && isPlayingFlag && visualizationActive) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            simpleShader.use();
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            RGBColor.WHITE.bindToShader(simpleShader.colorHandle);
            GLES20.glUniform1i(simpleShader.textureHandle, 0);

            GLES20.glUniformMatrix4fv(simpleShader.mvpHandle, 1, false, viewMatrix, 0);

            this.handleIcon.bind();

            QuadInstance instance = MassQuadDrawer.obtain();
            // The icon size defaults to 0.1 * aspect. With a bitmap clock it follows the clock's
            // vertical scale, which is element 5 of its matrix.
            float size = 0.1f * this.aspectRatio;

            if (timeLayer != null && timeLayer instanceof BitmapTextFloater) {
                BitmapTextFloater tf = (BitmapTextFloater) timeLayer;
                tf.computeMatrix(viewMatrix);
                size = 0.084375f * tf.getMatrix()[5];
            }

            // The pooled instance is returned on both branches.
            if (handleRect != null) {
                instance.set(this.handleRect[0],
                        this.handleRect[1] - this.handleRect[3] * 0.4f,
                        this.visibilityFader.getLevel(), size, size);

                batchList.clear();
                batchList.add(instance);
                this.vertexBatch.putQuads(batchList);
                MassQuadDrawer.recycle(instance);

                batchList.clear();
                this.vertexBatch.draw(simpleShader.positionHandle, simpleShader.texCoordHandle);
            } else {
                MassQuadDrawer.recycle(instance);
            }
        }

        drawText();

        // Leaves the colour shader bound, which the overlay quads in onDrawFrame also use.
        colorShader.use();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // The text countdown runs once per frame, whether or not any text is pending.
        textDelay--;

        if (textDelay < -1000) {
            textDelay = -1000;
        }
        // Installs the crash handler only if no process-wide default handler is set yet.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        }
        // The fake feeder is started when forced, or when a fake flag is set while playing, but
        // only if it is not already running. The start itself runs on a worker thread.
        synchronized (sfLock) {
            if (forceFakeFeed ||
                    forceFakeDataFeederFlag ||
                    ((forceFakeFeedFlag || forceTemporaryFake) && isPlayingFlag)) {
                if (!FakeDataFeeder.getInstance(this).isRunning()) {
                    startFakeDataFeeder();
                }
            }
        }
        // In preview, or when a fake flag alone drives the feed, the running fake feeder idles
        // exactly when nothing is playing. In every other case it is set active.
        if ((forcedFakeFeed ||
                (!forceFakeFeed && !forceFakeDataFeederFlag &&
                        (forceFakeFeedFlag || forceTemporaryFake))) &&
                FakeDataFeeder.getInstance(this).isRunning()) {
            FakeDataFeeder.getInstance(this).setIdle(isPlayingFlag ?
                    false :
                    true);
        } else {
            FakeDataFeeder.getInstance(this).setIdle(false);
        }

        frameIndex++;

        // Cap the frame rate at about 30 fps
        float sinceLastFrame = Math.min((System.currentTimeMillis() - lastFrameTime) * 0.001f, 0.5f);
        // The elapsed time is capped at 0.5 s. Under 33.33 ms the thread waits for the rest on
        // sleepLock: 20 ms elapsed gives a 13 ms wait. A notify on sleepLock ends the wait early.
        if (sinceLastFrame < 0.03333f) {
            long interval = Math.max(0L, Math.min((long) ((0.03333f - sinceLastFrame) * 1000.0f), 500L));
            if (interval > 0) {
                synchronized (sleepLock) {
                    try {
                        sleepLock.wait(interval);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        long currentRenderTime = System.currentTimeMillis();
        // Clamped to at most 100 ms, so a stall does not make animations jump, and kept above
        // zero.
        float frameTime = Math.max(
                Math.min((currentRenderTime - lastFrameTime) * 0.001f, 0.1f),
                1e-15f);

        if (isPlayingFlag) {
            silenceTime = 0;
        } else {
            silenceTime += frameTime;

            synchronized (sfLock) {
                // After more than 10 s of silence the temporary fake mode ends. The stateful
                // feeder restarts unless another fake flag is set.
                if (forceTemporaryFake && silenceTime > 10) {
                    Logger.info("acme.Vizualizer",
                            "mNotPlayingTime == " + silenceTime +
                                    ", turning off sForceTemporaryFakeDataFeeder");
                    forceTemporaryFake = false;
                    if (!forceFakeFeedFlag && !forceFakeDataFeederFlag) {
                        startStatefulDataFeeder();
                    }
                }
            }
        }

        if (colorRequests != null) {
            // A transition is judged by its first entry only. The three current colours, which
            // hold at the end colours once it has finished, are published through
            // requestedColors, and the colour block below applies them later in this frame unless
            // reloadDelay holds them back. A finished transition is then dropped.
            boolean finished = colorRequests[0].isFinished();
            RGBColor[] colors = new RGBColor[]{
                    colorRequests[0].currentColor(), colorRequests[1].currentColor(),
                    colorRequests[2].currentColor()};

            synchronized (colorLock) {
                requestedColors = colors;
                currentColors = requestedColors.clone();
            }
            if (finished) {
                colorRequests = null;
            }
        }

        // The faders advance before text is laid out and drawn, so this frame uses the updated
        // levels.
        this.visibilityFader.update(playing, frameTime);
        playbackFader.update(visibleFlag, frameTime);

        // Set after the wait, so the next cap measures from this render time.
        lastFrameTime = currentRenderTime;

        frameCount++;

        // The first frame on a new context loads every GL resource before anything is drawn.
        if (!this.initialized) {
            initResources();
            this.initialized = true;
        } else if (this.surfaceChanged) {
            this.surfaceChanged = false;
        }

        // The sensor flag is copied into visibleFlag only here, on the GL thread. A change clears
        // the calendar so the next clock check rebuilds the time.
        if (sensorEnabled != visibleFlag) {
            // Force full clock update
            calendar = null;
            visibleFlag = sensorEnabled;
        }

        // If the system clock moved backwards, the timestamp is moved to 30 ms before now, so the
        // next frame time stays small and positive.
        if (lastFrameTime > System.currentTimeMillis()) {
            lastFrameTime = System.currentTimeMillis() - 30;
        }

        updateClock();

        // With positionValue 1.0, the clock y is (-0.5 + 1) * 0.7 + 0.3 = 0.65 and the title y is
        // 0.75. textScaleSmall shrinks both size values to almost nothing.
        if (positionValue != lastPositionValue) {
            Logger.info("acme.Vizualizer",
                    "Time and Title position recalculation, old " +
                            lastPositionValue + " requested " +
                            positionValue);

            float fontSizeFactor = 0.1f * this.aspectRatio;
            float relativeWidth = 0.025f;

            if (this.textScaleSmall) {
                fontSizeFactor = 0.00001f;
                relativeWidth = 0.00001f;
            }

            lastPositionValue = positionValue;

            timeLayer.setBounds(0.1f * this.aspectRatio,
                    (-0.5f + positionValue) * 0.7f + 0.3f, fontSizeFactor,
                    relativeWidth);
            titleLayer.setBounds(0.1f * this.aspectRatio,
                    (-0.5f + positionValue) * 0.7f + 0.4f, fontSizeFactor,
                    relativeWidth);
        }
        synchronized (colorLock) {
            // The artist is drawn before the title, so with splitText on a non-ASCII artist label
            // can delay a non-ASCII title by five frames.
            if (requestedArtist != null) {
                drawArtist(requestedArtist);
            }

            if (requestedTitle != null) {
                drawTitle(requestedTitle);
            }

            // Applying colours also rebuilds the cached background. That rebuild returns early
            // while a colour transition is running.
            if (requestedColors != null) {
                if (reloadDelay > 0) {
                    reloadDelay--;
                } else {
                    setColors(requestedColors[0], requestedColors[1],
                            requestedColors[2]);
                    regenerateBackground((int) this.viewWidth,
                            (int) this.viewHeight
                    );
                    requestedColors = null;
                }
            }
        }

        // fps = 1000 * frames / elapsed ms, so 101 frames in 3367 ms gives about 30. The quad pool
        // statistics are logged and reset at the same point.
        if (frameCount > 100) {
            long curTime = System.currentTimeMillis();

            float fps = 1000.0f * frameCount / (curTime - fpsStartTime);
            frameCount = 0;
            fpsStartTime = curTime;

            onFpsChanged(fps);
            MassQuadDrawer.logStats();
            MassQuadDrawer.resetStats();

            Log.d("acme.Vizualizer", "FPS -> " + fps);
        }

        // The peak detector gets this frame's duration as its scale.
        peakDetector.setScale(frameTime);

        // The title and artist animate only while song info is on; the clock animates only while
        // its fader is visible.
        if (viewEnabled) {
            titleLayer.update(frameTime);
            artistLayer.update(frameTime);
        }

        if (playbackFader.isVisible()) {
            timeLayer.update(frameTime);
        }

        switch (visualizationMode) {
            case BARS:
                drawBars(frameTime);
                break;
            case LINE:
                drawLine(frameTime);
                break;
            default:
                break;
        }

        // Draws one quad per group of four floats, using the plain white texture tinted blue, over
        // everything else.
        if (particlePositions != null) {
            colorShader.use();
            this.floaterTextureAlt.bind();

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(colorShader.mvpHandle, 1, false, projectionMatrix, 0);

            RGBColor.BLUE.bindToShader(colorShader.colorHandle);
            this.vertexBatch.rewind();

            QuadInstance insta = MassQuadDrawer.obtain();
            for (int i = 0; i < particlePositions.length / 4; i++) {
                insta.set(particlePositions[i * 4 + 0],
                        particlePositions[i * 4 + 1],
                        particlePositions[i * 4 + 2],
                        particlePositions[i * 4 + 3]);

                vertexBatch.putQuad(insta);
            }

            MassQuadDrawer.recycle(insta);
            vertexBatch.flush();
            vertexBatch.draw(colorShader.positionHandle, colorShader.texCoordHandle);
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("acme.Vizualizer", "onSurfaceChanged");
        this.surfaceChanged = true;
        GLES20.glViewport(0, 0, width, height);

        // A size change sets lastPositionValue to -1 so the next frame relays out the text.
        if (this.viewHeight != height || this.viewWidth != width) {
            lastPositionValue = -1;
        }

        this.viewHeight = height;
        this.viewWidth = width;
        this.aspectRatio = (float) width / (float) height;

        // The orthographic view maps x to 0..aspectRatio and y to 0..1, with depth -100..100.
        Matrix.orthoM(viewMatrix, 0, 0, aspectRatio, 0f, 1, -100, 100);
        Matrix.frustumM(this.frustumMatrix, 0, -aspectRatio * 0.5f, aspectRatio * 0.5f,
                -0.5f, 0.5f, aspectRatio, 100
        );
        Matrix.translateM(this.frustumMatrix, 0, -aspectRatio * 0.5f, -0.5f,
                -(aspectRatio + 0.1f)
        );

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(projectionMatrix, 0, modelMatrix, 0, viewMatrix, 0);

        // Force the bar layout to be recomputed
        baseHeights = new float[1];
        // Replays the last rawValues through updateSpectrum so barWidth, spacing and the layout
        // are rebuilt for the new aspect. This requires the emitter that onSurfaceCreated creates.
        updateSpectrum(rawValues);
        // The emitter spans the full view, with its origin centred horizontally at y =
        // floaterScale and emitting at 90 degrees.
        floaterConfig.setBounds(this.aspectRatio, 1f);
        floaterConfig.setOrigin(this.aspectRatio * 0.5f, floaterScale);
        floaterConfig.setEmitAngle(90);
        // Text damping and scale grow with aspect^0.3: aspect 2 gives about 1.23.
        float scale = (float) Math.pow(this.aspectRatio, 0.3f);
        titleLayer.setDampingAndScale(0.1f * scale, 0.2f * scale);
        artistLayer.setDampingAndScale(0.1f * scale, 0.2f * scale);

        // Reanchors the artist under the title with the same offsets drawTitle uses, chosen by the
        // artist layer's current type.
        float factor = artistLayer instanceof BitmapTextFloater ?
                1.0f :
                (float) Math.sqrt(aspectRatio) * 0.5f;
        artistLayer.setParent(titleLayer, this.aspectRatio * -0.05f, factor * 0.07f * (float) Math.pow(aspectRatio, 0.3f));

        timeLayer.setDampingAndScale(0.6f * scale, scale * 0.7f);
        timeLayer.setAccel(0.01f);
        titleLayer.setAccel(0.01f);

        if (sizeListener != null) {
            sizeListener.setPoint(this.viewWidth, this.viewHeight, aspectRatio);
        }
    }

    /**
     * Regenerate background texture.
     *
     * @param width  Target texture width
     * @param height Target texture height
     */
    protected void regenerateBackground(int width, int height) {
        // Does nothing while the background is disabled or a colour transition is active, so the
        // old texture is kept.
        if (!backgroundEnabled || colorRequests != null) {
            return;
        }

        // Both dimensions are rounded down to multiples of 4, so 1081 becomes 1080.
        if (width % 4 != 0) {
            int newWidth = width / 4 * 4;
            Logger.info("acme.Vizualizer",
                    "Correcting width from " + width + " to " + newWidth);
            width = newWidth;
        }
        if (height % 4 != 0) {
            int newHeight = height / 4 * 4;
            Logger.info("acme.Vizualizer",
                    "Correcting width from " + height + " to " + newHeight);
            height = newHeight;
        }

        // Frees the previous texture before allocating a new one.
        if (backgroundTexture != null) {
            backgroundTexture.deleteTexture();
        }

        try {
            Logger.info("acme.Vizualizer", "regenerateBgTexture");
            backgroundTexture = new OffScreenTexture(width, height);
            backgroundTexture.bind();

            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // Draws the gradient once at full intensity 1. The on-screen passes then scale it by
            // their own blend intensity.
            bgShader.use();
            colorRing.getColor(0).bindToShader(bgShader.colorHandle);
            colorRing.getColor(1).bindToShader(bgShader.color2Handle);
            colorRing.getColor(2).bindToShader(bgShader.color3Handle);

            GLES20.glUniform1f(bgShader.blendIntensityHandle, 1);

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, aspectRatio * 0.5f, 0.5f, 0);

            Matrix.multiplyMM(projectionMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(bgShader.mvpHandle, 1, false, projectionMatrix, 0);

            QuadInstance instance = MassQuadDrawer.obtain();
            instance.set(0, 0, aspectRatio, 1.0f);

            this.batchList.add(instance);
            this.vertexBatch.putQuads(batchList);
            MassQuadDrawer.recycle(instance);

            batchList.clear();
            this.vertexBatch.draw(bgShader.positionHandle, bgShader.texCoordHandle);

            // Only the framebuffer is deleted; the texture remains for the on-screen passes.
            backgroundTexture.unbind();
            backgroundTexture.deleteFramebuffer();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the field stays null, so each following frame tries to rebuild it.
            backgroundTexture = null;
        }
    }

    /**
     * Load floater textures. Open GL method.
     */
    protected void loadFloaterTextures() {
        // Textures load in style order, and a failure is logged and skipped so the remaining
        // styles still load.
        for (int i = 0; i < ParticleStyles.items.length; i++) {
            try {
                ParticleStyles.items[i].texture = new Texture(context,
                        ParticleStyles.items[i].textureName, true
                );
            } catch (Throwable t) {
                Logger.info("acme.Vizualizer",
                        "Exception while loading floater texture " + i + " : " + t.toString());
                t.printStackTrace();
            }
        }
    }

    /**
     * Initialize OpenGL resources. Open GL method.
     */
    protected void initResources() {
        // Order matters: fonts and shaders come before floaterTexture, which marks readiness. The
        // emitter needs the particle textures, and the text calls at the end need the fonts.
        try {
            TimeAccumulator.getInstance().reset();

            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            // Case-insensitive search of the extension string. It decides the colour shader
            // variant and the main bar blend mode.
            framebufferFetch = extensions.toLowerCase().contains("GL_NV_shader_framebuffer_fetch".toLowerCase());
            Logger.info("acme.Vizualizer", "Extensions: " + extensions);
            Logger.info("acme.Vizualizer",
                    "FramebufferFetch: " + framebufferFetch);
            lineBuffer.init();
            this.lineBatch.uploadIndices();

            this.clockFont = new BitmapText();
            this.clockFont.load(context, "RobotoThin1024", 8, 0.0009765625f, true);
            this.clockFont.setBold(true);
            this.songFont = new BitmapText();
            this.songFont.load(
                    context, "RobotoCondensedLight2048", 32, 0.00048828125f, false
            );

            bgShader = new ColorBlendShaderProgram();
            bgShader.load(context, "BgShader");
            bgShader.loadHandles();

            blendShader = new BlendShaderProgram();
            blendShader.load(context, "BgBlenderShader");
            blendShader.loadHandles();

            this.lineShader = new TextWidthShaderProgram();
            this.lineShader.load(context, "LineRainbowShader");
            this.lineShader.loadHandles();

            this.simpleShader = new ShaderProgram2();
            this.simpleShader.load(context, "SimpleTextureShader");
            this.simpleShader.loadHandles();

            if (framebufferFetch) {
                this.colorShader = new ShaderProgram2();
                this.colorShader.load(context, "ColorShaderTegra");
                this.colorShader.loadHandles();
            } else {
                this.colorShader = new ShaderProgram2();
                this.colorShader.load(context, "ColorShader");
                this.colorShader.loadHandles();
            }

            this.fadingShader = new FadeBoostShaderProgram();
            this.fadingShader.load(context, "FadingColorShader");
            this.fadingShader.loadHandles();

            this.glowShader = new FadeColorShaderProgram();
            this.glowShader.load(context, "GlowBoosterColorShader");
            this.glowShader.loadHandles();

            this.rainbowShader = new WidthOffsetShaderProgram();
            this.rainbowShader.load(context, "RainbowShader3");
            this.rainbowShader.loadHandles();

            rainbowSimpleShader = new WidthOffsetShaderProgram();
            rainbowSimpleShader.load(context, "RainbowShader3Simple");
            rainbowSimpleShader.loadHandles();

            this.textBgShader = new PlainShaderProgram();
            this.textBgShader.load(context, "TextBgShader");
            this.textBgShader.loadHandles();

            this.floaterStyleIndex = -1;

            // styleIndex must be a valid index into BackgroundStyles.items.
            BubbleItem style = BackgroundStyles.items[styleIndex];
            floaterTexture = new Texture(context, style.textureName, true);
            floaterTextureAlt = new Texture(context, "DummyWhite.jpg", true);

            this.handleIconBg = new NinePatchDrawer();
            this.handleIconBg.init(context, "ico_handle_bg.png");
            this.handleIcon = new Texture(context, "ico_handle.png", false);

            loadFloaterTextures();

            // An emitter already initialised on an earlier context only gets its texture id
            // replaced.
            if (!floaterConfig.isInitialized()) {
                floaterConfig.initialize(
                        ParticleStyles.items[requestedFloaterStyle].texture.getTextureId(), 512);
            } else {
                floaterConfig.setTextureId(
                        ParticleStyles.items[requestedFloaterStyle].texture.getTextureId());
            }

            // Forces the clock text to be built during initialization, without waiting for the
            // minute check.
            timeChanged = true;
            this.visibilityFader.setRange(0.1f, 0.9f);
            this.visibilityFader.setSpeed(1.0f);

            updateClock();

            // A single space builds the title and artist layers before any metadata arrives.
            if (requestedTitle == null) {
                drawTitle(" ");
            } else {
                drawTitle(requestedTitle);
            }
            if (requestedArtist == null) {
                drawArtist(" ");
            } else {
                drawArtist(requestedArtist);
            }

            float loadingTime = TimeAccumulator.getInstance().getElapsed();

            Logger.info("acme.Vizualizer", "Total time spent loading textures == " + loadingTime + " s");

            // Reports the measured load time by starting a service with the time as an extra.
            Intent intent = new Intent(context, AnalyticsService.class);
            intent.setAction("Analytics.ACTION_REPORT_TEXTURE_LOAD_TIME");
            intent.putExtra("data", loadingTime);
            context.startService(intent);
        } catch (Exception e) {
            // Any exception is printed and swallowed. onDrawFrame still marks the renderer
            // initialized, so loading is not retried until a new surface is created.
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("acme.Vizualizer", "onSurfaceCreated");
        // Clears initialized so the first frame on this context reloads all GL resources, and
        // raises this thread to display priority.
        this.frameIndex = 0;
        this.initialized = false;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // The emitter and its motion settings are created only once; later surface creations reuse
        // it.
        if (floaterConfig == null) {
            floaterConfig = new ParticleEmitter();
            this.floaterConfig.setBounds(1.0f, 1.0f);
            this.floaterConfig.setSpeed(0.1f);
            this.floaterConfig.setSpeedVariance(0.95f);
            this.floaterConfig.setBaseSize(0.025f);
            this.floaterConfig.setSizeVariance(0.90f);
            this.floaterConfig.setDecayRate(0.044999998f);
            this.floaterConfig.setEmitInterval(getFrameRateFactor());
            this.floaterConfig.setSpawnWidth(1.5f);
            this.floaterConfig.setOrigin(this.aspectRatio * 0.5f, -0.1f);
            this.floaterConfig.setEmitAngle(90);

            // Applies a particle density that applySettings deferred because no emitter existed
            // yet.
            if (particleStarter != null)
                particleStarter.run();
        }
        Log.d("acme.Vizualizer", "GL_VENDOR " + GLES20.glGetString(GLES20.GL_VENDOR));
        Log.d("acme.Vizualizer", "GL_RENDERER " + GLES20.glGetString(GLES20.GL_RENDERER));
        Log.d("acme.Vizualizer", "GL_VERSION " + GLES20.glGetString(GLES20.GL_VERSION));
        // Chooses the feeder as onResume does, but without playing the clip.
        synchronized (sfLock) {
            if (forceFakeFeed || forceFakeDataFeederFlag) {
                Logger.info("acme.Vizualizer",
                        "Initializing DataFeeder.FakeVisualizer for preview mode");
                startFakeDataFeeder();
            } else {
                Logger.info("acme.Vizualizer",
                        "Initializing DataFeeder for normal mode, sForceFakeDataFeeder == " +
                                forceFakeFeedFlag);
                if (!forceFakeFeedFlag && !forceTemporaryFake &&
                        !forceFakeDataFeederFlag) {
                    startStatefulDataFeeder();
                }
            }
        }
    }

    public static void reportInactivity() {
        // Acts only while playing with inactivity switching allowed. onDrawFrame then starts the
        // fake feeder, and it ends this mode after more than ten seconds of silence.
        if (fakeOnInactivity && isPlayingFlag) {
            Logger.info("acme.Vizualizer",
                    "reportInactivity: sForceFakeDataFeederOnInactivity " +
                            fakeOnInactivity + "; sIsPlaying " + isPlayingFlag +
                            " -> setForceFakeDataFeeder(true);");
            synchronized (sfLock) {
                forceTemporaryFake = true;
                updateStatefulFeeder();
            }
        }
    }

    public void startFakeDataFeeder() {

        // Runs on a worker thread under feederLock. The mode follows visualizationMode at the time
        // the runnable runs, not when it was queued.
        ThreadRunner.runInThread(new Runnable() {
            @Override
            public void run() {
                synchronized (feederLock) {
                    FakeDataFeeder.getInstance(Vizualizer.this);
                    FakeDataFeeder.getInstance(Vizualizer.this).start();
                    FakeDataFeeder.getInstance(Vizualizer.this)
                            .setMode(visualizationMode == VizualizationMode.BARS ?
                                    FakeDataFeeder.Mode.BEATER :
                                    FakeDataFeeder.Mode.WAVER);
                }
            }
        }, "startFakeDataFeeder");
    }

    public void startStatefulDataFeeder() {

        // Registers this instance as the feeder's listener before starting it, on a worker thread
        // under feederLock.
        ThreadRunner.runInThread(new Runnable() {
            @Override
            public void run() {
                synchronized (feederLock) {
                    StatefulDataFeeder.getInstance().setListener(Vizualizer.this);
                    StatefulDataFeeder.getInstance().start();
                }
            }
        }, "startStatefulDataFeeder");
    }

}
