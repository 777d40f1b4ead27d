package com.lorrivel;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws small batches of quads through a LineBuffer, and keeps the shared pool of QuadInstance
 * objects.
 */
public class MassQuadDrawer {
    protected static final ArrayList<QuadInstance> pool = new ArrayList<QuadInstance>();
    protected static int obtained = 0;
    protected static int created = 0;

    protected LineBuffer batch;

    /**
     * The flag has no visible use and is ignored. No GL context is needed.
     */
    public MassQuadDrawer(int capacityQuads, boolean flag) {
        batch = new LineBuffer(capacityQuads);
        batch.init();
    }

    /**
     * Never returns null; a new instance is made when the pool is empty.
     */
    public static QuadInstance obtain() {
        obtained++;
        if (pool.isEmpty()) {
            created++;
            return new QuadInstance();
        }
        return pool.remove(pool.size() - 1);
    }

    /**
     * Accepts null and ignores it.
     */
    public static void recycle(QuadInstance quad) {
        if (quad != null) {
            pool.add(quad);
        }
    }

    public static void logStats() {
        Logger.debug("MassQuadDrawer", "Quads obtained " + obtained + ", created " + created + ", pooled " + pool.size());
    }

    public static void resetStats() {
        obtained = 0;
        created = 0;
    }

    public void rewind() {
        batch.begin();
    }

    public void putQuad(QuadInstance quad) {
        batch.add(quad);
    }

    public void flush() {
        batch.end();
    }

    public void putQuads(List<QuadInstance> quads) {
        rewind();
        for (int i = 0; i < quads.size(); i++) {
            putQuad(quads.get(i));
        }
        flush();
    }

    /**
     * Draws every quad put since the last rewind.
     */
    public void draw(int positionHandle, int texCoordHandle) {
        batch.bindAttributes(positionHandle, texCoordHandle);
        batch.drawElements(0, batch.quadCount);
        batch.unbind();
    }
}
