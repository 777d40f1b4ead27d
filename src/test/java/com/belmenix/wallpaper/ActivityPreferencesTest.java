/*
 * Exercises the wallpaper's settings screen from outside. The activity is resolved the way the
 * wallpaper picker finds it, and the test taps its checkboxes. It then checks that the choices
 * land in the WallpaperSettings singleton and are picked up by a renderer resumed afterwards. A
 * second test checks that the activity refuses a foreign fragment named in its intent. tearDown
 * undoes the process-wide changes the first test makes: the default time zone, the fake feeder and
 * its force flag.
 */
package com.belmenix.wallpaper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import com.belmenix.vizualizer.FakeDataFeeder;
import com.belmenix.vizualizer.Vizualizer;
import com.lorrivel.WallpaperSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ActivityPreferencesTest {

    /**
     * JUnit builds a new instance for each test, so this captures the zone in force before that
     * test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Undoes the SimpleTimeZone installed for the renderer check, which would otherwise leak
        // into later tests in the same process.
        TimeZone.setDefault(zone);
        // The renderer resumed in the first test leaves the fake feeder running, so it is stopped
        // before the next test starts.
        FakeDataFeeder.getInstance(null).stop();
        Vizualizer.setForceFakeDataFeederFlag(false);
    }

    @Test
    public void checkedOptionsReachSettingsAndRenderer() throws Exception {
        WallpaperSettings settings = WallpaperSettings.getInstance();
        settings.setFormatWatch24h(false);
        // The wallpaper picker starts the settings activity that the service's meta-data names.
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setClass(RuntimeEnvironment.getApplication(), GLWallpaperService2.class),
                PackageManager.GET_META_DATA);
        String settingsActivity = new WallpaperInfo(RuntimeEnvironment.getApplication(), service).getSettingsActivity();
        // The activity is built from the class name read from the service's meta-data, so a wrong
        // meta-data entry fails here rather than passing silently.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), settingsActivity);
        PreferenceActivity activity = (PreferenceActivity) Robolectric.buildActivity(
                Class.forName(settingsActivity).asSubclass(Activity.class), intent).setup().get();
        // Runs the queued main-looper work so the preference fragment is attached and its list
        // adapter is filled before it is looked up.
        ShadowLooper.idleMainLooper();
        PreferenceFragment screen = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = screen.getView().findViewById(android.R.id.list);
        CheckBoxPreference clock = (CheckBoxPreference) list.getAdapter().getItem(0);
        CheckBoxPreference fake = (CheckBoxPreference) list.getAdapter().getItem(1);
        assertFalse(clock.isChecked() || fake.isChecked());

        // performItemClick goes through the preference screen's item handling, which toggles each
        // checkbox and saves it, so the settings singleton reads both as true.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertTrue(settings.isFormatWatch24h());
        assertTrue(settings.isPosFakeV());
        // A renderer resumed after it, in a time zone where it is half past six in the evening.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Finds the zone offset at which local time is 18:30. For example, at 20:10 UTC: (1110 -
        // 1210) % 1440 = -100, and (-100 + 1440) % 1440 = 1340. Java's % keeps the sign of a
        // negative left side, hence the added 1440.
        int minutes = ((18 * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) % 1440 + 1440) % 1440;
        // Offsets above 720 minutes are turned negative, keeping the zone within ±12 h. So 1340
        // becomes -100 minutes, that is -6,000,000 ms, and 20:10 UTC shows as 18:30.
        TimeZone.setDefault(new SimpleTimeZone((minutes > 720 ? minutes - 1440 : minutes) * 60000, "evening"));
        Vizualizer renderer = new Vizualizer(activity);
        renderer.onResume();
        renderer.onDrawFrame(null);
        // A 12-hour clock would not begin with "18", so this shows that the 24-hour choice reached
        // the renderer.
        assertTrue(ReflectionHelpers.<String>getField(renderer, "timeString").startsWith("18:"));
        // The fake feeder may report running only some time after onResume, so the test polls
        // every 10 ms up to a 5 s deadline.
        long limit = System.currentTimeMillis() + 5000;
        while (!FakeDataFeeder.getInstance(null).isRunning() && System.currentTimeMillis() < limit) Thread.sleep(10);
        assertTrue(FakeDataFeeder.getInstance(null).isRunning());
    }

    /**
     * PreferenceActivity checks a fragment named in EXTRA_SHOW_FRAGMENT with isValidFragment
     * during onCreate and throws IllegalArgumentException when it is refused; setup() runs that
     * onCreate.
     */
    @Test(expected = IllegalArgumentException.class)
    public void otherFragmentNamedInIntentIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPreferences.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferenceFragment.class.getName());
        Robolectric.buildActivity(ActivityPreferences.class, intent).setup();
    }
}
