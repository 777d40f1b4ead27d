/*
 * Lists a leading "New Theme" entry followed by every configuration held by ConfigurationManager,
 * each shown as an upper-cased name and a checkable icon. The constructor records the current
 * configuration on the fragment and starts a background "LoadDrawables" thread. That thread sends
 * every configuration through the same load methods that binding uses, so the icon cache fills
 * before or while rows are drawn. Each load method either reuses a cached selector, loads the
 * stored icon, or generates, saves and registers a new one. It then wraps the icon in a state-list
 * selector picked by paid, free or custom type and by music. The load methods and clearCache are
 * synchronized on the adapter, so the thread and binding touch the cache one at a time.
 */
package com.lorrivel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager.ItemExistException;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class ThemeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	final FragmentMainControls fragment;
	
	/**
	 * The current configuration is set before loading starts, because bindThemeViewHolder compares
	 * each row against it; a bind that arrives while the thread holds the adapter monitor waits
	 * for it.
	 */
	public ThemeListAdapter2(FragmentMainControls fragment) {
		this.fragment = fragment;
		
		fragment.currentConfiguration = ConfigurationManager.getInstance().getCurrentConfiguration();
		
		startLoadingDrawables();
	}
	
	/**
	 * Selector templates are loaded lazily by createSelector and mutated so that later changes do
	 * not alter the shared resource state; every selector handed out is a fresh copy made from a
	 * template's constant state.
	 */
	StateListDrawable buildinIcon;
	StateListDrawable customIcon;
	StateListDrawable premiumIcon;
	private StateListDrawable customMusicIcon;
	private StateListDrawable buildinMusicIcon;
	
	// The caches and templates are shared with the LoadDrawables thread and are used only inside
	// the synchronized load methods and clearCache.
	HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();
	/**
	 * Keyed by icon source path; the value pairs the time the selector was built with the
	 * selector. An entry is reused while its time is at least the configuration's
	 * lastModifiedTime.
	 */
	HashMap<String, Pair<Long, Drawable> > iconCache = new HashMap<String, Pair<Long, Drawable> >();
	Object lock = new Object();
	
	/**
	 * Exceptions from loadThemes are only printed, so a failure leaves any remaining themes to be
	 * built lazily when their rows are bound.
	 */
	public void startLoadingDrawables() {
		ExceptionHandlingThread thread =
				new ExceptionHandlingThread(new Runnable() {
					@Override
					public void run() {
						try {
							loadThemes();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}, "LoadDrawables");
		
		thread.start();
	}
	
	// type 0: paid built-in theme, 1: free built-in theme, 2: custom theme
	public Drawable createSelector(int type, Drawable icon, boolean isMusic) {
		StateListDrawable result = null;
		
		if (fragment.getActivity() != null) {
		
			if(buildinIcon == null)
				buildinIcon = (StateListDrawable) fragment.getResources().
					getDrawable(R.drawable.ic_main_style_selector_buildin).mutate();
			
			if(customIcon == null)
				customIcon = (StateListDrawable) fragment.getResources().
					getDrawable(R.drawable.ic_main_style_selector_custom).mutate();
	
			if(customMusicIcon == null)
				customMusicIcon = (StateListDrawable) fragment.getResources().
					getDrawable(R.drawable.ic_main_style_selector_custom_music).mutate();
			
			if(premiumIcon == null)
				premiumIcon = (StateListDrawable) fragment.getResources().
					getDrawable(R.drawable.ic_main_style_selector_buildin_premium).mutate();
			
			if(buildinMusicIcon == null)
				buildinMusicIcon = (StateListDrawable) fragment.getResources().
					getDrawable(R.drawable.ic_main_style_selector_buildin_music).mutate();
			
			
			// Only types 1 and 2 have music variants; type 0 ignores isMusic.
			if(type == 0)
				result = (StateListDrawable) premiumIcon.mutate().getConstantState().newDrawable();
	
			if(type == 1) {
				if (isMusic) {
					result =
						(StateListDrawable) buildinMusicIcon.mutate().getConstantState().newDrawable();
				} else {
					result =
						(StateListDrawable) buildinIcon.mutate().getConstantState().newDrawable();
				}
			}
			
			if(type == 2) {
				if (isMusic) {
					result =
						(StateListDrawable) customMusicIcon.mutate().getConstantState().newDrawable();
				} else {
					result =
						(StateListDrawable) customIcon.mutate().getConstantState().newDrawable();
				}
			}
	
			((LayerDrawable) result.getCurrent()).setDrawableByLayerId(R.id.icon, icon);
			
			// The icon must go into the "icon" layer of both the unchecked and the checked layer
			// drawables. getCurrent only returns the drawable for the present state, so the state
			// is switched to checked for the second insert and then put back.
			int[] state = result.getState();
			result.setState(new int[] { android.R.attr.state_checked });
			((LayerDrawable) result.getCurrent()).setDrawableByLayerId(R.id.icon, icon);
			result.setState(state);
		}
		
		return result;
	}
	
	/**
	 * Example of the cache rule: an entry stamped 1000 is reused for lastModifiedTime 900 but
	 * rebuilt for 1200. If the icon file is missing, loadIcon's exception is printed and the
	 * selector is built with a null icon.
	 */
	public synchronized Drawable loadCustomTheme(SettingsConfiguration configuration) {
		Drawable iconDrawable;
		
		Log.d("FragmentMainControls" + "#customtypes", "Load theme");
		if (configuration.mIconSrc != null) {
			Log.d("FragmentMainControls" + "#customtypes", "src: " + configuration.mIconSrc);
			Pair<Long, Drawable> cached = iconCache.get(configuration.mIconSrc);
			if (cached != null && cached.first >= configuration.lastModifiedTime) {
				iconDrawable = cached.second;
			} else {
				Log.d("FragmentMainControls" + "#customtypes", "Load from memory");
				Drawable icon = null;
				try {
					icon = ConfigurationManager.loadIcon(configuration);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				iconDrawable = createSelector(2, icon, configuration.isMusicTheme());
				iconCache.put(configuration.mIconSrc, new Pair<Long, Drawable>(configuration.lastModifiedTime, iconDrawable));
			}
		} else {
			// A configuration without an icon source gets a generated icon. The icon is saved to
			// obtain a source path, stamped with the current time, and the configuration is
			// registered.
			if(buildinIcon == null)
			buildinIcon = (StateListDrawable) fragment.getResources().
				getDrawable(R.drawable.ic_main_style_selector_buildin).mutate();
			Drawable generated = null;
			
			Log.d("FragmentMainControls" + "#customtypes", "generateicon");
			
			generated = ConfigurationManager.generateIcon(configuration);
			
			try {
				Log.d("FragmentMainControls" + "#customtypes", "save icon");

				configuration.mIconSrc = ConfigurationManager.saveIcon(generated, configuration);
				// Stamped after saving, so the cache entry put below carries the same time as the
				// configuration and is reused on the next call.
				configuration.lastModifiedTime = System.currentTimeMillis();
				ConfigurationManager.getInstance().addConfiguration(configuration);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ItemExistException e) {
				e.printStackTrace();
				ConfigurationManager.getInstance().updateConfiguration(configuration);
			}
			
			Log.d("FragmentMainControls" + "#customtypes", "generate selector");
	 		iconDrawable = createSelector(2, generated, configuration.isMusicTheme());
	 		// If saveIcon threw an IOException, mIconSrc stays null here, so the next call for
	 		// this configuration generates the icon again.
	 		iconCache.put(configuration.mIconSrc, new Pair<Long, Drawable>(configuration.lastModifiedTime, iconDrawable));
		}
		
		return iconDrawable;
	}

	/**
	 * Same flow as loadCustomTheme but builds a free built-in selector (type 1).
	 */
	public synchronized Drawable loadFreeTheme(SettingsConfiguration configuration) {
		Drawable iconDrawable;
		
		Log.d("FragmentMainControls" + "freetypes", "Load theme");
		if (configuration.mIconSrc != null) {
			Log.d("FragmentMainControls" + "freetypes", "src: " + configuration.mIconSrc);
			Pair<Long, Drawable> cached = iconCache.get(configuration.mIconSrc);
			if (cached != null && cached.first >= configuration.lastModifiedTime) {
				iconDrawable = cached.second;
			} else {
				Log.d("FragmentMainControls" + "freetypes", "Load from memory");
				Drawable icon = null;
				try {
					icon = ConfigurationManager.loadIcon(configuration);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				iconDrawable = createSelector(1, icon, configuration.isMusicTheme());
				iconCache.put(configuration.mIconSrc, new Pair<Long, Drawable>(configuration.lastModifiedTime, iconDrawable));
			}
		} else {
			
			Drawable generated = null;
			
			Log.d("FragmentMainControls" + "freetypes", "generateicon");
			
			generated = ConfigurationManager.generateIcon(configuration);
			
			try {
				Log.d("FragmentMainControls" + "freetypes", "save icon");

				configuration.mIconSrc = ConfigurationManager.saveIcon(generated, configuration);
				configuration.lastModifiedTime = System.currentTimeMillis();
				ConfigurationManager.getInstance().addConfiguration(configuration);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ItemExistException e) {
				e.printStackTrace();
				ConfigurationManager.getInstance().updateConfiguration(configuration);
			}
			
			Log.d("FragmentMainControls" + "freetypes", "generate selector");
	 		iconDrawable = createSelector(1, generated, configuration.isMusicTheme());
	 		iconCache.put(configuration.mIconSrc, new Pair<Long, Drawable>(configuration.lastModifiedTime, iconDrawable));
		}
		
		return iconDrawable;
	}
	
	/**
	 * Same flow as loadFreeTheme but builds the paid selector (type 0), which has no music
	 * variant.
	 */
	public synchronized Drawable loadPaidTheme(SettingsConfiguration configuration) {
		Drawable iconDrawable;
		
		Log.d("FragmentMainControls" + "freetypes", "Load theme");
		if (configuration.mIconSrc != null) {
			Log.d("FragmentMainControls" + "freetypes", "src: " + configuration.mIconSrc);
			Pair<Long, Drawable> cached = iconCache.get(configuration.mIconSrc);
			if (cached != null && cached.first >= configuration.lastModifiedTime) {
				iconDrawable = cached.second;
			} else {
				Log.d("FragmentMainControls" + "freetypes", "Load from memory");
				Drawable icon = null;
				try {
					icon = ConfigurationManager.loadIcon(configuration);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				iconDrawable = createSelector(0, icon, configuration.isMusicTheme());
				iconCache.put(configuration.mIconSrc, new Pair<Long, Drawable>(configuration.lastModifiedTime, iconDrawable));
			}
		} else {
			
			Drawable generated = null;
			
			Log.d("FragmentMainControls" + "freetypes", "generateicon");
			
			generated = ConfigurationManager.generateIcon(configuration);
			
			try {
				Log.d("FragmentMainControls" + "freetypes", "save icon");

				configuration.mIconSrc = ConfigurationManager.saveIcon(generated, configuration);
				configuration.lastModifiedTime = System.currentTimeMillis();
				ConfigurationManager.getInstance().addConfiguration(configuration);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ItemExistException e) {
				e.printStackTrace();
				ConfigurationManager.getInstance().updateConfiguration(configuration);
			}
			
			Log.d("FragmentMainControls" + "freetypes", "generate selector");
	 		iconDrawable = createSelector(0, generated, configuration.isMusicTheme());
	 		iconCache.put(configuration.mIconSrc, new Pair<Long, Drawable>(configuration.lastModifiedTime, iconDrawable));
		}
		
		return iconDrawable;
	}
	
	/**
	 * Sentinel returned by itemAt for position 0, the "New Theme" row.
	 */
	private Object headerItem = new Object();
	
	/**
	 * Runs on the LoadDrawables thread after the manager's paid filter is applied. Custom themes
	 * go to loadCustomTheme whatever their isPaid value. Each load call takes the adapter monitor
	 * separately, so binds can run between themes.
	 */
	public void loadThemes() {
		ConfigurationManager.getInstance().applyPaidFilter();
		for(SettingsConfiguration c : ConfigurationManager.getInstance().getAllConfigurations()) {
			if(c.mType == SettingsConfiguration.TYPE_CUSTOM) {
				loadCustomTheme(c);
			} else {
				if(!c.isPaid) {
					loadFreeTheme(c);
				} else {
					loadPaidTheme(c);
				}
			}
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createThemeViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The cast holds because onCreateViewHolder only ever creates ThemeViewHolder2.
		bindThemeViewHolder((ThemeViewHolder2)viewHolder, position);
	}

	public ThemeViewHolder2 createThemeViewHolder(ViewGroup parent, int viewType) {
		// Inflated without attaching, as RecyclerView adds the row itself.
		View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.theme_item, parent, false);
		ThemeViewHolder2 holder = new ThemeViewHolder2(fragment, view);
		holder.iconButton.setClickable(false);
		return holder;
	}

	/**
	 * Afterwards every load rebuilds its selector from the stored icon source.
	 */
	public synchronized void clearCache() {
		drawableCache.clear();
		iconCache.clear();
	}
	
	/**
	 * Adapter positions are shifted by one: position 0 is the add button and position n shows the
	 * configuration at manager index n-1.
	 */
	public void bindThemeViewHolder(ThemeViewHolder2 holder, int position) {
		final TextView nameView = holder.nameView;
		
		if (position > 0) {
			SettingsConfiguration configuration = (SettingsConfiguration) itemAt(position);
			
			nameView.setText(configuration.name != null ? configuration.name.toUpperCase() : "UNKNOWN");
			if (configuration.mType == SettingsConfiguration.TYPE_CUSTOM) {
				holder.iconButton.setBackgroundDrawable(loadCustomTheme(configuration));
			} else {
				if(!configuration.isPaid) {
					holder.iconButton.setBackgroundDrawable(loadFreeTheme(configuration));
				} else {
					holder.iconButton.setBackgroundDrawable(loadPaidTheme(configuration));
				}
			}
			
			// The uuid comparison ignores case, so at most the row matching the fragment's current
			// configuration is checked and every other recycled row is unchecked.
			if(fragment.getCurrentConfiguration().uuid.equalsIgnoreCase(configuration.uuid)) {
				holder.iconButton.setChecked(true);
			} else {
				holder.iconButton.setChecked(false);
			}
			
		} else {
			nameView.setText("New Theme".toUpperCase());
			holder.iconButton.setBackgroundDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_button_add));
		}
	}

	public Object itemAt(int position) {
		Object item;
		if(position == 0) {
			item = headerItem;
		} else {
			item = ConfigurationManager.getInstance().getConfigurationAt(position - 1);
		}
		return item;
	}

	@Override
	public int getItemCount() {
		// One extra row for the "New Theme" header; with no configurations the count is 1.
		return ConfigurationManager.getInstance().getConfigurationCount() + 1;
	}

	/**
	 * Returns the adapter position, that is manager index plus one, or -1 when no configuration
	 * matches. Example: a uuid at manager index 0 gives 1. Unlike binding, this comparison is
	 * case-sensitive.
	 */
	public int findThemePosition(String uuid) {
		int position;
		int count = getItemCount();
		for(int i = 1; i < count; ++i) {
			SettingsConfiguration c = ConfigurationManager.getInstance().getConfigurationAt(i - 1);
			if(c.uuid.equals(uuid)) {
				position = i;
				return position;
			}
		}
		position = -1;
		return position;
	}
}
