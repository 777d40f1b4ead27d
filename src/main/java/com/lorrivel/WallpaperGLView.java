package com.lorrivel;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.belmenix.opengl.utils.GLSurfaceView;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;

import java.lang.ref.WeakReference;

/**
 * GL surface view that draws into the wallpaper engine's surface instead of its own.
 */
public class WallpaperGLView extends GLSurfaceView {

    final GLWallpaperEngine engine;
    /**
     * bindVisualizer must run before onResume or onPause, because both dereference these
     * references. Either referent may already be gone.
     */
    private WeakReference<Vizualizer> visualizerRef;
    private WeakReference<GLWallpaperEngine> engineRef;

    public void bindVisualizer(Vizualizer visualizer, GLWallpaperEngine engine) {
        visualizerRef = new WeakReference<>(visualizer);
        engineRef = new WeakReference<>(engine);
    }

    @Override
    public void onResume() {
        Logger.log("WallpaperGLSurfaceView", "WallpaperGLSurfaceView RESUME");
        super.onResume();
        Vizualizer visualizer = visualizerRef.get();
        GLWallpaperEngine engine = engineRef.get();
        if (visualizer != null) {
            if (engine != null) {
                boolean preview = engine.isPreview();

                Logger.log("WallpaperGLSurfaceView", "Wallpaper is in preview mode? " + preview);

                // Preview mode is set before resume so the visualizer starts in the right mode.
                visualizer.setPreviewMode(preview);
            }
            visualizer.resume();
        }
        String selectedTheme = WallpaperSettings.getInstance().getSelectedTheme();
        SettingsConfiguration real = ConfigurationManager.getInstance().findByUuid(selectedTheme);
        if (real != null) {
            this.engine.service.applyConfiguration(real);
        }

        Log.d("WallpaperGLSurfaceView", "Causing GC - onResume");
        System.gc();
    }

    @Override
    public void onPause() {
        Logger.log("WallpaperGLSurfaceView", "WallpaperGLSurfaceView PAUSE");
        super.onPause();
        Vizualizer visualizer = visualizerRef.get();
        if (visualizer != null) {
            visualizer.pause();
        }
        

        Log.d("WallpaperGLSurfaceView", "Causing GC - onPause");
        System.gc();
    }

    WallpaperGLView(GLWallpaperEngine glWallpaperService2Engine, Context context) {
        super(context);
        engine = glWallpaperService2Engine;
        Log.d("WallpaperGLSurfaceView", "WallpaperGLSurfaceView(" + context + ")");
    }

    /**
     * Supplies the engine's surface holder instead of the view's own.
     */
    @Override
    public SurfaceHolder getHolder() {
        String selectedTheme = WallpaperSettings.getInstance().getSelectedTheme();
        SettingsConfiguration real = ConfigurationManager.getInstance().findByUuid(selectedTheme);
        if (real != null) {
            engine.service.applyConfiguration(real);
        }
        Log.d("WallpaperGLSurfaceView", "getHolder(): returning " + engine.getSurfaceHolder());
        Throwable thr = new Throwable();
        thr.fillInStackTrace();
        thr.printStackTrace();
        return engine.getSurfaceHolder();
    }

    /**
     * Called when the wallpaper engine is destroyed; detaches the view.
     */
    public void onWallpaperDestroy2() {
        Log.d("WallpaperGLSurfaceView", "onWallpaperDestroy()");
        super.onDetachedFromWindow();
    }
}
