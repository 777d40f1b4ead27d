/*
 * Shows the particle settings as four rows, shape, amount, size and pulse, built from the parent
 * editor's SettingsConfiguration. Clicking shape, amount or size replaces the content area with a
 * child picker and adds it to the back stack; pulse toggles in place. As a SettingsEditor it is
 * the parent those pickers report to: onSettingChanged receives SHAPES, AMOUNT and SIZE, writes
 * them into the shared configuration, pushes them to the visualizer and updates the matching row.
 * getSettings always goes through the parent fragment, which must itself be a SettingsEditor.
 */
package com.lorrivel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.Particle;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;

public class ParticleSettingsFragment extends ThemeListFragment implements SettingsEditor,SettingChangeListener, Refreshable {
    public ParticleSettingsFragment() {
        super();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }
    /**
     * Plain ring drawn over every row icon by wrapWithRing; it must be loaded before buildIcon is
     * first called.
     */
    Drawable roundDrawable;
    @Override
    public SettingsEditor getConfiguration(){
        if(!(getParentFragment() instanceof SettingsEditor))throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
        return (SettingsEditor)getParentFragment();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded first because the shape row below is built with buildIcon.
        roundDrawable = getResources().getDrawable(R.drawable.button_round);

        if(!(getParentFragment()instanceof SettingsEditor))throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
        int styleIcon = getStyleIconId();

        Particle particle = getSettings().particle;
        // Row ids 101 to 104 are what onItemClicked and onSettingChanged dispatch on, so refresh
        // must use the same ids.
        addItem(new ThemeItem(this, 101, buildIcon(styleIcon), "SHAPES"));
        addItem(new ValueThemeItem(this, 102, R.drawable.particle, "AMOUNT:", "" + particle.getParticleAmount(), R.array.array_amount_drawables,100));
        // The size is shown as the stored float times 3, rounded. A stored 3.333f shows as 10,
        // and 4.0f shows as 12.
        addItem(new ValueThemeItem(this,103, R.drawable.particle ,"SIZE:",""+Math.round(particle.getParticleSize()*3), R.array.array_size_drawables,100));
        addItem(new CheckableThemeItem(this, 104, R.drawable.ic_button_music_selector, "PULSE:", particle.isPulseEnable()));

    }
    /**
     * Style 0 takes the first style's icon without a lookup. Any other id goes through
     * ParticleStyles.forId.
     */
    public int getStyleIconId(){
        int styleIcon = ParticleStyles.items[0].iconRes;
        int style = getConfiguration().getSettings().particle.getParticleStyle();
        if(style!=0){
            styleIcon = ParticleStyles.forId(style).iconRes;
        }
        return styleIcon;
    }
    public Drawable buildIcon(int iconId){
        return wrapWithRing(getResources().getDrawable(iconId));
    }
    public Drawable wrapWithRing(Drawable icon){
        // Later layers draw on top, so the ring sits over the icon.
        Drawable[] layers = new Drawable[]{icon,roundDrawable};

        return new LayerDrawable(layers);
    }
    @Override
    public void onItemClicked(ThemeItem item, ThemeViewHolder vh, RecyclerView parent, View v, int pos, long id){
        super.onItemClicked(item, vh, parent, v, pos, id);
        if(item.id == 102) {
            ValueThemeItem valueItem = (ValueThemeItem)item;
            // The row text is parsed back to an int to seed the picker; it is always written from
            // an int. The key AMOUNT is the one onSettingChanged listens for.
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.panel_in_fast, R.anim.panel_out_fast, R.anim.panel_in_fast, R.anim.panel_out_fast).replace(R.id.content_layout, IntegerPickerFragment.newInstance("AMOUNT", Integer.parseInt(valueItem.valueText), 100), "AMOUNT").addToBackStack("AMOUNT").commit();
        }else if(item.id == 103) {
            ValueThemeItem valueItem = (ValueThemeItem)item;
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.panel_in_fast, R.anim.panel_out_fast, R.anim.panel_in_fast, R.anim.panel_out_fast).replace(R.id.content_layout, IntegerPickerFragment.newInstance("SIZE", Integer.parseInt(valueItem.valueText), 100), "SIZE").addToBackStack("SIZE").commit();
        }else if(item.id == 101) {
            // Added through this fragment's child manager, so this fragment becomes the picker's
            // parent and passes its SettingsEditor check.
            ParticlePickerFragment fragment = new ParticlePickerFragment();
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.panel_in_fast, R.anim.panel_out_fast, R.anim.panel_in_fast, R.anim.panel_out_fast).replace(R.id.content_layout, fragment, "SHAPES").addToBackStack("SHAPES").commit();
        }else if(item.id == 104) {
            // The checked flag is read after super.onItemClicked and sent to the rainbow mode, the
            // stored pulse setting and the preview; the preview is refreshed first only when pulse
            // turns on.
            CheckableThemeItem checkItem = (CheckableThemeItem)item;
            Vizualizer.setRainbowEnabled(checkItem.checked);
            if(checkItem.checked){
                refreshPreview();
            }
            getSettings().particle.setPulseEnable(checkItem.checked);
            updatePreviewState();
        }
        // Runs for every click, including rows that match no branch.
        notifyDataChanged();
    }
    public static ParticleSettingsFragment newInstance(SettingsConfiguration configuration) {
        ParticleSettingsFragment fragment = new ParticleSettingsFragment();
        Bundle args = new Bundle();
        // Stores the configuration as a serializable argument under args_config.
        args.putSerializable("args_config",configuration);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void refresh(){
        notifyDataChanged();
        // Rebuilds the same four rows from the current settings, replacing any row objects edited
        // since creation.
        clearItems();
        Particle particle = getSettings().particle;
        int styleIcon = getStyleIconId();
        addItem(new ThemeItem(this, 101, buildIcon(styleIcon), "SHAPES"));
        addItem(new ValueThemeItem(this,102, R.drawable.particle ,"AMOUNT:",""+particle.getParticleAmount(), R.array.array_amount_drawables,100));
        addItem(new ValueThemeItem(this,103, R.drawable.particle ,"SIZE:",""+Math.round(particle.getParticleSize()*3), R.array.array_size_drawables,100));
        addItem(new CheckableThemeItem(this,104, R.drawable.ic_button_music_selector ,"PULSE: ", particle.isPulseEnable()));
    }
    @Override
    public void onSettingChanged(Setting setting) {
        // Keys match ignoring case. SIZE and AMOUNT are cast to IntSettingEvent, so a plain
        // Setting with those keys throws ClassCastException; SHAPES reads no value and accepts a
        // plain Setting.
        if(setting.key.equalsIgnoreCase("SIZE")){
            for(ThemeItem item : getItems()){
                if(item.id == 103){
                    ValueThemeItem valueItem = (ValueThemeItem)item;
                    valueItem.valueText = "" + ((IntSettingEvent)setting).getValue();
                    // The stored size is the picked value divided by 3, the inverse of the row
                    // display: a pick of 12 stores 4.0f, which shows again as 12.
                    getSettings().particle.setParticleSize(((IntSettingEvent)setting).getValue()*1.0f/3.0f);
                    Vizualizer.setParticleSize(((IntSettingEvent)setting).getValue()*1.0f/3.0f);
                    notifyDataChanged();
                }
            }
        }else if(setting.key.equalsIgnoreCase("AMOUNT")){
            for(ThemeItem item : getItems()){
                if(item.id == 102){
                    ValueThemeItem valueItem = (ValueThemeItem)item;
                    valueItem.valueText = "" + ((IntSettingEvent)setting).getValue();
                    getSettings().particle.setParticleAmount(((IntSettingEvent)setting).getValue());
                    // The amount goes to the stored settings and to the visualizer's floater
                    // density.
                    Vizualizer.setFrameRateDivisor(100);
                    getVisualizer().getFloaterConfig().setDensity(((IntSettingEvent)setting).getValue());
                    notifyDataChanged();
                }
            }
        }else if(setting.key.equalsIgnoreCase("SHAPES")){
            for(ThemeItem item : getItems()) {
                if (item.id == 101) {
                    // The icon is rebuilt from the style stored in the settings, not from the
                    // value the setting carries.
                    item.icon = buildIcon(getStyleIconId());
                    notifyDataChanged();
                }
            }
        }
    }

    @Override
    public SettingsConfiguration getSettings() {
        // Delegates to the parent editor, so the rows and every picker work on one configuration
        // object.
        return getConfiguration().getSettings();
    }
}
