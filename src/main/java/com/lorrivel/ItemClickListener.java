package com.lorrivel;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Interface definition for a callback to be invoked when a row of a RecyclerView is tapped. */
public interface ItemClickListener {

    /** Called with the tapped row, its adapter position and the adapter's id for it. */
    void onItemClick(RecyclerView parent, View child, int position, long id);
}
