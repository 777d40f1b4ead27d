/*
 * Radio-style RoundButtonCheck. Each constructor replaces the inherited touch listener with one
 * that, on ACTION_UP, checks the button if it is clickable and unchecked, but never unchecks it.
 * The listener returns true and so consumes every touch, which means the view's own touch
 * handling, pressed state and click listeners don't run for touches. Changes reach others through
 * the CheckedListener that setChecked calls.
 */
package com.belmenix.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RoundButtonRadio extends RoundButtonCheck {

    public RoundButtonRadio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A View holds one touch listener, so this replaces the listener set by the
        // RoundButtonCheck constructor.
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
                    // With checked false, setChecked(!checked) is setChecked(true); a button that
                    // is already checked or not clickable stays as it is.
                    if (isClickable() && !isChecked()) {
                        setChecked(!checked);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    onPressEnd(dx, dy);
                }

                // Consuming every event keeps the touch from reaching the button's own click
                // handling.
                return true;

            }

        });

    }

    public RoundButtonRadio(Context context, AttributeSet attrs) {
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
                    if (isClickable() && !isChecked()) {
                        setChecked(!checked);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    onPressEnd(dx, dy);
                }

                return true;

            }

        });


    }

    public RoundButtonRadio(Context context) {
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
                    if (isClickable() && !isChecked()) {
                        setChecked(!checked);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    onPressEnd(dx, dy);
                }

                return true;

            }

        });


    }



    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
