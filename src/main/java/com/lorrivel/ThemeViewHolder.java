/*
 * Holds a row's name label and animated icon button; the layout must use ids theme_name and
 * theme_icon, and the icon must be a ButtonAnim or the cast throws.
 */
package com.lorrivel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belmenix.wallpaper.R;
import com.belmenix.widgets.ButtonAnim;

public class ThemeViewHolder extends RecyclerView.ViewHolder {
	
	public final TextView nameView;
	public final ButtonAnim iconView;

	final ThemeListFragment owner ;
	
	public ThemeViewHolder(ThemeListFragment owner, View itemView) {
		super(itemView);
		this.owner = owner;
		nameView = (TextView)itemView.findViewById(R.id.theme_name);
		iconView = (ButtonAnim)itemView.findViewById(R.id.theme_icon);
	}

}
