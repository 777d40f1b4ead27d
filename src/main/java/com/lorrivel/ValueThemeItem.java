/*
 * List entry that adds a value text plus a count and step, which the adapter uses to drive an
 * animated value icon.
 */
package com.lorrivel;

public class ValueThemeItem extends ThemeItem{

	public String valueText;
	/**
	 * 0 leaves the icon static and only sets the label text.
	 */
	public int valueCount;
	public int valueStep;
	
	final ThemeListFragment owner;
	
	public ValueThemeItem(ThemeListFragment owner, int id ,int iconResId, String title, String value, int valueCount, int valueStep) {
		super(owner, id, iconResId, title);
		this.owner = owner;
		this.valueText = value;
		this.valueCount = valueCount;
		this.valueStep = valueStep;
	}
	

}
