/*
 * Base list entry with an id, a title, an icon given as a resource id or a drawable, and an
 * enabled flag that starts true.
 */
package com.lorrivel;

import android.graphics.drawable.Drawable;

public class ThemeItem{
	public int id;
	public int iconResId;
	public String title;
	public boolean enabled;
	public Drawable icon;
	
	final ThemeListFragment owner;
	
	public ThemeItem(ThemeListFragment owner, int id ,int iconResId, String title){
		this.owner = owner;
		this.enabled = true;
		this.iconResId = iconResId;
		this.title = title;
		this.id = id;
	}

	/**
	 * Leaves iconResId at 0, which makes the adapter use this drawable instead.
	 */
	public ThemeItem(ThemeListFragment owner, int id ,Drawable icon, String title){
		this.owner = owner;
		this.enabled = true;
		this.icon = icon;
		this.title = title;
		this.id = id;
	}
}
