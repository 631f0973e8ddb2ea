package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.magic.puzzle.activity.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.mibetia.magic.puzzle.web.WebChildActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests of the main screen's tabs share: a moving clock, the pages of a tab, pull to refresh, list rows and the next page. */
public abstract class TabsTestBase extends AppTestBase {

    /** Like waitUntil, but the main looper's clock moves too, so animations (refresh spinners) run. */
    static void settle(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Pulls the list to refresh and waits until the condition holds and the spinner has stopped. */
    static void pullToRefresh(RecyclerView list, BooleanSupplier condition) {
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        refresh.autoRefresh();
        settle(condition);
        settle(() -> refresh.getState() == RefreshState.None);
    }

    /** Chooses the tab and returns the list of the page at the index of its pager, once filled. */
    static RecyclerView pageList(MainActivity main, int tabId, int pagerId, int listId, int index) {
        main.findViewById(tabId).performClick();
        settle(() -> main.findViewById(pagerId) != null);
        ViewPager pager = main.findViewById(pagerId);
        settle(() -> pager.getChildCount() == pager.getAdapter().getCount());
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        RecyclerView list = page.getView().findViewById(listId);
        settle(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The address of the next page, which opens in a WebChildActivity. */
    static String nextPage() {
        Intent intent = nextStartedActivity();
        assertEquals(WebChildActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(WebChildActivity.KEY_URL);
    }

    /** The rows of a list, laid out tall enough to hold them all. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The texts of every row, rows split by "|" and lines by ";". */
    static String rowTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (View row : rows(list)) {
            out.append(texts(row).trim().replace('\n', ';')).append('|');
        }
        return out.toString();
    }
}
