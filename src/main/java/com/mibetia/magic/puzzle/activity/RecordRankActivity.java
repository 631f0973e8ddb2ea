/*
 * Shows a chapter's records as RecordHeaderItem rows, then fills in school and overall ranks.
 * initView attaches the adapter and calls getRecordList. Its success handler stores the records in
 * recordList and renders them. Only then does it call getActivityRanking. That second request
 * writes ranks into the same record objects and rebuilds the rows from recordList, so the calls
 * must run in this order.
 */
package com.mibetia.magic.puzzle.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.adapter.tree.RecordHeaderItem;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.ActivityRankingResp;
import com.mibetia.magic.puzzle.bean.RecordListResp;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordRankActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * A single adapter is attached in initView; both responses replace its items rather than
     * creating a new adapter.
     */
    private TreeRecyclerAdapter adapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_ALL);
    /**
     * Fixed chapter id sent to both requests.
     */
    private String chapterId = "4f77c18c6dfd4e9d88bc09d5d435c22d";
    /**
     * Holds the records from the last successful list response; getActivityRanking reads and
     * mutates these objects to add ranks.
     */
    private List<RecordListResp.ResultBean.ListBeanX> recordList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_rank);
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycle_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的排行");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        getRecordList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取闯关记录列表
     */
    private void getRecordList() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("chapterId", chapterId);
        RequestUtils.getRecordList(this, paramsMap, new RequestObserver<RecordListResp.ResultBean>(this) {
            @Override
            public void onSuccess(RecordListResp.ResultBean result) {
                // A null result does nothing; an empty or missing list shows a dialog and the
                // ranking request is never made.
                if (result != null) {
                    if (result.getList() != null && result.getList().size() > 0) {
                        List<RecordListResp.ResultBean.ListBeanX> topicList = result.getList();
                        List<TreeItem> treeItems = new ArrayList<>();
                        if (topicList.size() > 0) {
                            // Flags the first record; addAll below copies references, so the flag
                            // is also on the object held in recordList.
                            topicList.get(0).setFirst(true);
                        }
                        // Clearing first makes recordList hold only this response's records.
                        recordList.clear();
                        recordList.addAll(topicList);
                        for (RecordListResp.ResultBean.ListBeanX topicItem : recordList) {
                            TreeItem treeItem1 = ItemHelperFactory.createItem(topicItem, RecordHeaderItem.class);
                            treeItems.add(treeItem1);
                        }
                        adapter.getItemManager().replaceAllItem(treeItems);
                        // Ranks are requested only after the list is filled, because the ranking
                        // handler iterates recordList.
                        getActivityRanking();
                    } else {
                        AlertDialog dialog = DialogUtils.createAlertDialog(RecordRankActivity.this, "提示", "暂无闯关记录数据！", 0);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialog1, which) -> {
                            dialog1.dismiss();
                            RecordRankActivity.this.finish();
                        });
                        // With cancelable set, dismissing by back skips the button handler, so the
                        // activity stays open with an empty list.
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                toast(errorMsg);
            }
        });
    }

    private void getActivityRanking() {
        RequestUtils.getActivityRanking(RecordRankActivity.this, chapterId, new RequestObserver<Map<String, ActivityRankingResp.RankBean>>(this) {
            @Override
            public void onSuccess(Map<String, ActivityRankingResp.RankBean> rankBeanMap) {
                if (rankBeanMap != null) {
                    try {
                        if (recordList != null && recordList.size() > 0) {
                            for (RecordListResp.ResultBean.ListBeanX listOne : recordList) {
                                // A null inner list throws inside the try; the exception is
                                // printed and the adapter keeps the rows from getRecordList.
                                List<RecordListResp.ResultBean.ListBeanX.ListBean> topicList = listOne.getList();
                                for (RecordListResp.ResultBean.ListBeanX.ListBean listBean : topicList) {
                                    // The map is keyed by each inner item's id; items without an
                                    // entry, or with a null entry, keep their current ranks.
                                    if (rankBeanMap.containsKey(listBean.getId())) {
                                        ActivityRankingResp.RankBean rankBean = rankBeanMap.get(listBean.getId());
                                        if (rankBean != null) {
                                            listBean.setSchoolRank(rankBean.getSchoolRank());
                                            listBean.setAllRank(rankBean.getAllRank());
                                        }
                                    }
                                }
                            }
                        }
                        // Rows are rebuilt from the updated record objects so the new rank values
                        // reach the adapter.
                        List<TreeItem> treeItems = new ArrayList<>();
                        for (RecordListResp.ResultBean.ListBeanX topicItem : recordList) {
                            TreeItem treeItem1 = ItemHelperFactory.createItem(topicItem, RecordHeaderItem.class);
                            treeItems.add(treeItem1);
                        }
                        adapter.getItemManager().replaceAllItem(treeItems);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // A failed ranking request leaves the list from getRecordList on screen and only
                // shows the message.
                toast(errorMsg);
            }
        });
    }
}
