/*
 * JavaScript bridge for a com.tencent.smtt WebView: the page can read the stored user info and
 * access token, open further web activities or the login and main screens, and ask for the web
 * activity to close. Each navigation method wraps its work in mWebView.post so it runs on the
 * view's UI thread. Activities are started from the view's context with FLAG_ACTIVITY_NEW_TASK,
 * and closing goes through an RxBus event.
 */
package com.mibetia.magic.puzzle.bean.webview;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.mibetia.magic.puzzle.activity.LoginActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.bean.event.CloseEvent;
import com.mibetia.magic.puzzle.bean.event.Constants;
import com.mibetia.magic.puzzle.util.Prefs;
import com.mibetia.magic.puzzle.web.WebChildActivity;
import com.mibetia.magic.puzzle.web.WebThemeActivity;
import com.hwangjr.rxbus.RxBus;
import com.tencent.smtt.sdk.WebView;

public class JsCallObj {
    private Prefs prefs = Prefs.getPrefs();
    public final static String JS_OBJ_NAME = "MagicPuzzle";
    private WebView mWebView;

    public JsCallObj(WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public String getUserInfo() {
        return prefs.getUserInfo();
    }

    @JavascriptInterface
    public String getAccessToken() {
        return prefs.getAccessToken();
    }

    public void locationReload() {
        if (mWebView == null) return;
        mWebView.post(() -> {
            mWebView.loadUrl("javascript:" + "window.location.reload();");
        });
    }

    @JavascriptInterface//跳转 浏览器活动-子WebActivity  可在WebChildActivity作进一步处理
    public void jumpWebActivity(String url) {

        mWebView.post(() -> {
            Intent intents = new Intent(mWebView.getContext(), WebChildActivity.class);
            intents.putExtra("KEY_URL", url);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
            // Activity.
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWebView.getContext().startActivity(intents);
        });
    }

    @JavascriptInterface//跳转 浏览器活动-主WebActivity  可在WebThemeActivity作进一步处理
    public void jumpWebTitleActivity(String title, String url) {

        mWebView.post(() -> {
            Intent intents = new Intent(mWebView.getContext(), WebThemeActivity.class);
            intents.putExtra("KEY_URL", url);
            intents.putExtra("KEY_TITLE", title);
            intents.putExtra("KEY_TOOLBAR", true);
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWebView.getContext().startActivity(intents);
        });
    }

    @JavascriptInterface//关闭活动
    public void closeWebActivity() {
        mWebView.post(() -> {
            CloseEvent event = new CloseEvent(true);
            // Delivered to every subscriber registered under the closeEvent tag, not to a
            // particular activity.
            RxBus.get().post(Constants.closeEvent, event);
        });
    }

    @JavascriptInterface//跳转登陆页面
    public void jumpLoginActivity() {
        mWebView.post(() -> {
            Intent intents = new Intent(mWebView.getContext(), LoginActivity.class);
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWebView.getContext().startActivity(intents);
            App.getCtx().gotoLoginActivity();
        });
    }

    @JavascriptInterface//跳转到学习-去学习
    public void goToStudyFragment() {
        mWebView.post(() -> {
            Intent intent = new Intent(mWebView.getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWebView.getContext().startActivity(intent);
            // Set after startActivity inside the same main-thread runnable, so the value is in
            // place before MainActivity's lifecycle callbacks can run on that thread.
            App.checkedPosition = 1;
        });
    }
}
