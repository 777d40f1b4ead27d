/*
 * Button whose background shows a value. loadResourceIds reads a resource array of drawable ids,
 * and setCurrentValue clamps the value to [0, maxValue] and picks the drawable for the equal-width
 * bucket that holds it.
 */
package com.belmenix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;

public class ButtonValuesAnim extends ButtonAnim {
    public ButtonValuesAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonValuesAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonValuesAnim(Context context) {
        super(context);
    }

	/**
	 * Stored as given, even out of range; only the drawable lookup uses the clamped value.
	 */
	int currentValue = 0;
	int maxValue = 100;
    private Integer[] resourceIds;

	public int getCurrentValue() {
		return currentValue;
	}

	/**
	 * Doesn't redraw; call setCurrentValue afterwards to pick a drawable for the new range.
	 */
	public void setMaxValue(int max) {

		maxValue = max;
	}

	public void loadResourceIds(int array) {
		ArrayList<Integer> resIds = new ArrayList<Integer>();
		TypedArray ids = getResources().obtainTypedArray(array);

		for (int i = 0; i < ids.length(); i++) {
			// Entries that aren't resources become -1.
			resIds.add(ids.getResourceId(i, -1));
		}
		ids.recycle();

		resourceIds = resIds.toArray(new Integer[] {});
		// Reapplying the stored value shows the matching drawable as soon as the ids are loaded.
		setCurrentValue(getCurrentValue());
	}

	// Maps a value in [0, maxValue] onto one of the loaded drawables
	private int resourceIdFor(int value) {
		int result = -1;
		// Integer bucket width. With maxValue 100 and four ids the width is 25, so value 60 gives
		// index 2 and value 100 gives 4, clamped to 3. If maxValue is below the id count the width
		// is 0 and the first id is always used.
		int quantum = maxValue / resourceIds.length;
		if (quantum == 0)
			result = resourceIds[0];
		else {
			int index = value / quantum;
			if (index >= resourceIds.length)
				index = resourceIds.length - 1;

			result = resourceIds[index];
		}
		return result;
	}

	public void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
		// Before loadResourceIds only the value is stored. Negative values use the first bucket
		// and values above maxValue use the last.
		if (resourceIds != null) {
			if (currentValue < 0) {
				setBackgroundDrawable(getResources().getDrawable(resourceIdFor(0)));
			} else if (currentValue > maxValue) {
				setBackgroundDrawable(getResources().getDrawable(resourceIdFor(maxValue)));
			} else {
				setBackgroundDrawable(getResources().getDrawable(resourceIdFor(currentValue)));
			}
		}
	}

}
