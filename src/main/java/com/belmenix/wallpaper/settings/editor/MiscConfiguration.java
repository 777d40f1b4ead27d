package com.belmenix.wallpaper.settings.editor;

import java.io.Serializable;

/**
 * Clock, song info and backlight switches, and the vertical positions of the bars and the song
 * text.
 */
public class MiscConfiguration implements Serializable {

	private static final long serialVersionUID = -403250971215464520L;

	public boolean mClockEnable;
	public boolean mSongInfoEnable;
	public boolean mBackgroundLight;
	public float mPositionBars;
	public float mPositionMetadata;

	public MiscConfiguration() {
		super();
	}

	@Override
	public Object clone() {
		MiscConfiguration clone = new MiscConfiguration();
		clone.mClockEnable = mClockEnable;
		clone.mSongInfoEnable = mSongInfoEnable;
		clone.mBackgroundLight = mBackgroundLight;
		clone.mPositionBars = mPositionBars;
		clone.mPositionMetadata = mPositionMetadata;
		return clone;
	}
}
