package com.lorrivel;

import com.belmenix.vizualizer.Vizualizer;

/**
 * Facade of Visualizer object used by other classes.
 *
 */
public interface VisualizerController {
	
	public void setPositionEditing(boolean editing);
	/**
	 * Exposes the wrapped Vizualizer itself, so callers can reach it directly.
	 */
	public Vizualizer getVisualizer();
	public void setMusicOverlayVisible(boolean visible);
	public void setForeground(boolean foreground);
	public boolean isForeground();
	// Release Visualizer object
	public void release();
	
}
