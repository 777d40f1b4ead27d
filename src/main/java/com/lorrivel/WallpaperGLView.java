/*
 * GL surface view for a wallpaper engine that draws into the engine's surface holder instead of
 * its own and forwards pause and resume to a weakly held Vizualizer. bindVisualizer must run
 * before onResume or onPause, which dereference the weak references directly. On resume it forces
 * a fake feed while the engine is in preview, then reapplies the selected theme configuration
 * through the engine's service, as getHolder also does. Pause and resume both request garbage
 * collection.
 */
package com.lorrivel;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.belmenix.opengl.utils.GLSurfaceView;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;

import java.lang.ref.WeakReference;

public class WallpaperGLView extends GLSurfaceView {

    /**
     * Strong reference used to reach the service and surface holder; engineRef below is the weak
     * one used for the preview check.
     */
    final GLWallpaperEngine engine;
    private WeakReference<Vizualizer> visualizerRef;
    private WeakReference<GLWallpaperEngine> engineRef;

    public void bindVisualizer(Vizualizer visualizer, GLWallpaperEngine engine) {
        visualizerRef = new WeakReference<>(visualizer);
        engineRef = new WeakReference<>(engine);
    }

    /** The bound renderer, or null when none is bound or it is gone */
    public Vizualizer getVisualizer() {
        return visualizerRef == null ? null : visualizerRef.get();
    }

    @Override
    public void onResume() {
        Logger.debug("WallpaperGLSurfaceView", "WallpaperGLSurfaceView RESUME");
        super.onResume();
        // Either reference may already be cleared; a cleared engine skips the preview flag, but
        // the renderer still resumes.
        Vizualizer visualizer = visualizerRef.get();
        GLWallpaperEngine engine = engineRef.get();
        if (visualizer != null) {
            if (engine != null) {
                boolean preview = engine.isPreview();

                Logger.debug("WallpaperGLSurfaceView", "Wallpaper is in preview mode? " + preview);

                // A preview engine forces the fake feed, and a non-preview engine turns that
                // forcing off.
                visualizer.setForceFakeFeed(preview);
            }
            visualizer.onResume();
        }
        String selectedTheme = WallpaperSettings.getInstance().getSelectedTheme();
        SettingsConfiguration configuration = ConfigurationManager.getInstance().findByUuid(selectedTheme);
        if (configuration != null) {
            this.engine.service.applyConfiguration(configuration);
        }

        Log.d("WallpaperGLSurfaceView", "Causing GC - onResume");
        // System.gc only requests a collection, which the runtime may ignore.
        System.gc();
    }

    @Override
    public void onPause() {
        Logger.debug("WallpaperGLSurfaceView", "WallpaperGLSurfaceView PAUSE");
        super.onPause();
        Vizualizer visualizer = visualizerRef.get();
        if (visualizer != null) {
            visualizer.onPause();
        }
        

        Log.d("WallpaperGLSurfaceView", "Causing GC - onPause");
        System.gc();
    }

    WallpaperGLView(GLWallpaperEngine engine, Context context) {
        super(context);
        this.engine = engine;
        Log.d("WallpaperGLSurfaceView", "WallpaperGLSurfaceView(" + context + ")");
    }

    /**
     * Supplies the engine's surface holder instead of the view's own.
     */
    @Override
    public SurfaceHolder getHolder() {
        // The theme configuration is reapplied on every getHolder call, before the holder is
        // returned.
        String selectedTheme = WallpaperSettings.getInstance().getSelectedTheme();
        SettingsConfiguration configuration = ConfigurationManager.getInstance().findByUuid(selectedTheme);
        if (configuration != null) {
            engine.service.applyConfiguration(configuration);
        }
        Log.d("WallpaperGLSurfaceView", "getHolder(): returning " + engine.getSurfaceHolder());
        // Prints the current call stack to standard error on each call, without throwing.
        Throwable thr = new Throwable();
        thr.fillInStackTrace();
        thr.printStackTrace();
        return engine.getSurfaceHolder();
    }

    /**
     * Called when the wallpaper engine is destroyed; detaches the view.
     */
    public void onWallpaperDestroy() {
        Log.d("WallpaperGLSurfaceView", "onWallpaperDestroy()");
        // Runs the superclass's detach handling directly when the engine is destroyed.
        super.onDetachedFromWindow();
    }
}
