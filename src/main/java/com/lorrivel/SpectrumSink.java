/*
 * Contract for a consumer reporting a count and accepting spectrum values, scale and output
 * buffer.
 */
package com.lorrivel;

public interface SpectrumSink {
    public int getCount();
    public void setValues(float[] spectrumValues);
    public void setScale(float scale);
    public void setOutput(float[] outputBuffer);
}
