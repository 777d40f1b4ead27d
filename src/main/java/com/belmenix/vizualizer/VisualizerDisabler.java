/*
 * Turns off the feeder's Visualizer; run under a three-second limit only when that field is
 * non-null.
 */
package com.belmenix.vizualizer;

import android.util.Log;

class VisualizerDisabler implements Runnable
{
	final StatefulDataFeeder feeder;

	VisualizerDisabler(StatefulDataFeeder feeder)
	{
		super();
		this.feeder = feeder;
	}

	@Override
	public void run()
	{
		feeder.visualizer.setEnabled(false);
		
		Log.d("n7-Visualizer", "Visualizer(660): disabling");	
	}
}
