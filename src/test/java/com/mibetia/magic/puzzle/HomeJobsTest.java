/*
 * Checks the main screen's bottom tabs and the home page. On the tab side it covers which fragment
 * is visible, how each tab's icon and text are highlighted, and how App.checkedPosition picks the
 * tab on resume and after recreation. On the home side it covers what the modules load from the
 * stub server, the banner cache, and where items, the "more" links, search and the video card
 * lead. home() logs in and polls until the banner pager has two pages and all four module
 * containers have a child, so item tests start from a filled page. assertTab is shared by the tab
 * test and by a "more" click that switches tabs. Opened web pages are checked through the intents
 * the app starts.
 */
package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.magic.puzzle.activity.ArticleListActivity;
import com.mibetia.magic.puzzle.activity.ArticleSearchActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.activity.VideoActivityDialog;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.bean.JZVideoBean;
import com.mibetia.magic.puzzle.view.MyJzvdStd;
import com.mibetia.magic.puzzle.web.WebThemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends TabsTestBase {
    /**
     * Parallel arrays indexed by tab position 0 to 3: the tab view, the tag its fragment is added
     * under, and its selected and unselected icons. The index must equal the App.checkedPosition
     * value of that tab, because assertTab compares the two.
     */
    private static final int[] TABS = {R.id.main_home_ll, R.id.main_learn_ll, R.id.main_forum_ll, R.id.main_me_ll};
    private static final String[] TAGS = {"home", "course", "work", "me"};
    private static final int[] ICONS_ON = {R.drawable.ic_home_p, R.drawable.ic_course_p, R.drawable.ic_work_p, R.drawable.ic_me_p};
    private static final int[] ICONS_OFF = {R.drawable.ic_home_n, R.drawable.ic_course_n, R.drawable.ic_work_n, R.drawable.ic_me_n};

    @Test
    public void tabsSwitchTheFragmentAndHighlightTheirIconAndTextAndResumeChoosesCheckedPosition() {
        MainActivity main = login("xiaoming", "123456");
        assertTab(main, 0);
        // Visits every other tab and ends back on home, so each switch must both hide the previous
        // fragment and show the new one.
        for (int tab : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[tab]).performClick();
            assertTab(main, tab);
        }
        // A web page's "go to study" sets the position; the main screen shows that tab when it resumes.
        App.checkedPosition = 1;
        // Pause and resume go through Instrumentation, so the activity's own onResume runs and
        // reads the position set just above.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTab(main, 1);
        // a recreated main screen takes back the fragments that the system restores
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() destroys and rebuilds the activity from saved state. checkedPosition is
        // static and still 1, and assertTab's single-visible-fragment check fails if restored
        // fragments end up duplicated or left visible.
        again.recreate();
        assertTab(again.get(), 1);
    }

    private static void assertTab(MainActivity main, int shown) {
        // Runs queued main-looper work, such as fragment transactions, before anything is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, App.checkedPosition);
        // Exactly one fragment in the manager may be visible, whatever its tag.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
        for (int i = 0; i < TABS.length; i++) {
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // The tag is the assertion message, so a failure names the tab; a fragment that was
            // never added counts as not visible.
            assertEquals(TAGS[i], i == shown, fragment != null && fragment.isVisible());
            View tab = main.findViewById(TABS[i]);
            ImageView icon = tab.findViewById(R.id.main_home_img);
            // Icons are compared by the resource they were created from, selected or unselected
            // according to the shown tab.
            assertEquals((i == shown ? ICONS_ON : ICONS_OFF)[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // The text colour is compared as a resolved colour int: the highlight colour for the
            // shown tab, the grey one for the others.
            assertEquals(main.getColor(i == shown ? R.color.bg_level : R.color.tv_85),
                    ((TextView) tab.findViewById(R.id.main_menu_tv)).getCurrentTextColor());
        }
    }

    /** Logs in and waits for the home page's banners and its four modules. */
    private MainActivity home() {
        MainActivity main = login("xiaoming", "123456");
        ViewPager banners = main.findViewById(R.id.home_viewpager);
        // Banners and modules arrive asynchronously, so this polls until the pager has two pages
        // and every module container holds its view.
        waitUntil(() -> banners.getAdapter().getCount() == 2 && module(main, R.id.home_all_subject_container) != null
                && module(main, R.id.home_all_subject_container2) != null && module(main, R.id.home_all_subject_container3) != null
                && module(main, R.id.home_all_subject_container5) != null);
        return main;
    }

    private static View module(MainActivity main, int containerId) {
        ViewGroup container = main.findViewById(containerId);
        // Returns null while the container is still empty, which home()'s wait treats as not yet
        // loaded.
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    private static void clickItem(MainActivity main, int containerId, int index) {
        // Items live in the module's home_subject_container, so index 0 is the first item and not
        // the module header.
        ViewGroup items = module(main, containerId).findViewById(R.id.home_subject_container);
        items.getChildAt(index).performClick();
    }

    /**
     * Consumes the next started intent. It expects WebThemeActivity, with the URL made of the stub
     * server address plus the given path and title.
     */
    private void assertOpensPage(String path, String title) {
        Intent intent = nextStartedActivity();
        assertEquals(WebThemeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url() + path, intent.getStringExtra(WebThemeActivity.KEY_URL));
        assertEquals(title, intent.getStringExtra(WebThemeActivity.KEY_TITLE));
    }

    @Test
    public void homeFillsFromTheServerAndItsItemsOpenTheirPages() {
        MainActivity main = home();
        // Banner info is cached in prefs, including the second banner's image URL; the next test
        // depends on that cache.
        assertTrue(prefs.getBannerInfo().contains(server.url() + "/files/banner2.png"));
        // Each module's text reads as its title, the "more" link, then its item titles in order.
        assertEquals("幻方起源\n更多 >\n幻方西传\n杨辉与《续古摘奇算法》\n洛书与幻方的起源\n",
                texts(module(main, R.id.home_all_subject_container)));
        assertEquals("幻方拼图课程\n更多 >\n三阶幻方的构造\n认识幻方\n丢勒幻方\n杨辉口诀\n幻方拼图\n",
                texts(module(main, R.id.home_all_subject_container2)));
        assertEquals("美妙幻方\n更多 >\n幻立方\n双重幻方\n完美幻方\n", texts(module(main, R.id.home_all_subject_container3)));
        assertEquals("课程实例\n更多 >\n用幻方练习加法\n四阶幻方拼图挑战\n三阶幻方课堂实录\n",
                texts(module(main, R.id.home_all_subject_container5)));

        // The first item of the origin module opens article art13, and the second item of the
        // course module opens course c101.
        clickItem(main, R.id.home_all_subject_container, 0);
        assertOpensPage("/magic/page/itemdetail.html?articleId=art13&type=origin", "幻方西传");
        clickItem(main, R.id.home_all_subject_container2, 1);
        assertOpensPage("/magic/page/courseDetail.html?courseId=c101", "认识幻方");
        // The message icon opens a fixed web page rather than a list item.
        main.findViewById(R.id.home_msg_img).performClick();
        assertOpensPage("/magic/toUser.html", "致同学");
    }

    @Test
    public void bannersComeFromTheCacheAtTheNextStartWhenTheServerHasNoneOrIsDown() {
        home();
        // From now on the server returns no banners, so a new main screen must keep the two it
        // cached.
        server.clearBanners();
        ViewPager kept = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.home_viewpager);
        // There is nothing to poll for, because nothing should change. Waiting on the clock runs
        // the looper for about a second, so any server reply is handled before the count is
        // checked.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(2, kept.getAdapter().getCount());

        // With the server down, the banners are checked before any reply could arrive, so they
        // come from the cache. The count is checked again after the error toast, so the failure
        // does not clear them.
        server.stop();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((ViewPager) next.findViewById(R.id.home_viewpager)).getAdapter().getCount());
        waitUntil(() -> "获取首页课题出错.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ((ViewPager) next.findViewById(R.id.home_viewpager)).getAdapter().getCount());
    }

    @Test
    public void moreOpensTheArticleListOfItsKindOrTheCourseTab() {
        MainActivity main = home();
        // "More" on the third module opens ArticleListActivity with type 2; the default of 0 makes
        // a missing extra fail.
        module(main, R.id.home_all_subject_container3).findViewById(R.id.home_more).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        assertEquals("美妙幻方", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle());
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        // The article rows load asynchronously, so the test polls until the adapter has items.
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals("幻立方;把幻方推广到三维。|双重幻方;各行各列的和与积都相等。|完美幻方;所有泛对角线之和也相等的幻方。|", rowTexts(rows));
        rows(rows).get(1).performClick();
        assertOpensPage("/magic/page/itemdetail.html?articleId=art22&type=origin", "双重幻方");

        // "More" on the course module starts no activity; it switches to the course tab, index 1.
        module(main, R.id.home_all_subject_container2).findViewById(R.id.home_more).performClick();
        assertTab(main, 1);
    }

    @Test
    public void searchListsTheMatchingArticlesAndOpensOne() {
        MainActivity main = home();
        main.findViewById(R.id.home_search_ll).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ArticleSearchActivity.class.getName(), intent.getComponent().getClassName());
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class, intent).setup().get();
        RecyclerView rows = search.findViewById(R.id.recycle_view);
        // The query is typed into the search field and sent with the button; two articles match
        // it.
        type(search, R.id.article_search_edit, "拼图");
        search.findViewById(R.id.article_search_btn).performClick();
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals("四阶幻方拼图挑战;分组比赛，看谁先拼出四阶幻方。|三阶幻方课堂实录;四年级学生用拼图填出三阶幻方。|", rowTexts(rows));
        rows(rows).get(0).performClick();
        assertOpensPage("/magic/page/itemdetail.html?articleId=art32&type=origin", "四阶幻方拼图挑战");
    }

    @Test
    public void theProgrammingCardPlaysItsVideo() {
        MainActivity main = home();
        // The programming card starts VideoActivityDialog. The player's title and data source must
        // come from the bean in the intent.
        main.findViewById(R.id.view_home_programing).performClick();
        Intent intent = nextStartedActivity();
        JZVideoBean bean = (JZVideoBean) intent.getSerializableExtra("KEY_VIDEO_BEAN");
        VideoActivityDialog video = Robolectric.buildActivity(VideoActivityDialog.class, intent).setup().get();
        MyJzvdStd player = video.findViewById(R.id.jz_video);
        assertEquals("幻方编程及智能化装置", player.titleTextView.getText().toString());
        assertEquals(bean.getVideoUrl(), player.jzDataSource.getCurrentUrl());
        // Only the file name is fixed here; the rest of the URL is checked against the bean above.
        assertTrue(bean.getVideoUrl().endsWith("/zt_huanfangbiancheng.mp4"));
    }
}
