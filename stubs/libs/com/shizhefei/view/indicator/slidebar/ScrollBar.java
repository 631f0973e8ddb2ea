// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) in this project: only what the app calls.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

/**
 * The mark an indicator draws for its selected tab.
 */
public interface ScrollBar {

    enum Gravity {
        /** Under the tab, along its bottom edge. */
        BOTTOM,
        /** Behind the tab, centred on it. */
        CENTENT_BACKGROUND
    }

    Gravity getGravity();

    /**
     * Draws the mark for a tab with the given bounds, in the indicator's coordinates.
     */
    void draw(Canvas canvas, int left, int top, int right, int bottom);
}
