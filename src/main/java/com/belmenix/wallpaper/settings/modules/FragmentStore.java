/*
 * Hosts a tabbed settings screen as a support-library fragment. The newInstance factories pack a
 * SettingsConfiguration, a tab choice and sometimes a codename into the arguments; onCreate and
 * onCreateView unpack them, and the fragment works on a clone of the configuration. Page
 * selections from the TabPageIndicator go to switchModule, which swaps a VisualizerListFragment
 * into the child container. applyConfiguration pushes a configuration's misc, visualization,
 * particle and colour fields onto the Vizualizer that the hosting activity supplies as a
 * VisualizerController. The configuration field is shared by the tabs, state saving and
 * reapplySettings, and the top-bar buttons follow onAttach and onDetach.
 */
package com.belmenix.wallpaper.settings.modules;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrivel.BoolListener;
import com.lorrivel.ColorTransition;
import com.lorrivel.ListenerRegistrar;
import com.lorrivel.PageSelectListener;
import com.lorrivel.ParticleStyles;
import com.lorrivel.RefreshListener;
import com.lorrivel.Setting;
import com.lorrivel.SettingModulePagerAdapter;
import com.lorrivel.SettingsEditor;
import com.lorrivel.StorePackage;
import com.lorrivel.ThemePackage;
import com.lorrivel.VisualizerController;
import com.lorrivel.VisualizerListFragment;
import com.belmenix.opengl.utils.RGBColor;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.vizualizer.Vizualizer.VizualizationMode;
import com.belmenix.wallpaper.ActivityPreview;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.ColorsConfiguration;
import com.belmenix.wallpaper.settings.editor.MiscConfiguration;
import com.belmenix.wallpaper.settings.editor.Particle;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;
import com.belmenix.widgets.tabindicator.TabPageIndicator;

public class FragmentStore extends Fragment implements ListenerRegistrar, SettingsEditor, RefreshListener {

    /**
     * Copied from mode_arg in onCreateView: 2 selects tab 0, and 1 or any other value selects tab
     * 1.
     */
    int initialPage = 1;
    /**
     * Starts at -1, which no page index equals, so the first page selection always reaches
     * switchModule.
     */
    int currentPage = -1;

    @Override
    public void onRefresh() {
        // Both the cancel button and onRefresh leave the screen by popping the back stack of the
        // manager that holds this fragment; nothing here applies the edited configuration.
        getFragmentManager().popBackStack();

    }

    @Override
    public SettingsConfiguration getSettings() {
        return configuration;
    }

    /**
     * Tab positions compared against the page index in switchModule; a page index that matches
     * neither position changes nothing.
     */
    public enum SettingModule {
        PARTICLE(0),
        VISUALIZER(1);

        private final int position;

        SettingModule(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

    }

    private PageSelectListener pageListener = new PageSelectListener() {
        @Override
        public void onPageSelected(int i) {
            // Reselecting the page already shown is ignored, so the child fragment isn't rebuilt
            // and the panel animation doesn't replay. For example, selecting 1 with currentPage -1
            // switches, and a second selection of 1 does nothing.
            if (currentPage != i) {
                currentPage = i;
                switchModule(i);
            }
        }
    };


    @Override
    public void onSettingChanged(Setting setting) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys write the same field, so if both were present arg_vis_codename would win
        // because it is read second; each factory sets at most one of them.
        if (getArguments() != null && getArguments().containsKey("arg_codename")) {
            codename = getArguments().getString("arg_codename", null);
        }
        if (getArguments() != null && getArguments().containsKey("arg_vis_codename")) {
            codename = getArguments().getString("arg_vis_codename", null);
        }
    }

    private SettingsConfiguration configuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frag;

        // The configuration is re-read from the arguments on every view creation and replaced by
        // its clone(); without args_config the field keeps its earlier value, or null.
        if (getArguments() != null && getArguments().containsKey("args_config")) {
            configuration = (SettingsConfiguration) getArguments().getSerializable("args_config");
            configuration = (SettingsConfiguration) configuration.clone();
        }
        // Inflated with a null parent, so the layout_* attributes on the root of fragment_store
        // aren't resolved against container.
        frag = inflater.inflate(R.layout.fragment_store, null);


        TabPageIndicator indicator = (TabPageIndicator) frag.findViewById(R.id.indicator);
        indicator.setOnPageSelectedListener(pageListener);
        indicator.setAdapter(new SettingModulePagerAdapter(this));


        // A missing mode_arg leaves initialPage at 1, the visualizer tab.
        if (getArguments() != null && getArguments().containsKey("mode_arg")) {
            initialPage = getArguments().getInt("mode_arg", 1);

        }

        frag.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();

            }
        });
        // Theme packages use mode 2, which opens item 0 (PARTICLE); modes 1 and any other value
        // open item 1 (VISUALIZER).
        if (initialPage == 2)
            indicator.setCurrentItem(0);
        else
            indicator.setCurrentItem(1);

        return frag;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // configuration must be set by now (from args_config) for this call to succeed.
        if (configuration.isMusicTheme()) {
            setMusicPanelEnabled(true);
        } else {
            setMusicPanelEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The live configuration goes under the same key the arguments use, so onViewStateRestored
        // finds it with the same lookup.
        if (outState == null)
            outState = new Bundle();

        outState.putSerializable("args_config", configuration);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView and onViewCreated, so a saved configuration replaces the
        // argument clone for later use; the restored instance is not cloned.
        if (savedInstanceState != null && savedInstanceState.containsKey("args_config")) {
            configuration = (SettingsConfiguration) savedInstanceState.getSerializable("args_config");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Package id handed on to the list fragment: the PARTICLE tab keeps it, while the VISUALIZER
     * tab clears it after one use so later visits show the plain list.
     */
    private String codename;

    /**
     * Both known positions replace the child container with a VisualizerListFragment built with or
     * without the codename. Only the PARTICLE branch tags the fragment "fragmentParticles", and
     * only the VISUALIZER branch consumes the codename.
     */
    public void switchModule(int module) {

        if (module == SettingModule.PARTICLE.getPosition()) {

            VisualizerListFragment fragment = codename != null
                    ? VisualizerListFragment.newInstance(configuration, codename)
                    : VisualizerListFragment.newInstance(configuration);

            // The four animations are enter, exit, pop-enter and pop-exit. The replace isn't added
            // to the back stack, so Back doesn't undo a tab switch.
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.panel_in, R.anim.panel_out, R.anim.panel_in, R.anim.panel_out)
                    .replace(R.id.fragment_container, fragment, "fragmentParticles").commit();
        } else if (module == SettingModule.VISUALIZER.getPosition()) {

            VisualizerListFragment fragment;
            if (codename != null) {
                fragment = VisualizerListFragment.newInstance(configuration, codename);
                codename = null;
            } else {
                fragment = VisualizerListFragment.newInstance(configuration);
            }

            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.panel_in, R.anim.panel_out,
                    R.anim.panel_in, R.anim.panel_out).replace(R.id.fragment_container, fragment).commit();
        }


    }

    /**
     * Answers at once with true and keeps no reference, so the listener hears of no later change.
     */
    @Override
    public void addListener(BoolListener boolListener) {
        boolListener.onFlag(true);

    }


    /**
     * showAdvanced is not stored. tabToShow goes straight into mode_arg, so 2 opens tab 0 and any
     * other value opens tab 1.
     */
    public static Fragment newInstance(SettingsConfiguration configuration, boolean showAdvanced, int tabToShow) {
        Fragment fragment = new FragmentStore();

        Bundle extras = new Bundle();
        extras.putSerializable("args_config", configuration);
        extras.putInt("mode_arg", tabToShow);

        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Opens the PARTICLE tab (mode 2) with the theme's id as the codename.
     */
    public static Fragment newInstance(SettingsConfiguration configuration, ThemePackage themePackage) {
        Fragment fragment = new FragmentStore();

        Bundle extras = new Bundle();
        extras.putSerializable("args_config", configuration);
        extras.putString("arg_codename", themePackage.getId());
        extras.putInt("mode_arg", 2);

        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Opens the VISUALIZER tab (mode 1) with the store package's codename under arg_vis_codename.
     */
    public static Fragment newInstance(SettingsConfiguration configuration, StorePackage pack) {
        Fragment fragment = new FragmentStore();

        Bundle extras = new Bundle();
        extras.putSerializable("args_config", configuration);
        extras.putString("arg_vis_codename", pack.getCodename());
        extras.putInt("mode_arg", 1);

        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Re-pushes the current configuration without the music-mode transitions, then sets the
     * overlay and the panel from isMusicTheme.
     */
    public void reapplySettings() {
        applyConfiguration(configuration);
        setMusicOverlayEnabled(configuration.isMusicTheme());
        setMusicPanelEnabled(configuration.isMusicTheme());
    }


    /**
     * Set by attachToolbarButtons; detachToolbarButtons doesn't reset it.
     */
    boolean toppanelAttached = false;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Called after super.onAttach so that getActivity() returns the new host.
        attachToolbarButtons();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        detachToolbarButtons();
    }


    public void applyConfiguration(final SettingsConfiguration config) {
        applyConfiguration(config, false);
    }

    /**
     * With isMusicSettings true, density, particle size and colours move through animated
     * transitions and no floater style is requested. With false, the style and colours are
     * requested directly. The Vizualizer from the host must be non-null.
     */
    public void applyConfiguration(final SettingsConfiguration config, boolean isMusicSettings) {
        MiscConfiguration s = config.miscConfiguration;
        Vizualizer visualizer = getVizualizer();


        // Only playback is set on the instance; the remaining settings go through static
        // Vizualizer setters.
        visualizer.setPlaying(false);
        Vizualizer.setPosition(s.mPositionMetadata);
        Vizualizer.setViewEnabled(s.mSongInfoEnable);
        Vizualizer.setWatchEnabled(s.mClockEnable);
        Vizualizer.setBarOffset(s.mPositionBars);
        Vizualizer.setBrightnessEnabled(s.mBackgroundLight);


        VisualizationConfiguration vis = config.visualizationConfiguration;
        // Any type value besides the three known constants falls to default and keeps NONE.
        VizualizationMode mode = VizualizationMode.NONE;
        switch (vis.mVisializerType) {
            case VisualizationConfiguration.TYPE_NONE:
                mode = VizualizationMode.NONE;
                break;
            case VisualizationConfiguration.TYPE_LINE:
                mode = VizualizationMode.LINE;
                break;
            case VisualizationConfiguration.TYPE_BARS:
                mode = VizualizationMode.BARS;
                break;
            default:
                break;
        }
        Vizualizer.setVisualizationMode(mode);


        Particle particle = config.particle;
        int styleId = particle.getParticleStyle();
        // Finds the style by its id but passes the array index i to queueTexture. An unknown id
        // leaves the style unchanged.
        for (int i = 0; i < ParticleStyles.items.length; i++) {


            // The loop doesn't break, so every entry whose id matches is queued.
            if (ParticleStyles.items[i].id == styleId) {
                getVizualizer().getFloaterConfig().queueTexture(ParticleStyles.items[i].texture.getTextureId(), 2f, i);
                if (!isMusicSettings) {
                    Vizualizer.requestFloaterStyle(i);
                }

            }
        }


        Vizualizer.setFrameRateDivisor(100);

        // In music mode the density transition is set first, and setDensity still runs afterwards
        // in both modes.
        if (isMusicSettings) {
            visualizer.getFloaterConfig().setDensityOver(particle.getParticleAmount(), 0.3f);
        }
        getVizualizer().getFloaterConfig().setDensity(particle.getParticleAmount());
        if (visualizer.getFloaterConfig() != null) {
            if (isMusicSettings) {
                visualizer.getFloaterConfig().setScaleOver(particle.getParticleSize(), 0.3f);
            }
        }


        Vizualizer.setParticleSize(particle.getParticleSize());
        Vizualizer.setRainbowEnabled(particle.isPulseEnable());


        ColorsConfiguration colorsConfiguration = config.colors;
        // Logs each colour as unsigned hex; for example an mLeft of 0xFF00FF00 prints "ff00ff00".
        Log.d("Colors",
                "L: " + Integer.toHexString(colorsConfiguration.mLeft) + " " +
                        "M: " + Integer.toHexString(colorsConfiguration.mMiddle) + " " +
                        "R: " + Integer.toHexString(colorsConfiguration.mRight)
        );


        // Transitions start from the visualizer's current colours at indices 0 to 2, so getColors
        // must return at least three entries.
        if (isMusicSettings) {
            RGBColor[] rgbColors = visualizer.getColors();
            visualizer.setColorRequests(new ColorTransition[]{
                    new ColorTransition(rgbColors[0], new RGBColor(colorsConfiguration.mLeft), 1f),
                    new ColorTransition(rgbColors[1], new RGBColor(colorsConfiguration.mMiddle), 1f),
                    new ColorTransition(rgbColors[2], new RGBColor(colorsConfiguration.mRight), 1f)
            });
        } else {



            Vizualizer.requestColors(new RGBColor(colorsConfiguration.mLeft),
                    new RGBColor(colorsConfiguration.mMiddle),
                    new RGBColor(colorsConfiguration.mRight), true);
        }

    }


    /**
     * Any exception from the cast or the call, such as a host that isn't a VisualizerController or
     * no activity at all, is printed and swallowed.
     */
    public void setMusicPanelEnabled(boolean enabled) {
        try {
            ((VisualizerController) getActivity()).setForeground(enabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setMusicOverlayEnabled(boolean enabled) {
        try {
            ((VisualizerController) getActivity()).setMusicOverlayVisible(enabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns null when the host can't supply a visualizer, after printing the exception.
     */
    public Vizualizer getVizualizer() {
        Vizualizer result = null;
        try {

            result = ((VisualizerController) getActivity()).getVisualizer();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Only an ActivityPreview host gets the inflated topbar_store_buttons view; other hosts are
     * left untouched and the flag stays unchanged.
     */
    public void attachToolbarButtons() {

        if (getActivity() instanceof ActivityPreview) {
            ActivityPreview activity = (ActivityPreview) getActivity();

            activity.setCustomToppanel(LayoutInflater.from(getActivity()).inflate(R.layout.topbar_store_buttons, null));
            toppanelAttached = true;
        }


    }

    /**
     * Removes the custom top view only when the host is an ActivityPreview.
     */
    public void detachToolbarButtons() {
        if (getActivity() instanceof ActivityPreview) {
            ActivityPreview activity = (ActivityPreview) getActivity();
            activity.removeCustomTopView();
        }
    }


}
