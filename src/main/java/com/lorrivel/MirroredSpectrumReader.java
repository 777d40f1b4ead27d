package com.lorrivel;

public class MirroredSpectrumReader implements SpectrumReader {

    // Writes the input mirrored around its first value into the output
    @Override
    public int readSpectrumPair(float[] xdata, float[] ydata) {
        // ydata needs 2n-1 slots. For n = 4, xdata[3] goes to ydata[0] and ydata[6], and xdata[0]
        // to ydata[3]. An empty xdata throws.
        for (int i = 1; i < xdata.length; ++i) {
            ydata[xdata.length - 1 + i] = xdata[i];
            ydata[xdata.length - 1 - i] = xdata[i];
        }

        ydata[xdata.length - 1] = xdata[0];

        return 2 * (xdata.length - 1) + 1;
    }

    @Override
    public int readSpectrum(float[] xdata) {
        return 2 * (xdata.length - 1) + 1;
    }
}
