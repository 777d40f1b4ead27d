/*
 * Drives ActivityPreview's theme list as a user would, using the PreviewScreen helpers. Each test
 * resets the singletons so that only the base theme exists, saves any extra themes, and starts the
 * screen. It then taps rows by position: 0 is always NEW THEME, 1 the base theme and later rows
 * the added ones. The tests check the row labels and check marks, the current theme, the particle
 * shape the preview shows, and the dialog and panel that open over the list.
 */
package com.belmenix.wallpaper;

import static com.belmenix.wallpaper.PreviewScreen.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belmenix.vizualizer.Host;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.modules.FragmentEditor;
import com.belmenix.wallpaper.settings.modules.FragmentStore;
import com.belmenix.widgets.RoundButtonCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GLStrings.class)
public class ActivityPreviewTest {

    private ConfigurationManager themes;
    private SettingsConfiguration base;

    @Before
    public void setUp() {
        // Drops the ConfigurationManager instance so it is rebuilt from this test's storage rather
        // than an earlier test's themes.
        TestSupport.resetSingletons();
        themes = ConfigurationManager.getInstance();
        // The theme current before any tap; later assertions compare against its uuid and colours.
        base = themes.getCurrentConfiguration();
    }

    /** Row names as shown, the checked one marked with "*". */
    private static List<String> rows(RecyclerView list) {
        // Only attached children are read, so only rows laid out on screen appear. The list shows
        // names in upper case, for example a theme stored as "second" reads "SECOND".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean checked = ((RoundButtonCheck) row.findViewById(R.id.theme_icon)).isChecked();
            rows.add(((TextView) row.findViewById(R.id.theme_name)).getText() + (checked ? "*" : ""));
        }
        return rows;
    }

    @Test
    public void showsSavedThemesAndTapOnFreeThemeMakesItCurrent() throws Exception {
        // Saved before start() so the list includes it when the screen opens, at position 2 after
        // NEW THEME and the base theme.
        SettingsConfiguration second = addTheme("second", SettingsConfiguration.TYPE_FREE, R.string.pref_appearance_theme_bubble_hexagon_key);
        ActivityPreview activity = start();
        RecyclerView list = list(controls(activity));
        assertEquals("[NEW THEME, BASE THEME*, SECOND]", rows(list).toString());

        // Tapping a free theme makes it current at once and moves the check mark to its row.
        tap(list, 2);
        assertEquals(second.uuid, themes.getCurrentConfiguration().uuid);
        assertEquals("[NEW THEME, BASE THEME, SECOND*]", rows(list).toString());
        // shownShape lets the preview's texture swap run, so this checks that the preview switched
        // to the tapped theme's particle style.
        assertEquals(R.string.pref_appearance_theme_bubble_hexagon_key, shownShape(activity));
    }

    @Test
    public void paidThemeIsOnlyPreviewedAndTappedAgainOffersItsPackInTheStore() throws Exception {
        addTheme("paid", SettingsConfiguration.TYPE_PAID, R.string.pref_appearance_theme_bubble_bokeh_key);
        ActivityPreview activity = start();
        RecyclerView list = list(controls(activity));

        // The first tap on a paid theme only previews it: the shape changes, but the base theme
        // stays current and no dialog appears.
        tap(list, 2);
        assertEquals(R.string.pref_appearance_theme_bubble_bokeh_key, shownShape(activity));
        assertEquals(base.uuid, themes.getCurrentConfiguration().uuid);
        assertNull(dialog());

        // Tapping the same paid row again asks about its pack; the message is passed as the
        // assertion's failure text so a mismatch shows it.
        tap(list, 2);
        assertTrue(message(dialog()), message(dialog()).contains("Addon pack 1"));
        // Declining closes the dialog without opening any panel over the list.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(panel(activity));

        tap(list, 2);
        // Accepting opens the store fragment in the panel container.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(panel(activity) instanceof FragmentStore);
    }

    @Test
    public void newThemeOpensEditorOnCopyAndBackAsksTheEditorFirst() throws Exception {
        ActivityPreview activity = start();
        RecyclerView list = list(controls(activity));

        // NEW THEME opens the editor on a copy of the current theme: a fresh uuid and no name, but
        // the same colours.
        tap(list, 0);
        SettingsConfiguration copy = ((FragmentEditor) panel(activity)).getSettings();
        assertNotEquals(base.uuid, copy.uuid);
        assertNull(copy.name);
        assertEquals(base.colors.mLeft, copy.colors.mLeft);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_buttons).getVisibility());
        assertNotEquals(View.VISIBLE, list.getVisibility());

        // An unchanged new theme closes without a question and is not kept.
        activity.onBackPressed();
        // Lets the panel's closing animation and layout run before the list and buttons are
        // checked.
        idle();
        assertNull(dialog());
        assertNull(panel(activity));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.editor_buttons).getVisibility());
        // The unchanged copy was discarded, so only the base theme is stored.
        assertEquals(1, themes.getConfigurationCount());
        assertFalse(activity.isFinishing());

        // With no panel open, back leaves the activity instead of being taken by an editor.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
