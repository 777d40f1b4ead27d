package com.lorrivel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Loads a texture from the assets or from a file and stores its id and size.
 * It provides a binding utility method.
 */
public class Texture {
    /**
     * -1 means no texture was created; width and height likewise stay -1 when decoding fails.
     */
    protected int textureId = -1;
    protected int width = -1;
    protected int height = -1;

    public Texture(Context context, String fileName, boolean forceToAlpha) {
        InputStream stream = null;
        Bitmap bitmap = null;
        textureId = -1;
        try {
            if (fileName != null && fileName.contains("file://")) {
                File file = new File(fileName.replace("file://", ""));
                stream = new FileInputStream(file);
            } else {
                stream = context.getAssets().open(fileName);
            }
            // decodeStream returns null for data it cannot decode; the getWidth call then throws a
            // NullPointerException, which is caught below, so bitmap stays null and no texture is
            // generated.
            bitmap = BitmapFactory.decodeStream(stream);

            Log.d("Texture", "Read bitmap with width " + bitmap.getWidth() + " height " + bitmap.getHeight());
            width = bitmap.getWidth();
            height = bitmap.getHeight();

        } catch (Exception ex) {
            Log.e("Texture", "Exception while loading to texture - " + ex.toString());
            ex.printStackTrace();
        } finally {
            // The stream is closed on both the success and failure paths; a failing close is
            // ignored because decoding has already finished.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        if (bitmap != null) {
            if (forceToAlpha) {
                long startTime = System.currentTimeMillis();

                int[] hTextures = new int[1];
                GLES20.glGenTextures(1, hTextures, 0);

                // One byte per pixel: a 256 by 128 bitmap needs 32768 bytes.
                int size = bitmap.getWidth() * bitmap.getHeight();
                // glTexImage2D reads from native memory, so the buffer is allocated direct.
                ByteBuffer buffer = ByteBuffer.allocateDirect(size);

                int [] pixels = new int[size];
                byte[] redChannel = new byte[size];

                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                for (int i = 0; i < size; i ++) {
                    // Color.red gives 0 to 255; the byte cast stores 200 as -56, and
                    // GL_UNSIGNED_BYTE reads the same bits back as 200.
                    redChannel[i] = (byte) Color.red(pixels[i]);
                }

                buffer.put(redChannel, 0, size);
                // The measured time covers only the pixel read and the channel copy, not the GL
                // upload that follows.
                long spentTime = System.currentTimeMillis() - startTime;
                float seconds = spentTime * 0.001f;
                TimeAccumulator.getInstance().add(seconds);

                Logger.debug("Texture", "Bitmap format - " + bitmap.getConfig().name() + " - " + bitmap.getConfig().toString() +
                                ", conversion took: " + seconds + " s");

                // put left the position at size; rewinding lets GL read from byte 0.
                buffer.rewind();

                textureId = hTextures[0];

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                // Set filtering
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                // The minifying filter samples mipmaps, which glGenerateMipmap builds after the
                // upload; without them the texture would be incomplete.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                // Set wrapping mode

                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
                // Load the data from the buffer
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);

                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

                // The bitmap is released once uploaded, because GL now holds its own copy of the
                // pixels.
                bitmap.recycle();
            } else {

                // Generate a texture
                int[] hTextures = new int[1];
                GLES20.glGenTextures(1, hTextures, 0);

                textureId = hTextures[0];

                // Bind texture to filtering parameters
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                //Set filtering
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);


                // Set wrapping mode
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

                // Load the bitmap into the bound texture.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

                bitmap.recycle();
            }
        }
        // Unbinds on every path, including when no texture was created.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void bind() {
        // Skips binding when loading failed and textureId is still -1.
        if (textureId >= 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
    }
}
