/*
 * Tests when RateDialog prompts. open counts one app use, asks for the prompt if it is due, and
 * returns any dialog that appeared. storeTimeAgo backdates stored millisecond times to land just
 * short of or exactly on the thresholds. A yes to the first question brings a second dialog whose
 * No, Later and Rate buttons end the prompt, postpone it or open the market.
 */
package com.lorrivel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belmenix.wallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * One day in milliseconds, 86,400,000, computed as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Opens the app as ActivityPreview does; returns the dialog this brought up, or null. */
    private Dialog open() {
        // Counting dialogs before and after tells a new dialog from one shown earlier in the test.
        int before = ShadowDialog.getShownDialogs().size();
        RateDialog.incrementAppUses(activity);
        RateDialog.showIfNeeded(activity);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.size() > before ? shown.get(shown.size() - 1) : null;
    }

    private void storeTimeAgo(String key, long millis) {
        // commit writes at once, so the next showIfNeeded reads the new time.
        prefs.edit().putLong(key, System.currentTimeMillis() - millis).commit();
    }

    private Dialog answerYes(Dialog question) {
        ((AlertDialog) question).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void promptShowsOnlyPastThresholdsAndNoThanksEndsIt() {
        // Two events with a day passed are not enough, and the third event below meets the
        // threshold.
        RateDialog.incrementSignificantEvents(activity);
        RateDialog.incrementSignificantEvents(activity);
        storeTimeAgo("rating.rateFirstAppUse", DAY);
        assertNull(open());
        RateDialog.incrementSignificantEvents(activity);
        // A minute short of a day keeps the prompt away even with three events.
        storeTimeAgo("rating.rateFirstAppUse", DAY - 60000);
        assertNull(open());
        storeTimeAgo("rating.rateFirstAppUse", DAY);
        Dialog question = open();
        String app = activity.getString(R.string.app_name);
        assertEquals(activity.getString(R.string.rate_question, app), shadowOf((AlertDialog) question).getMessage().toString());

        Dialog tierTwo = answerYes(question);
        assertEquals(activity.getString(R.string.rate_message, app),
                ((TextView) tierTwo.findViewById(R.id.message)).getText().toString());
        tierTwo.findViewById(R.id.btnNo).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(tierTwo.isShowing());
        // After No the prompt does not return, even though every threshold is still met.
        assertNull(open());
    }

    @Test
    public void laterPostponesThePromptAndRateOpensTheMarket() {
        for (int i = 0; i < 3; i++) RateDialog.incrementSignificantEvents(activity);
        storeTimeAgo("rating.rateFirstAppUse", DAY);
        answerYes(open()).findViewById(R.id.btnLater).performClick();
        assertNull(open());
        // Later waits three days, so a minute less still shows nothing.
        storeTimeAgo("rating.rateLater", 3 * DAY - 60000);
        assertNull(open());
        storeTimeAgo("rating.rateLater", 3 * DAY);

        answerYes(open()).findViewById(R.id.btnRate).performClick();
        // Rate starts the market details page for the app's package, and afterwards the prompt
        // stays away.
        assertEquals("market://details?id=com.belmenix.wallpaper",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNull(open());
    }
}
