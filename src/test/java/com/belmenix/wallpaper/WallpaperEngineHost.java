package com.belmenix.wallpaper;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;
import com.lorrivel.GLWallpaperEngine;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * Does the system's part for a wallpaper engine under Robolectric, which can't attach one: the
 * connection that answers isPreview(), and the surface callbacks the window would send.
 */
public class WallpaperEngineHost {

    /** Creates the service's engine, attaches it, gives it a 1080x1920 surface and makes it visible. */
    public static GLWallpaperEngine showEngine(GLWallpaperService2 service) throws Exception {
        GLWallpaperEngine engine = (GLWallpaperEngine) service.onCreateEngine();
        attach(engine);
        engine.onCreate(engine.getSurfaceHolder());
        giveSurface(engine, 1080, 1920);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static void attach(WallpaperService.Engine engine) throws Exception {
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
        ReflectionHelpers.setField(wrapper, "mIsPreview", false);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
    }

    private static void giveSurface(WallpaperService.Engine engine, int width, int height) {
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
        }
    }
}
