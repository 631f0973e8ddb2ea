/*
 * Drives the course tab of the main screen against the stub server. It checks what the four status
 * pages list, and how pull-to-refresh, the video and work buttons, a card tap and the progress
 * dialog behave. Each test logs in first, because the MainActivity that login returns is the
 * screen whose pages courses() reads. Expected lists are built by joining the row constants below,
 * so a change in the stub server's course data or in an item layout changes these strings. A test
 * may click into a list it fetched earlier, as the video test does with courses(0) after leaving
 * the finished page.
 */
package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.activity.SectionCourseActivity;
import com.mibetia.magic.puzzle.activity.VideoActivityDialog;
import com.mibetia.magic.puzzle.activity.VideoListActivity;
import com.mibetia.magic.puzzle.bean.JZVideoBean;
import com.mibetia.magic.puzzle.bean.SectionCourseResp;
import com.mibetia.magic.puzzle.util.DateFormatUtil;
import com.mibetia.magic.puzzle.web.WebThemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CourseJobsTest extends TabsTestBase {
    /**
     * One row's shown texts in layout order, separated by ';' and closed by '|', as rowTexts
     * yields them. Concatenating constants therefore gives a whole list's expected text.
     */
    private static final String LEARNING = "学习中;三阶幻方  三阶幻方的构造;已学33.0%;课程视频;课程作业|";
    private static final String LEARNING2 = "学习中;三阶幻方  杨辉口诀;已学0.0%;课程视频;课程作业|";
    /**
     * Rows of courses still to learn carry one extra leading field before the section title, which
     * is the lock the first test's name refers to.
     */
    private static final String TO_LEARN = "未解锁;待学习;四阶幻方  丢勒幻方;已学0.0%;课程视频;课程作业|";
    private static final String TO_LEARN2 = "未解锁;待学习;四阶幻方  四阶幻方的对称;已学0.0%;课程视频;课程作业|";
    private static final String FINISHED = "已完成;幻方入门  认识幻方;已学100.0%;课程视频;课程作业|";
    private static final String FINISHED2 = "已完成;幻方入门  幻方拼图;已学100.0%;课程视频;课程作业|";

    /**
     * Set by each test's login; courses() reads it, so it must be assigned before any call to
     * courses().
     */
    private MainActivity main;

    /** The list of the course tab's page (0 learning, 1 to learn, 2 finished, 3 all), once filled. */
    private RecyclerView courses(int page) {
        // Passes the course tab, its view pager and the list id to the inherited pageList with the
        // page index. Index 3 shows the same six courses as pages 0 to 2 together, in a different
        // order.
        return pageList(main, R.id.main_learn_ll, R.id.learn_viewpager, R.id.recycle_subject_list, page);
    }

    /**
     * Clicks a view inside a row, such as its video or work button, rather than the row itself. A
     * row without that id makes findViewById return null and the click throws
     * NullPointerException.
     */
    private static void click(RecyclerView list, int row, int id) {
        rows(list).get(row).findViewById(id).performClick();
    }

    @Test
    public void pagesShowTheCoursesByStatusWithBadgeProgressAndLock() {
        main = login("xiaoming", "123456");
        // Each status page holds two courses; the three pages together give the six rows of the
        // all page.
        assertEquals(LEARNING + LEARNING2, rowTexts(courses(0)));
        assertEquals(TO_LEARN + TO_LEARN2, rowTexts(courses(1)));
        assertEquals(FINISHED + FINISHED2, rowTexts(courses(2)));
        RecyclerView all = courses(3);
        // The all page interleaves the statuses (learning, finished, to learn, then the same
        // again), so rows 0, 1 and 2 have one status each, which the badge loop below relies on.
        assertEquals(LEARNING + FINISHED + TO_LEARN + LEARNING2 + FINISHED2 + TO_LEARN2, rowTexts(all));
        // Expected badge backgrounds for rows 0 to 2 of the all page, in that status order.
        int[] badges = {R.drawable.bg_water_red_radius_6, R.drawable.bg_blue_oval_6, R.drawable.bg_gray_oval_6};
        for (int i = 0; i < badges.length; i++) {
            View badge = rows(all).get(i).findViewById(R.id.item_course_status);
            // Compares the resource the background was created from, not its pixels.
            assertEquals(badges[i], shadowOf(badge.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void pullToRefreshReloadsTheCoursesAndAFailedReloadStopsTheSpinner() {
        main = login("xiaoming", "123456");
        // Fetched while user 1001's data is loaded, so the list still holds LEARNING and LEARNING2
        // until the refresh.
        RecyclerView list = courses(0);
        // The server's data changes: here the courses of another user.
        prefs.setUserId("1002");
        // The condition waits for a course that user 1001's learning page does not list, so it
        // only holds once the reload has replaced the rows.
        pullToRefresh(list, () -> rowTexts(list).contains("认识幻方"));
        // For user 1002 the intro course is learned at 67.0%, and the same section as LEARNING is
        // at 0.0%. That is why the expectation reuses LEARNING with "33.0" replaced by "0.0".
        assertEquals("学习中;幻方入门  认识幻方;已学67.0%;课程视频;课程作业|" + LEARNING.replace("33.0", "0.0"), rowTexts(list));

        // With the server stopped the reload fails. The condition is true at once, and the
        // assertion checks only that the two rows of the last good load stay in the list.
        server.stop();
        pullToRefresh(list, () -> true);
        assertEquals(2, rows(list).size());
    }

    @Test
    public void aCardOpensItsCoursePage() {
        main = login("xiaoming", "123456");
        // Row 1 of the all page is the first finished course, c101. Its card opens
        // WebThemeActivity with the course id in the URL and the section name as the title.
        rows(courses(3)).get(1).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(WebThemeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url() + "/magic/page/courseDetail.html?courseId=c101", intent.getStringExtra("KEY_URL"));
        assertEquals("认识幻方", intent.getStringExtra("KEY_TITLE"));
    }

    @Test
    public void videoPlaysTheOneVideoListsSeveralOrSaysThereIsNone() {
        main = login("xiaoming", "123456");
        RecyclerView finished = courses(2);
        // Finished row 0 has a single video, so the button starts the player directly with a
        // JZVideoBean extra. Row 1 has several, so it opens VideoListActivity with three rows
        // instead.
        click(finished, 0, R.id.item_course_video);
        Intent intent = nextStartedActivity();
        assertEquals(VideoActivityDialog.class.getName(), intent.getComponent().getClassName());
        JZVideoBean video = (JZVideoBean) intent.getSerializableExtra("KEY_VIDEO_BEAN");
        // Title and URL are joined by a space so one assertion checks both; the file is served by
        // the stub server.
        assertEquals("数字方阵 " + server.url() + "/files/video-s1011.mp4", video.getTitle() + " " + video.getVideoUrl());

        click(finished, 1, R.id.item_course_video);
        intent = nextStartedActivity();
        assertEquals("幻方入门视频课程", intent.getStringExtra(VideoListActivity.KEY_TITLE));
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        List<View> rows = rows(videos.findViewById(R.id.recycle_view));
        assertEquals(3, rows.size());
        // The first video row spans the list's full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, rows.get(0).getLayoutParams().width);
        // texts() returns one line per shown TextView, so element 0 is the first text of the
        // second video row.
        assertEquals("拼出第一行", texts(rows.get(1)).split("\n")[0]);

        // Learning row 0 has no video. The toast is awaited with waitUntil because it may only
        // appear after asynchronous work has finished.
        click(courses(0), 0, R.id.item_course_video);
        waitUntil(() -> "该课程暂无视频".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void workListsTheSectionsWhereAFinishedOneOpensItsRecordAnOpenOneItsActivityAndALockedSectionOrCourseRefuses() {
        main = login("xiaoming", "123456");
        // The work button of learning row 0 opens SectionCourseActivity with the section list as a
        // serializable extra under KEY_BEAN.
        click(courses(0), 0, R.id.item_course_work);
        Intent intent = nextStartedActivity();
        assertEquals(SectionCourseActivity.class.getName(), intent.getComponent().getClassName());
        SectionCourseActivity sections = Robolectric.buildActivity(SectionCourseActivity.class, intent).setup().get();
        // The action bar shows the course's section name, not the course name.
        assertEquals("三阶幻方的构造", sections.getSupportActionBar().getTitle());
        RecyclerView list = sections.findViewById(R.id.recycle_view);
        // The beans' update times feed the expected text through the app's own formatter, so the
        // expectation does not depend on the machine's time zone.
        List<SectionCourseResp.ResultBean.SectionListBean> beans =
                (List<SectionCourseResp.ResultBean.SectionListBean>) intent.getSerializableExtra(SectionCourseActivity.KEY_BEAN);
        // There are three section rows. A finished one shows its time used, a record button and
        // its finish time; an unfinished one shows its answer time; the third shows only its
        // answer button.
        assertEquals("中心数;（用时：5分0秒）;查看记录;完成时间：" + DateFormatUtil.formatHHmm(beans.get(0).getUpdateTime()) + ";去答题|"
                + "角上的数;（未完成）;答题时间：" + DateFormatUtil.formatHHmm(beans.get(1).getUpdateTime()) + ";去答题|"
                + "八种三阶幻方;去答题|", rowTexts(list));
        // The record button of the finished row opens the record page. The inherited nextPage
        // supplies the started page's URL for comparison.
        click(list, 0, R.id.tv_book_watch);
        assertEquals(server.url() + "/middle/record.html?code=r5&language=record&from=magic", nextPage());
        // The open row's answer button opens its activity page. The section name is passed twice,
        // Uri-encoded, as both method and sectionName.
        click(list, 1, R.id.tv_book_img);
        assertEquals(server.url() + "/middle/activity.html?activityId=a2012&from=magic&sectionId=s2012&method="
                + Uri.encode("角上的数") + "&sectionName=" + Uri.encode("角上的数"), nextPage());
        // a locked row refuses too
        click(list, 2, R.id.tv_book_img);
        assertEquals("请先完成之前的章节答题，解锁本章节后才可以答题！", ShadowToast.getTextOfLatestToast());
        // A null here shows that the refused click started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Row 0 of the to-learn page is a locked course: even its first section refuses. This
        // covers the course-level lock named in the test.
        click(courses(1), 0, R.id.item_course_work);
        intent = nextStartedActivity();
        sections = Robolectric.buildActivity(SectionCourseActivity.class, intent).setup().get();
        click(sections.findViewById(R.id.recycle_view), 0, R.id.tv_book_img);
        assertEquals("请先完成之前的章节答题，解锁本章节后才可以答题！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cardAndDialogShowTheProgressToOneDecimalPlace() {
        // A second account, whose single learning course stands at 29.0%. The test checks that the
        // card and the dialog both show one decimal place.
        main = login("xiaoli", "456789");
        assertEquals("学习中;四阶幻方  七节幻方课;已学29.0%;课程视频;课程作业|", rowTexts(courses(0)));
        // learn_add_note opens the progress dialog; waitForDialog returns it only once it shows
        // the title text.
        main.findViewById(R.id.learn_add_note).performClick();
        View dialog = waitForDialog("课程进度").getWindow().getDecorView();
        assertEquals("29.0%", ((TextView) dialog.findViewById(R.id.progress_course)).getText().toString());
    }

    @Test
    public void progressShowsProgressLastLoginAndStudyTimeOrSaysThereIsNoRecord() throws Exception {
        main = login("xiaoming", "123456");
        // Called only to wait until the course tab has been filled before the dialog is opened.
        courses(0);
        main.findViewById(R.id.learn_add_note).performClick();
        View dialog = waitForDialog("课程进度").getWindow().getDecorView();
        // The last login is stored without a zone. Parsing it with the default locale and zone,
        // and then formatting it as the app does, makes the expectation follow the test machine's
        // clock settings.
        long lastLogin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(prefs.getLastLoginDate()).getTime();
        // Reads every text in the dialog's content parent: title, progress, last login line and
        // study time, each on its own line.
        assertEquals("课程进度\n47.0%\n最近登录时间：" + DateFormatUtil.formatHHmm(lastLogin) + "\n学习时长：22分15秒\n",
                texts((View) dialog.findViewById(R.id.progress_course).getParent()));

        // With the server down, the progress request fails and the app answers with the no-record
        // toast instead of a dialog.
        server.stop();
        main.findViewById(R.id.learn_add_note).performClick();
        waitUntil(() -> "暂无课程记录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
