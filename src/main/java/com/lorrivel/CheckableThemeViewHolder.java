/*
 * Row holder for checkable items; its class alone makes the adapter bind check state and the
 * ON/OFF label.
 */
package com.lorrivel;

import android.view.View;

public class CheckableThemeViewHolder extends ValueViewHolder{

	final ThemeListFragment owner;
	
	public CheckableThemeViewHolder(ThemeListFragment owner, View itemView) {
		super(owner, itemView);
		this.owner = owner;
	}

}
