/*
 * Stores which visualizer a theme shows, as one of three TYPE constants, and copies itself on
 * clone.
 */
package com.belmenix.wallpaper.settings.editor;

import java.io.Serializable;

public class VisualizationConfiguration implements Serializable {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_LINE = 1;
	public static final int TYPE_BARS = 2;

	private static final long serialVersionUID = -403250971215462340L;

	public int mVisializerType = TYPE_NONE;

	public VisualizationConfiguration() {
		mVisializerType = TYPE_NONE;
	}

	/**
	 * Keeps the value as given, without checking it against the constants.
	 */
	public VisualizationConfiguration(int type) {
		mVisializerType = type;
	}

	@Override
	public Object clone() {
		return new VisualizationConfiguration(mVisializerType);
	}
}
