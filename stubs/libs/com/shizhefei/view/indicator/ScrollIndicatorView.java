// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) in this project: only what the app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab strips: a few tabs, so here they share the width like FixedIndicatorView and do
 * not scroll.
 */
public class ScrollIndicatorView extends Indicator {

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
