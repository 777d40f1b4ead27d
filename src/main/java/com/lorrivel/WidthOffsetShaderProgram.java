package com.lorrivel;

import android.opengl.GLES20;

/**
 * Shader program, that uses additional parameters:
 *    * <b>uColor2</b> used to describe color 2
 *    * <b>uColor3</b> used to describe color 3
 *    * <b>uWidth</b> float used for dynamic scaling of texture
 *    * <b>uOffset</b> float used for dynamic offset of texture coordinates
 */
public class WidthOffsetShaderProgram extends ShaderProgram2 {
    /**
     * PairTextFloater.draw sets uWidth and uOffset only when it is given this program type.
     */
    public int color2Handle = -1;
    public int color3Handle = -1;

    public int widthHandle = -1;
    public int offsetHandle = -1;

    @Override
    public boolean loadHandles() {
        // Base handles are loaded first. The extra handles are looked up only if that succeeds;
        // otherwise they remain -1.
        boolean result = super.loadHandles();
        if(result) {
            try {

                color2Handle = GLES20.glGetUniformLocation(programId, "uColor2");
                checkGlError("glGetAttribLocation mColor2Handle");

                color3Handle = GLES20.glGetUniformLocation(programId, "uColor3");
                checkGlError("glGetAttribLocation mColor3Handle");

                widthHandle = GLES20.glGetUniformLocation(programId, "uWidth");
                checkGlError("glGetAttribLocation mWidthHandle");

                offsetHandle = GLES20.glGetUniformLocation(programId, "uOffset");
                checkGlError("glGetAttribLocation mOffsetHandle");

            } catch (Exception ex) {
                result = false;
                ex.printStackTrace();
            }
        }
        return result;
    }
}
