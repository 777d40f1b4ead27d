/*
 * Keeps a running maximum for each bin and lets it fall over time. setValues raises each peak to
 * the incoming value. setScale adds to an elapsed total and multiplies every peak by 0.96 each
 * time that total reaches 0.02. setOutput copies the peaks out and needs setValues to have run
 * first, since peaks is null until then.
 */
package com.lorrivel;

public class PeakHoldSink implements SpectrumSink {

    protected float elapsed = 0f;
    protected float[] peaks = null;
    protected float resetThreshold = 0.02f;
    protected float decay = 0.96f;

    @Override
    public void setScale(float scale) {
        // Each decay sets the total back to zero and drops any excess: two calls of 0.015 reach
        // 0.03, which decays once, and the extra 0.01 is lost. A peak of 1.0 is 0.9216 after two
        // decays.
        elapsed += scale;

        // Time passed before the first setValues still builds up, so the first decay after data
        // arrives may come early.
        if ((elapsed >= resetThreshold) && (peaks != null)) {
            elapsed = 0f;

            for (int i = 0; i < peaks.length; ++i) {
                peaks[i] = peaks[i] * decay;
            }
        }
    }

    @Override
    public void setValues(float[] data) {
        // A change in input length discards every held peak and starts again from zeros.
        if (peaks == null || peaks.length != data.length) {
            peaks = new float[data.length];
            for (int i = 0; i < peaks.length; ++i) {
                peaks[i] = 0f;
            }
        }

        for (int i = 0; i < peaks.length; ++i) {
            // Only raises a peak; falling values are ignored until decay brings the peak down to
            // them.
            peaks[i] = Math.max(peaks[i], data[i]);
        }
    }

    @Override
    public int getCount() {
        return peaks != null ? peaks.length : 0;
    }

    @Override
    public void setOutput(float[] data) {
        // The caller's array must be at least getCount() long, or this throws an index error.
        for (int i = 0; i < peaks.length; ++i) {
            data[i] = peaks[i];
        }
    }
}
