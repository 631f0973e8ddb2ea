/*
 * Shows four tabbed pages of section books in a ViewPager and feeds them through RxBus events. On
 * every resume, and on each "bookRefreshEvent", it requests the user's section books, splits them
 * by status and posts one "bookEvent" per page index. Registration on the bus lasts from onCreate
 * to onDestroy, so refresh requests are heard only between those calls. The pages are built once
 * in onViewCreated and handed to an adapter that holds only the fragments and their titles.
 */
package com.mibetia.magic.puzzle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.BaseFragment;
import com.mibetia.magic.puzzle.bean.BookRefreshEvent;
import com.mibetia.magic.puzzle.bean.SectionBookResp;
import com.mibetia.magic.puzzle.bean.event.SectionBookEvent;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.DensityUtil;
import com.mibetia.magic.puzzle.view.ImageTextView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkFragment extends BaseFragment {

    private ScrollIndicatorView indicator;
    private ViewPager viewPager;
    private ImageTextView imgJoinGroup;

    /**
     * ARGB color of the 4 dp scroll bar drawn under the selected tab.
     */
    private static final int TV_YELLOW = 0xfff1d90b;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than with the view keeps onBookRefreshEvent subscribed
        // for the fragment's whole life, even while its view is torn down; onDestroy undoes it.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work, null);
        indicator = view.findViewById(R.id.learn_tab_indicator);
        viewPager = view.findViewById(R.id.work_viewpager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both states read the same color resource, so a selected tab differs from the others only
        // by text size (14 vs 12 dimens) and the bar below it.
        int colorSelect = ContextCompat.getColor(getContext(), R.color.c_fff);// 选择
        int colorUnselect = ContextCompat.getColor(getContext(), R.color.c_fff);

        indicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(colorSelect, colorUnselect)
                .setSizeId(getContext(), R.dimen.text_size_14, R.dimen.text_size_12));
        indicator.setScrollBar(new ColorBar(getContext(), TV_YELLOW, DensityUtil.dip2px(4.0F)));
        // With four pages the farthest page is three positions away, so a limit of 4 keeps every
        // page alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        List<ChildWorkFragment> fragmentList = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // Each index equals the page position and the index used in filterBook's events: 0 gets
        // the full list, 1 status 0, 2 status 2, 3 status 1.
        ChildWorkFragment homeworkAllFragment = ChildWorkFragment.newInstance(0);// 全部
        ChildWorkFragment unAnswerFragment = ChildWorkFragment.newInstance(1);// 未作答
        ChildWorkFragment unfinishFragment = ChildWorkFragment.newInstance(2);// 未完成
        ChildWorkFragment finishFragment = ChildWorkFragment.newInstance(3);// 已完成

        fragmentList.add(homeworkAllFragment);
        fragmentList.add(unAnswerFragment);
        fragmentList.add(unfinishFragment);
        fragmentList.add(finishFragment);

        // Titles must follow the same order as fragmentList, since the adapter reads both lists by
        // the same position.
        titles.add("全部");
        titles.add("未作答");
        titles.add("未完成");
        titles.add("已完成");

        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // The child fragment manager nests the pages in this fragment, so they follow its
        // lifecycle.
        indicatorViewPager.setAdapter(new MessagePageAdapter(getChildFragmentManager(), getContext(), fragmentList, titles));
    }

    @Override
    public void onResume() {
        // Reloading here refreshes the lists on every return to this screen, not only on first
        // display.
        super.onResume();
        // 获取题本
        sectionBook();
    }

    /**
     * Requests every section book of the current user, with bookId sent as null. On an empty
     * result or a failure a bookEvent with success false stops the pages' refresh spinners.
     */
    private void sectionBook() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", prefs.getUserId());
        map.put("bookId", null);
        RequestUtils.sectionBook(this, map, new RequestObserver<List<SectionBookResp.ResultBean>>(getContext()) {
            @Override
            public void onSuccess(List<SectionBookResp.ResultBean> resultBeans) {
                // A null list and an empty list are handled alike; in that case only index 0
                // receives an event.
                if (resultBeans != null && resultBeans.size() > 0) {
                    // 过滤书本
                    filterBook(resultBeans);
                } else {
                    WorkFragment.this.toast("暂无数据，你可以点击右下角按钮去选择课题.");
                    // Only index 0 is posted here, while a non-empty result posts all four
                    // indexes.
                    RxBus.get().post("bookEvent", new SectionBookEvent(false, 0, null));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // Failures post the same single event as an empty result, with no toast.
                RxBus.get().post("bookEvent", new SectionBookEvent(false, 0, null));
            }
        });
    }

    /**
     * Each book lands in at most one of the three status lists; a status other than 0, 1 or 2
     * appears only in the full list. For statuses [0, 2, 1, 0, 5], index 0 gets all five books,
     * index 1 two, index 2 one and index 3 one.
     */
    private void filterBook(List<SectionBookResp.ResultBean> resultBeans) {
        // 未作答
        List<SectionBookResp.ResultBean> notAnswerList = new ArrayList<>();
        for (SectionBookResp.ResultBean resultBean : resultBeans) {
            if (resultBean.getStatus() == 0) {
                notAnswerList.add(resultBean);
            }
        }

        // 未完成
        List<SectionBookResp.ResultBean> continueList = new ArrayList<>();
        for (SectionBookResp.ResultBean resultBean : resultBeans) {
            if (resultBean.getStatus() == 2) {
                continueList.add(resultBean);
            }
        }

        // 已完成
        List<SectionBookResp.ResultBean> completedList = new ArrayList<>();
        for (SectionBookResp.ResultBean resultBean : resultBeans) {
            if (resultBean.getStatus() == 1) {
                completedList.add(resultBean);
            }
        }

        // All four events are posted in order 0 to 3 on each success, even when a status list is
        // empty; index 0 receives the list object the request returned.
        RxBus.get().post("bookEvent", new SectionBookEvent(true, 0, resultBeans));
        RxBus.get().post("bookEvent", new SectionBookEvent(true, 1, notAnswerList));
        RxBus.get().post("bookEvent", new SectionBookEvent(true, 2, continueList));
        RxBus.get().post("bookEvent", new SectionBookEvent(true, 3, completedList));
    }

    @Subscribe(
            tags = @Tag(value = "bookRefreshEvent"),
            thread = EventThread.MAIN_THREAD
    )
    public void onBookRefreshEvent(BookRefreshEvent bookRefreshEvent) {
        // The event's content is never read; any refresh event just repeats the whole request and
        // redistribution.
        sectionBook();
    }

    /**
     * Maps each position to the fragment and title given at construction; getCount comes from
     * fragmentList, so titles needs at least as many entries.
     */
    private class MessagePageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private Context context;
        private List<ChildWorkFragment> fragmentList = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public MessagePageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public MessagePageAdapter(FragmentManager fragmentManager, Context context, List<ChildWorkFragment> fragmentList, List<String> titles) {
            super(fragmentManager);
            this.context = context;
            this.fragmentList = fragmentList;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused as is; a new one is inflated only when none is passed
            // in.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_learn_tab, container, false);
            }
            // The cast requires item_learn_tab's root to be a TextView, otherwise it throws
            // ClassCastException.
            TextView tv = (TextView) convertView;
            tv.setText(titles.get(position));
            return convertView;
        }

        @Override
        public ChildWorkFragment getFragmentForPage(int position) {
            // The same instance is returned for a position every time, since the pages are created
            // only once.
            return fragmentList.get(position);
        }
    }

}
