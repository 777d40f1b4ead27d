/*
 * Drives the theme editor through the real preview activity under Robolectric, with the shadow
 * Host.GLStrings installed. Each test resets singletons and opens the editor by tapping a row of
 * the main list. It then switches pages with the editor's indicator and works the nested picker
 * fragments with the PreviewScreen helpers. The checks cover what save, randomize, back, exit and
 * remove do to ConfigurationManager's stored and current themes. They also check which choices the
 * editor offers depending on the SKUs owned.
 */
package com.belmenix.wallpaper.settings.modules;

import static com.belmenix.wallpaper.PreviewScreen.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.ActivityPreview;
import com.belmenix.vizualizer.Host;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.TestSupport;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;
import com.lorrivel.BubbleItem;
import com.lorrivel.ThemePackage;
import com.lorrivel.ThemePackageRegistry;
import com.lorrivel.VisualizerFragment;
import com.lorrivel.WallpaperSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GLStrings.class)
public class FragmentEditorTest {

    /**
     * Fetched after the reset, so it is the fresh singleton rather than one left by an earlier
     * test.
     */
    private ConfigurationManager themes;
    private ActivityPreview activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        themes = ConfigurationManager.getInstance();
    }

    /** Opens the screen and taps the theme row's position; returns the editor it opens. */
    private FragmentEditor openEditor(int row) throws Exception {
        // Starts a fresh activity on each call and keeps it in the field, because later clicks on
        // btn_save, btn_exit, btn_randomize and onBackPressed go through it.
        activity = start();
        tap(list(controls(activity)), row);
        return (FragmentEditor) panel(activity);
    }

    /**
     * Clicks the indicator child at the page index and returns whatever fragment then sits in
     * fragment_container. In these tests page 0 holds the particle lists, 1 the colour buttons, 2
     * the line_layout row and 3 the misc list.
     */
    private static Fragment tab(FragmentEditor editor, int page) {
        click(((ViewGroup) view(editor, R.id.indicator)).getChildAt(page));
        return child(editor, R.id.fragment_container);
    }

    @Test
    public void newThemeChangedThroughThePickersIsSavedAsCurrentCustomTheme() throws Exception {
        // Adding a colour to the history first gives the colour picker a history entry at index 0
        // to click later.
        WallpaperSettings.getInstance().addColorToHistory(0xFF123456);
        // Row 0 opens the editor on a theme not yet stored, so saving it adds a second
        // configuration instead of replacing one.
        FragmentEditor editor = openEditor(0);

        Fragment particles = tab(editor, 0);
        tap(list(particles), 0);
        Fragment shapes = child(particles, R.id.content_layout);
        // Tapping shape 1 previews the hexagon at once, before accept is clicked.
        tap(list(shapes), 1);
        assertEquals(R.string.pref_appearance_theme_bubble_hexagon_key, shownShape(activity));
        click(view(shapes, R.id.accept_button));
        tap(list(particles), 1);
        Fragment amount = child(particles, R.id.content_layout);
        ((SeekBar) view(amount, R.id.integer_seek)).setProgress(42);
        click(view(amount, R.id.accept_button));

        Fragment colours = tab(editor, 1);
        click(view(colours, R.id.left_color_btn));
        Fragment picker = child(colours, R.id.content_layout);
        click(((ViewGroup) view(picker, R.id.history_layout)).getChildAt(0));
        click(view(picker, R.id.accept_button));

        click(activity.findViewById(R.id.btn_save));
        SettingsConfiguration saved = themes.getCurrentConfiguration();
        assertEquals("custom 1", saved.name);
        assertEquals(R.string.pref_appearance_theme_bubble_hexagon_key, saved.particle.getParticleStyle());
        assertEquals(42, saved.particle.getParticleAmount());
        assertEquals(0xFF123456, saved.colors.mLeft);
        // The icon path must name an existing file, so saving also writes an icon to disk.
        assertTrue(new File(saved.mIconSrc).isFile());
        assertEquals(2, themes.getConfigurationCount());
        assertNull(panel(activity));
    }

    @Test
    public void randomizeAsksFirstThenGivesOpaqueColoursAndOwnedChoicesOnly() throws Exception {
        // Owning package 3 adds paid3's bubbles to the allowed shapes, so owned collects the ids
        // of every free pack plus paid3.
        TestSupport.ownSkus("particles_package_3");
        List<ThemePackage> packs = ThemePackageRegistry.getInstance().getFreePackages();
        packs.add(ThemePackageRegistry.getInstance().getPackageById("paid3"));
        Set<Integer> owned = new HashSet<>();
        for (ThemePackage pack : packs) for (BubbleItem b : pack.getBubbles()) owned.add(b.id);
        FragmentEditor editor = openEditor(0);
        VisualizerFragment misc = (VisualizerFragment) tab(editor, 3);

        click(activity.findViewById(R.id.btn_randomize));
        // The first randomize on a fresh editor asks for confirmation, and the positive answer
        // lets it go ahead.
        answer(DialogInterface.BUTTON_POSITIVE);
        // The rebuilt list still offers no REMOVE for the unsaved theme.
        assertFalse(misc.getItem(4).enabled);
        Set<Integer> shapes = new HashSet<>();
        // Thirty rounds give a broken rule room to show and give the choices room to vary; the
        // last check needs at least two distinct shapes.
        for (int i = 0; i < 30; i++) {
            SettingsConfiguration c = editor.getSettings();
            for (int colour : new int[] { c.colors.mLeft, c.colors.mMiddle, c.colors.mRight }) {
                // An unsigned shift by 24 leaves only the alpha byte, so 0xFF means fully opaque;
                // for example 0x80123456 >>> 24 is 0x80 and would fail.
                assertEquals(0xFF, colour >>> 24);
            }
            assertTrue(owned.contains(c.particle.getParticleStyle()));
            // Line type needs visualization_package_1, which is not owned here, so randomize must
            // never pick it.
            assertNotEquals(VisualizationConfiguration.TYPE_LINE, c.visualizationConfiguration.mVisializerType);
            shapes.add(c.particle.getParticleStyle());
            // Unchanged since the last randomize: no question.
            click(activity.findViewById(R.id.btn_randomize));
            assertNull(dialog());
        }
        assertTrue(shapes.size() > 1);
    }

    @Test
    public void lineTypeIsOfferedOnlyWhenTheAddonIsOwned() throws Exception {
        FragmentEditor editor = openEditor(0);
        assertEquals(View.GONE, view(tab(editor, 2), R.id.line_layout).getVisibility());

        TestSupport.ownSkus("visualization_package_1");
        // The visualizer page is left and reopened, so it is built again after the SKU is recorded
        // as owned.
        tab(editor, 0);
        assertEquals(View.VISIBLE, view(tab(editor, 2), R.id.line_layout).getVisibility());
    }

    @Test
    public void backWithChangesAsksAndDiscardKeepsTheStoredTheme() throws Exception {
        SettingsConfiguration base = themes.getCurrentConfiguration();
        // Row 1 edits a stored theme, and the checks below find it again by base's uuid.
        FragmentEditor editor = openEditor(1);
        // Tapping misc item 0 turns the clock off, and the Vizualizer follows at once while the
        // change is still unsaved.
        tap(list(tab(editor, 3)), 0);
        assertFalse(Vizualizer.isWatchEnabled());

        activity.onBackPressed();
        // A negative answer means stay, so the same editor remains open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertSame(editor, panel(activity));

        activity.onBackPressed();
        // A positive answer discards the change: the panel closes, the stored theme keeps its
        // clock on, and the Vizualizer is set back to match it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(panel(activity));
        assertTrue(themes.findByUuid(base.uuid).miscConfiguration.mClockEnable);
        assertTrue(Vizualizer.isWatchEnabled());
    }

    @Test
    public void exitKeepsAnEditedThemeAndRemoveDeletesIt() throws Exception {
        SettingsConfiguration base = themes.getCurrentConfiguration();
        SettingsConfiguration mine = addTheme("custom 7", SettingsConfiguration.TYPE_CUSTOM, base.particle.particleStyle);
        themes.setCurrentConfiguration(mine);
        openEditor(2);
        // Exit on an already stored theme asks once, and yes closes the editor and leaves that
        // theme current.
        click(activity.findViewById(R.id.btn_exit));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(panel(activity));
        assertEquals(mine.uuid, themes.getCurrentConfiguration().uuid);

        FragmentEditor editor = openEditor(2);

        // Item 4 on the misc page is REMOVE, usable here because the theme is stored. Confirming
        // it deletes the theme, and the current theme falls back to base.
        tap(list(tab(editor, 3)), 4);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(themes.findByUuid(mine.uuid));
        assertEquals(base.uuid, themes.getCurrentConfiguration().uuid);
        assertNull(panel(activity));
    }
}
