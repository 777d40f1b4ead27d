/*
 * FrameLayout that switches between two inflated layouts when clicked. The attribute constructors
 * make the view its own click listener, read the primary and secondary layout ids from the
 * LayoutToggle styleable and stack the primary above the secondary. Each change of checked, by
 * click or setChecked, plays toggle_music_out on the outgoing view and hides it when that
 * animation ends, plays toggle_music_in on the other, and can report the new state to a
 * LayoutToggleListener.
 */
package com.belmenix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.lorrivel.LayoutToggleListener;
import com.belmenix.wallpaper.R;

public class LayoutToggle extends FrameLayout implements View.OnClickListener {

	public LayoutToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
        inflateViews(attrs, defStyle);
	}

    public LayoutToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        inflateViews(attrs, 0);
    }

    /**
     * Inflates no layouts, so the two views exist only when the toggle is built with attributes;
     * without them toggling changes the state and animates nothing.
     */
    public LayoutToggle(Context context) {
        super(context);
        setOnClickListener(this);
    }

    private View secondaryView;

    private View primaryView;


    private void inflateViews(AttributeSet attrs, int defStyle) {
        // The ids are read by styleable index 0 and 1. A missing attribute yields id 0, which
        // inflate can't load, so both layouts must be given.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.LayoutToggle,defStyle,0);
        int primaryLayoutId = attributes.getResourceId(0, 0);
        int secondaryLayoutId = attributes.getResourceId(1, 0);
        attributes.recycle();

        this.primaryView = LayoutInflater.from(getContext()).inflate(primaryLayoutId, null);
        this.secondaryView = LayoutInflater.from(getContext()).inflate(secondaryLayoutId, null);

        // The secondary is added first so the primary, as the later child, draws on top.
        addView(this.secondaryView);
        addView(this.primaryView);
        // Runs with checked false, so the primary animates out and the secondary shows: an
        // unchecked toggle rests on the secondary layout.
        refreshView();
    }

    public void refreshView() {
        animateToggle();
    }

    public void animateToggle() {
        // Covers the Context-only constructor, where no views exist.
        if (primaryView == null) return;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.toggle_music_out);

        // When checked, the secondary leaves and the primary enters; when unchecked, the reverse.
        final View current = this.checked ? secondaryView : primaryView;

		animation.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationStart(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                // Hidden only when the out-animation ends, so both views are visible while it
                // plays.
                current.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {}
        });

        current.startAnimation(animation);
        if (checked) {
            primaryView.setVisibility(View.VISIBLE);
            primaryView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.toggle_music_in));
        } else {
            secondaryView.setVisibility(View.VISIBLE);
            secondaryView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.toggle_music_in));
        }


    }

    @Override
    public void onClick(View v) {
        // Clicks always notify, unlike setChecked, which can skip notification.
        checked = !checked;
        refreshView();
        notifyListener();

    }

    /**
     * A single listener, replaced by setListener; while it is null, nothing is reported.
     */
    LayoutToggleListener listener;

    public void notifyListener() {
        if (listener!=null) {
            listener.onToggle(this, checked);
        }
    }

    public void setListener(LayoutToggleListener listener) {
        this.listener = listener;
    }

    boolean checked = false;

    public void setChecked(boolean checked, boolean notify) {
        // An unchanged value neither animates nor notifies; passing notify false lets callers sync
        // state without an echo.
        if (this.checked!=checked) {
            this.checked = checked;
            refreshView();
            if (notify)
                notifyListener();
        }
    }

    public boolean isChecked() {
        return checked;
    }
}
