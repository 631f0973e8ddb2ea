/*
 * Shows one filtered course list inside a pull-to-refresh RecyclerView and turns item taps into
 * screens. The fragment's int type comes from newInstance arguments. A pull posts
 * CourseRefreshEvent(type) on the bus, and the list is filled only when a HomeCourseEvent with a
 * matching type arrives on the courseEvent tag, so several instances can share one bus. Tapping a
 * course's video button fetches its sections and opens a single-video dialog or a video list; the
 * work button fetches homework sections, and the item itself opens a web course detail page. Bus
 * registration spans onCreate to onDestroy.
 */
package com.mibetia.magic.puzzle.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.activity.SectionCourseActivity;
import com.mibetia.magic.puzzle.activity.VideoActivityDialog;
import com.mibetia.magic.puzzle.activity.VideoListActivity;
import com.mibetia.magic.puzzle.adapter.ChildCourseAdapter;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseFragment;
import com.mibetia.magic.puzzle.bean.CourseHomeResp;
import com.mibetia.magic.puzzle.bean.CourseVideoResp;
import com.mibetia.magic.puzzle.bean.JZVideoBean;
import com.mibetia.magic.puzzle.bean.SectionCourseResp;
import com.mibetia.magic.puzzle.bean.event.Constants;
import com.mibetia.magic.puzzle.bean.event.CourseRefreshEvent;
import com.mibetia.magic.puzzle.bean.event.HomeCourseEvent;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.DensityUtil;
import com.mibetia.magic.puzzle.web.WebThemeActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildCourseFragment extends BaseFragment {
    private MaterialHeader materialHeader;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private ChildCourseAdapter adapter;
    /**
     * Shared with the adapter by reference: event handling clears and refills this same list, then
     * notifies the adapter.
     */
    private List<CourseHomeResp.ResultBean> listBeans = new ArrayList<>();
    /**
     * Tab type; 0 unless set through the "type" argument, and compared against each
     * HomeCourseEvent's type.
     */
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // Registered here, before any view exists, and unregistered in onDestroy.
        RxBus.get().register(this);

    }

    /**
     * Putting type in the arguments Bundle rather than a field means the fragment manager restores
     * it when it recreates the fragment.
     */
    public static ChildCourseFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ChildCourseFragment fragment = new ChildCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so layout params on the layout's root are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_mine_subject, null);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        materialHeader = view.findViewById(R.id.material_header);
        recyclerView = view.findViewById(R.id.recycle_subject_list);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pull-down refresh is used; load-more paging is turned off.
        refreshLayout.setEnableLoadMore(false);
        // type is read in onCreate, which runs before onViewCreated, so the adapter gets the
        // filtered type.
        adapter = new ChildCourseAdapter(listBeans, type);

        if (App.isTabletDevice()) {
            // A one-span grid lays items out in a single column, like the phone branch.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter.notifyDataSetChanged();
        }

        recyclerView.setAdapter(adapter);
        if (App.isTabletDevice()) {
            // Tablets get no bottom padding; phones get 10dp at the bottom.
            recyclerView.setPadding(dpToPx(10), dpToPx(0), dpToPx(10), dpToPx(0));
            //距离
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each item gets 5dp on every side, so two neighbouring items end up 10dp
                    // apart.
                    outRect.set(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                }
            });
        } else {
            recyclerView.setPadding(dpToPx(10), dpToPx(0), dpToPx(10), dpToPx(10));
            //距离
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                }
            });
        }

        adapter.setOnItemClickListener(new ChildCourseAdapter.OnItemClickListener<CourseHomeResp.ResultBean>() {
            @Override
            public void onClickVideo(final int position, final CourseHomeResp.ResultBean courseBean) {
                //课程视频
                Map<String, Object> params = new HashMap<>();
                params.put("courseId", courseBean.getId());
                params.put("userId", prefs.getUserId());
                RequestUtils.courseVideo(ChildCourseFragment.this, params, new RequestObserver<CourseVideoResp.ResultBean>(getContext()) {
                    @Override
                    public void onSuccess(CourseVideoResp.ResultBean bean) {
                        // A null or empty section list ends in a toast instead of opening a
                        // screen.
                        if (bean.getSectionList() != null && bean.getSectionList().size() != 0) {
                            // Exactly one section opens the dialog player directly; two or more,
                            // e.g. three sections, become three JZVideoBean items passed to
                            // VideoListActivity.
                            if (bean.getSectionList().size() == 1) {
                                CourseVideoResp.ResultBean.SectionListBean sectionListBean = bean.getSectionList().get(0);
                                Intent intent = new Intent(getContext(), VideoActivityDialog.class);
                                JZVideoBean videoBean = new JZVideoBean();
                                videoBean.setTitle(sectionListBean.getSectionName());
                                videoBean.setVideoUrl(sectionListBean.getVideoUrl());
                                videoBean.setVideoImg(sectionListBean.getSectionImg());
                                intent.putExtra("KEY_VIDEO_BEAN", videoBean);
                                startActivity(intent);
                            } else {
                                // Copies title, video URL and image from each section, keeping the
                                // server's order.
                                List<JZVideoBean> list = new ArrayList<>();
                                for (int i = 0; i < bean.getSectionList().size(); i++) {
                                    JZVideoBean videoBean = new JZVideoBean();
                                    videoBean.setTitle(bean.getSectionList().get(i).getSectionName());
                                    videoBean.setVideoUrl(bean.getSectionList().get(i).getVideoUrl());
                                    videoBean.setVideoImg(bean.getSectionList().get(i).getSectionImg());
                                    list.add(videoBean);
                                }
                                Intent intent = new Intent(getContext(), VideoListActivity.class);
                                Bundle bundle = new Bundle();
                                // Title is the theme name followed by a fixed suffix.
                                intent.putExtra("KEY_TITLE", courseBean.getThemeName() + "视频课程");
                                // list is an ArrayList, which implements Serializable, so this
                                // cast holds.
                                bundle.putSerializable("KEY_BEAN", (Serializable) list);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            toast("该课程暂无视频");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        toast("获取课程视频失败！");
                    }
                });
            }

            @Override
            public void onClickWork(int position, final CourseHomeResp.ResultBean bean) {
                //课程作业
                Map<String, Object> params = new HashMap<>();
                params.put("courseId", bean.getId());
                params.put("userId", prefs.getUserId());
                RequestUtils.sectionCourse(ChildCourseFragment.this, params, new RequestObserver<SectionCourseResp.ResultBean>(getContext()) {
                    @Override
                    public void onSuccess(SectionCourseResp.ResultBean beans) {
                        // As with videos, an empty or missing section list only shows a toast.
                        if (beans.getSectionList() != null && beans.getSectionList().size() != 0) {
                            Intent intent = new Intent(getContext(), SectionCourseActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtra("KEY_TITLE", beans.getCourseName());
                            // getStatus returns an Integer, so Java picks the Serializable
                            // putExtra overload and a null status travels as null instead of being
                            // unboxed.
                            intent.putExtra("KEY_STATUS", bean.getStatus());
                            // The section list object is passed as is; the cast needs its runtime
                            // class to be Serializable.
                            bundle.putSerializable("KEY_BEAN", (Serializable) beans.getSectionList());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            toast("暂无课程作业！");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        toast("获取课程作业失败！");
                    }
                });
            }

            @Override
            public void onItemClick(int position, final CourseHomeResp.ResultBean bean) {
                //打开web框架
                final String webUrl = prefs.getWebServerUrl() + "/magic/page/courseDetail.html?courseId=" + bean.getId();
                Intent intent = new Intent(getContext(), WebThemeActivity.class);
                intent.putExtra("KEY_URL", webUrl);
                intent.putExtra("KEY_TITLE", bean.getCourseName());
                // KEY_TOOLBAR true matches what JsCallObj.jumpWebTitleActivity sends for a titled
                // web page.
                intent.putExtra("KEY_TOOLBAR", true);
                startActivity(intent);
            }
        });

        // Refresh does not load data itself: it posts the request event, and the pull indicator
        // stays until onLearnSubjectEvent calls finishRefresh.
        refreshLayout.setOnRefreshListener(refreshLayout -> RxBus.get().post(Constants.courseRefreshEvent, new CourseRefreshEvent(type)));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering to a destroyed
        // fragment.
        RxBus.get().unregister(this);
    }


    /**
     * Delivered on the main thread, so the handler can touch views and the adapter directly.
     */
    @Subscribe(tags = {@Tag(Constants.courseEvent)}, thread = EventThread.MAIN_THREAD)
    public void onLearnSubjectEvent(HomeCourseEvent event) {
        // Runs before the type and success checks, so every registered instance stops its
        // indicator on any courseEvent; for example a type 2 fragment stops refreshing when a type
        // 1 result arrives but keeps its list.
        refreshLayout.finishRefresh();
        // A failed result leaves the current list and adapter untouched.
        if (event.isSuccess() && type == event.getType()) {
            if (adapter != null) {
                listBeans.clear();
            }
            listBeans.addAll(event.getData());
            adapter.notifyDataSetChanged();
        }
    }


    private int dpToPx(int dp) {
        // Delegates to DensityUtil.dip2px; used for every padding and offset above.
        return DensityUtil.dip2px(dp);
    }

}
