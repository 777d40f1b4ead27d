/*
 * An activity that adds nothing to the behaviour it inherits from Activity.
 */
package com.belmenix.wallpaper;

import android.app.Activity;

public class ActivitySettings extends Activity {
}
