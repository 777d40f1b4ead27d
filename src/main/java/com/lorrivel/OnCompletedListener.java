/*
 * Single-method callback that code runs once some work has finished.
 */
package com.lorrivel;

public interface OnCompletedListener{
		public void onCompleted();
	}
