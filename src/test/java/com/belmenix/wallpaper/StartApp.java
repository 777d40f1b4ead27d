/*
 * Runs the program under Robolectric with native graphics and prints what the host would see. It
 * starts the launcher activity, renders its decor view into a bitmap and saves it as a PNG. It
 * then reports GLES 2.0 and shows a wallpaper engine with a surface. Finally it prints the theme,
 * mode, clock and song-info flags the renderer received and whether the audio feeder attached to
 * it, then hides and destroys the engine.
 */
package com.belmenix.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;

import com.belmenix.vizualizer.FakeDataFeeder;
import com.belmenix.vizualizer.StatefulDataFeeder;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.lorrivel.GLWallpaperEngine;
import com.lorrivel.WallpaperGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Starts the program under Robolectric, doing the host's part and no more: the application and the
 * launcher activity, whose screen goes to target/screen.png, then the live wallpaper's engine with
 * a surface, made visible. Not a test of the suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityPreview activity = Robolectric.buildActivity(ActivityPreview.class).setup().get();
        // Runs pending main-thread work so the decor view has been laid out and has a non-zero
        // size before it is drawn.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        // ARGB_8888 at the decor view's own size; with native graphics mode the draw below
        // produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist; try-with-resources closes
        // the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of ActivityPreview written to target/screen.png");

        // The device reports OpenGL ES 2.0, as a real one does.
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        // Shadow.extract returns Robolectric's shadow of the activity manager, which is what lets
        // the device configuration be set.
        ShadowActivityManager activityManager = Shadow.extract(activity.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setDeviceConfigurationInfo(info);

        GLWallpaperService2 service = Robolectric.setupService(GLWallpaperService2.class);
        GLWallpaperEngine engine = WallpaperEngineHost.showEngine(service);

        WallpaperGLView view = service.glViews.get(0).get();
        Vizualizer renderer = view.getVisualizer();
        // The current theme is the one the engine applied while being shown, so its fields
        // describe what the renderer was given.
        SettingsConfiguration theme = ConfigurationManager.getInstance().getCurrentConfiguration();
        System.out.println("Wallpaper engine visible; its renderer was given:");
        System.out.println("  theme " + theme.name + " (particles " + theme.particle.particleAmount
                + ", colours " + Integer.toHexString(theme.colors.mLeft) + " " + Integer.toHexString(theme.colors.mMiddle)
                + " " + Integer.toHexString(theme.colors.mRight) + ")");
        System.out.println("  mode " + Vizualizer.getVisualizationMode() + ", clock " + Vizualizer.isWatchEnabled()
                + ", song info " + Vizualizer.isViewEnabled());
        // The audio feeder is started on a thread of its own.
        StatefulDataFeeder feeder = StatefulDataFeeder.getInstance();
        // Polls up to 100 times at 20 ms, about 2 s, for the feeder to attach to this renderer; if
        // it never does, the line below prints false.
        for (int i = 0; i < 100 && feeder.listener != renderer; i++) Thread.sleep(20);
        System.out.println("  audio feeder on this renderer " + (feeder.listener == renderer) + ", session "
                + feeder.getCurrentSession() + ", fake feed running " + FakeDataFeeder.getInstance(null).isRunning());
        // The engine is hidden before it is destroyed, so the feeder is stopped first.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
