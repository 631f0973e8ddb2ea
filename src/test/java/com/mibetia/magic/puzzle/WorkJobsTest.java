/*
 * Checks the work tab of the main activity after logging in as xiaoming: what its four pages list,
 * what tapping a row opens, and how pull-to-refresh reloads the list. books(RecyclerView) flattens
 * a list into theme headers and "title state" rows, each followed by '|', so one assertEquals
 * compares a whole page. THEME1, OPEN and LOCKED are slices of that string, joined in different
 * ways to build the expected text of each page. Row indices in the click test count header rows
 * too, in the order of the all page.
 */
package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.util.DateFormatUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WorkJobsTest extends TabsTestBase {
    private static final String THEME1 = "第一章  幻方入门|认识幻方 — 数字方阵 已完成|认识幻方 — 幻和 已完成|认识幻方 — 行列与对角线 已完成|"
            + "幻方拼图 — 认识拼图块 已完成|幻方拼图 — 拼出第一行 已完成|幻方拼图 — 拼出整个方阵 已完成|";
    private static final String OPEN = "三阶幻方的构造 — 角上的数 去答题|";
    private static final String LOCKED = "三阶幻方的构造 — 八种三阶幻方 未解锁|杨辉口诀 — 九子斜排 去答题|杨辉口诀 — 上下对易 未解锁|"
            + "第三章  四阶幻方|丢勒幻方 — 1514 的秘密 未解锁|丢勒幻方 — 更多的和 未解锁|四阶幻方的对称 — 对角线交换 未解锁|四阶幻方的对称 — 中心对称 未解锁|";

    private MainActivity main;

    /** The list of the work tab's page (0 all, 1 not answered, 2 unfinished, 3 finished), once filled. */
    private RecyclerView books(int page) {
        return pageList(main, R.id.main_forum_ll, R.id.work_viewpager, R.id.recycle_work_list, page);
    }

    /** Each row: a theme's header, or a book's title and state. */
    private static String books(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (View row : rows(list)) {
            TextView header = row.findViewById(R.id.tv_header_title);
            // A row with a header title view is a theme header. Any other row is read as a book
            // row, so a book row without book_title or book_status would throw
            // NullPointerException here.
            out.append(header != null ? header.getText()
                    : ((TextView) row.findViewById(R.id.book_title)).getText() + " " + ((TextView) row.findViewById(R.id.book_status)).getText());
            out.append('|');
        }
        return out.toString();
    }

    @Test
    public void pagesShowTheBooksGroupedByThemeAndSortedByThemeNumber() {
        main = login("xiaoming", "123456");
        RecyclerView all = books(0);
        assertEquals(THEME1 + "第二章  三阶幻方|三阶幻方的构造 — 中心数 已完成|" + OPEN + LOCKED, books(all));
        assertEquals("第二章  三阶幻方|" + LOCKED, books(books(1)));
        assertEquals("第二章  三阶幻方|" + OPEN, books(books(2)));
        assertEquals(THEME1 + "第二章  三阶幻方|三阶幻方的构造 — 中心数 已完成|", books(books(3)));
        // Row 1 is the first book, since row 0 is the theme header. The expected time goes through
        // the same formatter as the app, so the test holds in any time zone.
        assertEquals("用时：1分35秒  完成时间：" + DateFormatUtil.formatHHmm(1714021200000L),
                ((TextView) rows(all).get(1).findViewById(R.id.book_time)).getText().toString());
    }

    @Test
    public void aBookOpensItsQuizOrItsRecordAndALockedOneRefuses() {
        main = login("xiaoming", "123456");
        RecyclerView all = books(0);
        // Row 1 is a finished book, so it opens its record page instead of a quiz.
        rows(all).get(1).performClick();
        assertEquals(server.url() + "/middle/activity.html?code=r1&language=record&from=magic", nextPage());
        // Row 9 is 角上的数: header (0), six books of theme one (1–6), header (7), 中心数 (8), then 9.
        rows(all).get(9).performClick();
        assertEquals(server.url() + "/middle/activity.html?activityId=a2012&from=magic&sectionId=s2012&method="
                + Uri.encode("角上的数") + "&sectionName=" + Uri.encode("角上的数"), nextPage());
        rows(all).get(11).performClick();
        assertEquals(server.url() + "/middle/activity.html?activityId=a2021&from=magic&sectionId=s2021&method="
                + Uri.encode("九子斜排") + "&sectionName=" + Uri.encode("九子斜排"), nextPage());

        // Row 10 is the locked 八种三阶幻方. Tapping it only shows the toast; no activity may start.
        rows(all).get(10).performClick();
        assertEquals("请先完成之前的章节答题，解锁本章节后才可以答题！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshReloadsTheBooksAndAFailedReloadStopsTheSpinner() {
        main = login("xiaoming", "123456");
        RecyclerView list = books(0);
        // The server's data changes: here the books of another user.
        prefs.setUserId("1002");
        // Waits until the reload has replaced the list with the other user's 8 rows.
        pullToRefresh(list, () -> rows(list).size() == 8);
        assertEquals("第一章  幻方入门|认识幻方 — 数字方阵 已完成|认识幻方 — 幻和 已完成|认识幻方 — 行列与对角线 去答题|"
                + "第二章  三阶幻方|三阶幻方的构造 — 中心数 去答题|三阶幻方的构造 — 角上的数 未解锁|三阶幻方的构造 — 八种三阶幻方 未解锁|", books(list));

        // With the server stopped the reload fails, and the list must keep the 8 rows it already
        // had.
        server.stop();
        pullToRefresh(list, () -> true);
        assertEquals(8, rows(list).size());
    }
}
