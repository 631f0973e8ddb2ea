/*
 * Converts between dp, sp and pixels using the display density from the App context, and reads the
 * default display's size in pixels.
 */
package com.mibetia.magic.puzzle.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.mibetia.magic.puzzle.base.App;

public class DensityUtil {

    /**
     * Requires App.getCtx() to be initialized before use.
     */
    public static int dip2px(float dpVal) {
        final float scale = App.getCtx().getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dpVal * scale + 0.5f);
    }

    public static int px2dip(float pxVal) {
        final float scale = App.getCtx().getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (pxVal / scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        // Unlike dip2px, the cast here truncates without rounding, so 10.9px becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                App.getCtx().getApplicationContext().getResources().getDisplayMetrics());
    }

    //获取屏幕的宽度
    public static int getDisplayWidth(Context context) {
        // The metrics come from the default display, so on some configurations they can exclude
        // system bars.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    //获取屏幕的高度
    public static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
