/*
 * Row holder that adds the label with id theme_value, which shows values and, through its
 * checkable subclass, ON/OFF.
 */
package com.lorrivel;

import android.view.View;
import android.widget.TextView;

import com.belmenix.wallpaper.R;

public class ValueViewHolder extends ThemeViewHolder{

	public final TextView valueView;
	final ThemeListFragment owner;
	
	public ValueViewHolder(ThemeListFragment owner, View itemView) {
		super(owner, itemView);
		this.owner = owner;
		valueView = (TextView)itemView.findViewById(R.id.theme_value);
	}

}
