/*
 * Editor page that shows ThemeItem entries in a TwoWayView through a ThemeListAdapter and reacts
 * to taps. Subclasses fill the list with addItem and handle taps by overriding onItemClicked.
 * Checkable items have their state flipped and label updated before that call. The list view
 * shrinks to the total width of its items while they fit the screen, and fills the width
 * otherwise. Call setLayoutRes before the view is created for it to take effect.
 */
package com.lorrivel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenix.wallpaper.R;
import com.belmenix.widgets.RoundButtonCheck;

import java.util.LinkedList;

import org.lucasr.twowayview.TwoWayView;

public class ThemeListFragment extends EditorDetailFragment{

    protected TwoWayView listView;
    private View rootView;
    protected ThemeListAdapter adapter;
    private int layoutRes = R.layout.fragment_particle_settings;
    /** Set while a detail page covers the list */
    protected boolean detailShown;
    protected boolean backEnabled;

    public void setLayoutRes(int layout){
    	layoutRes = layout;
    }

    public void setDetailShown(boolean shown){
    	detailShown = shown;
    }

    public void setBackEnabled(boolean enabled){
    	backEnabled = enabled;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout has no parent, and it must contain a TwoWayView with id list.
        rootView = inflater.inflate(layoutRes, null);
        listView = (TwoWayView)rootView.findViewById(R.id.list);
        LinkedList<ThemeItem> items = new LinkedList<ThemeItem>();
        // Starts with column count 0 and an empty list; items are added afterwards through
        // addItem.
        adapter = new ThemeListAdapter(this, getActivity(), listView, 0, items);
        listView.setAdapter(adapter);

        ItemClickBinder.bind(listView).setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, View child, int position, long id) {
				Log.d("n7.FragmentList", "ListItemClicked");
				ThemeItem item = getItem(position);
				if(item != null){
					Log.d("n7.FragmentList", "Clicked: "+item.title);
					View iconView = child.findViewById(R.id.theme_icon);
					if(iconView instanceof RoundButtonCheck && item instanceof CheckableThemeItem) {
						CheckableThemeItem checkableItem = (CheckableThemeItem)item;
						final RoundButtonCheck checkBox = (RoundButtonCheck)child.findViewById(R.id.theme_icon);
						// A tap on a disabled checkable item stops here, so onItemClicked is not
						// called for it.
						if (!checkableItem.enabled)
							return;

						// The state is first read from the check widget, then inverted; a widget
						// showing checked gives false and the label OFF. The widget's own state is
						// not changed here.
						checkableItem.checked = checkBox.isChecked();
						CheckableThemeViewHolder holder = (CheckableThemeViewHolder)parent.getChildViewHolder(child);
						checkableItem.checked = !checkableItem.checked;
						holder.valueView.setText(checkableItem.checked ? "ON" :"OFF");
					}
					// Called for every other tap after any toggle, so overrides see the new
					// checked value.
					onItemClicked(item, (ThemeViewHolder)parent.getChildViewHolder(child), parent, child, position, id);
				}
			}
		});
        return rootView;
    }
    
    /**
     * Empty hook for subclasses; a tap in the base list does nothing more.
     */
    public void onItemClicked(ThemeItem item, ThemeViewHolder viewHolder, RecyclerView parent, View child, int position, long id){
    	
    }
    
    public ThemeItem getItem(int position){
		// Out-of-range positions give null instead of throwing.
		return position >= adapter.getItemCount() ? null : adapter.getItem(position);
	}

    public LinkedList<ThemeItem> getItems(){
    	// Returns a copy, so callers can't change the adapter's list through it.
    	return new LinkedList<ThemeItem>(adapter.items);
    }
    
    public int getItemCount(){
    	return adapter.items.size();
    }
    
    public void addItem(ThemeItem item){
    	adapter.addItem(item);
		// Width is recomputed after each add, since the list may now be wider than the screen.
		updateListWidth();
    }

	public void clearItems(){
		adapter.clearItems();
		// Resets the width but does not refresh rows; notifyDataChanged does that.
		listView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateListWidth();
	}
    
    protected void updateListWidth(){
    	Activity activity = getActivity();
    	// Does nothing while detached from an activity.
    	if(activity != null){
			int screenSize = activity.getResources().getDisplayMetrics().widthPixels;
			int itemCount = adapter.getItemCount();
	    	int listItemWidth = activity.getResources().getDimensionPixelSize(R.dimen.round_item_width);
			int totalListSize = itemCount * listItemWidth;
	    	// Example: 4 items of 200 px on a 1080 px screen give 800 px; 6 items give 1200 px,
	    	// which is wider than the screen, so the list fills the width.
	    	if(totalListSize > screenSize)
				listView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	    	else
	    		listView.getLayoutParams().width = totalListSize;
			listView.invalidate();
    	}
    }
    
    public void notifyDataChanged(){
		adapter.notifyDataSetChanged();
    }
    
	/**
	 * Layout for each view type from ThemeListAdapter.getItemViewType: 1 is the value row, 2 the
	 * check row, and anything else the plain row.
	 */
	public int getLayoutForType(int type){
		int layoutId = R.layout.theme_item;
    	switch(type){
    	case 1:
    		layoutId = R.layout.theme_item_value;
    		break;
    	case 2:
    		layoutId = R.layout.theme_item_check;
    		break;
    	default:
    		layoutId =  R.layout.theme_item;
    	}
		return layoutId;
	}

}
