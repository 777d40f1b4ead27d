/*
 * Contract for filling caller float buffers with spectrum data, returning an int each time.
 */
package com.lorrivel;

public interface SpectrumReader {
    public int readSpectrum(float[] dst);
    public int readSpectrumPair(float[] averageDst, float[] rawDst);
}
