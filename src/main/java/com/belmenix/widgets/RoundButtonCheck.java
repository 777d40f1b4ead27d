/*
 * Button with a checked state that adds android's state_checked to its drawable state, so
 * state-list backgrounds can show it. setChecked changes the state, logs it, tells a
 * CheckedListener and refreshes the drawable. Each constructor installs the same touch listener,
 * which turns the touch point into fractions of the view size, clears pending handler work, calls
 * the onPressStart and onPressEnd hooks and returns false so normal button handling goes on.
 * Touching doesn't change the checked state.
 */
package com.belmenix.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorrivel.CheckedListener;

public class RoundButtonCheck extends ButtonAnim {
    public RoundButtonCheck(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(new OnTouchListener() {


            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fractions of the view size: x 30 on a 120-pixel-wide view gives 0.25. Points
                // outside the view give values below 0 or above 1.
                float dx = event.getX() / getWidth();
                float dy = event.getY() / getHeight();

                // Every event drops all callbacks and messages pending on this view's handler.
                handler.removeCallbacksAndMessages(null);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onPressStart(dx, dy);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onPressEnd(dx, dy);
                    // Logs the negation of the state without changing it.
                    Log.i("bobobo", "" + !checked);
                }
                // Cancel and outside events end the press like ACTION_UP, but without the log
                // line.
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    onPressEnd(dx, dy);
                }

                // Returning false lets the button's own touch handling run, so pressed state and
                // click listeners still work.
                return false;

            }

        });

        levels = new int[]{0, 20, 28, 34, 40, 44, 48, 52, 56, 60, 64, 68, 52, 54};
    }

    public RoundButtonCheck(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(new OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getX() / getWidth();
                float dy = event.getY() / getHeight();

                handler.removeCallbacksAndMessages(null);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onPressStart(dx, dy);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onPressEnd(dx, dy);
                    Log.i("bobobo", "" + !checked);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    onPressEnd(dx, dy);
                }

                return false;

            }

        });

        levels = new int[]{0, 20, 28, 34, 40, 44, 48, 52, 56, 60, 64, 68, 52, 54};
    }

    public RoundButtonCheck(Context context) {
        super(context);

        setOnTouchListener(new OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getX() / getWidth();
                float dy = event.getY() / getHeight();

                handler.removeCallbacksAndMessages(null);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onPressStart(dx, dy);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onPressEnd(dx, dy);
                    Log.i("bobobo", "" + !checked);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    onPressEnd(dx, dy);
                }

                return false;

            }

        });

        levels = new int[]{0, 20, 28, 34, 40, 44, 48, 52, 56, 60, 64, 68, 52, 54};
    }


    /**
     * Built during field initialization, after the super constructor and before the touch listener
     * is installed, and bound to the Looper of the thread that constructs the view.
     */
    Handler handler = new Handler();

    boolean checked = false;

    int[] levels;

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] states;

        if (checked)
            states = super.onCreateDrawableState(extraSpace+1);
        else
            states = super.onCreateDrawableState(extraSpace);

        if (checked)
            mergeDrawableStates(states, new int[]{android.R.attr.state_checked});

         return states;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // The given listener is wrapped, and the wrapper skips the call when that listener is
        // null.
        super.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
            }
        });
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Empty hooks for subclasses, given the touch point as fractions of the width and height.
     */
    protected void onPressEnd(float dx, float dy) {

	}

	protected void onPressStart(float dx, float dy) {

	}

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value does nothing. Otherwise the listener hears the change before
        // the drawable state is rebuilt.
        if ((this.checked != checked)) {
            this.checked = checked;
            Log.d("n7.RoundButtonCheck", "Checked "+getText() +":  "+checked);
            notifyListener();
            refreshDrawableState();
        }

    }

    private void notifyListener() {
        if (listener!=null) {
            listener.onChecked(checked);
        }
    }

    /**
     * A single CheckedListener; while it is null, changes go unreported.
     */
    CheckedListener listener;
}
