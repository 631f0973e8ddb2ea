/*
 * Checks the app's web pages under Robolectric: the title and toolbar a page opens with, the
 * JavaScript bridge registered as MagicPuzzle, and how pages handle failed loads, refresh, back
 * and a missing network. Most pages are reached by logging in and tapping the home screen's
 * message image. From there follow goes from one started intent to the next, checking the screen
 * class and building it. Load failures are fed straight to the WebView's client through failLoad,
 * so no real network error is needed.
 */
package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mibetia.magic.puzzle.activity.LoginActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.bean.webview.JsCallObj;
import com.mibetia.magic.puzzle.fragment.CourseFragment;
import com.mibetia.magic.puzzle.web.WebChildActivity;
import com.mibetia.magic.puzzle.web.WebChildFragment;
import com.mibetia.magic.puzzle.web.WebThemeActivity;
import com.mibetia.magic.puzzle.web.X5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class WebPagesTest extends AppTestBase {
    /**
     * Set by openToUser and checked later, when the bridge sends the user to login.
     */
    private MainActivity main;

    /** The system WebView that the page's X5WebView wraps (TBS falls back to it here). */
    private static WebView webView(Activity page) {
        FrameLayout content = page.findViewById(R.id.child_content);
        // The page's content frame holds the X5WebView as its first child.
        return (WebView) ((X5WebView) content.getChildAt(0)).getView();
    }

    private static JsCallObj bridge(Activity page) {
        // The object the page registered under the name MagicPuzzle, cast to the app's bridge type
        // so its methods can be called directly.
        return (JsCallObj) shadowOf(webView(page)).getJavascriptInterface("MagicPuzzle");
    }

    /** Logs in and opens the home screen's 致同学 page. */
    private WebThemeActivity openToUser() {
        main = login("xiaoming", "123456");
        // The home screen's message image appears only once the main screen has laid out its home
        // tab.
        waitUntil(() -> main.findViewById(R.id.home_msg_img) != null);
        main.findViewById(R.id.home_msg_img).performClick();
        return follow(WebThemeActivity.class).get();
    }

    private <T extends Activity> ActivityController<T> follow(Class<T> screen) {
        waitUntil(() -> true);
        Intent next = nextStartedActivity();
        // Fails when the last action started a different screen than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Returns the controller rather than the activity, so a caller can pause and resume the
        // screen.
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static void assertShows(Activity page, String url, String title) {
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // A null title means the page runs without a toolbar, so the toolbar must be gone; any
        // other title must be shown as given.
        assertEquals(title == null ? View.GONE : View.VISIBLE, toolbar.getVisibility());
        if (title != null) {
            assertEquals(title, toolbar.getTitle().toString());
        }
        // The URL the WebView was last told to load, as its shadow records it.
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void aPageLoadsWithItsTitleAndToolbarAndTheBridgeGivesTheUserAndToken() {
        WebThemeActivity page = openToUser();
        assertShows(page, server.url() + "/magic/toUser.html", "致同学");
        JsCallObj bridge = bridge(page);
        // The user info is JSON text holding the logged-in account.
        assertTrue(bridge.getUserInfo(), bridge.getUserInfo().contains("\"account\":\"xiaoming\""));
        // The bridge hands out the same access token as the stored preferences, and the token is
        // not empty.
        assertEquals(prefs.getAccessToken(), bridge.getAccessToken());
        assertFalse(bridge.getAccessToken().isEmpty());
    }

    @Test
    public void theBridgeOpensTitledAndChildPagesAndClosesThePage() {
        WebThemeActivity page = openToUser();
        bridge(page).jumpWebTitleActivity("幻方西传", server.url() + "/magic/page/itemdetail.html?articleId=art13");
        WebThemeActivity titled = follow(WebThemeActivity.class).get();
        // A titled jump opens another theme page with the given title on its toolbar.
        assertShows(titled, server.url() + "/magic/page/itemdetail.html?articleId=art13", "幻方西传");

        bridge(titled).jumpWebActivity(server.url() + "/middle/record.html");
        ActivityController<WebChildActivity> child = follow(WebChildActivity.class);
        // A child page is shown without a toolbar.
        assertShows(child.get(), server.url() + "/middle/record.html", null);

        // a child page that is not in front stays when another page asks to close
        child.pause();
        // Closing from the titled page finishes that page but not the paused child; the child
        // closes only once it is resumed and asks itself.
        bridge(titled).closeWebActivity();
        waitUntil(() -> true);
        assertTrue(titled.isFinishing());
        assertFalse(child.get().isFinishing());
        child.resume();
        bridge(child.get()).closeWebActivity();
        waitUntil(() -> true);
        assertTrue(child.get().isFinishing());
    }

    @Test
    public void theBridgeGoesToTheCourseTabAndToLogin() {
        WebThemeActivity page = openToUser();
        bridge(page).goToStudyFragment();
        MainActivity courses = follow(MainActivity.class).get();
        // Going to study selects position 1, and the new main screen shows the course fragment.
        assertEquals(1, App.checkedPosition);
        boolean shown = false;
        for (Fragment f : courses.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof CourseFragment && f.isVisible();
        }
        assertTrue(shown);

        bridge(page).jumpLoginActivity();
        follow(LoginActivity.class);
        // Jumping to login finishes every screen opened so far, including the first main screen.
        assertTrue(main.isFinishing());
        assertTrue(courses.isFinishing());
        assertTrue(page.isFinishing());
    }

    /** The page's WebView reports that loading the url (the page itself or a part of it) failed. */
    private static void failLoad(WebView web, String url, boolean page) {
        // Calls the client's error callback with a request built here; isForMainFrame tells a
        // failure of the page from a failure of one of its parts.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return page;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        }, new WebResourceError() {
            @Override
            public int getErrorCode() {
                // Together with the description below, this code makes the dialog text
                // -2：net::ERR_CONNECTION_REFUSED that the checks wait for.
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
    }

    /** A failed image keeps the page; a load error shows the failure view; its refresh reloads; back goes back in the page first. */
    private void failRefreshAndBack(Activity page, String url) {
        WebView web = webView(page);
        // A failed part, here the icon, must leave the failure banner hidden.
        failLoad(web, server.url() + "/favicon.ico", false);
        View failed = page.findViewById(R.id.layout_page_failed_banner_detail);
        assertEquals(View.GONE, failed.getVisibility());
        failLoad(web, url, true);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // A failed page swaps the web content for the banner and reports the error in a dialog.
        assertEquals(View.GONE, page.findViewById(R.id.layout_web_child).getVisibility());
        waitForDialog("-2：net::ERR_CONNECTION_REFUSED").dismiss();

        // Loads another URL first, so the check after the tap proves that the refresh loaded url
        // again.
        web.loadUrl("about:blank");
        ((ViewGroup) failed).getChildAt(1).performClick();
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_web_child).getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        // With history, back steps back once inside the page and keeps it open; without history,
        // back finishes the page.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedPartKeepsThePageButALoadErrorShowsTheFailureViewWhoseRefreshReloadsAndBackGoesBackInThePageFirst() {
        WebThemeActivity page = openToUser();
        bridge(page).jumpWebActivity(server.url() + "/middle/record.html");
        // A child page and the theme page must both behave this way.
        failRefreshAndBack(follow(WebChildActivity.class).get(), server.url() + "/middle/record.html");
        failRefreshAndBack(page, server.url() + "/magic/toUser.html");
    }

    @Test
    public void theChildFragmentShowsTheFailureViewAndADialogWhenItsPageButNotAPartFails() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // commitNow creates the fragment's views at once, so its web view can be found straight
        // after.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WebChildFragment.newInstance(server.url() + "/middle/record.html")).commitNow();
        FrameLayout content = host.findViewById(R.id.content_web);
        WebView web = (WebView) ((X5WebView) content.getChildAt(0)).getView();
        failLoad(web, server.url() + "/favicon.ico", false);
        // The fragment keeps its fail view hidden for a failed part and shows it, with the error
        // dialog, only when the page itself fails.
        assertEquals(View.GONE, host.findViewById(R.id.content_fail).getVisibility());
        failLoad(web, server.url() + "/middle/record.html", true);
        assertEquals(View.VISIBLE, host.findViewById(R.id.content_fail).getVisibility());
        waitForDialog("-2：net::ERR_CONNECTION_REFUSED");
    }

    @Test
    public void withoutANetworkThePageShowsTheFailureViewUntilTheNetworkIsBack() {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        android.net.NetworkInfo connected = net.getActiveNetworkInfo();
        // No active network, so the page sees no connection.
        shadowOf(net).setActiveNetworkInfo(null);
        prefs.setIsPrivacy(true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Opens the user protocol page as its link would, with no view passed.
        login.userProtocol(null);
        WebThemeActivity page = follow(WebThemeActivity.class).get();
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast());
        View failed = page.findViewById(R.id.layout_page_failed_banner_detail);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // Offline, the page loads nothing and shows the banner after a toast.
        assertEquals(null, shadowOf(webView(page)).getLastLoadedUrl());
        page.refresh(null);
        // Refreshing while still offline shows a shorter toast and keeps the banner.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());

        shadowOf(net).setActiveNetworkInfo(connected);
        page.refresh(null);
        assertEquals(View.GONE, failed.getVisibility());
        // Once the network is back, refresh hides the banner and loads the bundled protocol page
        // under its title.
        assertShows(page, "file:///android_asset/user_protocol.html", "用户协议");
    }
}
