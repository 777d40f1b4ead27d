/*
 * Drives a Renderer continuously on a dedicated GL thread that owns the EGL display, config,
 * context and surface. UI-thread lifecycle calls and SurfaceHolder callbacks only change flags
 * under one shared lock and notify it. Each pass of the thread's loop reads those flags inside the
 * lock, releases or acquires the surface and context to match, and then runs an event or draws a
 * frame outside the lock. onPause, surfaceDestroyed and onDetachedFromWindow block their caller
 * until the thread reports that it is paused, has dropped the surface, or has exited. The client
 * version is read when the thread builds a context.
 */
package com.belmenix.opengl.utils;

import android.content.Context;
import android.opengl.GLSurfaceView.Renderer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that renders continuously on a GL thread into the surface of getHolder().
 * The constructor does not call getHolder(), so a subclass may supply another holder.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * EGL attribute key for the requested client API version, used in createContext's context
     * attribute list.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Renderable-type bit asked for when clientVersion is 2; any other version asks for bit 1.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /** Guards every field below that both the GL thread and the caller use. */
    private final Object lock = new Object();
    /**
     * Pending events in arrival order; the GL thread takes one per pass, before any pause or
     * surface handling.
     */
    private final ArrayList<Runnable> events = new ArrayList<>();

    private Renderer renderer;
    private SurfaceHolder holder;
    private GLThread thread;
    /**
     * 0 passes a null context attribute list; 2 also selects the ES 2 renderable bit.
     */
    private int clientVersion;
    private boolean preserveContext;
    private boolean preview;

    private boolean hasSurface;
    /**
     * Set when window-surface creation fails or a swap fails without context loss; only
     * surfaceCreated clears it, so drawing stops until then.
     */
    private boolean surfaceBad;
    /**
     * True while the GL thread owns, or is about to create, an EGL window surface;
     * surfaceDestroyed waits for it to drop.
     */
    private boolean holdsSurface;
    private boolean paused;
    /**
     * The GL thread's acknowledgement of paused, which onPause waits for.
     */
    private boolean threadPaused;
    private boolean exitRequested;
    /**
     * Set in the thread's finally block, so every waiting caller stops waiting once the thread is
     * gone.
     */
    private boolean exited;
    private boolean sizeChanged;
    /**
     * Zero until the first surfaceChanged; the loop draws nothing while width or height is zero.
     */
    private int width;
    private int height;

    public GLSurfaceView(Context context) {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param version EGL_CONTEXT_CLIENT_VERSION of the context, e.g. 2 for ES 2.0
     */
    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    /**
     * Keeps the EGL context while paused.
     */
    public void setPreserveEGLContextOnPause(boolean preserve) {
        synchronized (lock) {
            preserveContext = preserve;
        }
    }

    /**
     * Stores the renderer, listens to getHolder() and starts the GL thread.
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        holder = getHolder();
        // The holder callbacks feed hasSurface, width and height to the thread.
        holder.addCallback(this);
        // The thread waits in its loop until a surface of positive size exists.
        thread = new GLThread();
        thread.start();
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Runs the event on the GL thread before the next frame.
     */
    public void queueEvent(Runnable event) {
        synchronized (lock) {
            events.add(event);
            // Wakes a waiting GL thread, so the event runs even while paused or without a surface.
            lock.notifyAll();
        }
    }

    public void onResume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * Pauses the GL thread and waits until it is paused.
     */
    public void onPause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
            // thread is null before setRenderer, so the call then returns at once. An interrupt
            // also ends the wait early and leaves the interrupt flag set.
            while (thread != null && !exited && !threadPaused) {
                if (!waitOnLock()) {
                    return;
                }
            }
        }
    }

    /**
     * Ends the GL thread and waits for it before detaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        synchronized (lock) {
            // The loop checks this before anything else, so queued events are not run. The
            // thread's finally block releases EGL and sets exited.
            exitRequested = true;
            lock.notifyAll();
            while (thread != null && !exited) {
                if (!waitOnLock()) {
                    break;
                }
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = true;
            // A fresh surface clears an earlier failure, so the thread tries to create a window
            // surface again.
            surfaceBad = false;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        synchronized (lock) {
            width = w;
            height = h;
            sizeChanged = true;
            lock.notifyAll();
        }
    }

    /**
     * Waits until the GL thread has let go of the surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = false;
            lock.notifyAll();
            // EGL must stop rendering into the holder's surface before it goes. The loop releases
            // the EGL surface and clears holdsSurface once it sees hasSurface false.
            while (holdsSurface && !exited) {
                if (!waitOnLock()) {
                    return;
                }
            }
        }
    }

    /** Waits on the lock; false when the caller was interrupted. */
    private boolean waitOnLock() {
        try {
            lock.wait();
            return true;
        } catch (InterruptedException e) {
            // wait cleared the interrupt status, so it is restored for the caller's thread.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Thread that owns the EGL objects; it touches EGL only once a surface exists.
     */
    private class GLThread extends Thread {

        private EGL10 egl;
        private EGLDisplay display;
        private EGLConfig config;
        private EGLContext context;
        private EGLSurface surface;

        GLThread() {
            super("GLThread");
            // A daemon thread does not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                loop();
            } catch (InterruptedException e) {
                // Ends the thread.
            } finally {
                // Also runs when the renderer throws. Releases the surface, then the context, then
                // terminates the display, and wakes all waiters.
                synchronized (lock) {
                    releaseSurface();
                    releaseContext();
                    if (display != null) {
                        egl.eglTerminate(display);
                        display = null;
                    }
                    holdsSurface = false;
                    exited = true;
                    lock.notifyAll();
                }
            }
        }

        private void loop() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean createSurface = false;
                boolean changeSize = false;
                int w = 0;
                int h = 0;
                synchronized (lock) {
                    while (true) {
                        if (exitRequested) {
                            return;
                        }
                        if (!events.isEmpty()) {
                            // Events come first, so one runs per pass even while paused or without
                            // a surface.
                            event = events.remove(0);
                            break;
                        }
                        // Drops the EGL surface once the holder's surface is gone, the view is
                        // paused or the surface is marked bad, then wakes surfaceDestroyed.
                        if (holdsSurface && (!hasSurface || paused || surfaceBad)) {
                            releaseSurface();
                            holdsSurface = false;
                            lock.notifyAll();
                        }
                        // Without preserveContext a pause destroys the context, so
                        // onSurfaceCreated runs again after resume.
                        if (paused && !preserveContext) {
                            releaseContext();
                        }
                        if (threadPaused != paused) {
                            threadPaused = paused;
                            lock.notifyAll();
                        }
                        // Drawing needs a surface, no pause, no failure and a positive size;
                        // otherwise the thread waits.
                        if (hasSurface && !paused && !surfaceBad && width > 0 && height > 0) {
                            if (!holdsSurface) {
                                holdsSurface = true;
                                createSurface = true;
                            }
                            // A new surface always brings a size callback. For example, after a
                            // pause the renderer gets the current width and height again.
                            if (sizeChanged || createSurface) {
                                changeSize = true;
                                sizeChanged = false;
                                w = width;
                                h = height;
                            }
                            break;
                        }
                        lock.wait();
                    }
                }

                if (event != null) {
                    // Runs outside the lock, so the event may itself call queueEvent or other
                    // locked methods.
                    event.run();
                    continue;
                }
                boolean createdContext = false;
                // The context is null on the first frame, after a pause without preserveContext,
                // or after context loss; each case leads to onSurfaceCreated.
                if (context == null) {
                    createContext();
                    createdContext = true;
                }
                // On failure the next pass releases the surface and waits for surfaceCreated.
                if (createSurface && !createSurface()) {
                    synchronized (lock) {
                        surfaceBad = true;
                    }
                    continue;
                }
                GL10 gl = (GL10) context.getGL();
                if (createdContext) {
                    renderer.onSurfaceCreated(gl, config);
                }
                // changeSize comes from a new surface or from surfaceChanged, so the renderer gets
                // the size before drawing.
                if (changeSize) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                if (!egl.eglSwapBuffers(display, surface)) {
                    // Only EGL_CONTEXT_LOST rebuilds the context; any other error marks the
                    // surface bad.
                    boolean lost = egl.eglGetError() == EGL11.EGL_CONTEXT_LOST;
                    synchronized (lock) {
                        // The surface goes in the next loop; a lost context goes now and is made again.
                        surfaceBad = !lost;
                        if (lost) {
                            releaseSurface();
                            releaseContext();
                            holdsSurface = false;
                            lock.notifyAll();
                        }
                    }
                }
            }
        }

        /**
         * The display is initialised and the config chosen only once; later calls make only a new
         * context on that config.
         */
        private void createContext() {
            if (display == null) {
                egl = (EGL10) EGLContext.getEGL();
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, new int[2]);
                int[] attribs = {
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_RENDERABLE_TYPE, clientVersion == 2 ? EGL_OPENGL_ES2_BIT : 1,
                        EGL10.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                // Takes the first matching config: 8-bit red, green and blue and a 16-bit depth
                // buffer.
                egl.eglChooseConfig(display, attribs, configs, 1, new int[1]);
                config = configs[0];
            }
            int[] attribs = clientVersion == 0 ? null
                    : new int[]{EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
        }

        /** Makes the window surface of the holder current; false when that fails. */
        private boolean createSurface() {
            surface = egl.eglCreateWindowSurface(display, config, holder, null);
            if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
                surface = null;
                return false;
            }
            // On false the surface stays set, and the next pass destroys it through
            // releaseSurface.
            return egl.eglMakeCurrent(display, surface, surface, context);
        }

        private void releaseSurface() {
            if (surface != null) {
                // Unbinds the context and surface before destroying the surface.
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, surface);
                surface = null;
            }
        }

        private void releaseContext() {
            if (context != null) {
                egl.eglDestroyContext(display, context);
                context = null;
            }
        }
    }
}
