// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator) in this project: only what the app calls.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bar of one colour as wide as the selected tab. A height of 0 means the tab's height.
 */
public class ColorBar implements ScrollBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final Gravity gravity;

    public ColorBar(Context context, int color, int height) {
        this(context, color, height, Gravity.BOTTOM);
    }

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        paint.setColor(color);
        this.height = height;
        this.gravity = gravity;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        int barHeight = height == 0 ? bottom - top : height;
        if (gravity == Gravity.CENTENT_BACKGROUND) {
            int barTop = top + (bottom - top - barHeight) / 2;
            canvas.drawRect(left, barTop, right, barTop + barHeight, paint);
        } else {
            canvas.drawRect(left, bottom - barHeight, right, bottom, paint);
        }
    }
}
