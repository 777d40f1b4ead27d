/*
 * Holds the name label and round radio icon button of one theme_item row, found once by id so
 * ThemeListAdapter2 can rebind them cheaply.
 */
package com.lorrivel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belmenix.wallpaper.R;
import com.belmenix.widgets.RoundButtonRadio;

public class ThemeViewHolder2 extends RecyclerView.ViewHolder {
	public final TextView nameView;
	public final RoundButtonRadio iconButton;
	final FragmentMainControls fragment;
	
	public ThemeViewHolder2(FragmentMainControls fragment, View itemView) {
		super(itemView);
		this.fragment = fragment;
		this.nameView = (TextView)itemView.findViewById(R.id.theme_name);
		this.iconButton = (RoundButtonRadio)itemView.findViewById(R.id.theme_icon);
	}
}
