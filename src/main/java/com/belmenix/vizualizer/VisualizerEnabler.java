/*
 * Turns on the feeder's existing Visualizer; run under a three-second limit from the stopped
 * state.
 */
package com.belmenix.vizualizer;

import android.util.Log;

class VisualizerEnabler implements Runnable
{
	final StatefulDataFeeder feeder;

	VisualizerEnabler(StatefulDataFeeder feeder)
	{
		super();
		this.feeder = feeder;
	}

	@Override
	public void run()
	{
		feeder.visualizer.setEnabled(true);
		
		Log.d("n7-Visualizer", "Visualizer(596): enabling");	
	}
}
