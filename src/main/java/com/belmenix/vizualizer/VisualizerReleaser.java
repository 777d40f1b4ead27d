/*
 * Frees the feeder's Visualizer if one is set; releaseVisualizer runs it under a one-second limit,
 * then nulls the field.
 */
package com.belmenix.vizualizer;

import android.util.Log;

class VisualizerReleaser implements Runnable
{
	final StatefulDataFeeder feeder;

	VisualizerReleaser(StatefulDataFeeder feeder)
	{
		super();
		this.feeder = feeder;
	}

	@Override
	public void run()
	{
		if (feeder.visualizer != null)
		{
			feeder.visualizer.release();
			Log.d("n7-Visualizer", "Visualizer(311): releasing");	
		}
		
	}
}
