/*
 * Builds the home screen from a banner carousel, three article modules, one course module and a
 * fixed video tile, each placed in its own container. onCreateView only looks up views.
 * onViewCreated wires the listeners, fills the banner from a JSON copy cached in prefs, attaches
 * the adapter and then starts three requests whose callbacks inflate modules into the containers.
 * The banner URL list `images` is shared by the cache step, the bannerList callback and the
 * adapter, which reads it on every page bind. Tapping an item opens a web page whose address is
 * prefs.getWebServerUrl() plus a path chosen by the item type.
 */
package com.mibetia.magic.puzzle.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.activity.ArticleListActivity;
import com.mibetia.magic.puzzle.activity.ArticleSearchActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.activity.VideoActivityDialog;
import com.mibetia.magic.puzzle.base.BaseFragment;
import com.mibetia.magic.puzzle.bean.ArticleHomeResp;
import com.mibetia.magic.puzzle.bean.BannerListResp;
import com.mibetia.magic.puzzle.bean.CourseHomeResp;
import com.mibetia.magic.puzzle.bean.JZVideoBean;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.DensityUtil;
import com.mibetia.magic.puzzle.util.ImageUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.web.WebThemeActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.view.indicator.BannerComponent;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Held weakly so the fragment does not keep the activity reachable; it is read when switching
     * the menu tab and when loading and rounding item images.
     */
    private WeakReference<MainActivity> reference;
    private LinearLayout llSearch;
    private TextView imgMsg;
    private ViewPager viewPager;
    private FixedIndicatorView indicator;
    private BannerComponent bannerComponent;

    /**
     * Banner image URLs in server order; getCount and getViewForPage read this list directly, so
     * every change to it is followed by adapter.notifyDataSetChanged().
     */
    private List<String> images = new ArrayList<>();
    private LinearLayout allModuleContainer, allModuleContainer2, allModuleContainer3, allModuleContainer4, allModuleContainer5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host activity is MainActivity; any other host makes this line throw
        // ClassCastException.
        reference = new WeakReference<>((MainActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks views up here; listeners and data are set in onViewCreated after this view is
        // returned.
        View view = inflater.inflate(R.layout.fragment_home, null);
        llSearch = view.findViewById(R.id.home_search_ll);
        imgMsg = view.findViewById(R.id.home_msg_img);
        viewPager = view.findViewById(R.id.home_viewpager);
        indicator = view.findViewById(R.id.banner_indicator);
        allModuleContainer = view.findViewById(R.id.home_all_subject_container);
        allModuleContainer2 = view.findViewById(R.id.home_all_subject_container2);
        allModuleContainer3 = view.findViewById(R.id.home_all_subject_container3);
        allModuleContainer4 = view.findViewById(R.id.home_all_subject_container4);
        allModuleContainer5 = view.findViewById(R.id.home_all_subject_container5);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llSearch.setOnClickListener(this);
        imgMsg.setOnClickListener(this);

        //指示器
        indicator.setScrollBar(new ColorBar(getContext(), Color.WHITE, 0, ScrollBar.Gravity.CENTENT_BACKGROUND));
//预加载缓存数量
        viewPager.setOffscreenPageLimit(2);

        // Shows the last saved banner list at once so the carousel is not empty while bannerList()
        // is in flight; the cache is the JSON that bannerList's onSuccess writes.
        if(!StringUtils.isNullOrEmpty(prefs.getBannerInfo())){
            // The TypeToken keeps the generic element type, so Gson builds ResultBean objects
            // rather than plain maps.
            List<BannerListResp.ResultBean> beans = new Gson().fromJson(prefs.getBannerInfo(), new TypeToken<List<BannerListResp.ResultBean>>() {
            }.getType());
            // An empty cached list leaves `images` as it was.
            if (beans.size() > 0) {
                images.clear();
                for (int i = 0; i < beans.size(); i++) {
                    images.add(beans.get(i).getImgUrl());
                }
                adapter.notifyDataSetChanged();
            }
        }
        // The adapter is attached only here, after the cache fill, so the cached images are
        // already in place; bannerList's callback later refreshes this same adapter in place.
        bannerComponent = new BannerComponent(indicator, viewPager, false);
        bannerComponent.setAdapter(adapter);
        // 美妙编程特殊模块
        allModuleContainer4.removeAllViews();
        allModuleContainer4.addView(createMagicPrograming());

        // The three requests run independently, and each success callback appends to its own
        // container, so modules show up in whatever order responses arrive while their screen
        // position stays fixed by the container.
        bannerList();
        homeArticleList();
        homeCourseList();

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * One response carries three lists; each becomes a module with type 1, 2 or 3, and the
     * module's "more" button passes that type on to ArticleListActivity.
     */
    private void homeArticleList() {
        RequestUtils.articleHomeList(this, new RequestObserver<ArticleHomeResp.ResultBean>(getContext()) {
            @Override
            public void onSuccess(ArticleHomeResp.ResultBean resultBean) {
                List<ArticleHomeResp.ResultBean.ArticleListBean> originList = resultBean.getOriginList();
                List<ArticleHomeResp.ResultBean.ArticleListBean> wonderfulList = resultBean.getWonderfulList();
                List<ArticleHomeResp.ResultBean.ArticleListBean> courseExpList = resultBean.getCourseExpList();
                allModuleContainer.addView(createModule(1, "幻方起源", originList));
                allModuleContainer3.addView(createModule(2, "美妙幻方", wonderfulList));
                allModuleContainer5.addView(createModule(3, "课程实例", courseExpList));
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                toast("获取首页课题出错.");
            }
        });
    }

    private void homeCourseList() {
        Map<String, Object> params = new HashMap<>();
        // Sends a limit of 5 and the stored user id as request parameters.
        params.put("limit", 5);
        params.put("userId", prefs.getUserId());
        RequestUtils.courseHome(this, params, new RequestObserver<List<CourseHomeResp.ResultBean>>(getContext()) {
            @Override
            public void onSuccess(List<CourseHomeResp.ResultBean> beanList) {
                allModuleContainer2.addView(createModuleCourse("幻方拼图课程", beanList));
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                toast("获取首页课题出错.");
            }
        });
    }

    private void bannerList() {
        RequestUtils.bannerList(this, new RequestObserver<List<BannerListResp.ResultBean>>(getContext()) {
            @Override
            public void onSuccess(List<BannerListResp.ResultBean> list) {
                // A null or empty reply keeps the cached banners on screen; only a non-empty list
                // replaces `images` and overwrites the cache that onViewCreated reads next time.
                if (list != null && list.size() > 0) {
                    images.clear();
                    for (int i = 0; i < list.size(); i++) {
                        images.add(list.get(i).getImgUrl());
                    }
                    prefs.saveBannerInfo(new Gson().toJson(list));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                toast("获取首页课题出错.");
            }
        });
    }

    /**
     * Inflates a card titled `title`, adds one row per article through createItem with type 2, and
     * wires "more" to open ArticleListActivity with the same type and title; iterating beanList
     * requires it to be non-null.
     */
    private View createModule(int type, String title, List<ArticleHomeResp.ResultBean.ArticleListBean> beanList) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_module, null);
        TextView tvName = view.findViewById(R.id.home_subject_name);
        tvName.setText(title);
        LinearLayout layout = view.findViewById(R.id.home_subject_container);
        view.findViewById(R.id.home_more).setOnClickListener((v) -> {
            Intent listIntent = new Intent(getContext(), ArticleListActivity.class);
            listIntent.putExtra("type", type);
            listIntent.putExtra("title", title);
            startActivity(listIntent);
        });
        layout.removeAllViews();
        for (ArticleHomeResp.ResultBean.ArticleListBean bean : beanList) {
            layout.addView(createItem(bean.getId(),bean.getTitle(), bean.getCoverPicture(), 2));
        }
        return view;
    }
    /**
     * Uses the same card layout for courses, with rows of type 1; "more" asks MainActivity to
     * check menu item 1 instead of opening a list screen.
     */
    private View createModuleCourse(String title, List<CourseHomeResp.ResultBean> beanList) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_module, null);
        TextView tvName = view.findViewById(R.id.home_subject_name);
        tvName.setText(title);
        LinearLayout layout = view.findViewById(R.id.home_subject_container);
        // reference.get() is evaluated at click time, not when the card is built.
        view.findViewById(R.id.home_more).setOnClickListener((v) -> reference.get().setMenuChecked(1));
        layout.removeAllViews();
        for (CourseHomeResp.ResultBean bean : beanList) {
            layout.addView(createItem(bean.getId(),bean.getCourseName(), bean.getCourseImg(), 1));
        }
        return view;
    }

    private View createMagicPrograming() {
        View programingView = LayoutInflater.from(getContext()).
                inflate(R.layout.home_item_programing, null);
        View view = programingView.findViewById(R.id.view_home_programing);
        ImageView imgBg = programingView.findViewById(R.id.bg);
        // The background bitmap is loaded in code through ImageUtil.readBitMap rather than set
        // from the layout.
        imgBg.setImageBitmap(ImageUtil.readBitMap(getContext(), R.drawable.bg_program));
        // A tap opens VideoActivityDialog with a JZVideoBean passed under KEY_VIDEO_BEAN; the
        // title and the video address are fixed here.
        view.setOnClickListener((v) -> {
            Intent videoIntent = new Intent(getContext(), VideoActivityDialog.class);
            JZVideoBean videoBean = new JZVideoBean();
            videoBean.setTitle("幻方编程及智能化装置");
            videoBean.setVideoUrl("http://cdn.media.example/videos/middle/theme/zt_huanfangbiancheng.mp4");
            videoBean.setVideoImg("");
            videoIntent.putExtra("KEY_VIDEO_BEAN", videoBean);
            startActivity(videoIntent);
        });
        return programingView;
    }

    /**
     * `type` picks the detail page: 1 builds a courseDetail path with courseId, and any other
     * value builds an itemdetail path with articleId and type=origin. For example, id "42" with
     * type 1 ends in courseDetail.html?courseId=42, and with type 2 it ends in
     * itemdetail.html?articleId=42&type=origin.
     */
    private View createItem(String id,String title, String imgUrl,int type) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_subject_overview, null);
        final ImageView rectImageView = convertView.findViewById(R.id.item_subject_img);
        TextView itemTitle = convertView.findViewById(R.id.item_title);
        // Titles may contain HTML markup, so they go through Html.fromHtml; API 24 and later use
        // the overload with flags, and older versions use the one-argument form.
        itemTitle.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT)
                : Html.fromHtml(title));
        // A null image URL skips Glide entirely, leaving the image view with its layout default.
        if (imgUrl != null) {
            RequestOptions myOptions = new RequestOptions()
                    .transform(new FitCenter());

            Glide.with(reference.get())
                    .asBitmap()
                    .load(imgUrl)
                    .apply(myOptions)
                    .into(new BitmapImageViewTarget(rectImageView) {
                        // The plain bitmap is set through super first and then replaced by a
                        // rounded drawable whose 5 dp corner radius DensityUtil converts to
                        // pixels.
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(reference.get().getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(DensityUtil.dip2px(5));
                            rectImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        convertView.setOnClickListener((v) -> {
            // The address is built at click time, so a server URL that changes in prefs after
            // binding is still picked up.
            String url =prefs.getWebServerUrl()+ (type == 1 ? "/magic/page/courseDetail.html?courseId=" + id
                    : "/magic/page/itemdetail.html?articleId=" + id + "&type=origin");
            Intent intent = new Intent(getContext(), WebThemeActivity.class);
            intent.putExtra("KEY_URL", url);
            intent.putExtra("KEY_TITLE", title);
            intent.putExtra("KEY_TOOLBAR", true);
            startActivity(intent);
        });
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_msg_img:
                // The message icon opens a fixed page on the web server in WebThemeActivity, with
                // the toolbar shown.
                String url = prefs.getWebServerUrl()+  "/magic/toUser.html";
                Intent intent = new Intent(getContext(), WebThemeActivity.class);
                intent.putExtra("KEY_URL", url);
                intent.putExtra("KEY_TITLE", "致同学");
                intent.putExtra("KEY_TOOLBAR", true);
                startActivity(intent);
                break;
            case R.id.home_search_ll:
                // The search bar opens ArticleSearchActivity with no extras.
                Intent searchIntent = new Intent(getContext(), ArticleSearchActivity.class);
                startActivity(searchIntent);
                break;
        }
    }

    /**
     * This field is initialized with the fragment instance, so it already exists when
     * onViewCreated first notifies it and hands it to BannerComponent.
     */
    private IndicatorViewPager.IndicatorViewPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tabs are empty Views; the indicator draws only its ColorBar, not any tab content.
            if (convertView == null) {
                convertView = new View(container.getContext());
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // The page count follows `images`, so with no cached or fetched banners there are zero
            // pages until a non-empty list arrives.
            return images.size();
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            // A recycled ImageView is reused when one is given; only a newly created view gets
            // match-parent layout params.
            if (convertView == null) {
                convertView = new ImageView(getContext());
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ImageView imageView = (ImageView) convertView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each bind starts a Glide load of the URL at this position into the reused view,
            // centre-cropped to fill the page.
            Glide.with(getContext())
                    .load(images.get(position))
                    .into(imageView);
            return convertView;
        }

    };

}
