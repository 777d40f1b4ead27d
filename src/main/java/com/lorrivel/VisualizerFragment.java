/*
 * Settings panel for the theme being edited, with five items: clock, song info, position,
 * backlight and remove. The settings are reached through the parent fragment, which must implement
 * SettingsEditor. Each click updates the Vizualizer and writes the same value into the settings'
 * miscConfiguration, then recomputes whether the position and remove items are enabled. Position
 * editing saves the current offsets and shows accept and cancel buttons in ActivityPreview. A
 * toggle listener registered in onAttach restores the saved offsets and stores them in the
 * settings when the preview mode toggles.
 */
package com.lorrivel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.ActivityPreview;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.MiscConfiguration;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;

public class VisualizerFragment extends ThemeListFragment implements SettingsEditor , SettingChangeListener, Refreshable {
	

	public VisualizerFragment() {
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
    /**
     * Every settings read in this class goes through here, so it fails with IllegalStateException
     * whenever the parent is not a SettingsEditor.
     */
    @Override
    public SettingsEditor getConfiguration() {
    	if(!(getParentFragment() instanceof SettingsEditor))
    		throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
    	return (SettingsEditor) getParentFragment();
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	// Checked before building items, because getSettings reads through the parent.
    	if(!(getParentFragment() instanceof SettingsEditor))
    		throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
    	ThemeItem item;
    	MiscConfiguration misc = getSettings().miscConfiguration;
    	// Ids 201 to 205 are matched in onItemClicked. This add order puts position at index 2 and
    	// remove at index 4, the indices onItemClicked updates.
    	addItem(new CheckableThemeItem(this, 201, R.drawable.round_check_selector, "CLOCK:", misc.mClockEnable));
    	addItem(new CheckableThemeItem(this, 202, R.drawable.ic_button_music_selector, "SONG INFO:", misc.mSongInfoEnable));
    	item = new ThemeItem(this, 203, R.drawable.ic_position_btn, "POSITION");
    	item.enabled = isPositionAvailable();
    	addItem(item);
    	addItem(new CheckableThemeItem(this, 204, R.drawable.round_check_selector, "BACKLIGHT:", misc.mBackgroundLight));
    	item = new ThemeItem(this, 205, R.drawable.ic_remove_btn, "REMOVE");
    	item.enabled = isRemoveAvailable();
    	addItem(item);
    }
    
	/**
	 * Position editing is offered when the visualizer type is TYPE_BARS, or song info or the clock is
	 * shown.
	 */
	public boolean isPositionAvailable() {
		return  getSettings().visualizationConfiguration.mVisializerType == VisualizationConfiguration.TYPE_BARS ||
				getSettings().miscConfiguration.mSongInfoEnable ||
				getSettings().miscConfiguration.mClockEnable;
	}
    
	/**
	 * A configuration without a name cannot be removed.
	 */
	public boolean isRemoveAvailable() {
		return getSettings().name != null;
	}
	
	@Override
	public SettingsConfiguration getSettings() {
		return getConfiguration().getSettings();
	}
    
	@Override
	public void onItemClicked(ThemeItem item, ThemeViewHolder viewHolder,
			RecyclerView parent, View view, int position, long id) {
		// The base handling runs before the item's checked value is read below.
		super.onItemClicked(item, viewHolder, parent, view, position, id);
		
		if(item.id == 201) {
			boolean checked = ((CheckableThemeItem)item).checked;
			Vizualizer.setWatchEnabled(checked);
			getConfiguration().getSettings().miscConfiguration.mClockEnable = checked;
			AddonDialog.showToast(getActivity(), R.string.toast_clock, "clock");
		} else if (item.id == 202) {
			boolean checked = ((CheckableThemeItem)item).checked;
			Vizualizer.setViewEnabled(checked);
			getConfiguration().getSettings().miscConfiguration.mSongInfoEnable = checked;
			updatePreviewState();
			AddonDialog.showToast(getActivity(), R.string.toast_song_info, "song_info");
		} else if(item.id == 203 && item.enabled) {
			// The first press while not rendering starts editing and saves the current positions.
			if(!getVisualizer().isPlaying()) {
				setPositionEditing(true);
				savedMetadataPosition = Vizualizer.getPosition();
				savedBarsPosition = Vizualizer.getBarOffset();
				showAcceptBar();
				if(!getSettings().miscConfiguration.mClockEnable)
					setParticlesEnabled(true);
			}
			// Each press flips playing. Example: when not playing, the press starts editing and
			// sets playing; the next press only clears playing, without restoring the offsets.
			getVisualizer().setPlaying(!getVisualizer().isPlaying());
		} else if(item.id == 204) {
			boolean checked = ((CheckableThemeItem)item).checked;
			Vizualizer.setBrightnessEnabled(checked);
			getConfiguration().getSettings().miscConfiguration.mBackgroundLight = checked;
			if(!checked)
				AddonDialog.showToast(getActivity(), R.string.toast_backlight, "backlight");
		} else if(item.id == 205 && item.enabled) {
			confirmRemove();
		}
		// These indices depend on the item order built in onViewCreated and refresh.
		getItem(2).enabled = isPositionAvailable();
		getItem(4).enabled = isRemoveAvailable();
		notifyDataChanged();
	}
	
	public void notifyParentUpdated() {
		if(getParentFragment() instanceof RefreshListener)
			((RefreshListener)getParentFragment()).onRefresh();
	}
	
	/**
	 * On confirmation (start) the settings are removed if present, then the parent and the
	 * ActivityPreview controls are refreshed; release and pause do nothing.
	 */
	public void confirmRemove() {
		AddonDialog.showConfirmDialog(
				getActivity(),
				new PlaybackControl() {
					
					@Override
					public void start() {
						if(getConfiguration().getSettings() != null) {
							ConfigurationManager.getInstance().removeConfiguration(getConfiguration().getSettings());
						}
						notifyParentUpdated();
						
						FragmentActivity activity = getActivity();
						if(activity != null && activity instanceof ActivityPreview) {
							((ActivityPreview)activity).refreshControls();
						}
					}
					
					@Override
					public void release() {
					}
					
					@Override
					public void pause() {
					}
				}
		).show();
	}

	@Override
	public void refresh() {
		// The list is emptied and notified before the same five items are rebuilt from the current
		// settings.
		clearItems();
		notifyDataChanged();

		{
			MiscConfiguration misc = getSettings().miscConfiguration;
			addItem(new CheckableThemeItem(this, 201, R.drawable.round_check_selector, "CLOCK:", misc.mClockEnable));
			addItem(new CheckableThemeItem(this, 202, R.drawable.ic_button_music_selector, "SONG INFO:", misc.mSongInfoEnable));
			ThemeItem item = new ThemeItem(this, 203, R.drawable.ic_position_btn, "POSITION");
			item.enabled = isPositionAvailable();
			addItem(item);
			addItem(new CheckableThemeItem(this, 204, R.drawable.round_check_selector, "BACKLIGHT:", misc.mBackgroundLight));
			item = new ThemeItem(this, 205, R.drawable.ic_remove_btn, "REMOVE");
			item.enabled = isRemoveAvailable();
			addItem(item);
		}
	}

	@Override
	public void onSettingChanged(Setting setting) {
	}
	
    /**
     * positionEditing is set by showAcceptBar and cleared by editListener; the saved offsets are
     * what cancel and editListener restore.
     */
    boolean positionEditing = false;
    float savedBarsPosition;
    float savedMetadataPosition;

	public void showAcceptBar() {
		if (getActivity() instanceof ActivityPreview) {
			ActivityPreview preview = (ActivityPreview)getActivity();
			View topBarView = LayoutInflater.from(getActivity()).inflate(R.layout.topbar_accept_buttons, null);
			View acceptButton = topBarView.findViewById(R.id.btn_accept);
			View cancelButton = topBarView.findViewById(R.id.btn_cancel);
			acceptButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accepting makes the current offsets the saved ones, so editListener keeps
					// and stores them.
					savedMetadataPosition = Vizualizer.getPosition();
					savedBarsPosition = Vizualizer.getBarOffset();
					setPreviewMode(false);
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel leaves preview mode and puts back the offsets saved when editing
					// began.
					setPreviewMode(false);
					Vizualizer.setBarOffset(savedBarsPosition);
					Vizualizer.setPosition(savedMetadataPosition);
				}
			});
			preview.setCustomToppanel(topBarView);
			// Editing is marked only when the activity is an ActivityPreview, because only then is
			// the bar shown.
			positionEditing  = true;
		}
	}
	
	public void hideTopBar() {
		if (getActivity() instanceof ActivityPreview) {
			((ActivityPreview) getActivity()).removeCustomTopView();
		}
	}
	
	public void setPreviewMode(boolean mode) {
		if(getActivity() instanceof ActivityPreview) {
			((ActivityPreview)getActivity()).setPreviewMode(mode);
		}
	}
	
	/**
	 * On any toggle during editing, the bar is removed, the saved offsets are applied and they are
	 * written into miscConfiguration as the stored bar and metadata positions.
	 */
	private ToggleListener editListener = new ToggleListener() {
		
		@Override
		public void onToggled(boolean previewMode) {
			if(positionEditing) {
				hideTopBar();
				positionEditing = false;
				Vizualizer.setBarOffset(savedBarsPosition);
				Vizualizer.setPosition(savedMetadataPosition);
				getSettings().miscConfiguration.mPositionBars = savedBarsPosition;
				getSettings().miscConfiguration.mPositionMetadata = savedMetadataPosition;
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		// The same listener instance is added here and removed in onDetach, so the activity keeps
		// no reference after detach.
		super.onAttach(activity);
		if(getActivity() instanceof ActivityPreview) {
			((ActivityPreview)getActivity()).addListener(editListener);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(getActivity() instanceof ActivityPreview) {
			((ActivityPreview)getActivity()).removeListener(editListener);
		}
	}
}
