/*
 * Opens the ranking screen from the Me tab and checks how it lists a user's records by theme with
 * time, cost and ranks. It also checks that it opens an answer's detail page, and that it shows a
 * notice and closes when an account has no records. openRanking logs in, taps through to the
 * ranking entry and builds the screen from the intent that tap started, since Robolectric does not
 * create it itself.
 */
package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.activity.RecordRankActivity;
import com.mibetia.magic.puzzle.util.DateFormatUtil;
import com.mibetia.magic.puzzle.web.WebChildActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

public class RecordRankTest extends TabsTestBase {

    private RecordRankActivity openRanking(String account, String password) {
        MainActivity main = login(account, password);
        main.findViewById(R.id.main_me_ll).performClick();
        // The ranking entry exists only once the Me tab is shown.
        waitUntil(() -> main.findViewById(R.id.me_rank) != null);
        main.findViewById(R.id.me_rank).performClick();
        return Robolectric.buildActivity(RecordRankActivity.class, nextStartedActivity()).setup().get();
    }

    @Test
    public void myRankingGroupsMyRecordsByThemeWithTimeCostAndRanksAndOpensAnAnswersDetail() {
        RecordRankActivity rank = openRanking("xiaoming", "123456");
        RecyclerView list = rank.findViewById(R.id.recycle_view);
        // the ranks come with a second request, after the records
        waitUntil(() -> list.getAdapter().getItemCount() == 7 && !rowTexts(list).contains(";0;0"));
        // per theme: level, name, time, cost, rank in the school and overall, the detail link if answered
        assertEquals("关卡;名称;时间;用时;校排名;全网排名;详情;幻方入门|"
                + "第1关;数字方阵;;" + DateFormatUtil.formatHHmm(1714021200000L) + ";1分35秒;2;3;查看|"
                + "第2关;幻和;;" + DateFormatUtil.formatHHmm(1714107600000L) + ";2分20秒;1;1;查看|"
                + "第3关;行列与对角线;;" + DateFormatUtil.formatHHmm(1714194000000L) + ";2分0秒;1;1|"
                + "第4关;认识拼图块;;" + DateFormatUtil.formatHHmm(1714280400000L) + ";3分20秒;1;1;查看|"
                + "三阶幻方|"
                + "第1关;中心数;;" + DateFormatUtil.formatHHmm(1714539600000L) + ";5分0秒;2;2;查看|", rowTexts(list));
        // Row 1 is the first record after the first theme header; its detail link opens the answer
        // for that level.
        rows(list).get(1).findViewById(R.id.record_detail).performClick();
        Intent detail = nextStartedActivity();
        assertEquals(WebChildActivity.class.getName(), detail.getComponent().getClassName());
        // The detail opens as a web child page for record code r1, with language set to record.
        assertEquals(server.url() + "/middle/showSquare.html?code=r1&language=record", detail.getStringExtra("KEY_URL"));
    }

    @Test
    public void noRecordsShowsTheNoticeAndConfirmingCloses() throws Exception {
        // a new account, registered on the server, has no records
        new URL(server.url() + "/user/send/email/type/2?email=new@example.com").openStream().close();
        // Registers with the emailed code read from the server; the test expects the server to
        // name the new account user1005.
        new URL(server.url() + "/user/register/account/code/" + server.lastCode("new@example.com")
                + "/type/2?phoneOrEmail=new@example.com&password=567890").openStream().close();
        RecordRankActivity rank = openRanking("user1005", "567890");
        // A user with no records gets this notice, and its confirm button finishes the screen.
        Dialog notice = waitForDialog("暂无闯关记录数据！");
        ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(rank::isFinishing);
    }
}
