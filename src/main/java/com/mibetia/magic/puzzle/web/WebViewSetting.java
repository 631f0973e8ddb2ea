/*
 * Enables JavaScript and DOM storage on the Tencent SDK WebView, and reports or clears the app's
 * cache directory, walking it recursively to measure its size and deleting its contents depth
 * first.
 */
package com.mibetia.magic.puzzle.web;

import android.content.Context;

import com.mibetia.magic.puzzle.util.StringUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * 网页属性配置和网页缓存
 */
public class WebViewSetting {

    public static void set(WebView webView) {
        WebSettings settings = webView.getSettings();
        // 支持js
        settings.setJavaScriptEnabled(true);
        // 本地存储
        settings.setDomStorageEnabled(true);
    }

    /**
     * 缓存大小, 如 "1.5MB"
     */
    public static String getCacheSize(Context context) {
        // Adds up the file lengths under the cache directory and formats the total through
        // StringUtils.getPrintSize.
        return StringUtils.getPrintSize(getDirSize(context.getCacheDir()));
    }

    /**
     * 清除网页缓存
     */
    public static void clearCache(Context context) {
        // The SDK clears its web caches, called with false as its second argument; then every
        // entry inside the cache directory is deleted, while the directory itself is kept.
        QbSdk.clearAllWebViewCache(context, false);
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    private static long getDirSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for something that is not a readable directory, and such an entry
        // counts as size 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    private static void deleteFile(File file) {
        // Children are deleted before their parent because File.delete does not remove a non-empty
        // directory.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
