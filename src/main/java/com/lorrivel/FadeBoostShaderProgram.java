/*
 * Extends the base ShaderProgram2 handles with four uniforms: uFadeScale, uC1, uC2 and
 * uFadeVBoost. They are looked up in order, and only after the base lookup succeeds. An exception
 * on any of them returns false and leaves the later handles at -1.
 */
package com.lorrivel;

import android.opengl.GLES20;

public class FadeBoostShaderProgram extends ShaderProgram2 {
    /**
     * Each handle is -1 until loaded; glGetUniformLocation also returns -1 for a uniform the
     * program lacks.
     */
    public int fadeScaleHandle = -1;
    public int c1Handle = -1;
    public int c2Handle = -1;
    public int fadeVBoostHandle = -1;

    @Override
    public boolean loadHandles() {
        boolean result = super.loadHandles();
        if(result) {
            try {
                fadeScaleHandle = GLES20.glGetUniformLocation(programId, "uFadeScale");
                checkGlError("glGetAttribLocation mFadeScaleHandle");

                c1Handle = GLES20.glGetUniformLocation(programId, "uC1");
                checkGlError("glGetAttribLocation mC1Handle");

                c2Handle = GLES20.glGetUniformLocation(programId, "uC2");
                checkGlError("glGetAttribLocation mC2Handle");

                fadeVBoostHandle = GLES20.glGetUniformLocation(programId, "uFadeVBoost");
                checkGlError("glGetAttribLocation mFadeVBoostHandle");

            } catch (Exception ex) {
                result = false;
                ex.printStackTrace();
            }
        }
        return result;
    }
}
