/*
 * Wallpaper engine that, on creation, builds a GL surface view bound to a Vizualizer renderer and
 * attaches the renderer only when OpenGL ES 2.0 or an emulator build is detected. The
 * visualizerReady flag set in onCreate gates visibility handling. Becoming visible resumes the
 * view, sends an audio-session broadcast, reports analytics and counts a rating event at most once
 * per 24 hours; becoming hidden pauses the view. Every visibility change also reapplies the
 * selected theme's configuration through the service, and onDestroy hands teardown to the view.
 */
package com.lorrivel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.belmenix.utils.AnalyticsService;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.GLWallpaperService2;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;

import java.lang.ref.WeakReference;

/**
 * Wallpaper engine that renders the visualizer on an ES 2.0 GL surface.
 */
public class GLWallpaperEngine extends WallpaperService.Engine {

    private WallpaperGLView glView;
    private boolean visualizerReady;

    private Vizualizer visualizer;
    final GLWallpaperService2 service;

    public GLWallpaperEngine(GLWallpaperService2 glWallpaperService) {
        glWallpaperService.super();
        service = glWallpaperService;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        CrashHandler.getInstance().init(service);
        super.onCreate(surfaceHolder);

        Log.d("GLEngine", "onCreate(" + surfaceHolder + ")");
        // Checking opengl version
        final ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // 0x20000 encodes ES 2.0, with major version 2 in the upper 16 bits and minor 0 in the
        // lower; on API 15 and above, builds whose fingerprint or model match emulator strings are
        // also treated as supporting it.
        final boolean supportsGLES2 = configurationInfo.reqGlEsVersion >= 0x20000
                || (Build.VERSION.SDK_INT >= 15 && (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")));

        glView = new WallpaperGLView(this, service);
        // The view is registered with the service through a weak reference, so the service's list
        // does not keep the view reachable on its own.
        service.glViews.add(new WeakReference<>(glView));

        visualizer = new Vizualizer(service);
        // Binding happens before the version check, so the view holds the renderer and engine even
        // on devices where no renderer is set.
        glView.bindVisualizer(visualizer, this);

        if (supportsGLES2) {
            glView.setEGLContextClientVersion(2);
            // Set preserved EGL context on context lost if possible
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                glView.setPreserveEGLContextOnPause(true);
            }

            glView.setRenderer(visualizer);
            // visualizerReady becomes true only on this path, so on unsupported devices visibility
            // changes never resume or pause the view.
            visualizerReady = true;
            service.onEngineCreated();
        } else {
            Toast.makeText(service, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onVisibilityChange method is called whenever the visibility of the ES 2.0 
     * Engine changes from visible to non-visible, or vice versa.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (GLWallpaperService2.debug) {
        }

        Logger.debug("GLEngine", "GLEngine onVisibilityChanged - " + visible);

        super.onVisibilityChanged(visible);
        Log.d("GLEngine", "onVisibilityChanged(" + visible + ")");

        // The preview flag and real mode are updated only inside this guard; the theme lookup
        // below runs either way.
        if (visualizerReady) {
            if (visible) {
                glView.onResume();

                // Sends a broadcast with this action and no extras; no reply is awaited here.
                Intent i = new Intent("com.belmenix.nplayer.GET_AUDIO_SESSION_ID");
                service.getApplicationContext().sendBroadcast(i);

                // Report wallpaper hit to analytics
                Intent intent = new Intent(service, AnalyticsService.class);
                intent.setAction("Analytics.ACTION_REPORT_GL_WALLPAPER_HIT");
                service.startService(intent);

                // The stored timestamp limits counting: -1 means never counted, otherwise an event
                // is added only after more than 86,400,000 ms. Example: counted at time t, visible
                // again at t+23h is ignored, and at t+25h it counts and resets the timer.
                long rateTimer = PreferenceManager.getDefaultSharedPreferences(service).getLong("rateSignificantEventTimer", -1);
                if (rateTimer == -1 || System.currentTimeMillis() - rateTimer > 1000 * 3600 * 24) {
                    RateDialog.incrementSignificantEvents(service);
                    // commit writes synchronously, so the new timestamp is stored before the
                    // configuration report is started.
                    PreferenceManager.getDefaultSharedPreferences(service).edit().putLong("rateSignificantEventTimer", System.currentTimeMillis()).commit();

                    Intent configurationIntent = new Intent(service, AnalyticsService.class);
                    configurationIntent.setAction("Analytics.ACTION_REPORT_CONFIGURATION");
                    service.startService(configurationIntent);
                }
                
            } else {
                glView.onPause();
            }
            glView.setPreview(isPreview());

            // Real mode is the inverse of preview: a preview engine turns it off, and the
            // installed wallpaper turns it on.
            if (isPreview()) {
                WallpaperSettings.getInstance().setRealMode(false);
            } else {
                WallpaperSettings.getInstance().setRealMode(true);
            }
        }
        
        // Runs on every visibility change, even when no renderer was set; a theme id with no
        // matching configuration leaves the service unchanged.
        String selectedTheme = WallpaperSettings.getInstance().getSelectedTheme();
        SettingsConfiguration configuration = ConfigurationManager.getInstance().findByUuid(selectedTheme);
        if (configuration != null) {
            service.applyConfiguration(configuration);
        }
    }

    @Override
    public void onOffsetsChanged(final float xOffset, float yOffset, float xStep, float yStep, int xPixelOffset, int yPixelOffset) {
        // The queued runnable has an empty body, so offset changes do not reach the renderer.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("GLEngine", "onDestroy()");
        glView.onWallpaperDestroy();
    }
}
