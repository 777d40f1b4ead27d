/*
 * Receives waveform or FFT captures from the platform audio Visualizer and turns them into float
 * magnitudes stored in the shared StatefulDataFeeder. It hands that array to the feeder thread by
 * setting pendingData and waking the thread. Both callbacks do work only when the feeder has a
 * listener and more than one byte arrives, and they reuse the magnitudes array unless its length
 * changes. Near-silent input builds an inactivity level, raised by at most 0.1 per callback, which
 * is reported to a weakly held InactivityListener that may reset it by returning true.
 * lastUpdateTime is stamped at the end of every callback.
 */
package com.lorrivel;

import android.media.audiofx.Visualizer;

import com.belmenix.vizualizer.StatefulDataFeeder;

import java.lang.ref.WeakReference;

public class VisualizerDataCapture implements Visualizer.OnDataCaptureListener {

    /**
     * State shared with the feeder thread: magnitudes, pendingData, lastLevel, lastUpdateTime and
     * the thread lock are all read and written through this object.
     */
    final StatefulDataFeeder feeder;

    /**
     * Weakly held, so this object does not keep the listener reachable; the reference passed in
     * must not be null, since silent frames call get on it.
     */
    protected WeakReference<InactivityListener> listenerRef;

    public VisualizerDataCapture(StatefulDataFeeder feeder, WeakReference<InactivityListener> silenceListener) {
        this.feeder = feeder;
        listenerRef = null;
        this.listenerRef = silenceListener;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        if (feeder.listener != null && bytes != null && bytes.length > 1) {
            // Takes every sampleGroupSize-th byte, capped at bufferLength, so sampleGroupSize must
            // be positive. Example: 1024 bytes with a group size of 4 give 256 values unless
            // bufferLength is smaller.
            int resultSize = Math.min(StatefulDataFeeder.bufferLength, bytes.length / feeder.sampleGroupSize);
            // Reallocated only when the size changes, so the array handed over as pendingData is
            // the same object that later callbacks overwrite.
            if (feeder.magnitudes == null || feeder.magnitudes.length != resultSize) {
                feeder.magnitudes = new float[resultSize];
            }

            float norm = 0.0f;
            // Samples are unsigned 8-bit with silence at 128; multiplying the offset from 128 by
            // 1/256 maps it to about -0.5..0.5. Only element 0 is made absolute; the others keep
            // their sign, but norm sums absolute values.
            feeder.magnitudes[0] = Math.abs(((bytes[0] & 0xFF) - 128) * 0.00390625f);
            for( int i = 1; i < feeder.magnitudes.length; i++ ) {
                feeder.magnitudes[i] = ((bytes[feeder.sampleGroupSize * i] & 0xFF) - 128) * 0.00390625f;
                norm += Math.abs(feeder.magnitudes[i]);
            }

            // Silence means the total absolute level is below 0.01. Example: 256 samples each one
            // step off 128 sum to 256/256 = 1.0, which is not silent.
            if ( feeder.magnitudes[0] + norm < 0.01f ) {
                // Seconds since the previous callback, clamped to 0..0.1, so a long gap adds at
                // most 0.1. Example: 50 ms adds 0.05, and 2 s adds 0.1.
                float sinceLast = ( System.currentTimeMillis() - feeder.lastUpdateTime ) * 0.001f;
                feeder.lastLevel += Math.max( 0.0f, Math.min( 0.1f, sinceLast ) );
                InactivityListener actualListener = listenerRef.get();
                // A true return from the listener resets the accumulated level to zero.
                if ( actualListener != null && actualListener.onInactivity( feeder.lastLevel ) ) {
                    feeder.lastLevel = 0.0f;
                }
            } else {
                // Any frame that is not silent restarts the inactivity count.
                feeder.lastLevel = 0.0f;
            }

            // notifyAll must be called while holding feederThread's monitor, which this outer
            // block holds; without it the call throws IllegalMonitorStateException. The field is
            // read once, as it is null before the feeder thread starts and after it ends.
            Thread feederThread = feeder.feederThread;
            if (feederThread != null) synchronized (feederThread) {
                feeder.pendingData = feeder.magnitudes;
                synchronized (feeder.threadLock) {
                    if (feeder.feederThread != null) {
                        feederThread.notifyAll();
                    }
                }
            }
        }
        // Stamped even when input was skipped, so the next silent frame measures its gap from this
        // call.
        feeder.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        // Installs the crash handler as the process-wide default uncaught handler on every FFT
        // callback.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        if (feeder.listener != null && bytes != null && bytes.length > 1) {
            // Bytes are read as signed values; bins after the first read a real byte and the
            // imaginary byte right after it.
            int resultSize = Math.min(StatefulDataFeeder.bufferLength, bytes.length / feeder.sampleGroupSize);

            // resultSize is 0 when bytes.length is below sampleGroupSize; that case only advances
            // the inactivity level in the else branch.
            if (resultSize >= 1) {
                if (feeder.magnitudes == null || feeder.magnitudes.length != resultSize) {
                    feeder.magnitudes = new float[resultSize];
                }

                float highest = 0.0f;
                float norm = 0.0f;

                float real = bytes[0];
                // Halving log10 of the squared amplitude gives log10 of the amplitude, which is
                // then square-rooted and capped at 100. Example: real 100 gives 10000, log10 4,
                // halved 2, root about 1.414. A zero byte gives log10(0) = -infinity, which the
                // max clamps to 0.
                float magnitude = real * real;
                magnitude = (float) Math.log10(magnitude);
                magnitude *= 0.5f;
                feeder.magnitudes[0] = Math.min(100.0f, (float) Math.pow(Math.max(0.0f, magnitude), 0.5f));

                highest = Math.max(highest, feeder.magnitudes[0]);
                for (int i = 1; i < feeder.magnitudes.length; i++) {
                    real = bytes[feeder.sampleGroupSize * i];
                    float imag = bytes[feeder.sampleGroupSize * i + 1];

                    // Complex bins use real squared plus imaginary squared before the same log and
                    // root steps; element 0 is left out of norm.
                    magnitude = real * real + imag * imag;
                    magnitude = (float) Math.log10(magnitude);
                    magnitude *= 0.5f;
                    feeder.magnitudes[i] = Math.min(100.0f, (float) Math.pow(Math.max(0.0f, magnitude), 0.5f));

                    highest = Math.max(highest, feeder.magnitudes[i]);
                    norm += feeder.magnitudes[i];
                }
                // Divides every value by the peak when the peak exceeds 1, so 0.75 with a peak of
                // 1.5 becomes 0.5; norm keeps its sum from before scaling.
                if (highest > 1.f) {
                    for (int i = 0; i < feeder.magnitudes.length; i++) {
                        feeder.magnitudes[i] = feeder.magnitudes[i] / highest;
                    }
                }

                // Same silence rule as the waveform path, here mixing the scaled element 0 with
                // the unscaled norm.
                if ( feeder.magnitudes[0] + norm < 0.01f ) {
                    float sinceLast = ( System.currentTimeMillis() - feeder.lastUpdateTime ) * 0.001f;
                    feeder.lastLevel += Math.max( 0.0f, Math.min( 0.1f, sinceLast ) );
                    InactivityListener actualListener = listenerRef.get();
                    if ( actualListener != null && actualListener.onInactivity( feeder.lastLevel ) ) {
                        feeder.lastLevel = 0.0f;
                    }
                } else {
                    feeder.lastLevel = 0.0f;
                }

                // When the bins after element 0 sum below 0.1, element 0 is overwritten with that
                // sum.
                if ( norm < 0.1f ) {
                    feeder.magnitudes[0] = norm;
                }

                // Same handoff to the feeder thread as in the waveform callback.
                Thread feederThread = feeder.feederThread;
                if (feederThread != null) synchronized (feederThread) {
                    feeder.pendingData = feeder.magnitudes;
                    synchronized (feeder.threadLock) {
                        if (feeder.feederThread != null) {
                            feederThread.notifyAll();
                        }
                    }
                }
            } else {
                // With no bins the frame counts as silence, using the same clamped time step and
                // listener call, and no data reaches the feeder.
                float sinceLast = ( System.currentTimeMillis() - feeder.lastUpdateTime ) * 0.001f;
                feeder.lastLevel += Math.max( 0.0f, Math.min( 0.1f, sinceLast ) );
                InactivityListener actualListener = listenerRef.get();
                if ( actualListener != null && actualListener.onInactivity( feeder.lastLevel ) ) {
                    feeder.lastLevel = 0.0f;
                }
            }
        }
        feeder.lastUpdateTime = System.currentTimeMillis();
    }
}
