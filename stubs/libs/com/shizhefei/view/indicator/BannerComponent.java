// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) in this project: only what the app calls.
package com.shizhefei.view.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * The home banner: pages from an IndicatorViewPagerAdapter, the indicator follows the page shown.
 * When the indicator is not clickable, tapping it changes nothing.
 */
public class BannerComponent extends IndicatorViewPager {

    public BannerComponent(Indicator indicator, ViewPager viewPager, boolean indicatorClickable) {
        super(indicator, viewPager, indicatorClickable);
    }
}
