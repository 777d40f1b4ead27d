/*
 * Extends the base ShaderProgram2 handles with the uFadeScale, uC1 and uC2 uniforms, looked up
 * only after the base lookup succeeds; an exception during them makes loadHandles return false.
 */
package com.lorrivel;

import android.opengl.GLES20;

public class FadeColorShaderProgram extends ShaderProgram2 {
    public int fadeScaleHandle = -1;
    public int c1Handle = -1;
    public int c2Handle = -1;
    public int fadeVBoostHandle = -1;

    @Override
    public boolean loadHandles() {
        // A false base result skips the extra lookups entirely, leaving these handles at -1.
        boolean result = super.loadHandles();
        if(result) {
            try {
                fadeScaleHandle = GLES20.glGetUniformLocation(programId, "uFadeScale");
                checkGlError("glGetAttribLocation mFadeScaleHandle");

                c1Handle = GLES20.glGetUniformLocation(programId, "uC1");
                checkGlError("glGetAttribLocation mC1Handle");

                c2Handle = GLES20.glGetUniformLocation(programId, "uC2");
                checkGlError("glGetAttribLocation mC2Handle");

            } catch (Exception ex) {
                result = false;
                ex.printStackTrace();
            }
        }
        return result;
    }
}
