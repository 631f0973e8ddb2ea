/*
 * Fragment that shows one URL from its arguments in an X5WebView, with a failure banner that
 * replaces the page on main-page errors or when offline; tapping the banner retries the load.
 * newInstance stores the URL and onCreate reads it and registers with RxBus. onCreateView builds
 * the web view, and onViewCreated configures it, wires its clients and loads the page, so the view
 * has to exist before onViewCreated runs. A ForumRefreshEvent reloads the page through jsCallObj,
 * and onDestroy tears down the web view and unregisters.
 */
package com.mibetia.magic.puzzle.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseFragment;
import com.mibetia.magic.puzzle.bean.event.ForumRefreshEvent;
import com.mibetia.magic.puzzle.bean.webview.JsCallObj;
import com.mibetia.magic.puzzle.util.SystemUIVisibilityUtil;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

public class WebChildFragment extends BaseFragment {
    public static final String KEY_URL = "KEY_URL";
    private X5WebView webView;
    private String pageUrl;
    private String loadType;
    private boolean isFirst = true;
    private FrameLayout frameLayout;
    private LinearLayout llFail;
    private View mDecorView;
    private ProgressBar progressBar;
    private JsCallObj jsCallObj;


    /**
     * Use this factory instead of the constructor: the URL goes into the arguments, which the
     * fragment keeps when it is recreated.
     */
    public static WebChildFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        WebChildFragment fragment = new WebChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity().getWindow() != null) {
            mDecorView = getActivity().getWindow().getDecorView();
        }
        if (getArguments() != null) {
            pageUrl = getArguments().getString(KEY_URL);
        }
        RxBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the XML root are not applied; the caller
        // attaches the returned view.
        View content = inflater.inflate(R.layout.fragment_web, null);

        frameLayout = content.findViewById(R.id.content_web);
        // Built on the application context, so the web view holds no activity reference; the
        // dialogs take getActivity() instead.
        webView = new X5WebView(getActivity().getApplicationContext(), null);

        llFail = content.findViewById(R.id.content_fail);
        progressBar = content.findViewById(R.id.web_progress);

        frameLayout.addView(webView);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //配置网页属性
        WebViewSetting.set(webView);
        //初始化与js交互对象
        jsCallObj = new JsCallObj(webView);
        webView.addJavascriptInterface(jsCallObj, "MagicPuzzle");

        // Same fullscreen handling as the activity: base behaviour first, then the system bars are
        // hidden, and they are restored on exit.
        webView.setWebChromeClient(new MyWebChromeClient(getActivity(), progressBar){

            @Override
            public void onShowCustomView(View videoView, IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(videoView, callback);

                //全屏视频播放状态栏设置
                SystemUIVisibilityUtil.hideSystemUI(getActivity().getWindow().getDecorView());
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

                //全屏视频播放状态结束恢复状态栏
                SystemUIVisibilityUtil.showSystemUI(getActivity().getWindow().getDecorView());
            }
        });

        webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                WebChildFragment.this.webView.setVisibility(View.VISIBLE);
                WebChildFragment.this.llFail.setVisibility(View.GONE);
            }


            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only the page itself failing replaces it; a failed image or script leaves it shown.
                if (!webResourceRequest.isForMainFrame()) return;
                // This hides the web view itself, not frameLayout. A retry shows frameLayout, and
                // the next onPageStarted shows the web view again.
                WebChildFragment.this.webView.setVisibility(View.GONE);
                WebChildFragment.this.llFail.setVisibility(View.VISIBLE);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage(webResourceError.getErrorCode() + "：" + webResourceError.getDescription());
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setCancelable(false);
                builder.create();
                builder.show();

            }
        });

        /*
        点击错误提示重新加载网页
         */
        llFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry checks the network again: if online, the frame comes back and the
                // argument URL reloads; if offline, the banner stays up.
                if (App.getCtx().isNetworkAvailable()) {
                    frameLayout.setVisibility(View.VISIBLE);
                    llFail.setVisibility(View.GONE);
                    webView.loadUrl(pageUrl);
                } else {
                    toast("当前无网络连接，请检查网络！");
                    frameLayout.setVisibility(View.GONE);
                    llFail.setVisibility(View.VISIBLE);
                }
            }
        });

        // The first load happens only if the network is up; otherwise the frame is hidden until a
        // banner tap succeeds.
        if (App.getCtx().isNetworkAvailable()) {
            webView.loadUrl(pageUrl);
        } else {
            frameLayout.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            toast("当前无网络连接，请检查网络！");
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the page and its timers; onResume undoes both.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {

        super.onResume();
        webView.onResume();
        webView.resumeTimers();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both fields are null if no view was ever created. Otherwise the web view is detached and
        // its bridge removed before destroy.
        if (webView != null && frameLayout != null) {
            frameLayout.removeView(webView);
            webView.removeJavascriptInterface("MagicPuzzle");
            webView.removeAllViews();
            webView.destroy();
        }
        RxBus.get().unregister(this);
    }

    @Subscribe(
            tags = {
                    @Tag("ForumRefreshEvent")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onForumRefreshEvent(ForumRefreshEvent event) {
        // The reload goes through jsCallObj, which onViewCreated creates.
        jsCallObj.locationReload();
    }
}
