package com.mibetia.magic.puzzle.util;

import android.os.Build;
import android.view.View;

/**
 * 沉浸式状态栏
 */

public class SystemUIVisibilityUtil {

    // This snippet hides the navigation bar.  隐藏navbar
    public static void hideSystemUI(View decorView) {
        if (decorView == null) {
            return;
        }
        if ("P027".equals(Build.MODEL)) {
            return;
        }
        decorView.setSystemUiVisibility(
                // Keep the layout stable and lay the content out behind the nav bar
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide nav bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Keep the nav bar hidden while the user interacts
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    // This snippet shows the system bars, keeping only the stable-layout flag.
    public static void showSystemUI(View decorView) {
        if (decorView == null) {
            return;
        }
        if ("P027".equals(Build.MODEL)) {
            return;
        }
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

    }
}
