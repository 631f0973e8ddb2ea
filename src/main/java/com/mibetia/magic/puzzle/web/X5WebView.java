/*
 * X5 WebView that applies WebViewSetting to itself at construction and makes its underlying view
 * clickable.
 */
package com.mibetia.magic.puzzle.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * X5WebView
 *
 */
public class X5WebView extends WebView {
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebViewSetting.set(this);

        this.getView().setClickable(true);
    }
}
