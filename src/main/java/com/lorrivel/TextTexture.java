/*
 * Renders a string into an Android bitmap, uploads it as a mipmapped GL texture and draws it as
 * one quad of two triangles. generate sizes the texture, shrinking the text size until the width
 * fits GL_MAX_TEXTURE_SIZE, and scales the quad's x and u so it shows the drawn part at the
 * texture's proportions. generate queries and creates GL objects, so it and the constructor need a
 * current GL context. Methods are synchronized, so generate, draw and release do not interleave;
 * after release or a failed generate, draw does nothing.
 */
package com.lorrivel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextTexture {

    protected int texture = -1;
    /**
     * x and u start as unit values that generate rescales; the third column holds the scale last
     * passed to draw, and y is never rescaled.
     */
    private float[] quadVertices = {
            0.0f, 1.0f, 1.0f, 0.0f, 0.0f, //0,1
            0.0f, 0.0f, 1.0f, 0.0f, 1.0f, //0,0
            1.0f, 0.0f, 1.0f, 1.0f, 1.0f, //1,0
            1.0f, 0.0f, 1.0f, 1.0f, 1.0f, //1,0
            1.0f, 1.0f, 1.0f, 1.0f, 0.0f, //1,1
            0.0f, 1.0f, 1.0f, 0.0f, 0.0f  //0,1
            //x,y,z u,v
    };
    protected int positionLocation = 0;
    protected int texCoordLocation = 0;
    protected int textureWidth = -1;
    protected int textureHeight = -1;
    protected int textWidth = -1;
    protected int textHeight = -1;
    private FloatBuffer vertexBuffer;
    protected float lastScale = 1.0f;

    public TextTexture(Typeface typeface, String text, int maxTextHeight) {
        generate(typeface, text, maxTextHeight, false);
    }

    public void setPositionLocation(int handle) {
        positionLocation = handle;
    }

    public void setTexCoordLocation(int handle) {
        texCoordLocation = handle;
    }

    /**
     * scale is written as z of all six vertices, and the buffer is rewritten only when it differs
     * from the previous value.
     */
    public synchronized void draw(float scale) {
        if (texture < 0 || vertexBuffer == null) {
            return;
        }
        if (scale != lastScale) {
            for (int i = 0; i < 6; i++) {
                quadVertices[i * 5 + 2] = scale;
            }
            vertexBuffer.position(0);
            vertexBuffer.put(quadVertices).position(0);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        vertexBuffer.position(0);
        // Stride 20 bytes is five floats; the buffer position at each pointer call selects xyz at
        // 0 and uv at 3.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        this.lastScale = scale;
    }


    /**
     * Empty or null text becomes one space so bounds exist. Height is the larger of the text's
     * bounds and those of "yX", giving short strings room for ascenders and descenders. With force
     * set, no bitmap or texture is made; only the quad geometry is recomputed. A maximum texture
     * size below 32 clears the texture id and buffer and returns.
     */
    public synchronized void generate(Typeface typeface, String text, int maxTextHeight, boolean force) {
        if (text == null || text.length() == 0) {
            text = " ";
        }
        Paint textPaint = new Paint();

        textPaint.setAntiAlias(true);

        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(typeface);

        int canvasPadding = 8;
        // We need to check Max Texture Size first
        int maxTextureSize[] = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        Log.d("Text", "Max texture size -> " + maxTextureSize[0]);
        if (maxTextureSize[0] < 32) {
            texture = -1;
            vertexBuffer = null;
            return;
        }
        do {

            textPaint.setTextSize(maxTextHeight);
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            Rect textBounds2 = new Rect();
            String heightCheckString = "yX";
            textPaint.getTextBounds(heightCheckString, 0, heightCheckString.length(), textBounds2);

            int textHeight1 = Math.abs(textBounds.top - textBounds.bottom);
            int textHeight2 = Math.abs(textBounds2.top - textBounds2.bottom);

            Log.d("Text", "Text height 1 " + textHeight1 + " text height 2 " + textHeight2);

            int textPadding = 0;
            textWidth = textBounds.right - textBounds.left;
            textHeight = Math.max(textHeight1, textHeight2);


            textureWidth = Utils.nextPowerOfTwo(Math.abs(textWidth + canvasPadding + textPadding));
            textureHeight = Utils.nextPowerOfTwo(Math.abs(textHeight + textPadding));
            if (textureWidth > maxTextureSize[0]) {
                // Integer halving of the text size, then the loop measures again; with a 1024
                // limit and a 2048 width, size 64 retries at 32.
                maxTextHeight = maxTextHeight / 2;
                Log.d("Text", "Text too long for the given resolution -> shrinking " + textureWidth + " > " + maxTextureSize[0]);

            }
        } while (textureWidth > maxTextureSize[0]);
        int textPadding = 0;
        // Share of the texture width covered by text and padding, times 1.1; text 200 wide with
        // padding 8 on a 256 texture gives 208 / 256 * 1.1 = 0.894.
        float textUScale = 1.1f * ((float) (textWidth + canvasPadding + textPadding) / (float) textureWidth);

        Log.d("Text", "Text bounds of " + text + "(" + textWidth + "x" + textHeight + ") calculated as " + textureWidth + "x" + textureHeight);
        float quadAspect = (float) textureWidth / (float) textureHeight;
        if (!force) {
            Bitmap textBitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_4444);
            Canvas textCanvas = new Canvas(textBitmap);
            textBitmap.eraseColor(0);

            Paint backgroundPainter = new Paint();
            backgroundPainter.setARGB(0, 0, 0, 0);
            backgroundPainter.setStyle(Paint.Style.FILL);
            textCanvas.drawRect(new Rect(0, 0, textureWidth, textureHeight), backgroundPainter);
            // Text is drawn white from x = canvasPadding with its baseline at half the texture
            // height, using integer division.
            textCanvas.drawText(text, canvasPadding, textPadding + textureHeight / 2, textPaint);
            final int[] textures = new int[1];
            // A texture from an earlier call is deleted before it is replaced.
            if (texture >= 0) GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // OpenGL ES 2.0 mipmaps need power-of-two textures, matching the nextPowerOfTwo
            // sizing; the mipmaps themselves come from glGenerateMipmap after upload.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Set wrapping mode
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textBitmap, 0);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            texture = textures[0];
            // The pixels now live in GL, so the bitmap's memory is freed.
            textBitmap.recycle();
        }
        for (int i = 0; i < 6; i++) {
            // x is scaled by aspect times uScale and u by uScale, so the quad shows only the
            // covered part at the texture's proportions. Each scales its unit value (0 or 1), so
            // a later call does not scale an already scaled quad.
            quadVertices[i * 5 + 0] = Math.signum(quadVertices[i * 5 + 0]) * (quadAspect * textUScale);
            quadVertices[i * 5 + 0 + 3] = Math.signum(quadVertices[i * 5 + 0 + 3]) * (textUScale);
        }
        // A new 120-byte buffer (30 floats) on each call, filled from the rescaled array.
        vertexBuffer = ByteBuffer.allocateDirect(6 * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(quadVertices).position(0);
    }

    // Release the generated texture
    public synchronized void release() {
        // The vertex buffer is dropped too, so draw returns early until generate runs again.
        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }
        if (texture >= 0) {
            int textures[] = {texture};
            GLES20.glDeleteTextures(1, textures, 0);
        }
        texture = -1;
    }

}
