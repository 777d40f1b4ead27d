package com.belmenix.wallpaper.settings.editor;

import java.io.Serializable;

/**
 * The three theme colours, left, middle and right, as ARGB ints.
 */
public class ColorsConfiguration implements Serializable {

	private static final long serialVersionUID = -403250971215463410L;

	public int mLeft;
	public int mMiddle;
	public int mRight;

	public ColorsConfiguration() {
		super();
	}

	public ColorsConfiguration(int left, int middle, int right) {
		mLeft = left;
		mMiddle = middle;
		mRight = right;
	}

	@Override
	public Object clone() {
		return new ColorsConfiguration(mLeft, mMiddle, mRight);
	}
}
