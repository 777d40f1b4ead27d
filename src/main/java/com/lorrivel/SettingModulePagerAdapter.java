/*
 * Pager adapter for the setting modules that reports two pages with empty titles and, through
 * TabIconProvider, picks each tab's icon by comparing the index with FragmentStore.SettingModule
 * positions.
 */
package com.lorrivel;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.modules.FragmentStore;

public class SettingModulePagerAdapter extends PagerAdapter implements TabIconProvider {

    final FragmentStore store;

    public SettingModulePagerAdapter(FragmentStore store) {
        this.store = store;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return false;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * An index equal to PARTICLE's position gets the particles icon and VISUALIZER's the
     * visualizer icon; any other index, including one out of range, gets the misc icon.
     */
    @Override
    public int getIconResId(int index) {
        if (index == FragmentStore.SettingModule.PARTICLE.getPosition()) {

            return R.drawable.tab_particles;

        } else if (index == FragmentStore.SettingModule.VISUALIZER.getPosition()) {

            return R.drawable.tab_visualizer;

        } else {
            return R.drawable.tab_misc;
        }
    }
}
