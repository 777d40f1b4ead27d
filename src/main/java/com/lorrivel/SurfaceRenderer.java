package com.lorrivel;

/**
 * Renderer of a GL surface view; the platform's GLSurfaceView.Renderer under the project's name.
 */
public interface SurfaceRenderer extends android.opengl.GLSurfaceView.Renderer {
}
