/*
 * Adds the uBlendIntensity uniform to the base ShaderProgram2 handles. That lookup runs only after
 * the base lookup succeeds, and any exception during it makes loadHandles return false.
 */
package com.lorrivel;

import android.opengl.GLES20;

public class BlendShaderProgram extends ShaderProgram2 {
    /**
     * Stays -1 until loaded; glGetUniformLocation also returns -1 when the program has no active
     * uniform of that name.
     */
    public int blendIntensityHandle = -1;

    @Override
    public boolean loadHandles() {
        boolean result = super.loadHandles();
        if(result) {
            try {

                blendIntensityHandle = GLES20.glGetUniformLocation(programId, "uBlendIntensity");
                checkGlError("glGetAttribLocation uBlendIntensity");

            } catch (Exception ex) {
                result = false;
                ex.printStackTrace();
            }
        }
        return result;
    }
}
