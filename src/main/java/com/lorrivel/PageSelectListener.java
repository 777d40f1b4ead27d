package com.lorrivel;

public interface PageSelectListener {
    /**
     * Receives the index of the page that was selected.
     */
    public void onPageSelected(int index);
}
