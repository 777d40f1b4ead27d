/*
 * List entry that adds an on/off state to a ThemeItem; the adapter binds it to a checkable row,
 * and the list fragment flips the state on tap.
 */
package com.lorrivel;

import android.graphics.drawable.Drawable;

public class CheckableThemeItem extends ThemeItem{

	/**
	 * Must not be null when the row is bound, because the adapter's ON/OFF test unboxes it.
	 */
	public Boolean checked;
	final ThemeListFragment owner;
	
	public CheckableThemeItem(ThemeListFragment owner, int id ,int iconResId, String title, Boolean checked) {
		super(owner, id, iconResId, title);
		this.owner = owner;
		this.checked = checked;
	}

	public CheckableThemeItem(ThemeListFragment owner, int id ,Drawable icon, String title, Boolean checked) {
		super(owner, id, icon, title);
		this.owner = owner;
		this.checked = checked;
	}

}
