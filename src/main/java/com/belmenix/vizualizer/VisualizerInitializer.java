/*
 * Builds and starts a Visualizer for one audio session, run by initVisualizer under a three-second
 * limit. It writes the visualizer, session, group size and buffer length into shared feeder
 * fields, starts the feeder thread, then registers the capture listener before enabling capture.
 */
package com.belmenix.vizualizer;

import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.Log;

import com.lorrivel.InactivityListener;
import com.lorrivel.Logger;
import com.lorrivel.VisualizerDataCapture;

import java.lang.ref.WeakReference;

class VisualizerInitializer implements Runnable
{
	final StatefulDataFeeder feeder;
	final int session;

	VisualizerInitializer(StatefulDataFeeder feeder, int session)
	{
		super();
		this.feeder = feeder;
		this.session = session;
	}

	@Override
	public void run()
	{
		// create visualizer

		Log.d("n7-Visualizer", "Visualizer(250): creating new, session: " + session);
		
		feeder.visualizer = new Visualizer(session);
		feeder.currentSession = session;
		
		// Capture size can only be set while the Visualizer is disabled.
		feeder.visualizer.setEnabled(false);

		if (Build.VERSION.SDK_INT >= 16)
		{
			feeder.visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
		}

		

		Logger.debug("StatefulDataFeeder",
				"Visualizer.getCaptureSizeRange() " + Visualizer.getCaptureSizeRange()[0] + ":" + Visualizer.getCaptureSizeRange()[1]);

		// Clamps 128 into the device range: range 128..1024 gives 128, range 256..1024 gives 256.
		int size = Math.max(Visualizer.getCaptureSizeRange()[0], Math.min(128, Visualizer.getCaptureSizeRange()[1]));
		feeder.visualizer.setCaptureSize(size);

		// FFT mode scales group size with capture size: 128 * 32 / 1024 = 4.
		feeder.sampleGroupSize = feeder.waveformMode ? 2 : size * 32 / 1024;
		StatefulDataFeeder.bufferLength = feeder.waveformMode ? 255 : 24;

		// create thread to notify other threads about data coming in
		feeder.startFeederThread();

		// weak reference to the feeder for the capture listener
		WeakReference<InactivityListener> feederRef = new WeakReference<InactivityListener>(feeder);
		// set data capture callback
		feeder.visualizer.setDataCaptureListener(new VisualizerDataCapture(feeder, feederRef), Visualizer.getMaxCaptureRate(), feeder.waveformMode,
				!feeder.waveformMode);

		Logger.debug("StatefulDataFeeder", "Enabling vizualizer; waveform mode " + feeder.waveformMode);

		feeder.visualizer.setEnabled(true);

		Log.d("n7-Visualizer", "Visualizer(268): created, enabled");	
	}
}
