/*
 * Activity that shows one URL from its intent in a full-screen X5WebView, with a failure banner
 * that replaces the page when the main page fails to load or there is no network. onCreate reads
 * the URL and portrait flag, builds the web view and its clients in initView, then registers with
 * RxBus; onDestroy destroys the web view and unregisters. Each lifecycle callback records a state
 * number that onCloseEvent reads, so a CloseEvent finishes this activity only while it is resumed.
 * Back steps through web history before closing the activity.
 */
package com.mibetia.magic.puzzle.web;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.event.CloseEvent;
import com.mibetia.magic.puzzle.bean.webview.JsCallObj;
import com.mibetia.magic.puzzle.util.NavigationBarUtil;
import com.mibetia.magic.puzzle.util.SoftKeyBoardListener;
import com.mibetia.magic.puzzle.util.SoftKeyboardUtil;
import com.mibetia.magic.puzzle.util.SystemUIVisibilityUtil;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

public class WebChildActivity extends BaseActivity {

    private ProgressBar progressBar;

    /**
     * llWeb holds the page and llFail the failure banner; each path in this class sets one of them
     * visible and the other gone.
     */
    private LinearLayout llWeb, llFail;
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TOOLBAR = "KEY_TOOLBAR";
    public static final String KEY_PDF = "KEY_PDF";
    public static final String KEY_PORTRAIT = "portrait";
    private X5WebView webView;
    private JsCallObj jsCallObj = null;

    private String pageUrl;
    private boolean isPortrait = false;
    /**
     * Last lifecycle step reached, one of the STATE_ constants; 0 until onStart runs.
     */
    private int state = 0;
    private final static int STATE_START = 1;
    private final static int STATE_RESUME = 2;
    private final static int STATE_PAUSE = 3;
    private final static int STATE_STOP = 4;
    private final static int STATE_RESTART = 5;
    private final static int STATE_DESTORY = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_web_child);

        if (getIntent() != null) {
            pageUrl = getIntent().getStringExtra(KEY_URL);
            isPortrait = getIntent().getBooleanExtra(KEY_PORTRAIT, false);
        }
        // initView uses pageUrl, both to check its scheme and to load it, so the intent must be
        // read first.
        initView();
        // Matched by the unregister in onDestroy.
        RxBus.get().register(this);
    }


    protected void initView() {
        llWeb = findViewById(R.id.layout_web_child);
        llFail = findViewById(R.id.layout_page_failed_banner_detail);
        FrameLayout frameLayout = findViewById(R.id.child_content);
        progressBar = findViewById(R.id.web_progress);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((view -> onBackPressed()));
        // The toolbar is hidden, but its up arrow stays wired to onBackPressed if it is ever
        // shown.
        toolbar.setVisibility(View.GONE);
        // The web view is created in code and added to child_content rather than being declared in
        // the layout.
        webView = new X5WebView(this, null);
        frameLayout.addView(webView);

        jsCallObj = new JsCallObj(webView);
        // Page scripts reach jsCallObj under the name MagicPuzzle.
        webView.addJavascriptInterface(jsCallObj, "MagicPuzzle");

        // 本地网页不启用 JavaScript
        if (pageUrl.startsWith("file://")) {
            webView.getSettings().setJavaScriptEnabled(false);
        }

        // The video settings are sent only when the extension is available; otherwise the web view
        // keeps its default video behaviour.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

        // Runs the base fullscreen handling first, so the container is in place before the system
        // bars are hidden, and restores the bars after it is removed.
        webView.setWebChromeClient(new MyWebChromeClient(this, progressBar){
            @Override
            public void onShowCustomView(View videoView, IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(videoView, callback);
                //全屏视频播放状态栏设置
                SystemUIVisibilityUtil.hideSystemUI(WebChildActivity.this.getWindow().getDecorView());
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                //全屏视频播放状态结束恢复状态栏
                SystemUIVisibilityUtil.showSystemUI(WebChildActivity.this.getWindow().getDecorView());
            }
        });

        // The client keeps its own copy of the URL; this activity's pageUrl stays the intent URL,
        // which refresh reloads.
        webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {
            @Override
            public void onPageStarted(WebView webView, String url, android.graphics.Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Each new load switches from the banner back to the page, including one started
                // by refresh.
                llWeb.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only the page itself failing replaces it; a failed image or script leaves it shown.
                if (!webResourceRequest.isForMainFrame()) return;
                llWeb.setVisibility(View.GONE);
                llFail.setVisibility(View.VISIBLE);

                // The web view was built with this activity as its context, so the dialog attaches
                // to this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebChildActivity.this.webView.getContext());
                builder.setTitle("提示");
                // The message joins the numeric error code and the error description.
                builder.setMessage(webResourceError.getErrorCode() + "：" + webResourceError.getDescription());
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setCancelable(false);
                builder.create();
                builder.show();

            }
        });

        // Back in the web view steps through its history; with no history, false passes the key on
        // to the activity, whose onBackPressed finishes it.
        webView.setOnKeyListener((View view, int keyCode, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            return false;
        });

        // The network is checked only once here; when offline, nothing loads until refresh
        // succeeds.
        if (App.getCtx().isNetworkAvailable()) {
            webView.loadUrl(pageUrl);
        } else {
            llWeb.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show();
        }

        // The navigation bar is hidden again on both keyboard show and keyboard hide, so it stays
        // hidden either way.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                NavigationBarUtil.hide(getWindow());
            }

            @Override
            public void keyBoardHide(int height) {
                NavigationBarUtil.hide(getWindow());
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; it reloads the intent URL, not the page
     * last visited.
     */
    public void refresh(View view) {
        if (App.getCtx().isNetworkAvailable()) {
            llFail.setVisibility(View.GONE);
            llWeb.setVisibility(View.VISIBLE);
            webView.loadUrl(this.pageUrl);
        } else {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 全屏模式
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time focus returns so the page stays fullscreen with both bars hidden;
        // IMMERSIVE_STICKY lets a swipe show the bars briefly without leaving the mode.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        state = STATE_START;
    }

    @Override
    public void onStop() {
        super.onStop();
        state = STATE_STOP;
    }

    /**
     * webView 暂停事件
     */
    @Override
    public void onPause() {
        super.onPause();
        state = STATE_PAUSE;
        // Pauses the page and its timers while the activity is hidden; onResume undoes both.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        // Orientation is set before super.onResume; tablets are locked to sensor landscape, but
        // the portrait flag is applied afterwards, so it wins there too.
        if (App.isTabletDevice()) {
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        if (isPortrait){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // The keyboard is hidden each time the activity comes back to the front.
        SoftKeyboardUtil.hideSoftKeyboard(this);
        state = STATE_RESUME;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        state = STATE_RESTART;
    }

    /**
     * webView 退出事件
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and RxBus is unregistered last.
        webView.removeAllViews();
        webView.destroy();
        state = STATE_DESTORY;
        RxBus.get().unregister(this);
    }

    @Subscribe(
            tags = {
                    @Tag("CloseEvent")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onCloseEvent(CloseEvent event) {
        // An event whose getClose() is false is ignored.
        if (!event.getClose()) {
            return;
        }
        // Only STATE_RESUME gets past this test, since the last clause alone rejects every other
        // state; a stopped instance (state 4) ignores the event and only a resumed one finishes.
        if (this.state == STATE_STOP || this.state == STATE_RESTART || this.state != STATE_RESUME) {
            return;
        }
        this.finish();
    }
}
