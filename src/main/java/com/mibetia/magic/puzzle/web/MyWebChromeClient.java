/*
 * Chrome client shared by the web activity and fragment: it drives a progress bar from load
 * progress, shows the page's alert and confirm calls as native dialogs, and hosts fullscreen
 * video. onShowCustomView puts the page's video view inside a new container laid over the window's
 * decor view and saves the view and callback. onHideCustomView uses that saved state to notify the
 * callback and remove the container, so the two calls are expected in show-then-hide order. The
 * activity is held weakly, so each dialog and fullscreen call reads it through the reference when
 * it runs.
 */
package com.mibetia.magic.puzzle.web;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

public class MyWebChromeClient extends WebChromeClient {
    /**
     * Weak so this client does not keep a finished activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activity;
    // 进度条
    private ProgressBar progressBar;

    /**
     * Set together by onShowCustomView and cleared by onHideCustomView; they are non-null only
     * while a video is fullscreen.
     */
    private FrameLayout fullContainer;
    private View myVideoView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    public MyWebChromeClient(Activity activity, ProgressBar progressBar) {
        this.activity = new WeakReference<>(activity);
        this.progressBar = progressBar;
    }

    // 监听网页加载进度变化
    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        Log.i("onProgressChanged", progress + "%");
        //// progress:0 - 100
        if (progress >= 100) {
            // At 100 the bar is hidden rather than shown full; MyWebViewClient.onPageFinished also
            // hides it.
            progressBar.setVisibility(View.GONE);
        } else {
            // The bar is re-shown only if hidden, so a new load after a finished one brings it
            // back: progress 30 arriving after 100 makes it visible and sets it to 30.
            if (View.INVISIBLE == progressBar.getVisibility()
                    || View.GONE == progressBar.getVisibility()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }


    // 以原生对话框显示网页的 alert
    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
        builder.setTitle("提示");
        builder.setMessage(message);
        // The page's script waits until the result is confirmed, so the dialog is not cancelable
        // and OK is the only way to close it.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm());
        builder.setCancelable(false);
        builder.create();
        builder.show();

        // Returning true tells the web view the alert is handled here, so it shows no dialog of
        // its own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> result.confirm());
        // Cancel calls result.cancel(), which the page's confirm() receives as false; OK gives
        // true.
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> result.cancel());
        builder.setCancelable(false);
        builder.create();
        builder.show();

        return true;
    }

    /**********************************
     * 全屏播放
     **************************************/
    @Override
    public void onShowCustomView(View videoView, IX5WebChromeClient.CustomViewCallback callback) {
        // The decor view is cast to FrameLayout so the container can cover the whole window, above
        // the activity's own content.
        FrameLayout decorView = (FrameLayout) activity.get().getWindow().getDecorView();
        this.fullContainer = new FrameLayout(activity.get());
        this.fullContainer.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.addView(this.fullContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.myVideoView = videoView;
        this.customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        // The callback is notified once and then nulled, so a repeated hide call skips it.
        if (this.customViewCallback != null) {
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        // The container is removed, not the video view, because onShowCustomView added the video
        // view to the container.
        if (this.myVideoView != null) {
            FrameLayout decorView = (FrameLayout) activity.get().getWindow().getDecorView();
            decorView.removeView(this.fullContainer);
            this.fullContainer = null;
            this.myVideoView = null;
        }

    }
}
