// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) in this project: only what the app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tabs sharing the indicator's width equally.
 */
public class FixedIndicatorView extends Indicator {

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
