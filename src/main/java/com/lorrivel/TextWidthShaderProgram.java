package com.lorrivel;

import android.opengl.GLES20;

/**
 * Shader program, that uses additional parameters:
 *    * <b>uColor2</b> used to describe color 2
 *    * <b>uColor3</b> used to describe color 3
 *    * <b>uWidth</b> used for dynamic scaling of texture
 *    * <b>uOffset</b> used for dynamic offset of texture coordinates
 */
public class TextWidthShaderProgram extends ShaderProgram2 {

    /**
     * Unlike WidthOffsetShaderProgram, this class repeats the base lookups instead of calling
     * super.loadHandles. Changes to the base set must be mirrored here.
     */
    public int color2Handle = -1;
    public int color3Handle = -1;

    public int widthHandle = -1;
    public int offsetHandle = -1;

    /*** Loads handles for uniforms and attributes. */
    public boolean loadHandles(){
        // All nine lookups share one try block, so a throw returns false and leaves every later
        // handle at -1.
        boolean result = true;



        try {
            GLES20.glGetError(); // clear error code

            positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
            checkGlError("glGetAttribLocation aPosition");
            texCoordHandle = GLES20.glGetAttribLocation(programId, "aTexCoord");
            checkGlError("glGetAttribLocation aTexCoord");
            mvpHandle = GLES20.glGetUniformLocation(programId, "uMVP");
            checkGlError("glGetAttribLocation uMVP");

            textureHandle = GLES20.glGetUniformLocation(programId, "uTexture");
            checkGlError("glGetAttribLocation uTexture");

            colorHandle = GLES20.glGetUniformLocation(programId, "uColor");
            checkGlError("glGetAttribLocation uColor");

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

        return result;
    }
}
