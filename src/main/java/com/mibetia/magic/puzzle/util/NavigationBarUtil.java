/*
 * Sets decor-view flags that hide the navigation bar and keep the layout stable; in sticky
 * immersive mode the bar shows only briefly after a swipe and then hides again.
 */
package com.mibetia.magic.puzzle.util;

import android.view.View;
import android.view.Window;

/**
 * 导航栏
 */

public class NavigationBarUtil {

    // 隐藏底部导航栏, 用户滑出后自动再隐藏
    public static void hide(Window window) {
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }
}
