package com.belmenix.widgets.tabindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrivel.PageSelectListener;
import com.lorrivel.TabIconProvider;
import com.lorrivel.TabIndicatorView;

/**
 * Horizontal strip of icon tabs built from a PagerAdapter, without a ViewPager. Tabs share the
 * width equally.
 */
public class TabPageIndicator extends LinearLayout {

    private PageSelectListener listener;
    private int maxTabWidth = -1;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentItem(((TabIndicatorView) v).getPosition());
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Cap on a tab's width, or -1 for none. Read by TabIndicatorView.onMeasure.
     */
    public static int getMaxTabWidth(TabPageIndicator indicator) {
        return indicator.maxTabWidth;
    }

    public void setOnPageSelectedListener(PageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the tabs with one per page. Does not notify the listener.
     */
    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabIndicatorView tab = new TabIndicatorView(this, getContext());
            TabIndicatorView.setPosition(tab, i);
            tab.setTitle(adapter.getPageTitle(i));
            if (adapter instanceof TabIconProvider) {
                tab.setIconResource(((TabIconProvider) adapter).getIconResId(i));
            }
            tab.setOnClickListener(tabClickListener);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Selects the tab and always notifies the listener, even if the tab was already selected.
     */
    public void setCurrentItem(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // More than two tabs are capped at 40 % of the width, two at half, otherwise no cap.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int count = getChildCount();
        if (count > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (count > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
