/*
 * Icon-only tab view for a TabPageIndicator that records its tab position and keeps its width
 * within the indicator's maximum tab width.
 */
package com.lorrivel;

import android.content.Context;
import android.widget.ImageView;

import com.belmenix.wallpaper.R;
import com.belmenix.widgets.tabindicator.TabPageIndicator;

public class TabIndicatorView extends ImageView {
    final TabPageIndicator indicator;
    private int position;

    /**
     * Static setter that stores the position on the given view and returns the same value, so it
     * can be used inline.
     */
    public static int setPosition(TabIndicatorView view, int position) {
        view.position = position;
        return position;
    }

    public TabIndicatorView(TabPageIndicator indicator,
                            Context context) {
        super(context, null, R.attr.vpiTabPageIndicatorStyle);
        this.indicator = indicator;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-measure if we went to wide and need to be constrained
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the indicator's maximum is positive and the first pass came out wider, measures
        // again at exactly that width; a maximum of 120 with a measured 180 gives 120, and a
        // maximum of 0 leaves the width unchanged.
        if (TabPageIndicator.getMaxTabWidth(indicator) > 0 && getMeasuredWidth() > TabPageIndicator.getMaxTabWidth(indicator)) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    TabPageIndicator.getMaxTabWidth(indicator), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Titles are ignored; the tab shows only the image set through setIconResource.
     */
    public void setTitle(CharSequence title) {

    }

    public void setIconResource(int resId) {
        this.setImageResource(resId);
    }
}
