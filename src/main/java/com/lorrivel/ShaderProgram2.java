package com.lorrivel;

import android.opengl.GLES20;

/***
 *
 * Subclass of {@link ShaderProgram}, that is providing additional parameters:
 *    * <b>uMVP</b> uniform,      used for Model View Projection Matrix
 *    * <b>aPosition</b> attribute, used for vertex position
 *    * <b>aTexCoord</b> attribute, used for texture coordinates
 *    * <b>uTexture</b> uniform,  used for the texture
 *    * <b>uColor</b> uniform,    used for colour
 *
 * This class is providing <code>handles</code> for the mentioned uniforms and attributes.
 */
public class ShaderProgram2 extends ShaderProgram {

    /** Handle of the Model View Projection matrix uniform */
    public int mvpHandle = -1;

    /**
     * Handle of the uTexture sampler uniform.
     */
    public int textureHandle = -1;

    /**
     * These handles stay -1 if the shader has no attribute or uniform of that name.
     */
    public int positionHandle = -1;
    public int texCoordHandle  = -1;
    public int colorHandle = -1;

    /*** Loads handles for uniforms and attributes. */
    public boolean loadHandles(){
        // Returns false only when a lookup step throws. A name missing from the shader leaves its
        // handle at -1 without failing.
        boolean result = true;



        try {
            GLES20.glGetError(); // clear error code

            positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
            checkGlError("glGetAttribLocation mVertexPositionHandle");
            texCoordHandle = GLES20.glGetAttribLocation(programId, "aTexCoord");
            checkGlError("glGetAttribLocation mVertexTexCoordHandle");
            mvpHandle = GLES20.glGetUniformLocation(programId, "uMVP");
            checkGlError("glGetAttribLocation aPosition");

            textureHandle = GLES20.glGetUniformLocation(programId, "uTexture");
            checkGlError("glGetAttribLocation aPosition");

            colorHandle = GLES20.glGetUniformLocation(programId, "uColor");
            checkGlError("glGetAttribLocation aPosition");

        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        }

        return result;
    }

}
