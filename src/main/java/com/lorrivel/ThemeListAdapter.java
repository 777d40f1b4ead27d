/*
 * RecyclerView adapter that shows ThemeItem entries as plain, value or checkable rows.
 * getItemViewType maps each item class to a type number, the owning fragment maps that number to a
 * layout, and createThemeViewHolder picks the matching holder class. bindThemeViewHolder then
 * fills the text, icon, dimming and the value or ON/OFF label. The adapter works on its own copy
 * of the item list, which addItem and clearItems change.
 */
package com.lorrivel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenix.widgets.ButtonValuesAnim;
import com.belmenix.widgets.RoundButtonCheck;

import java.util.LinkedList;

import org.lucasr.twowayview.TwoWayView;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Context context;
	private final TwoWayView listView;
	private final int columnCount;
    /**
     * Package-visible so ThemeListFragment can read and copy it directly.
     */
    LinkedList<ThemeItem> items = new LinkedList<ThemeItem>();

	final ThemeListFragment owner;
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createThemeViewHolder(parent, viewType);
    }
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindThemeViewHolder((ThemeViewHolder)holder, position);

	}
	
	public ThemeListAdapter(ThemeListFragment owner, Context context, TwoWayView listView, int columnCount, LinkedList<ThemeItem> items) {
		super();
		this.owner = owner;
    	this.context = context;
    	this.listView = listView;
    	this.columnCount = columnCount;
    	// Copies the given list, so later changes to the caller's list don't reach the adapter.
    	this.items = new LinkedList<ThemeItem>(items);
	}
	
	public void addItem(ThemeItem item){
		items.add(item);
		// Items go at the end, followed by a full refresh of the view.
		notifyDataSetChanged();
	}

	/** Brings the row at the position into view */
	public void setSelectedPosition(int position){
		listView.scrollToPosition(position);
	}

	public void clearItems(){
		// Does not notify the RecyclerView; ThemeListFragment.notifyDataChanged can do that
		// afterwards.
		items.clear();
	}

    public ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        ThemeViewHolder holder = null;
        int layoutResId = owner.getLayoutForType(viewType);
        // Type 0 gets a plain holder, 2 a checkable one, and any other number, in practice 1, a
        // value holder with a value label.
        if(viewType == 0){
        	View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        	holder = new ThemeViewHolder(owner, view);
        }
        else if(viewType == 2){
        	View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        	holder = new CheckableThemeViewHolder(owner, view);
        }
        else{
        	View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        	holder = new ValueViewHolder(owner, view);
        }
		return holder;
    }
    public void bindThemeViewHolder(final ThemeViewHolder holder, final int position) {
        final TextView name = holder.nameView;
        final ThemeItem item = items.get(position);
		// Disabled rows are dimmed to 20% opacity with the icon disabled, and enabled rows are
		// reset to full; the reset matters because recycled holders keep the previous row's state.
		if(!item.enabled){
			holder.iconView.setEnabled(false);
			holder.iconView.setAlpha(0.2f);
			holder.nameView.setAlpha(0.2f);
		}
		else{
			holder.iconView.setEnabled(true);
			holder.iconView.setAlpha(1f);
			holder.nameView.setAlpha(1f);
		}
		
		name.setText(item.title.toUpperCase());
		// A nonzero iconResId wins over the drawable; 0 means the item was built with a Drawable.
		Drawable drawable = (item.iconResId != 0) ? owner.getActivity().getResources().getDrawable(item.iconResId) : item.icon;
		holder.iconView.setBackgroundDrawable(drawable);
		// CheckableThemeViewHolder is also a ValueViewHolder, so this test also needs a
		// ValueThemeItem; checkable items fall through to the next branch.
		if(holder instanceof ValueViewHolder && item instanceof ValueThemeItem){
			ValueThemeItem valueItem = (ValueThemeItem)item;
			ValueViewHolder vHolder = (ValueViewHolder)holder;
			// With valueCount 0 only the label is set; otherwise the icon must be a
			// ButtonValuesAnim and valueText must parse as an int, e.g. "3", or parseInt throws.
			if(valueItem.valueCount != 0){
				ButtonValuesAnim buttonAnim = (ButtonValuesAnim)vHolder.iconView;
				buttonAnim.loadResourceIds(valueItem.valueCount);
				buttonAnim.setMaxValue(valueItem.valueStep);
				buttonAnim.setCurrentValue(Integer.parseInt(valueItem.valueText));
			}
			vHolder.valueView.setText(valueItem.valueText);
		}
		else if(holder instanceof CheckableThemeViewHolder && item instanceof CheckableThemeItem) {
			CheckableThemeItem checkableItem = (CheckableThemeItem)item;
			CheckableThemeViewHolder cHolder = (CheckableThemeViewHolder)holder;
			RoundButtonCheck check = (RoundButtonCheck)cHolder.iconView;
			check.setChecked(checkableItem.checked);
			// checked must not be null here, because comparing it with true unboxes it.
			cHolder.valueView.setText(checkableItem.checked == true ? "ON" :"OFF");

		}
    }

	public ThemeItem getItem(int position) {
    	ThemeItem result = null;
		// A position at or past the end gives null; a negative one passes this test, and the
		// exception from get is caught, so it also gives null.
		if(items.size() > position){
			result = null;
			try{
				result = items.get(position);
			}catch(Exception e){
			}
		}
    	return result;
    }
    
    /**
     * Must agree with createThemeViewHolder and ThemeListFragment.getLayoutForType.
     */
    @Override
	public int getItemViewType(int position) {
		int viewType = 0;
		// Any other ThemeItem class gets type 0.
		final ThemeItem item = items.get(position);
		if(item instanceof CheckableThemeItem){
			viewType = 2;
		}
		else if(item instanceof ValueThemeItem){
			viewType = 1;
		}
		return viewType;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
}
