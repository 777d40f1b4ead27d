/*
 * Button subclass with only the two attribute-taking constructors, so it can be inflated from XML
 * but not built from a Context alone; it adds no behaviour.
 */
package com.belmenix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonStandardAnim extends Button {

	public ButtonStandardAnim(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ButtonStandardAnim(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
}
