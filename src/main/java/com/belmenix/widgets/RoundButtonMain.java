/*
 * RoundButtonRadio subclass that only forwards the two attribute-taking constructors, so it
 * behaves as the radio button and needs attributes, as from XML.
 */
package com.belmenix.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class RoundButtonMain extends RoundButtonRadio {
    public RoundButtonMain(Context context, AttributeSet attrs, int defStyle) {


        super(context, attrs, defStyle);
    }

    public RoundButtonMain(Context context, AttributeSet attrs) {


        super(context, attrs);
    }


}
