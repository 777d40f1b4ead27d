/*
 * Checks the store reached from the preview's controls. openStore clones the current theme and
 * opens the store on page 2. rows turns each pack's icon frame colour into a word, so a whole list
 * can be compared as one string. The tests cover pack order and states, previewing a pack's
 * shapes, a buy attempt while billing is unavailable, an owned pack's shapes appearing in the
 * editor, and opening the store on a given pack.
 */
package com.belmenix.wallpaper.settings.modules;

import static com.belmenix.wallpaper.PreviewScreen.*;
import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belmenix.wallpaper.ActivityPreview;
import com.belmenix.vizualizer.Host;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.TestSupport;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.lorrivel.PurchaseManager;
import com.lorrivel.ThemeItem;
import com.lorrivel.ThemeListFragment;
import com.lorrivel.ThemePackageRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GLStrings.class)
public class FragmentStoreTest {

    /**
     * rows compares frames against these exact ARGB values, so any other colour shows as " ?".
     */
    private static final int GREY = 0xFF616161, GREEN = 0xFF43A047, YELLOW = 0xFFFDD835;
    private SettingsConfiguration theme;
    private ActivityPreview activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The store is handed a clone of this theme each time, so the last check can compare the
        // preview with the unchanged original.
        theme = ConfigurationManager.getInstance().getCurrentConfiguration();
    }

    /** The store's package list, opened from the main screen on the packs' page. */
    private ThemeListFragment openStore() throws Exception {
        activity = start();
        controls(activity).openStoreAtPage((SettingsConfiguration) theme.clone(), 2);
        // idle runs before the container is read, so the store fragment is in place.
        idle();
        return (ThemeListFragment) child(panel(activity), R.id.fragment_container);
    }

    /** Row titles, a pack's frame named by its colour: grey not bought, green bought, yellow selected. */
    private static List<String> rows(ThemeListFragment packs) {
        List<String> rows = new ArrayList<>();
        for (ThemeItem item : packs.getItems()) {
            // getCurrent picks the drawable for the icon's present state, and anything that is not
            // a LayerDrawable counts as grey.
            Drawable icon = item.icon.getCurrent();
            // Layer 0 is the frame, a GradientDrawable whose colour list's default colour gives
            // the frame colour.
            int frame = icon instanceof LayerDrawable
                    ? ((GradientDrawable) ((LayerDrawable) icon).getDrawable(0)).getColor().getDefaultColor() : GREY;
            rows.add(item.title + (frame == GREEN ? " bought" : frame == YELLOW ? " selected" : frame == GREY ? "" : " ?"));
        }
        return rows;
    }

    @Test
    public void storeListsPacksPreviewsAPacksShapesAndBuyingEndsUnavailable() throws Exception {
        ThemeListFragment packs = openStore();
        assertEquals("[LINE ADDON, Winter pack, Addon pack 1, Addon pack 2, Addon pack 3]", rows(packs).toString());

        // Row 4 is Addon pack 3, which is not owned in this test, so its picker shows BUY.
        tap(list(packs), 4);
        Fragment picker = child(packs, R.id.content_layout);
        assertEquals("ADDON PACK 3", ((TextView) view(picker, R.id.title)).getText().toString());
        assertEquals("BUY", ((TextView) view(picker, R.id.text_prce)).getText().toString());
        // Tapping a shape of the pack previews it in the activity even though the pack is not
        // bought.
        tap(list(picker), 1);
        assertEquals(R.string.pref_appearance_theme_bubble_pentagon_key, shownShape(activity));

        click(view(picker, R.id.buy_layout));
        // Billing is unavailable here, so buying shows that message, records no SKU and leaves
        // accept hidden.
        assertEquals(activity.getString(R.string.in_app_billing_unavailable), message(awaitDialog()));
        assertFalse(PurchaseManager.getInstance().getPurchasedSkus().contains("particles_package_3"));
        assertEquals(View.GONE, view(picker, R.id.accept_button).getVisibility());

        click(view(picker, R.id.cancel_button));
        // Cancel puts the preview back to the theme's own shape.
        assertEquals(theme.particle.particleStyle, shownShape(activity));
    }

    @Test
    public void ownedPackShowsAsBoughtAndItsShapesArePickableInTheEditor() throws Exception {
        TestSupport.ownSkus("particles_package_3");
        ThemeListFragment packs = openStore();
        assertEquals("[LINE ADDON, Winter pack, Addon pack 1, Addon pack 2, Addon pack 3 bought]", rows(packs).toString());
        tap(list(packs), 4);
        Fragment picker = child(packs, R.id.content_layout);
        // Once the pack is owned, the picker shows accept in place of the price.
        assertEquals(View.VISIBLE, view(picker, R.id.accept_button).getVisibility());
        assertEquals(View.GONE, view(picker, R.id.text_prce).getVisibility());

        // Back closes the store, and tapping control row 0 then opens the editor, whose particles
        // page lists shapes from owned packs.
        activity.onBackPressed();
        idle();
        tap(list(controls(activity)), 0);
        Fragment particles = child(panel(activity), R.id.fragment_container);
        tap(list(particles), 0);
        List<Integer> shapes = new ArrayList<>();
        for (ThemeItem item : ((ThemeListFragment) child(particles, R.id.content_layout)).getItems()) shapes.add(item.id);
        assertTrue(shapes.contains(R.string.pref_appearance_theme_bubble_pentagon_key));
        // Bokeh stays out because its pack is not owned here.
        assertFalse(shapes.contains(R.string.pref_appearance_theme_bubble_bokeh_key));
    }

    @Test
    public void storeOpenedOnAPackSelectsIt() throws Exception {
        activity = start();
        // Opening the store with paid2 gives Addon pack 2 the yellow frame that rows reads as
        // selected.
        controls(activity).openStoreWithFilter((SettingsConfiguration) theme.clone(),
                ThemePackageRegistry.getInstance().getPackageById("paid2"));
        idle();
        ThemeListFragment packs = (ThemeListFragment) child(panel(activity), R.id.fragment_container);
        assertEquals("[LINE ADDON, Winter pack, Addon pack 1, Addon pack 2 selected, Addon pack 3]", rows(packs).toString());
    }
}
