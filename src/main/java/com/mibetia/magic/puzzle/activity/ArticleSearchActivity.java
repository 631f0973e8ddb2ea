/*
 * Searches articles by title. The button reads the trimmed text, hides the keyboard and sends the
 * text as the "title" argument to articleAppList, and each response replaces the shown rows. Rows
 * here and in ArticleListActivity both open through openArticle. openArticle appends the item
 * detail page path and the article id to the stored web server URL, then starts WebThemeActivity
 * with that URL, the title and the toolbar flag.
 */
package com.mibetia.magic.puzzle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.adapter.ArticleSearchAdapter;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.ArticleHomeResp;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.Prefs;
import com.mibetia.magic.puzzle.util.SoftKeyboardUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.web.WebThemeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章搜索：按标题查找文章
 */
public class ArticleSearchActivity extends BaseActivity {
    private EditText etSearch;
    /**
     * The adapter is built on this same list instance, and each search clears and refills it in
     * place.
     */
    private List<ArticleHomeResp.ResultBean.ArticleListBean> articles = new ArrayList<>();
    private ArticleSearchAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("搜索");
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etSearch = findViewById(R.id.article_search_edit);
        findViewById(R.id.article_search_btn).setOnClickListener(v -> search());

        RecyclerView recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArticleSearchAdapter(articles);
        adapter.setOnItemClickListener((position, bean) -> openArticle(this, bean));
        recyclerView.setAdapter(adapter);
    }

    private void search() {
        // The trimmed text is sent as is, including when it is empty.
        String words = etSearch.getText().toString().trim();
        SoftKeyboardUtil.hideSoftKeyboard(this);

        Map<String, Object> args = new HashMap<>();
        args.put("title", words);
        RequestUtils.articleAppList(this, args, new RequestObserver<List<ArticleHomeResp.ResultBean.ArticleListBean>>(this) {
            @Override
            public void onSuccess(List<ArticleHomeResp.ResultBean.ArticleListBean> list) {
                // The list is cleared before the null check, so a null response shows no rows
                // instead of the previous search's results.
                articles.clear();
                if (list != null) {
                    articles.addAll(list);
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

    /**
     * 打开文章详情，与首页文章条目相同（文章列表页也用它）
     */
    static void openArticle(Context context, ArticleHomeResp.ResultBean.ArticleListBean bean) {
        // The id string is concatenated directly. For id 42 the query part is
        // articleId=42&type=origin, placed after the stored web server URL and the fixed
        // itemdetail page path.
        String url = Prefs.getPrefs().getWebServerUrl() + "/magic/page/itemdetail.html?articleId=" + bean.getId() + "&type=origin";
        Intent intent = new Intent(context, WebThemeActivity.class);
        intent.putExtra(WebThemeActivity.KEY_URL, url);
        intent.putExtra(WebThemeActivity.KEY_TITLE, bean.getTitle());
        intent.putExtra(WebThemeActivity.KEY_TOOLBAR, true);
        context.startActivity(intent);
    }
}
