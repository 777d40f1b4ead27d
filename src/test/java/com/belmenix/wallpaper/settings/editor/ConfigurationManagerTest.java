/*
 * Tests ConfigurationManager through its singleton, with every test starting from reset
 * singletons. The first test covers adding, updating and reloading after a reset. The second
 * covers what applyPaidFilter marks and how it orders the list, then checks
 * SettingsConfiguration.compareTo on custom themes that are never stored.
 */
package com.belmenix.wallpaper.settings.editor;

import static org.junit.Assert.*;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    private ConfigurationManager manager;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        manager = ConfigurationManager.getInstance();
    }

    /**
     * Builds a theme that sets only the fields these tests vary (name, type, particle style and
     * visualizer type), registers it with the manager and returns the same object, so later checks
     * read the flags the manager sets on it.
     */
    private SettingsConfiguration add(String name, int type, int style, int visualizer) throws Exception {
        SettingsConfiguration c = new SettingsConfiguration();
        c.name = name;
        c.mType = type;
        c.particle.setParticleStyle(style);
        c.visualizationConfiguration.mVisializerType = visualizer;
        manager.addConfiguration(c);
        return c;
    }

    @Test
    public void addOfHeldUuidThrowsAndUpdateReplacesAcrossRestart() throws Exception {
        SettingsConfiguration saved = add("custom 1", SettingsConfiguration.TYPE_CUSTOM, 0, 2);
        // The clone keeps the original uuid, and that shared uuid is what makes the add below
        // throw ItemExistException.
        SettingsConfiguration edited = (SettingsConfiguration) saved.clone();
        edited.name = "custom 2";
        try {
            manager.addConfiguration(edited);
            fail("same uuid added twice");
        } catch (ConfigurationManager.ItemExistException e) {
            // The update runs only if the add threw, and the count of 1 after the restart shows
            // the rejected add left no second entry.
            manager.updateConfiguration(edited);
        }
        // Resetting and fetching the manager again acts as a restart, so the checks below pass
        // only if the update was kept beyond the old instance.
        TestSupport.resetSingletons();
        manager = ConfigurationManager.getInstance();
        assertEquals(1, manager.getConfigurationCount());
        // Looking up by the upper-cased uuid shows findByUuid matches regardless of case.
        assertEquals("custom 2", manager.findByUuid(saved.uuid.toUpperCase()).name);
    }

    @Test
    public void paidFilterMarksUnownedPackOrLineAndSortsFreeFirst() throws Exception {
        int free = SettingsConfiguration.TYPE_FREE;
        SettingsConfiguration pack = add("pack", free, R.string.pref_appearance_theme_bubble_bokeh_key, 2);
        SettingsConfiguration line = add("line", free, R.string.pref_appearance_theme_bubble_ring_key, 1);
        SettingsConfiguration plain = add("plain", free, R.string.pref_appearance_theme_bubble_ring_key, 2);
        // With nothing owned, bokeh with visualizer 2 is paid for particles only, ring with
        // visualizer 1 is paid for both, and ring with visualizer 2 stays free.
        manager.applyPaidFilter();
        assertTrue(pack.isPaid);
        assertFalse(pack.isVisualizerPaid);
        assertTrue(line.isPaid);
        assertTrue(line.isVisualizerPaid);
        assertFalse(plain.isPaid);
        // Free themes sort ahead of paid ones, so plain, added last, moves to index 0.
        assertEquals(plain, manager.getConfigurationAt(0));

        // Filtering again after owning both packages clears every flag, so applyPaidFilter
        // recomputes the flags instead of only setting them.
        TestSupport.ownSkus("particles_package_1", "visualization_package_1");
        manager.applyPaidFilter();
        assertFalse(pack.isPaid || line.isPaid || line.isVisualizerPaid);

        // Custom themes sort by the number in their name, higher first; equal numbers rank equal.
        SettingsConfiguration three = custom("custom 3");
        SettingsConfiguration mine = custom("mine 3");
        SettingsConfiguration five = custom("custom 5");
        // A higher number gives -1, so a sort using compareTo puts custom 5 ahead of custom 3.
        assertEquals(-1, five.compareTo(three));
        assertEquals(1, three.compareTo(five));
        // mine 3 and custom 3 compare equal both ways, because only the number is compared and not
        // the text before it.
        assertEquals(0, three.compareTo(mine));
        assertEquals(0, mine.compareTo(three));
    }

    /**
     * Builds a custom theme without adding it to the manager, so the ordering checks touch no
     * stored state.
     */
    private static SettingsConfiguration custom(String name) {
        SettingsConfiguration c = new SettingsConfiguration();
        c.name = name;
        c.mType = SettingsConfiguration.TYPE_CUSTOM;
        return c;
    }
}
