/*
 * Shows one web page in an X5WebView built in code, with the URL, title and toolbar visibility
 * passed as Intent extras. onCreate reads the extras before initView, which wires the toolbar, a
 * JavaScript bridge and the chrome and page clients, then loads the URL only when the network is
 * reported available. The llWeb and llFail layouts are toggled opposite each other: page start and
 * refresh show the web layout, while a main-frame error or no network shows the failure layout.
 * Back steps through page history before closing, and a CloseEvent from RxBus also closes the
 * screen.
 */
package com.mibetia.magic.puzzle.web;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 加载网页
 *
 */
public class WebThemeActivity extends BaseActivity {

  /**
   * KEY_URL, KEY_TITLE and KEY_TOOLBAR name the extras read in onCreate.
   */
  public static final String KEY_TITLE   = "KEY_TITLE";
  public static final String KEY_URL     = "KEY_URL";
  public static final String KEY_TOOLBAR = "KEY_TOOLBAR";
  public static final String KEY_PDF     = "KEY_PDF";

  private String pageUrl;
  private X5WebView webView;
  private LinearLayout  llWeb;
  private LinearLayout  llFail;
  private ProgressBar progressBar;

  /**
   * Wraps webView and is exposed to page scripts under the name MagicPuzzle.
   */
  private JsCallObj jsCallObj = null;
  private String    pageTitle = "";
  /**
   * The initial true is replaced in onCreate whenever an Intent exists, and a missing KEY_TOOLBAR
   * extra then yields false, which hides the toolbar.
   */
  private boolean   isShowToolbar = true;

  @Override
  protected void onCreate( Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 窗口像素格式设为半透明
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    setContentView(R.layout.activity_web_child);

    if (getIntent() != null) {
      pageUrl = getIntent().getStringExtra(KEY_URL);
      pageTitle = getIntent().getStringExtra(KEY_TITLE);
      isShowToolbar = getIntent().getBooleanExtra(KEY_TOOLBAR, false);
    }

    // Must run after the extras are read, because it uses pageUrl, pageTitle and isShowToolbar.
    initView();

    RxBus.get().register(this);
  }

  /** 初始化View */
  protected void initView() {
    llWeb = findViewById(R.id.layout_web_child);
    llFail = findViewById(R.id.layout_page_failed_banner_detail);
    FrameLayout mainContent = findViewById(R.id.child_content);
    progressBar = findViewById(R.id.web_progress);
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(view -> onBackPressed());
    // The title is parsed as HTML, so markup in KEY_TITLE is rendered; API 24 and up use the
    // compact-mode overload, older versions the single-argument one.
    setTitle(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(pageTitle, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(pageTitle));
    if (!isShowToolbar) {
      // 隐藏ToolBar
      toolbar.setVisibility(View.GONE);
    }

    // 添加web到布局中, 用代码添加
    webView = new X5WebView(getApplicationContext(), null);
    // The view is built with the application context and added to the child_content frame.
    mainContent.addView(webView);

    // JS接口
    jsCallObj = new JsCallObj(webView);
    // MagicPuzzle is the global name page JavaScript uses to reach the methods jsCallObj exposes.
    webView.addJavascriptInterface(jsCallObj, "MagicPuzzle");

    // 设置WebView相关属性
    WebChromeClient webChromeClient = new MyWebChromeClient(this, progressBar) {


      @Override
      public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // A fullscreen custom view, such as a video, hides the system bars, and onHideCustomView
        // shows them again.
        SystemUIVisibilityUtil.hideSystemUI(WebThemeActivity.this.getWindow().getDecorView());
      }

      @Override
      public void onHideCustomView() {
        super.onHideCustomView();
        SystemUIVisibilityUtil.showSystemUI(WebThemeActivity.this.getWindow().getDecorView());
      }
    };
    webView.setWebChromeClient(webChromeClient);

    WebViewClient webViewClient = new MyWebViewClient(pageUrl, progressBar) {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each new page load resets to the web layout, undoing a failure layout left by an earlier
        // attempt.
        llWeb.setVisibility(View.VISIBLE);
        llFail.setVisibility(View.GONE);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only the page itself failing replaces it; a failed image or script leaves it shown.
        if (!request.isForMainFrame()) return;
        llWeb.setVisibility(View.GONE);
        llFail.setVisibility(View.VISIBLE);

        // The dialog cannot be cancelled, so it stays until OK is pressed; its message is the
        // error code and description.
        AlertDialog.Builder builder = new AlertDialog.Builder(WebThemeActivity.this);
        builder.setTitle("提示");
        builder.setMessage(error.getErrorCode() + "：" + error.getDescription());
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(false);
        builder.create();
        builder.show();
      }
    };
    webView.setWebViewClient(webViewClient);


    // Back is handled only on ACTION_DOWN, so one press steps back one page. Returning false
    // passes other keys, and back with no history, on to the activity.
    webView.setOnKeyListener((v, keyCode, event) -> {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
          webView.goBack();
          return true;
        }
      }
      return false;
    });

    // 加载URL
    if (App.getCtx().isNetworkAvailable()) {
      webView.loadUrl(pageUrl);
    } else {
      llWeb.setVisibility(View.GONE);
      llFail.setVisibility(View.VISIBLE);
      Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show();
    }

    // 监听键盘弹出
    SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
      @Override public void keyBoardShow(int height) {
        NavigationBarUtil.hide(WebThemeActivity.this.getWindow());
      }
      @Override public void keyBoardHide(int height) {
        NavigationBarUtil.hide(WebThemeActivity.this.getWindow());
      }
    });
  }

  /**
   * Retries loading the same pageUrl; with no network it only shows a toast and leaves the failure
   * layout in place.
   */
  public void refresh( View v) {
    if (App.getCtx().isNetworkAvailable()) {
      llFail.setVisibility(View.GONE);
      llWeb.setVisibility(View.VISIBLE);
      webView.loadUrl(pageUrl);
    } else {
      Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onBackPressed() {
    // Steps back through page history and finishes only when no earlier page is left.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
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
    // Pauses the page and its timers while the screen is hidden; onResume reverses both.
    webView.onPause();
    webView.pauseTimers();
  }

  @Override
  public void onResume() {
    super.onResume();
    webView.onResume();
    webView.resumeTimers();
    // Also dismisses any open soft keyboard when the screen returns.
    SoftKeyboardUtil.hideSoftKeyboard(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Child views are removed before destroy, and the RxBus registration made in onCreate is
    // released so no later CloseEvent reaches this finished activity.
    webView.removeAllViews();
    webView.destroy();

    RxBus.get().unregister(this);
  }

  /**
   * Runs on the main thread for events posted with the tag CloseEvent; only an event whose
   * getClose is true closes the screen.
   */
  @Subscribe(tags = { @Tag("CloseEvent") }, thread = EventThread.MAIN_THREAD)
  public void onCloseEvent(CloseEvent event) {
    if (event.getClose()) {
      finish();
    }
  }
}
