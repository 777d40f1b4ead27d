/*
 * Pager adapter for the four editor modules that supplies a tab icon for each page by matching the
 * page index against module positions.
 */
package com.lorrivel;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.modules.FragmentEditor;
import com.belmenix.wallpaper.settings.modules.FragmentEditor.SettingModule;

public class SettingsPagerAdapter extends PagerAdapter implements TabIconProvider {

    final FragmentEditor editor;

    public SettingsPagerAdapter(FragmentEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public int getIconResId(int i) {
        // An index that matches none of PARTICLE, COLORS or VISUALIZER gets the misc icon, so the
        // fourth page and any out-of-range index map there.
        return i == SettingModule.PARTICLE.getPosition() ? R.drawable.tab_particles : i == SettingModule.COLORS.getPosition() ? R.drawable.tab_colors : i == SettingModule.VISUALIZER.getPosition() ? R.drawable.tab_visualizer : R.drawable.tab_misc;
    }

    @Override
    public int getCount() {
        // Fixed count: three named module icons plus the misc fallback.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return false;
    }

}
