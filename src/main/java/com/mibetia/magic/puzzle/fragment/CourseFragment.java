/*
 * Hosts four tabbed ChildCourseFragment pages (learning, to-learn, finished, all) and feeds them
 * course data over RxBus. Each time the fragment resumes, and whenever a "courseRefreshEvent"
 * arrives, courseHome requests courses for the stored user id. filterCourse then splits the result
 * by status and posts one "courseEvent" per tab. An empty or failed response instead posts a
 * single failed event of type all. A floating button fetches the user's learning record and shows
 * it in a dialog.
 */
package com.mibetia.magic.puzzle.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.BaseFragment;
import com.mibetia.magic.puzzle.bean.CourseHomeResp;
import com.mibetia.magic.puzzle.bean.MagicUserRecordResp;
import com.mibetia.magic.puzzle.bean.event.CourseRefreshEvent;
import com.mibetia.magic.puzzle.bean.event.HomeCourseEvent;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.DateFormatUtil;
import com.mibetia.magic.puzzle.util.DensityUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 我的课程
 */

public class CourseFragment extends BaseFragment {

  private ScrollIndicatorView indicator;
  private ViewPager viewPager;
  private FloatingActionButton fabProgress;
  /**
   * ARGB colour of the 4dp bar drawn under the selected tab.
   */
  private static final int TV_YELLOW = 0xfff1d90b;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so onCourseRefreshEvent receives posts; it is undone in onDestroy.
    RxBus.get().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RxBus.get().unregister(this);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_learn, null);
    indicator = view.findViewById(R.id.learn_tab_indicator);
    viewPager = view.findViewById(R.id.learn_viewpager);
    fabProgress = view.findViewById(R.id.learn_add_note);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Both colours come from the same resource, so selection does not change the tab text colour.
    int normalColor = ContextCompat.getColor(getContext(), R.color.c_fff);
    int selectColor = ContextCompat.getColor(getContext(), R.color.c_fff);
    indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(normalColor, selectColor).setSizeId(getContext(), R.dimen.text_size_14, R.dimen.text_size_12));
    indicator.setScrollBar(new ColorBar(getContext(), TV_YELLOW, DensityUtil.dip2px(4.0F)));
    // With four pages, a limit of 3 keeps every page's fragment alive whichever tab is selected.
    viewPager.setOffscreenPageLimit(3);

    List<ChildCourseFragment> fragmentList = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    ChildCourseFragment allFragment = ChildCourseFragment.newInstance(CourseHomeResp.TYPE_ALL);
    ChildCourseFragment toLearnFragment = ChildCourseFragment.newInstance(CourseHomeResp.TYPE_TO_LEARN);
    ChildCourseFragment learningFragment = ChildCourseFragment.newInstance(CourseHomeResp.TYPE_LEARNING);
    ChildCourseFragment finishedFragment = ChildCourseFragment.newInstance(CourseHomeResp.TYPE_FINISHED);
    // The order here sets the tab order and must line up index by index with titles below.
    // getViewForTab and getFragmentForPage both look up by the same position.
    fragmentList.add(learningFragment);
    fragmentList.add(toLearnFragment);
    fragmentList.add(finishedFragment);
    fragmentList.add(allFragment);
    titles.add("学习中");
    titles.add("待学习");
    titles.add("已完成");
    titles.add("全部");
    IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    // Uses the child fragment manager because the pages are nested inside this fragment.
    indicatorViewPager.setAdapter(new MessagePageAdapter(getChildFragmentManager(), getContext(), fragmentList, titles));

    // 进度弹框
    fabProgress.setOnClickListener(v -> RequestUtils.userRecordInfo(CourseFragment.this, prefs.getUserId(),
        new RequestObserver<MagicUserRecordResp.ResultBean>(getContext()) {
          @Override
          public void onSuccess(MagicUserRecordResp.ResultBean data) {
            if (data != null) {
              AlertDialog alertDialog = new AlertDialog.Builder(CourseFragment.this.getContext()).create();  // 实例化对话框
              View view = LayoutInflater.from(CourseFragment.this.getContext()).inflate(R.layout.view_course_progress, null);
              TextView tvProgress = view.findViewById(R.id.progress_course);
              TextView tvLastLoginTime = view.findViewById(R.id.progress_last_login);
              TextView tvLearnTime = view.findViewById(R.id.progress_learn_time);
              // Progress is a fraction: 0.5 shows as "50.0%", with one decimal place.
              tvProgress.setText(String.format(Locale.getDefault(), "%.1f%%", data.getProgress() * 100.0));
              // The last-login line is filled only when a login date is stored and parses with the
              // pattern yyyy-MM-dd'T'HH:mm:ss in the default locale. Otherwise the view keeps its
              // layout text and the parse error is only printed.
              if (!StringUtils.isNullOrEmpty(prefs.getLastLoginDate())) {
                try {
                  tvLastLoginTime.setText(
                      "最近登录时间：" + DateFormatUtil.formatHHmm(
                          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                              .parse(prefs.getLastLoginDate()).getTime()));
                } catch (ParseException e) {
                  e.printStackTrace();
                }
              }
              // The study duration is truncated to an int before StringUtils.getFormatTime formats
              // it.
              tvLearnTime.setText("学习时长：" + StringUtils.getFormatTime(data.getStudyDuration().intValue()));
              alertDialog.setView(view);
              // The cancel button only dismisses; a new dialog and view are built on each
              // successful response.
              alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
              alertDialog.show();
            }
          }

          @Override
          public void onFailure(Throwable t, String msg) {
            toast("暂无课程记录");
          }
        }));
  }

  /**
   * ViewPager适配器
   */
  private class MessagePageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    /**
     * Defaults to empty lists, so the one-argument constructor gives an adapter with zero pages.
     */
    private List<ChildCourseFragment> fragmentList = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private Context context;

    public MessagePageAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    /**
     * Keeps the given lists by reference; titles must have at least as many entries as
     * fragmentList.
     */
    public MessagePageAdapter(FragmentManager fragmentManager, Context context, List<ChildCourseFragment> fragmentList, List<String> titles) {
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
      // The tab view is reused when the indicator passes one back, and only its text is reset. The
      // cast needs item_learn_tab's root view to be a TextView.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_learn_tab, container, false);
      }
      TextView textView = (TextView) convertView;
      textView.setText(titles.get(position));
      return convertView;
    }

    @Override
    public ChildCourseFragment getFragmentForPage(int position) {
      return fragmentList.get(position);
    }
  }


  /**
   * Sends limit 100 and the stored user id. It is called from onResume and onCourseRefreshEvent.
   */
  private void courseHome() {
    Map<String, Object> map = new HashMap<>();
    map.put("limit", 100);
    map.put("userId", prefs.getUserId());
    RequestUtils.courseHome(this, map, new RequestObserver<List<CourseHomeResp.ResultBean>>(getContext()) {
      @Override
      public void onSuccess(List<CourseHomeResp.ResultBean> data) {
        // A null or empty list counts as no data: the user gets a hint toast and the tabs get one
        // failed TYPE_ALL event.
        if (data != null && data.size() > 0) {
          filterCourse(data);
        } else {
          toast("暂无数据，你可以点击右下角按钮去选择课题.");
          RxBus.get().post("courseEvent", new HomeCourseEvent(false, CourseHomeResp.TYPE_ALL, null));    //课程列表失败的回调
        }
      }

      @Override
      public void onFailure(Throwable t, String msg) {
        RxBus.get().post("courseEvent", new HomeCourseEvent(false, CourseHomeResp.TYPE_ALL, null));    //课程列表失败的回调
      }
    });
  }

  /**
   * Makes three passes over data, one per status, each keeping the response order. A course whose
   * status matches none of the three constants lands only in the all list. Example: statuses
   * [to-learn, finished, to-learn] give to-learn 2 items, learning 0, finished 1 and all 3. Empty
   * lists are still posted as successful events.
   */
  private void filterCourse(List<CourseHomeResp.ResultBean> data) {

    List<CourseHomeResp.ResultBean> status1 = new ArrayList<>();
    for (CourseHomeResp.ResultBean resultBean : data) {
      if (resultBean.getStatus() == CourseHomeResp.TYPE_TO_LEARN) {
        status1.add(resultBean);
      }
    }
    List<CourseHomeResp.ResultBean> status2 = new ArrayList<>();
    for (CourseHomeResp.ResultBean resultBean : data) {
      if (resultBean.getStatus() == CourseHomeResp.TYPE_LEARNING) {
        status2.add(resultBean);
      }
    }
    List<CourseHomeResp.ResultBean> status3 = new ArrayList<>();
    for (CourseHomeResp.ResultBean resultBean : data) {
      if (resultBean.getStatus() == CourseHomeResp.TYPE_FINISHED) {
        status3.add(resultBean);
      }
    }
    // Posts go out in a fixed order: to-learn, learning, finished, then all with the unfiltered
    // list.
    RxBus.get().post("courseEvent", new HomeCourseEvent(true, CourseHomeResp.TYPE_TO_LEARN, status1));
    RxBus.get().post("courseEvent", new HomeCourseEvent(true, CourseHomeResp.TYPE_LEARNING, status2));
    RxBus.get().post("courseEvent", new HomeCourseEvent(true, CourseHomeResp.TYPE_FINISHED, status3));
    RxBus.get().post("courseEvent", new HomeCourseEvent(true, CourseHomeResp.TYPE_ALL, data));            //全部
  }

  @Subscribe(
      tags = {
          @Tag("courseRefreshEvent")
      },
      thread = EventThread.MAIN_THREAD
  )
  public void onCourseRefreshEvent(CourseRefreshEvent event) {
    // Re-runs the whole request, so every tab gets a fresh event from one response.
    courseHome();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refetches on every resume, including when the user returns from another screen.
    courseHome();
  }
}
