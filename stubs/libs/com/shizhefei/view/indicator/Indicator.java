// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) in this project: only what the app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs of equal width, one per page of the adapter set through IndicatorViewPager. The
 * selected tab is marked by the scroll bar and the transition listener.
 */
public abstract class Indicator extends LinearLayout {
    private ScrollBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private int currentItem;
    /**
     * Set by IndicatorViewPager when a tap on a tab should select its page; null otherwise.
     */
    ViewPager clickPager;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionTextListener transitionListener) {
        this.transitionListener = transitionListener;
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == item);
            if (transitionListener != null && tab instanceof TextView) {
                transitionListener.onTransition((TextView) tab, i == item);
            }
        }
        invalidate();
    }

    /**
     * Rebuilds the tabs from the adapter, handing each old tab back as the convertView of its
     * position.
     */
    void setTabs(IndicatorViewPager.IndicatorPagerAdapter adapter) {
        List<View> oldTabs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldTabs.add(getChildAt(i));
        }
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, i < oldTabs.size() ? oldTabs.get(i) : null, this);
            final int position = i;
            if (clickPager != null) {
                tab.setOnClickListener(v -> clickPager.setCurrentItem(position));
            }
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View tab = currentItem < getChildCount() ? getChildAt(currentItem) : null;
        // A background bar is drawn before the tabs, a bottom bar over them.
        boolean background = scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (tab != null && background) {
            scrollBar.draw(canvas, tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
        }
        super.dispatchDraw(canvas);
        if (tab != null && scrollBar != null && !background) {
            scrollBar.draw(canvas, tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
        }
    }
}
