/*
 * Draws one line of text from a glyph atlas. load creates the atlas texture from the font's .png,
 * reads per-character widths from its .cfg and sizes the vertex storage for maxChars characters.
 * draw turns each character with a code up to 255 into two triangles, writes x, y, z, u, v per
 * vertex into vertices, copies them into a direct FloatBuffer and issues one glDrawArrays with the
 * atlas bound to texture unit 0. getGlyphQuad supplies each glyph's texture corners, and measure
 * and getLineBounds give the extents draw uses without drawing. load and both attribute-location
 * setters must run before draw, which returns early while widths or atlas are missing.
 */
package com.lorrivel;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BitmapText {
    /**
     * One entry per character code 0 to 255, holding the cfg width times scale; codes the cfg does
     * not list stay 0, so they draw as zero-width quads and do not move the pen.
     */
    protected float[] charWidths = null;
    protected Texture bitmap = null;
    /**
     * Interleaved x, y, z, u, v for six vertices per character, so maxChars * 30 floats, refilled
     * by every draw.
     */
    protected float[] vertices = null;
    protected int maxChars = 32;
    protected float scale = 1.0f;

    protected int positionLocation = -1;
    protected FloatBuffer vertexBuffer = null;

    protected int texCoordLocation = -1;
    protected boolean gridLayout = false;

    protected int glyphsPerRow = 16;
    /**
     * Subtracted from a character code to find its atlas cell; with the legacy grid it is 48, so
     * code 48 sits in cell 0 and code 53 lands in row 1, column 1 of the 4-wide grid.
     */
    protected int glyphOffset = 0;
    /**
     * How much each symbol overlap. The more overlap the tighter bitmap text
     */
    protected float advance = 1.1f;
    /**
     * Fraction of a cell trimmed from the top and bottom of each glyph, applied both to texture v
     * values and to quad y values.
     */
    protected float padding = 0.0f;

    public void setBold(boolean active) {
        bold = active;
        padding = (active ? 0.1f : 0.0f);
    }

    protected boolean bold = false;

    public void setPositionLocation(int handle) {
        positionLocation = handle;
    }

    public void setTexCoordLocation(int handle) {
        texCoordLocation = handle;
    }

    /**
     * Reads the asset line by line as "code,width". Lines without a comma, or with it first, are
     * skipped; lines whose parts are not integers, or whose code falls outside 0 to 255, throw
     * inside the inner try and are skipped after printing the trace. The width array is recreated
     * and zeroed first, so a failed read leaves zero widths rather than null. Returns false if
     * opening or reading the asset throws. Example: "65,3" with scale 0.5 stores 1.5 for code 65.
     */
    protected boolean loadConfig(Context context, String config) {
        Logger.debug("BitmapText", "Loaded config from " + config);
        BufferedReader reader = null;
        boolean result = false;
        try {
            charWidths = new float[256];
            for (int i = 0; i < charWidths.length; i++) {
                charWidths[i] = 0.0f;
            }

            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(config)));
            String line;
            while ((line = reader.readLine()) != null) {
                int separatorIndex = line.indexOf(',');
                if (separatorIndex > 0) {
                    try {
                        int code = Integer.valueOf(line.substring(0, separatorIndex));
                        float width = (Integer.valueOf(line.substring(separatorIndex + 1)));
                        // The stored width already includes scale, so scale must hold its new
                        // value before this runs; load assigns it first.
                        charWidths[code] = width * scale;

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    protected boolean loadBitmap(Context context, String bitmapFileName) {
        bitmap = new Texture(context, bitmapFileName, true);
        Logger.debug("BitmapText", "Loaded bitmap from " + bitmapFileName + " width is " + bitmap.getWidth() + " height is " + bitmap.getHeight());
        return true;
    }

    /**
     * A call with legacyGrid false leaves glyphsPerRow and glyphOffset at whatever they hold, 16
     * and 0 unless an earlier legacy load changed them.
     */
    public boolean load(Context context, String fontName, int maxChars, float scale, boolean legacyGrid) {
        this.maxChars = maxChars;
        this.scale = scale;
        // Six vertices of five floats per character; 32 chars give 960 floats, and the direct
        // buffer holds the same count at 4 bytes each, in native order so GL can read it.
        vertices = new float[this.maxChars * 6 * 5];
        vertexBuffer = ByteBuffer.allocateDirect(this.maxChars * 6 * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.gridLayout = legacyGrid;
        if (gridLayout) {
            glyphsPerRow = 4;
            glyphOffset = 48;
        }

        // With && the cfg is read after the atlas; loadBitmap returns true unless Texture throws,
        // so the result is that of loadConfig.
        return loadBitmap(context, fontName + ".png") && loadConfig(context, fontName + ".cfg");
    }

    /**
     * Scratch corners filled by getGlyphQuad for each glyph, so draw allocates nothing per
     * character.
     */
    private float[] uvTemp = new float[8];

    /**
     * Writes four (u, v) corners: bottom-left, bottom-right, top-right, top-left of the glyph,
     * where "bottom" is the larger v. Example with 16 per row, code 65 and width 0.05: cell (1,
     * 4), cell size 0.0625, right edge (1 + 0.05 * 16 * 1.1) * 0.0625 = 0.1175, v from 0.3125 down
     * to 0.25 with no padding.
     */
    protected void getGlyphQuad(int code, float[] out) {
        code -= glyphOffset;


        float glyphX = (float) (code % glyphsPerRow);
        float glyphY = (float) (code / glyphsPerRow);

        // Restored so charWidths is indexed by the real character code, not the cell index.
        code += glyphOffset;
        float realGlyphSize = (1.0f / (float) glyphsPerRow);


        out[0] = glyphX * (realGlyphSize);
        out[1] = (glyphY + 1.0f - padding) * (realGlyphSize);
        out[2] = (glyphX + charWidths[code] * glyphsPerRow * advance) * (realGlyphSize);
        out[3] = (glyphY + 1.0f - padding) * (realGlyphSize);
        out[4] = (glyphX + charWidths[code] * glyphsPerRow * advance) * (realGlyphSize);
        out[5] = (glyphY + padding) * (realGlyphSize);
        out[6] = glyphX * (realGlyphSize);
        out[7] = (glyphY + padding) * (realGlyphSize);

    }

    /**
     * Fills out[0] with the bottom and out[1] with the top of a line, the same y values draw gives
     * its quads; scale 2 with padding 0.1 gives 1.2 and 2.8.
     */
    public void getLineBounds(float scale, float[] out) {
        float bottom = (0.0f + 0.5f + padding) * scale;
        float top = (0.0f + 1.0f + 0.5f - padding) * scale;
        out[0] = bottom;
        out[1] = top;
    }

    /**
     * Fills out with left, bottom, right, top. The left edge 0.5 * scale * scale and the
     * per-character step width * glyphsPerRow * scale match draw's placement, so out[2] is where
     * draw would start the next character; quad overlap from advance and the maxChars cut are not
     * applied.
     */
    public void measure(String text, float scale, float[] out) {
        // out is reused for the line bounds, so they are copied to locals before out[0] and out[1]
        // are overwritten.
        getLineBounds(scale, out);
        float lineBottom = out[0];
        float lineTop = out[1];
        float x = (0.0f + 0.5f) * scale * scale;
        for (int i = 0; i < text.length(); i++) {
            char symbol = text.charAt(i);
            if (symbol >= 0 && symbol <= 255) {
                x += charWidths[symbol] * glyphsPerRow * scale;
            }
        }
        out[0] = 0.5f * scale * scale;
        out[1] = lineBottom;
        out[2] = x;
        out[3] = lineTop;


    }

    /**
     * Text longer than maxChars is cut because vertices holds maxChars quads; characters above 255
     * emit nothing and do not advance. zOffset becomes z for every vertex.
     */
    public void draw(String text, float scale, float zOffset) {
        if (charWidths == null || bitmap == null || text == null) {
            return;
        }
        if (text.length() > maxChars) {
            text = text.substring(0, maxChars);
        }
        int vertexPos = 0;
        // Pen position before the final multiply by scale, so the first quad's left edge is 0.5 *
        // scale * scale, matching measure.
        float charStartX = (0.0f + 0.5f) * scale;
        for (int i = 0; i < text.length(); i++) {
            char symbol = text.charAt(i);
            if (symbol >= 0 && symbol <= 255) {
                getGlyphQuad(symbol, uvTemp);
                // Push two triangles that make the quad for the symbol.

                //  First triangle
                //   0,2--2,2
                //    | \  |
                //   0,0--2,0

                //First point
                vertices[vertexPos + 0] = charStartX * scale; // X is the advance plus starting position
                vertices[vertexPos + 1] = (0.0f + 0.5f + padding) * scale;
                vertices[vertexPos + 2] = (0.0f + zOffset);
                vertices[vertexPos + 3] = uvTemp[0]; // X position in the texture
                vertices[vertexPos + 4] = uvTemp[0 + 1]; // Y position in the texture
                vertexPos += 5;

                // Second point

                vertices[vertexPos + 0] = (charStartX + charWidths[symbol] * glyphsPerRow * advance) * scale;
                vertices[vertexPos + 1] = (0.0f + +0.5f + padding) * scale;
                vertices[vertexPos + 2] = zOffset;
                vertices[vertexPos + 3] = uvTemp[2];
                vertices[vertexPos + 4] = uvTemp[2 + 1];


                vertexPos += 5;

                // Third point
                vertices[vertexPos + 0] = (charStartX + charWidths[symbol] * glyphsPerRow * advance) * scale;
                vertices[vertexPos + 1] = (1 + 0.5f - padding) * scale;
                vertices[vertexPos + 2] = zOffset;
                vertices[vertexPos + 3] = uvTemp[4];
                vertices[vertexPos + 4] = uvTemp[4 + 1];

                vertexPos += 5;

                //  Second triangle
                //   0,2--2,2
                //   |    / |
                //  0,0--2,0

                // Third point (again)
                vertices[vertexPos + 0] = (charStartX + charWidths[symbol] * glyphsPerRow * advance) * scale;
                vertices[vertexPos + 1] = (1 + 0.5f - padding) * scale;
                vertices[vertexPos + 2] = zOffset;
                vertices[vertexPos + 3] = uvTemp[4];
                vertices[vertexPos + 4] = uvTemp[4 + 1];


                vertexPos += 5;

                // Fourth point
                vertices[vertexPos + 0] = charStartX * scale;
                vertices[vertexPos + 1] = (1 + 0.5f - padding) * scale;
                vertices[vertexPos + 2] = zOffset;
                vertices[vertexPos + 3] = uvTemp[6];
                vertices[vertexPos + 4] = uvTemp[7];

                vertexPos += 5;

                vertices[vertexPos + 0] = charStartX * scale;
                vertices[vertexPos + 1] = (0.0f + 0.5f + padding) * scale;
                vertices[vertexPos + 2] = zOffset;
                vertices[vertexPos + 3] = uvTemp[0];
                vertices[vertexPos + 4] = uvTemp[0 + 1];

                vertexPos += 5;
                charStartX += (charWidths[symbol] * glyphsPerRow);

            }
        }
        // The whole array is copied, including entries past vertexPos left from longer earlier
        // strings; the draw count below keeps them off screen.
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmap.getTextureId());
        vertexBuffer.position(0);
        // Stride 20 bytes is five floats; the Android binding reads from the buffer's current
        // position, so position 0 feeds x, y, z and position 3 feeds u, v.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        vertexBuffer.position(3);

        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexPos / 5);
    }
}
