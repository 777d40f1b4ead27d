/*
 * Lets the user edit a wallpaper SettingsConfiguration on a working copy and shows each change on
 * the host activity's Vizualizer. The copy is cloned from the configuration passed in the
 * arguments, which is kept to detect unsaved edits and to restore it on leaving. A tab indicator
 * picks which settings panel fills the child container. The preview activity's top panel sends
 * integer codes that randomize, exit or save. Before leaving, the host calls addListener, which
 * may ask whether to discard changes.
 */
package com.belmenix.wallpaper.settings.modules;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenix.opengl.utils.RGBColor;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.vizualizer.Vizualizer.VizualizationMode;
import com.belmenix.wallpaper.ActivityPreview;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.ColorsConfiguration;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.MiscConfiguration;
import com.belmenix.wallpaper.settings.editor.Particle;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;
import com.belmenix.widgets.tabindicator.TabPageIndicator;
import com.lorrivel.AddonDialog;
import com.lorrivel.BoolListener;
import com.lorrivel.Callback;
import com.lorrivel.ColorSettingsFragment;
import com.lorrivel.ColorTransition;
import com.lorrivel.IntListener;
import com.lorrivel.ListenerRegistrar;
import com.lorrivel.PageSelectListener;
import com.lorrivel.ParticleEmitter;
import com.lorrivel.ParticleSettingsFragment;
import com.lorrivel.ParticleStyles;
import com.lorrivel.PlaybackControl;
import com.lorrivel.RefreshListener;
import com.lorrivel.Refreshable;
import com.lorrivel.Setting;
import com.lorrivel.SettingsEditor;
import com.lorrivel.SettingsPagerAdapter;
import com.lorrivel.Texture;
import com.lorrivel.VisualizationSettingsFragment;
import com.lorrivel.VisualizerController;
import com.lorrivel.VisualizerFragment;

import java.io.IOException;
import java.util.List;

public class FragmentEditor extends Fragment implements ListenerRegistrar, SettingsEditor, RefreshListener {

	/**
	 * Each position is the tab index that showModule maps to a panel; any other index shows
	 * VisualizerFragment.
	 */
	public enum SettingModule {
		PARTICLE(0), COLORS(1), VISUALIZER(2);

		private final int position;

		SettingModule(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
	}

	/**
	 * Working copy that the panels edit, returned by getSettings and written to saved state.
	 */
	SettingsConfiguration configuration;
	/**
	 * Configuration from the arguments: the reference for unsaved edits and what the visualizer
	 * gets back on leaving; null when no configuration was passed.
	 */
	SettingsConfiguration savedConfiguration;
	/**
	 * Snapshot taken after each randomize; while it is null, or differs from the working copy, a
	 * randomize request first asks for confirmation.
	 */
	SettingsConfiguration backupConfiguration;

	/**
	 * True only when the arguments say the configuration was created for this editor;
	 * confirmConfirm and addListener then treat it as disposable.
	 */
	private boolean createNew = false;

	@Override
	public SettingsConfiguration getSettings() {
		return configuration;
	}

	@Override
	public void onSettingChanged(Setting setting) {
	}

	/**
	 * Puts the manager's current configuration back on the visualizer and pops the editor without
	 * saving the working copy; the manager is null once detached.
	 */
	@Override
	public void onRefresh() {
		applyConfiguration(ConfigurationManager.getInstance().getCurrentConfiguration());
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			fragmentManager.popBackStack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if ((getArguments() != null) && (getArguments().containsKey("args_config"))) {
			savedConfiguration = (SettingsConfiguration)
					getArguments().getSerializable("args_config");
			// The copy is built only once per instance, so edits survive a rebuilt view, and
			// cloning keeps savedConfiguration untouched.
			if (configuration == null) configuration = (SettingsConfiguration) savedConfiguration.clone();
		} else {
			if (configuration == null) {
				// Without arguments the editor starts from a fresh custom configuration and
				// savedConfiguration stays null.
				configuration = new SettingsConfiguration();
				configuration.mType = SettingsConfiguration.TYPE_CUSTOM;
			}
		}

		if ((getArguments() != null) && (getArguments().containsKey("args_config"))) {
			// The flag is read only alongside a configuration; otherwise createNew keeps false.
			createNew = getArguments().getBoolean("args_create_new");
		}

		// A page index stored under "arg_last_string" in the arguments, or in the saved state of a
		// recreated editor, takes precedence over the current selection.
		int page = selectedPage < 0 ? 0 : selectedPage;
		if ((getArguments() != null) && (getArguments().containsKey("arg_last_string"))) {
			page = getArguments().getInt("arg_last_string");
		}
		if ((savedInstanceState != null) && (savedInstanceState.containsKey("arg_last_string"))) {
			// Math.max turns the -1 saved before any tab was picked into 0; for example, a saved
			// -1 opens the first tab.
			page = Math.max(0, savedInstanceState.getInt("arg_last_string"));
		}

		View view = inflater.inflate(R.layout.fragment_editor, null);

		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		// tabListener loads a panel only when the position differs from selectedPage, so the first
		// selection always loads one.
		indicator.setOnPageSelectedListener(tabListener);
		indicator.setAdapter(new SettingsPagerAdapter(this));
		indicator.setCurrentItem(page);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/** Saves the edited configuration, including unsaved changes,
	 * and the last selected page.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the working copy under the same key as the arguments, but only
		// onViewStateRestored reads it back from saved state.
		if (outState == null) outState = new Bundle();
		outState.putSerializable("args_config", configuration);
		outState.putInt("arg_last_string", selectedPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Runs after onCreateView, so a restored working copy replaces the clone made from the
		// arguments.
		if ((savedInstanceState != null) && (savedInstanceState.containsKey("args_config"))) {
			configuration = (SettingsConfiguration) savedInstanceState.getSerializable("args_config");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Each branch replaces the container's panel with a new instance under its own tag, using the
	 * same animations for entering, leaving and popping; only the particle panel receives the
	 * configuration directly.
	 */
	public void showModule(final int position) {
		Fragment fragment = null;
		if (position == SettingModule.COLORS.getPosition()) {
			fragment = new ColorSettingsFragment();
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.panel_in, R.anim.panel_out, R.anim.panel_in, R.anim.panel_out)
					.replace(R.id.fragment_container, fragment, "FragmentColorPreferences").commit();
		} else if (position == SettingModule.PARTICLE.getPosition()) {
			fragment = ParticleSettingsFragment.newInstance(configuration);
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.panel_in, R.anim.panel_out, R.anim.panel_in, R.anim.panel_out)
					.replace(R.id.fragment_container, fragment, "FragmentParticlePreferences").commit();
		} else if (position == SettingModule.VISUALIZER.getPosition()) {
			fragment = new VisualizationSettingsFragment();
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.panel_in, R.anim.panel_out, R.anim.panel_in, R.anim.panel_out)
					.replace(R.id.fragment_container, fragment, "FragmentVisualizationPreferences").commit();
		} else {
			fragment = new VisualizerFragment();
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.panel_in, R.anim.panel_out, R.anim.panel_in, R.anim.panel_out)
					.replace(R.id.fragment_container, fragment, "FragmentMiscPreferencesNew").commit();
		}
	}

	/**
	 * Decides whether the editor may be left and reports it through listener.onFlag. It first
	 * copies the visualizer's bar offset and metadata position into the working copy, so moved
	 * positions count as edits. Unchanged and not new: restore the saved configuration and allow.
	 * New and unchanged: allow without restoring. Any edit: a dialog either restores and allows
	 * (start) or refuses (pause, release).
	 */
	@Override
	public void addListener(final BoolListener listener) {
		getVisualizer();
		float mPositionMetadata = Vizualizer.getPosition();
		getVisualizer();
		float mPositionBars = Vizualizer.getBarOffset();

		getSettings().miscConfiguration.mPositionBars = mPositionBars;
		getSettings().miscConfiguration.mPositionMetadata = mPositionMetadata;

		if ((createNew) || (configuration.isChanged(savedConfiguration))) {

			if ((createNew) && (!configuration.isChanged(savedConfiguration))) {
				listener.onFlag(true);
			} else {

				AddonDialog.showSaveChangesDialog(getActivity(), new PlaybackControl() {
					@Override
					public void start() {
						if (savedConfiguration != null) applyConfiguration(savedConfiguration);
						listener.onFlag(true);
					}

					@Override
					public void pause() {
						listener.onFlag(false);
					}

					@Override
					public void release() {
						listener.onFlag(false);
					}
				}).show();
			}

		} else {
			if (savedConfiguration != null) applyConfiguration(savedConfiguration);
			listener.onFlag(true);
		}
	}

	/**
	 * Creates an editor for the given configuration.
	 */
	public static Fragment newInstance(SettingsConfiguration defaultConfiguration, boolean createNew) {

		// Arguments survive fragment recreation, unlike constructor parameters.
		Fragment f = new com.belmenix.wallpaper.settings.modules.FragmentEditor();

		// Pass the configuration and the create-new flag as arguments.
		Bundle args = new Bundle();
		args.putSerializable("args_config", defaultConfiguration);
		args.putBoolean("args_create_new", createNew);
		f.setArguments(args);

		return f;
	}

	/**
	 * -1 means no tab chosen yet, so even position 0 differs on the first selection.
	 */
	int selectedPage = -1;

	private PageSelectListener tabListener = new PageSelectListener() {
		@Override
		public void onPageSelected(int position) {
			if (selectedPage != position) {
				selectedPage = position;
				showModule(position);
			}
		}
	};

	/**
	 * Top-panel codes: 1 randomizes, 2 asks to exit, 3 saves; other values are ignored.
	 */
	IntListener previewCallback = new IntListener() {
		@Override
		public void onIntValue(int value) {
			if (value == 1) {
				// Randomizes at once only when nothing was edited since the last randomize; the
				// first request and any request after an edit go through confirmDiscard.
				if (backupConfiguration != null && !backupConfiguration.isChanged(configuration)) {
					randomizeAndApply();
					backupConfiguration = (SettingsConfiguration) configuration.clone();
				} else {
					confirmDiscard();
				}
			} else if (value == 2) {
				confirmExit();
			} else if (value == 3) {
				onSaveRequested();
			}
		}

		// Panels are refreshed before the animated apply so they show the randomized values, then
		// the music-theme panels follow.
		public void randomizeAndApply() {
			configuration.randomizeConfiguration();
			refreshChildFragments();
			applyToVisualizer(configuration, true);
			applyMusicTheme();
		}

		// Both panels are shown together or hidden together, following isMusicTheme.
		public boolean applyMusicTheme() {
			boolean isEnable = getSettings().isMusicTheme();
			if (!isEnable) {
				setLeftPanelVisible(false);
				setRightPanelVisible(false);
			} else {
				setLeftPanelVisible(true);
				setRightPanelVisible(true);
			}
			return isEnable;
		}

		public void setLeftPanelVisible(boolean isVisible) {
			// A host that is not a VisualizerController, or a null activity, only logs the
			// exception.
			try {
				((VisualizerController) getActivity()).setForeground(isVisible);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setRightPanelVisible(boolean isVisible) {
			try {
				((VisualizerController) getActivity()).setMusicOverlayVisible(isVisible);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only confirming acts; it randomizes and takes a new snapshot, while dismissing keeps the
		// current edits.
		public void confirmDiscard() {
			AddonDialog.showApplyDialog(getActivity(), new PlaybackControl() {
				@Override
				public void start() {
					randomizeAndApply();
					backupConfiguration = (SettingsConfiguration) configuration.clone();
				}

				@Override
				public void pause() {

				}

				@Override
				public void release() {

				}
			}).show();
		}

		public void onSaveRequested() {
			saveConfiguration();
		}

		// Grandchild panels get onComplete before their parent, and the working copy is saved even
		// if a panel is not a Callback.
		public void saveConfiguration() {

			// Let child fragments, and their own children, commit pending color changes.
			List<Fragment> fOuter = getChildFragmentManager().getFragments();
			if (fOuter != null) {
				for (Fragment f1 : fOuter) {
					if (f1 != null) {
						List<Fragment> fInner = f1.getChildFragmentManager().getFragments();
						if (fInner != null) {
							for (Fragment f2 : fInner) {
								if ((f2 != null) && (f2 instanceof Callback)) {
									((Callback) f2).onComplete();
								}
							}
						}
						if (f1 instanceof Callback) {
							((Callback) f1).onComplete();
						}
					}
				}
			}

			getChildFragmentManager().findFragmentByTag("color_left");
			getChildFragmentManager().getFragments();

			// Unnamed themes get the next free index; with a highest index of 4 the name is
			// "custom 5".
			if (configuration.name == null)
				configuration.name = "custom " + (ConfigurationManager.getInstance().getMaxStyleIndex() + 1);
			// The creation time is set only on the first save; the modification time on every
			// save.
			if (configuration.createTime <= 0) configuration.createTime = System.currentTimeMillis();
			configuration.lastModifiedTime = System.currentTimeMillis();

			Drawable d = ConfigurationManager.generateIcon(configuration);

			try {
				// If the icon cannot be written, mIconSrc keeps its old value and saving goes on.
				configuration.mIconSrc = ConfigurationManager.saveIcon(d, configuration);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				ConfigurationManager.getInstance().addConfiguration(configuration);
			} catch (ConfigurationManager.ItemExistException e) {
				// A configuration already stored is updated in place instead of added.
				ConfigurationManager.getInstance().updateConfiguration(configuration);
				e.printStackTrace();
			}
			showMessage(getString(R.string.theme_saved));

			// Making it current means a later onRefresh or exit applies this saved version.
			ConfigurationManager.getInstance().setCurrentConfiguration(configuration);

			// Outside ActivityPreview the editor stays open after saving.
			if (getActivity() instanceof ActivityPreview) {
				((ActivityPreview) getActivity()).setTopPanel(null);
				((ActivityPreview) getActivity()).refreshControls();
				closeEditor();
			}
		}

		public void closeEditor() {
			// Assumes the editor was added to the back stack; popping removes it.
			getFragmentManager().popBackStack();
		}

		public void confirmExit() {
			AddonDialog.showExitDialog(getActivity(), new PlaybackControl() {
				@Override
				public void start() {
					// Restores the current configuration in the visualizer before the editor is
					// popped. Only a theme created in this editor is dropped; an edited one stays.
					if (createNew && savedConfiguration != null) ConfigurationManager.getInstance()
							.removeConfiguration(savedConfiguration);
					applyConfiguration(ConfigurationManager.getInstance().getCurrentConfiguration());
					closeEditor();
				}

				@Override
				public void pause() {

				}

				@Override
				public void release() {

				}
			}).show();
		}

	};

	/**
	 * Reapplies the working copy without animation on every resume, so the visualizer matches it
	 * after returning from elsewhere.
	 */
	@Override
	public void onResume() {
		super.onResume();
		applyConfiguration(getSettings());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers the code handler with the preview activity; onDetach clears it so the top
		// panel stops reaching a detached editor.
		if (getActivity() instanceof ActivityPreview) {
			((ActivityPreview) getActivity()).setTopPanel(previewCallback);
		}
	}

	@Override
	public void onDetach() {
		if (getActivity() instanceof ActivityPreview) {
			((ActivityPreview) getActivity()).setTopPanel(null);
		}
		super.onDetach();
	}

	/**
	 * Only direct child panels are refreshed; their own children are not.
	 */
	public void refreshChildFragments() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment fr : fragments) {
			if (fr instanceof Refreshable) {
				((Refreshable) fr).refresh();
			}
		}
	}

	/**
	 * Applies with no animation: particle style and colors switch at once.
	 */
	public void applyConfiguration(SettingsConfiguration configuration) {
		applyToVisualizer(configuration, false);
	}

	/**
	 * Pushes one configuration onto the visualizer, or does nothing when there is none. Playback
	 * is stopped first, then overlays, mode, particles and colors are set. With animate, density,
	 * scale and colors move gradually from their current values.
	 */
	public void applyToVisualizer(SettingsConfiguration configuration, boolean animate) {
		MiscConfiguration conf = configuration.miscConfiguration;

		Vizualizer vz = getVisualizer();
		if (vz == null) return;

		vz.setPlaying(false);
		Vizualizer.setPosition(conf.mPositionMetadata);
		Vizualizer.setViewEnabled(conf.mSongInfoEnable);
		Vizualizer.setWatchEnabled(conf.mClockEnable);
		Vizualizer.setBarOffset(conf.mPositionBars);
		Vizualizer.setBrightnessEnabled(conf.mBackgroundLight);

		VisualizationConfiguration vconf = configuration.visualizationConfiguration;

		// An unknown visualizer type keeps NONE.
		VizualizationMode m = VizualizationMode.NONE;
		switch (vconf.mVisializerType) {
			case VisualizationConfiguration.TYPE_LINE: {
				m = VizualizationMode.LINE;
				break;
			}
			case VisualizationConfiguration.TYPE_BARS: {
				m = VizualizationMode.BARS;
				break;
			}
			case VisualizationConfiguration.TYPE_NONE: {
				m = VizualizationMode.NONE;
				break;
			}
		}
		Vizualizer.setVisualizationMode(m);

		Particle particle = configuration.particle;

		int styleId = particle.getParticleStyle();
		ParticleEmitter parts = getVisualizer().getFloaterConfig();

		// Every style whose id matches has its texture queued; without animation its index is also
		// requested as the floater style.
		for (int i = 0; i < ParticleStyles.items.length; i++) {
			// The style is looked up by id, but the emitter and Vizualizer take the array
			// index i.
			if (ParticleStyles.items[i].id == styleId) {
				Texture texture = ParticleStyles.items[i].texture;

				if ((parts != null) && (texture != null)) {
					parts.queueTexture(texture.getTextureId(), 2.0f, i);
				}
				if (!animate) Vizualizer.requestFloaterStyle(i);
			}
		}

		Vizualizer.setFrameRateDivisor(100);
		if ((animate) && (parts != null)) {
			// The fade in density is started before setDensity stores the final amount.
			parts.setDensityOver(particle.getParticleAmount(), 0.3f);
		}
		if (parts != null) parts.setDensity(particle.getParticleAmount());

		if ((parts != null) && (animate)) parts.setScaleOver(particle.getParticleSize(), 0.3f);
		Vizualizer.setParticleSize(particle.getParticleSize());
		Vizualizer.setRainbowEnabled(particle.isPulseEnable());

		ColorsConfiguration colorsConfiguration = configuration.colors;

		Log.d("Colors", "L: " + Integer.toHexString(colorsConfiguration.mLeft) + " M: " + Integer.toHexString(
				colorsConfiguration.mMiddle) + " R: " + Integer.toHexString(colorsConfiguration.mRight));

		if (animate) {
			RGBColor[] currentColors = vz.getColors();
			// Each of the three colors fades from its current value to the configured one over
			// 1.0.
			ColorTransition[] transitions = new ColorTransition[]{new ColorTransition(currentColors[0],
					new RGBColor(colorsConfiguration.mLeft), 1.0f), new ColorTransition(currentColors[1],
					new RGBColor(colorsConfiguration.mMiddle), 1.0f), new ColorTransition(currentColors[2],
					new RGBColor(colorsConfiguration.mRight), 1.0f)};
			vz.setColorRequests(transitions);
		} else {
			// Without animation the three colors are requested in one call.
			Vizualizer.requestColors(new RGBColor(colorsConfiguration.mLeft), new RGBColor(colorsConfiguration.mMiddle),
					new RGBColor(colorsConfiguration.mRight), true);
		}
	}

	/**
	 * Returns null when the host is not a VisualizerController or the fragment has no activity;
	 * the exception is only logged.
	 */
	public Vizualizer getVisualizer() {
		Vizualizer vizualizer = null;
		try {
			vizualizer = ((VisualizerController) getActivity()).getVisualizer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vizualizer;
	}

	/**
	 * Tips are shown only inside ActivityPreview; elsewhere the message is dropped.
	 */
	public void showMessage(String message) {
		if (getActivity() instanceof ActivityPreview) {
			((ActivityPreview) getActivity()).showInfoTip(message);
		}
	}
}
