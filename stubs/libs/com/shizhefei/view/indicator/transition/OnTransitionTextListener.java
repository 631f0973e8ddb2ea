// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) in this project: only what the app calls.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Colours and sizes the tab TextViews by selection. What is never set is left as the layout has
 * it.
 */
public class OnTransitionTextListener {
    private boolean hasColor;
    private int selectColor;
    private int unSelectColor;
    private boolean hasSize;
    private float selectSize;
    private float unSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.hasColor = true;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /**
     * The sizes are dimension resources, read here in pixels.
     */
    public OnTransitionTextListener setSizeId(Context context, int selectSizeRes, int unSelectSizeRes) {
        this.hasSize = true;
        this.selectSize = context.getResources().getDimension(selectSizeRes);
        this.unSelectSize = context.getResources().getDimension(unSelectSizeRes);
        return this;
    }

    public void onTransition(TextView tab, boolean selected) {
        if (hasColor) {
            tab.setTextColor(selected ? selectColor : unSelectColor);
        }
        if (hasSize) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectSize : unSelectSize);
        }
    }
}
