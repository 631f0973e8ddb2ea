/*
 * Lists the articles of one category in a RecyclerView. onCreate reads the "type" and "title"
 * extras, gives the adapter the articles list and sends a single request for up to LIMIT articles.
 * Each response clears the list, refills it and tells the adapter to redraw. Tapping a row calls
 * ArticleSearchActivity.openArticle, so this screen and the search screen open articles the same
 * way.
 */
package com.mibetia.magic.puzzle.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.adapter.ArticleSearchAdapter;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.ArticleHomeResp;
import com.mibetia.magic.puzzle.bean.ArticleListResp;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页“更多”：某一类文章的列表（type 1 幻方起源，2 美妙幻方，3 课程实例）
 */
public class ArticleListActivity extends BaseActivity {

    /**
     * 一次取回的文章数量
     */
    private static final int LIMIT = 100;

    /**
     * This is the list passed to the adapter in onCreate. Updates clear and refill this same list,
     * then notify the adapter.
     */
    private List<ArticleHomeResp.ResultBean.ArticleListBean> articles = new ArrayList<>();
    private ArticleSearchAdapter adapter;
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_video_list layout, which provides the toolbar and recycle_view views
        // looked up below.
        setContentView(R.layout.activity_video_list);

        // A missing extra falls back to category 1.
        type = getIntent().getIntExtra("type", 1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        RecyclerView recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArticleSearchAdapter(articles);
        adapter.setOnItemClickListener((position, bean) -> ArticleSearchActivity.openArticle(this, bean));
        recyclerView.setAdapter(adapter);

        articleList();
    }

    private void articleList() {
        RequestUtils.articleList(this, type, LIMIT, new RequestObserver<ArticleListResp.ResultBean>(this) {
            @Override
            public void onSuccess(ArticleListResp.ResultBean result) {
                // The list is cleared before the null checks, so a null result or null list leaves
                // the screen empty instead of keeping stale rows.
                articles.clear();
                if (result != null && result.getList() != null) {
                    articles.addAll(result.getList());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // A null or empty message produces no toast.
                if (!StringUtils.isNullOrEmpty(errorMsg))
                    toast(errorMsg);
            }
        });
    }
}
