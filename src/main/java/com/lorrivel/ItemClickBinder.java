package com.lorrivel;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps on the rows of a RecyclerView. Taps are seen at the RecyclerView level and never
 * intercepted, so they are found even when a view inside the row consumes its touches.
 */
public class ItemClickBinder extends RecyclerView.SimpleOnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;
    private ItemClickListener listener;

    private ItemClickBinder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTap(e);
            }
        });
    }

    /** Creates a binder that watches the given RecyclerView's touches. */
    public static ItemClickBinder bind(RecyclerView recyclerView) {
        ItemClickBinder binder = new ItemClickBinder(recyclerView);
        recyclerView.addOnItemTouchListener(binder);
        return binder;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    private boolean onTap(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (listener == null || child == null) {
            return false;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        long id = adapter != null ? adapter.getItemId(position) : RecyclerView.NO_ID;
        listener.onItemClick(recyclerView, child, position, id);
        return true;
    }
}
