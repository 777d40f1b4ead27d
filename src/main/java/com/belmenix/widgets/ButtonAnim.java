/*
 * Button subclass that only forwards the three standard view constructors; it adds no behaviour
 * and is the base of ButtonValuesAnim and RoundButtonCheck.
 */
package com.belmenix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonAnim extends Button {
    public ButtonAnim(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonAnim(Context context) {
        super(context);
    }
}
