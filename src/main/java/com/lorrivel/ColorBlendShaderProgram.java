/*
 * Extends the base ShaderProgram2 handles with the uColor2, uColor3 and uBlendIntensity uniforms.
 * loadHandles looks these up only when the base lookup succeeded, so after a base failure all
 * three stay -1. Any exception during the extra lookups makes it return false.
 */
package com.lorrivel;

import android.opengl.GLES20;

public class ColorBlendShaderProgram extends ShaderProgram2 {
    /**
     * A value of -1 also results when the linked program has no active uniform with this name.
     */
    public int color2Handle = -1;
    public int color3Handle = -1;
    public int blendIntensityHandle = -1;

    @Override
    public boolean loadHandles() {
        boolean result = super.loadHandles();
        if(result) {
            try {
                color2Handle = GLES20.glGetUniformLocation(programId, "uColor2");
                checkGlError("glGetAttribLocation mColor2Handle");

                color3Handle = GLES20.glGetUniformLocation(programId, "uColor3");
                checkGlError("glGetAttribLocation mColor3Handle");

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
