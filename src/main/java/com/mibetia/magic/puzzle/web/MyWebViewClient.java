/*
 * View client that leaves http and https navigation to the web view, records the URL of each page
 * that starts loading, and shows the progress bar from page start until page finish. Both
 * request-interception methods defer to the base class.
 */
package com.mibetia.magic.puzzle.web;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    private String pageUrl;
    private ProgressBar progressBar;

    public MyWebViewClient(String pageUrl, ProgressBar progressBar) {
        this.pageUrl = pageUrl;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // Only URLs with other schemes are handled here: they are loaded into the same web view
        // and true is returned. For http and https, false lets the web view load them itself.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            webView.loadUrl(url); 
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);

        // Keeps the URL of the page now loading; the caller's own copy of the first URL is not
        // updated.
        this.pageUrl = url;
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Hidden on finish whatever progress was last reported.
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }
}
