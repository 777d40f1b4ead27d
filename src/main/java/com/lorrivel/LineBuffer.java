package com.lorrivel;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A batch of textured quads in client-side buffers. Each vertex is x, y, z = alpha (or value),
 * u, v, with a stride of 20 bytes as in BitmapText. Offsets and counts are in quads.
 */
public class LineBuffer {
    protected int capacity;
    protected int quadCount = 0;
    protected float[] vertices;
    protected FloatBuffer vertexBuffer;
    protected ShortBuffer indexBuffer;
    protected int positionHandle = -1;
    protected int texCoordHandle = -1;

    public LineBuffer(int capacityQuads) {
        capacity = capacityQuads;
        // Four vertices of five floats per quad.
        vertices = new float[capacity * 4 * 5];
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Builds the index list, two triangles (0, 1, 2) and (2, 3, 0) per quad. Needs no GL context.
     */
    public void init() {
        indexBuffer = ByteBuffer.allocateDirect(capacity * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < capacity; i++) {
            short first = (short) (i * 4);
            indexBuffer.put(first).put((short) (first + 1)).put((short) (first + 2));
            indexBuffer.put((short) (first + 2)).put((short) (first + 3)).put(first);
        }
        indexBuffer.position(0);
    }

    public void begin() {
        quadCount = 0;
    }

    /**
     * Copies the values, so the same instance can be reused for the next add.
     */
    public void add(QuadInstance quad) {
        float halfWidth = quad.width * 0.5f;
        float halfHeight = quad.height * 0.5f;
        addRect(quad.x - halfWidth, quad.y - halfHeight, quad.x + halfWidth, quad.y + halfHeight, quad.alpha, 0.0f, 1.0f, 1.0f, 0.0f);
    }

    /**
     * Corners go counter-clockwise from the bottom left. v runs opposite to y, as in TextTexture,
     * because bitmap rows are stored top-down.
     */
    public void addRotatedQuad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float alpha) {
        int i = quadCount * 20;
        putVertex(i, x0, y0, alpha, 0.0f, 1.0f);
        putVertex(i + 5, x1, y1, alpha, 1.0f, 1.0f);
        putVertex(i + 10, x2, y2, alpha, 1.0f, 0.0f);
        putVertex(i + 15, x3, y3, alpha, 0.0f, 0.0f);
        quadCount++;
    }

    /**
     * An axis-aligned quad from (x0, y0) to (x1, y1) showing the texture from (u0, v0) to (u1, v1).
     */
    void addRect(float x0, float y0, float x1, float y1, float alpha, float u0, float v0, float u1, float v1) {
        int i = quadCount * 20;
        putVertex(i, x0, y0, alpha, u0, v0);
        putVertex(i + 5, x1, y0, alpha, u1, v0);
        putVertex(i + 10, x1, y1, alpha, u1, v1);
        putVertex(i + 15, x0, y1, alpha, u0, v1);
        quadCount++;
    }

    private void putVertex(int i, float x, float y, float z, float u, float v) {
        vertices[i] = x;
        vertices[i + 1] = y;
        vertices[i + 2] = z;
        vertices[i + 3] = u;
        vertices[i + 4] = v;
    }

    /**
     * Copies the quads added since begin into the direct buffer.
     */
    public void end() {
        vertexBuffer.clear();
        vertexBuffer.put(vertices, 0, quadCount * 20).position(0);
    }

    /**
     * A handle of -1 is skipped.
     */
    public void bindAttributes(int positionHandle, int texCoordHandle) {
        this.positionHandle = positionHandle;
        this.texCoordHandle = texCoordHandle;
        if (positionHandle >= 0) {
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
            GLES20.glEnableVertexAttribArray(positionHandle);
        }
        if (texCoordHandle >= 0) {
            vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
        }
    }

    public void drawElements(int firstQuad, int quadCount) {
        indexBuffer.position(firstQuad * 6);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, quadCount * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    /**
     * Disables the attribute arrays enabled by bindAttributes.
     */
    public void unbind() {
        if (positionHandle >= 0) {
            GLES20.glDisableVertexAttribArray(positionHandle);
        }
        if (texCoordHandle >= 0) {
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
    }
}
