/*
 * Shows a horizontal list of theme configurations, and lets the user apply, edit or buy one. A tap
 * on an item either applies that configuration to the visualizer, opens an editor or store
 * fragment in the child fragment manager, or, for position 0, starts a new custom copy of the
 * current theme. Two back-stack listeners refresh the paid filter and the adapter, and slide the
 * list back in once every editor or store panel has been popped. currentConfiguration is filled by
 * reloadSelection, which runs in onResume. The visualizer instance must be set through
 * setVisualizer before any configuration is applied, and onDetach restores the stored
 * configuration if a paid theme was only being previewed.
 */
package com.lorrivel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belmenix.opengl.utils.RGBColor;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.vizualizer.Vizualizer.VizualizationMode;
import com.belmenix.wallpaper.ActivityPreview;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.application.WallpaperApplication;
import com.belmenix.wallpaper.settings.editor.ColorsConfiguration;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.MiscConfiguration;
import com.belmenix.wallpaper.settings.editor.Particle;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;
import com.belmenix.wallpaper.settings.modules.FragmentEditor;
import com.belmenix.wallpaper.settings.modules.FragmentStore;

import org.lucasr.twowayview.TwoWayView;

public class FragmentMainControls extends Fragment {

	/**
	 * Holds the theme items; it is hidden while an editor or store panel covers the content
	 * layout.
	 */
	TwoWayView list;

	protected Vizualizer visualizer = null;
	protected ThemeListAdapter2 adapter = null;
	/**
	 * Holds the item shown as selected, which can be a paid theme that is only previewed and never
	 * written to ConfigurationManager.
	 */
	SettingsConfiguration currentConfiguration;	
	boolean enabled = true;
	/**
	 * These are static and loaded lazily from the application context, so every instance of this
	 * fragment reuses the same two Animation objects.
	 */
	public static Animation panelOutAnimation, panelInAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_controls, container, false);
		list = (TwoWayView) view.findViewById(R.id.list);
		// onItemClick treats adapter position 0 as the create-new entry and maps any position n
		// above it to ConfigurationManager configuration n - 1.
		adapter = new ThemeListAdapter2(this);
		list.setAdapter(adapter);

		ItemClickBinder.bind(list).setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, View child, int position, long id) {
				FragmentMainControls.this.onItemClick(parent, child, position, id);
			}
		});
		
		// Runs on every push and pop, so a theme bought or edited in a store or editor panel shows
		// up in the list with the paid filter reapplied and stale cached items dropped.
		this.getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				ConfigurationManager.getInstance().applyPaidFilter();
				adapter.clearCache();
				adapter.notifyDataSetChanged();
			}
		});


		// Both listeners fire for each change, but this one acts only when the count reaches 0,
		// that is, when the last editor or store panel has been popped, and it then slides the
		// list back in.
		this.getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {

				if (FragmentMainControls.this.getChildFragmentManager().getBackStackEntryCount() == 0){
					ConfigurationManager.getInstance().applyPaidFilter();
					
					animateShow(list);
					adapter.notifyDataSetChanged();

				}

			}
		});

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resyncs the list with the manager's current configuration whenever the fragment becomes
		// visible again.
		reloadSelection();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, reloadSelection does nothing, because it checks the adapter for null.
		adapter = null;
		list.setAdapter(null);
	}

	
	public void reloadSelection(){
		
		if (adapter != null){
			
			// Posting to the UI thread lets callers on other threads use this, but getActivity()
			// must still be non-null, so the fragment has to be attached.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					currentConfiguration = ConfigurationManager.getInstance().getCurrentConfiguration();
					// A result of -1 means the uuid was not found in the list, so no scroll is
					// made, but the list is still redrawn to update the highlight.
					int position = adapter.findThemePosition(currentConfiguration.uuid);
					if (position != -1){
						list.scrollToPosition(position);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void setVisualizer(Vizualizer visualizer) {
		this.visualizer = visualizer;
	}

	public void onItemClick(RecyclerView parent, View view, int position,
			long id) {
		
		Log.d("FragmentMainControls", "position: "+position);

		if (position > 0) {

			// Only a tap on the item that is already selected opens something: a custom theme is
			// edited in place, a paid one offers a purchase, and a free built-in one is copied for
			// editing. A tap on any other item selects it.
			SettingsConfiguration select = ConfigurationManager.getInstance()
					.getConfigurationAt(position - 1);
			// TYPE_CUSTOM is the type given to copies made for editing (see below), so such a
			// configuration is edited in place.
			if (getCurrentConfiguration().equals(select) && select.mType == SettingsConfiguration.TYPE_CUSTOM) {
				animateHide(list);
				getChildFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.panel_in, R.anim.panel_out,R.anim.panel_in, R.anim.panel_out)
						.replace(R.id.content_layout,
								FragmentEditor.newInstance((SettingsConfiguration)adapter.itemAt(position), false),
								"Editor").addToBackStack("Editor").commit();
			} else if (getCurrentConfiguration().equals(select)
					&& select.isPaid) {
				// A paid visualizer offers the first visualizer addon; otherwise the paid part is
				// the particle package, so the store opens filtered to that package.
				if (select.isVisualizerPaid) {
					// notify of new package
					AddonDialog
							.create(getActivity(), "Line addon",
									new PlaybackControl() {

										@Override
										public void start() {
											// The store gets a clone, so nothing it changes
											// touches the selected configuration.
											openStoreWithPackage(
													(SettingsConfiguration) currentConfiguration
															.clone(),
													ThemePackageRegistry
															.getInstance()
															.getVisualizerAddons()
															.get(0));
										}

										@Override
										public void pause() {

										}

										@Override
										public void release() {

										}
									}).show();

				} else {

					AddonDialog.create(getActivity(),
							currentConfiguration.getParticlePackage().getName(),
							new PlaybackControl() {

								@Override
								public void start() {
									openStoreWithFilter(
											(SettingsConfiguration) currentConfiguration
													.clone(),
											currentConfiguration
													.getParticlePackage());
								}

								@Override
								public void pause() {

								}

								@Override
								public void release() {

								}
							}).show();
				}
			} else if (getCurrentConfiguration().equals(select)
					&& !select.isPaid) {
				animateHide(list);
				// The copy gets a fresh uuid, no name and TYPE_CUSTOM, so it stays distinct from
				// the built-in theme, and a later tap on it goes through the edit-in-place branch.
				SettingsConfiguration newSelect = (SettingsConfiguration) ((SettingsConfiguration) adapter.itemAt(position))
						.clone();
				newSelect.uuid = newSelect.generateNewUUID();
				newSelect.name = null;
				newSelect.mType = SettingsConfiguration.TYPE_CUSTOM;
				getChildFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.panel_in, R.anim.panel_out,
								R.anim.panel_in, R.anim.panel_out)
						.replace(R.id.content_layout,
								FragmentEditor.newInstance(newSelect, true),
								"Editor").addToBackStack("Editor").commit();
				//new configuration

			} else {
				// The theme is applied first and then recorded as current, so the adapter redraw
				// below already highlights it.
				applyConfiguration(select);
				setCurrentConfiguration(select);
				
				if (select.isMusicTheme()) {
					setMusicTheme(true);
				} else {
					setMusicTheme(false);
				}
				
				adapter.notifyDataSetChanged();
				// A paid theme is only previewed: the manager keeps the last free selection, which
				// position 0 and onDetach fall back to.
				if (select.isPaid == false) {
					ConfigurationManager.getInstance().setCurrentConfiguration(
							select);
				}
			}
		} else if (position == 0) {
			SettingsConfiguration newSelect;
			// The new copy is based on the selected theme unless that theme is a paid preview. In
			// that case the manager's stored theme is used and applied again, which drops the
			// preview from the visualizer.
			if (!currentConfiguration.isPaid) {
				newSelect = (SettingsConfiguration) currentConfiguration.clone();
			} else {
				newSelect = (SettingsConfiguration) ConfigurationManager.getInstance().getCurrentConfiguration().clone();
				applyConfiguration(newSelect);
			}
			
			newSelect.uuid = newSelect.generateNewUUID();
			newSelect.name = null;
			newSelect.mType = SettingsConfiguration.TYPE_CUSTOM;

			getChildFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.panel_in, R.anim.panel_out,
							R.anim.panel_in, R.anim.panel_out)
							.replace(R.id.content_layout,
									FragmentEditor.newInstance(newSelect, true),
									"Editor").addToBackStack("Editor").commit();

			animateHide(list);
			// Lets a preview activity update its own controls now that the editor covers the list.
			FragmentActivity activity = getActivity();
			if (activity != null){
				if (activity instanceof ActivityPreview ){
					((ActivityPreview) activity).refreshControls();
				}
			}
		}

	}

	
	/**
	 * Opens the store on the given page index, pushing it onto the back stack under the tag
	 * "Store" like the other panels.
	 */
	public void openStoreAtPage(SettingsConfiguration newSelect, int page){
		
		getChildFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.panel_in, R.anim.panel_out,
				R.anim.panel_in, R.anim.panel_out)
		.replace(R.id.content_layout,
				FragmentStore.newInstance(newSelect, true, page),"Store").addToBackStack("Store").commit();
		
	}
	
	public void openStoreWithFilter(SettingsConfiguration newSelect, ThemePackage themePackage) {
		getChildFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.panel_in, R.anim.panel_out,
						R.anim.panel_in, R.anim.panel_out)
				.replace(R.id.content_layout,
						FragmentStore.newInstance(newSelect, themePackage),"Store").addToBackStack("Store").commit();
	}
	
	public void openStoreWithPackage(SettingsConfiguration newSelect, StorePackage storePackage) {
		getChildFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.panel_in, R.anim.panel_out,
						R.anim.panel_in, R.anim.panel_out)
				.replace(R.id.content_layout,
						FragmentStore.newInstance(newSelect, storePackage),"Store").addToBackStack("Store").commit();
	}

	/**
	 * Pushes one configuration into the visualizer. Global settings go through the static
	 * Vizualizer setters, and colors and particles go through the visualizer instance, which must
	 * not be null.
	 */
	private void applyConfiguration( SettingsConfiguration config) {

		MiscConfiguration misc = config.miscConfiguration;

		// Position editing is turned off first, so the explicit settings below are the ones kept.
		visualizer.setPlaying(false);

		Vizualizer.setPosition(misc.mPositionMetadata);
		Vizualizer.setViewEnabled(misc.mSongInfoEnable);
		Vizualizer.setBarOffset(misc.mPositionBars);
		Vizualizer.setWatchEnabled(misc.mClockEnable);
		Vizualizer.setBrightnessEnabled(misc.mBackgroundLight);

		VisualizationConfiguration visConfig = config.visualizationConfiguration;

		Vizualizer.VizualizationMode mode = VizualizationMode.NONE;

		// A type matching no case keeps the initial NONE, so no visualization is drawn.
		switch (visConfig.mVisializerType) {
		case VisualizationConfiguration.TYPE_NONE:
			mode  = VizualizationMode.NONE;
			break;
		case VisualizationConfiguration.TYPE_LINE:
			mode  = VizualizationMode.LINE;
			break;
		case VisualizationConfiguration.TYPE_BARS:
			mode  = VizualizationMode.BARS;
			break;
		}
		
		Vizualizer.setVisualizationMode(mode);

		ColorsConfiguration colorsCfg = config.colors;

		// getColors must return at least three entries. Each transition fades from the color now
		// shown to the configured left, middle or right color with the factor 1f.
		RGBColor colors[] = visualizer.getColors();

		ColorTransition transitions[] = new ColorTransition[] {
				new ColorTransition(colors[0], new RGBColor(colorsCfg.mLeft),
						1f),
				new ColorTransition(colors[1], new RGBColor(
						colorsCfg.mMiddle), 1f),
				new ColorTransition(colors[2], new RGBColor(
						colorsCfg.mRight), 1f) };
		visualizer.setColorRequests( transitions);

		Particle particle = config.particle;

		int configStyle = particle.getParticleStyle();

		ParticleEmitter emitter;

			// The emitter may be null; the texture, scale and density steps below are then
			// skipped, but the static particle settings are still applied.
			emitter = visualizer.getFloaterConfig();

		// Every style whose id matches queues its texture, with the style's index i and the value
		// 2f.
		for (int i = 0; i < ParticleStyles.items.length; i++) {
			if (ParticleStyles.items[i].id == configStyle) {
				Texture texture = ParticleStyles.items[i].texture;
				if (emitter != null && texture != null)
					emitter.queueTexture(texture.getTextureId(), 2f, i);
			}
		}

		if (emitter != null)
			emitter.setScaleOver(particle.getParticleSize(), 0.3f);
		Vizualizer.setParticleSize(particle.getParticleSize());
		Vizualizer.setFrameRateDivisor(100);
		if (emitter != null){
			// The density is set through setDensityOver with 0.3f, like the scale above, and also
			// directly through setDensity.
			emitter.setDensityOver(particle.getParticleAmount(), 0.3f);
			emitter.setDensity(particle.getParticleAmount());
		}
		
		Vizualizer.setRainbowEnabled(particle.isPulseEnable());

	}
	
	/**
	 * The shared animation gets a new listener on each call, so only the view from the latest call
	 * is made invisible. INVISIBLE keeps the view's space in the layout.
	 */
	public static void animateHide(final View view){
		if (panelOutAnimation == null ){
			panelOutAnimation = AnimationUtils.loadAnimation(WallpaperApplication.getAppContext(), R.anim.panel_out);
		}

		panelOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {					
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {						
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				view.setVisibility(View.INVISIBLE);		
			}
		});

		view.startAnimation(panelOutAnimation);
	}
	
	public static void animateShow(final View view){
		// The view is made visible before the animation starts, because a view hidden by
		// animateHide would otherwise play the slide-in unseen.
		view.setVisibility(View.VISIBLE);
		if (panelInAnimation == null ){
			panelInAnimation = AnimationUtils.loadAnimation(WallpaperApplication.getAppContext(), R.anim.panel_in);
		}		

		view.startAnimation(panelInAnimation);
	}

	
	 public void setMusicTheme(boolean enabled) {
		 // If the activity is not a VisualizerController, the cast fails, and the exception is
		 // printed and swallowed, so the music overlay stays as it is.
		 try{
		((VisualizerController) getActivity()).setMusicOverlayVisible(enabled);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	    }
	 
		public SettingsConfiguration getCurrentConfiguration() {
			return currentConfiguration;
		}
		private void setCurrentConfiguration(SettingsConfiguration currentConfiguration) {
			this.currentConfiguration = currentConfiguration;
		}

		
	 
	 @Override
		public void onDetach() {
			
			// If the selection is a paid preview, the manager's stored configuration is applied
			// again, so the unbought theme does not stay on the visualizer. currentConfiguration
			// must already be set here.
			if (getCurrentConfiguration().isPaid || getCurrentConfiguration().isVisualizerPaid){
				applyConfiguration(ConfigurationManager.getInstance().getCurrentConfiguration());
			}
			super.onDetach();
		}

}
