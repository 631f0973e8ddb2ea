/*
 * Detects the soft keyboard appearing and disappearing by measuring the visible display frame of
 * an activity's decor view on every global layout pass. Each height is compared with the last
 * recorded baseline. The baseline moves only when the change is larger than the threshold, and the
 * listener hears about that change.
 */
package com.mibetia.magic.puzzle.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 监听软键盘弹出和收起: 比较窗口可见高度的变化
 */

public class SoftKeyBoardListener {
    // 可见高度变化超过这个值(px)才算软键盘弹出或收起
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();

            // The first layout pass only records the baseline and reports nothing.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            // For example, a baseline of 1800 that drops to 1000 gives a diff of 800, which is
            // over 200, so a show of height 800 is reported; a change of 150 is ignored and the
            // baseline stays 1800.
            int diff = rootViewVisibleHeight - visibleHeight;
            if (diff > MIN_KEYBOARD_HEIGHT) {
                //可见高度变小, 软键盘弹出
                rootViewVisibleHeight = visibleHeight;
                if (listener != null) {
                    listener.keyBoardShow(diff);
                }
            } else if (-diff > MIN_KEYBOARD_HEIGHT) {
                //可见高度变大, 软键盘收起
                rootViewVisibleHeight = visibleHeight;
                if (listener != null) {
                    listener.keyBoardHide(-diff);
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // Callers keep no reference to the instance; it stays reachable through the layout
        // listener it registers on the view tree.
        new SoftKeyBoardListener(activity).listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
