package com.lorrivel;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws GL_LINES from a float array of x, y, alpha per vertex, two vertices per line. Offsets and
 * counts are in lines.
 */
public class QuadBuffer {
    protected int capacity;
    protected FloatBuffer vertexBuffer;
    protected ShortBuffer indexBuffer;
    protected int positionHandle = -1;

    public QuadBuffer(int capacityVertices) {
        capacity = capacityVertices;
        vertexBuffer = ByteBuffer.allocateDirect(capacity * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Builds the sequential index list. Needs no GL context.
     */
    public void uploadIndices() {
        indexBuffer = ByteBuffer.allocateDirect(capacity * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < capacity; i++) {
            indexBuffer.put((short) i);
        }
        indexBuffer.position(0);
    }

    public void setVertices(float[] vertices) {
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
    }

    /**
     * Only the position gets data (3 floats, z = alpha); the texture coordinate handle is unused.
     */
    public void bindAttributes(int positionHandle, int texCoordHandle) {
        this.positionHandle = positionHandle;
        if (positionHandle >= 0) {
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
            GLES20.glEnableVertexAttribArray(positionHandle);
        }
    }

    public void drawElements(int first, int count) {
        indexBuffer.position(first * 2);
        GLES20.glDrawElements(GLES20.GL_LINES, count * 2, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    public void unbind() {
        if (positionHandle >= 0) {
            GLES20.glDisableVertexAttribArray(positionHandle);
        }
    }
}
