/*
 * Single-method contract for objects that can reload their own state.
 */
package com.lorrivel;

public interface Refreshable {
	
	public void refresh();

}
