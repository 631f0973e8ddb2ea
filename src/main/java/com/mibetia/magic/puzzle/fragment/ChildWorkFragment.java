/*
 * Shows one status's books as a two-level list, with a header per theme and that theme's books
 * under it, through a TreeRecyclerAdapter. The status comes from the "status" argument set by
 * newInstance and is read back in onCreate. Pull-to-refresh posts a "bookRefreshEvent" carrying
 * that status on RxBus. Results come back as a "bookEvent", and only events whose type equals this
 * fragment's status replace the list. filterSectionBookData groups the flat result rows into
 * themes before each theme is wrapped as a BookHeaderItem.
 */
package com.mibetia.magic.puzzle.fragment;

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

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.adapter.tree.BookHeaderItem;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseFragment;
import com.mibetia.magic.puzzle.bean.BookRefreshEvent;
import com.mibetia.magic.puzzle.bean.SectionBookResp;
import com.mibetia.magic.puzzle.bean.SectionBookTheme;
import com.mibetia.magic.puzzle.bean.event.SectionBookEvent;
import com.mibetia.magic.puzzle.util.DensityUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildWorkFragment extends BaseFragment {

  private RefreshLayout refreshLayout;
  private MaterialHeader materialHeader;
  private RecyclerView recyclerView;
  private TreeRecyclerAdapter adapter;
  /**
   * Type of books this page shows; it is compared with each incoming event's type and sent with
   * refresh requests. It stays 0 when no arguments were set.
   */
  private int status;
  /**
   * Themes currently displayed; cleared and refilled on each matching event so it mirrors the
   * adapter's items.
   */
  private List<SectionBookTheme> listBeans;

  public ChildWorkFragment() {
    listBeans = new ArrayList<>();
    // The adapter is created once, before any view exists, so onViewCreated only has to attach it
    // to the RecyclerView.
    adapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_ALL);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      status = bundle.getInt("status");
    }
    // Paired with the unregister in onDestroy; onSectionBookEvent is delivered only between the
    // two.
    RxBus.get().register(this);
  }

  /**
   * Stores the status in the arguments bundle so it is restored with the fragment and read back in
   * onCreate.
   */
  public static ChildWorkFragment newInstance(int status) {
    Bundle bundle = new Bundle();
    bundle.putInt("status", status);
    ChildWorkFragment fragment = new ChildWorkFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_child_work, null);
    refreshLayout = view.findViewById(R.id.refresh_layout);
    materialHeader = view.findViewById(R.id.material_header);
    recyclerView = view.findViewById(R.id.recycle_work_list);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshLayout.setEnableLoadMore(false);  // 可以设置这个控件同时监听 “加载更多”事件
    // Tablets use a one-column grid and phones a vertical linear list, so both show one item per
    // row.
    if (App.isTabletDevice()) {
      recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
      adapter.notifyDataSetChanged();
    } else {
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      adapter.notifyDataSetChanged();
    }
    recyclerView.setAdapter(adapter);
    // Both layouts get 10dp side padding, but only phones get 10dp bottom padding; every item also
    // gets a 1dp bottom offset that acts as a gap between rows.
    if (App.isTabletDevice()) {
      recyclerView.setPadding(dpToPx(10), dpToPx(0), dpToPx(10), dpToPx(0));
      recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
          super.getItemOffsets(outRect, view, parent, state);
          outRect.set(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(1));
        }
      });
    } else {
      recyclerView.setPadding(dpToPx(10), dpToPx(0), dpToPx(10), dpToPx(10));
      recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
          super.getItemOffsets(outRect, view, parent, state);
          outRect.set(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(1));
        }
      });
    }
    adapter.setOnItemClickListener((viewHolder, position) -> {
    });
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {  // 下拉刷新
        // The refresh spinner keeps running until a "bookEvent" arrives and onSectionBookEvent
        // calls finishRefresh.
        RxBus.get().post("bookRefreshEvent", new BookRefreshEvent(status));
      }
    });

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RxBus.get().unregister(this);
  }

  @Subscribe(
      tags = {
          @Tag("bookEvent")
      },
      thread = EventThread.MAIN_THREAD
  )
  public void onSectionBookEvent(SectionBookEvent event) {
    // Called before any check, so the spinner stops even for failed events or events meant for
    // another status.
    refreshLayout.finishRefresh();
    if (event.isSuccess()) {
      // Every status page receives every "bookEvent"; only the page whose status matches the event
      // type rebuilds its list.
      if (status == event.getType()) {
        if (adapter != null) {
          listBeans.clear();
        }
        List<SectionBookResp.ResultBean> list = event.getData();
        List<SectionBookTheme> filterList = filterSectionBookData(list);          // 数据筛选（绑定父子级关系）
        listBeans.addAll(filterList);
        List<TreeItem> items = new ArrayList<>();
        for (SectionBookTheme book : listBeans) {
          // Each theme is wrapped by the library factory as one BookHeaderItem.
          items.add(ItemHelperFactory.createItem(book, BookHeaderItem.class));
        }
        // replaceAllItem swaps in the new items in one step rather than appending them to the old
        // ones.
        adapter.getItemManager().replaceAllItem(items);
      }
    }

  }


  /**
   * Groups flat rows by theme in two passes. The first pass maps each numeric theme number to the
   * themeId of the first row that has it, and the keys are then sorted ascending. The second pass,
   * for each key, gathers every row with that themeId into a SectionBookTheme. Example: take rows
   * (no "2", id B), (no "1", id A), (no "2", id B), where strToNumber gives 2 and 1. The result is
   * theme A with one row, then theme B with two. Empty input returns an empty list.
   */
  private List<SectionBookTheme> filterSectionBookData(List<SectionBookResp.ResultBean> list) {
    List<SectionBookTheme> filterList = new ArrayList<>();   // 根据数据筛选出来的数据集合
    Map<Integer, String> themeIdMap = new HashMap<>();
    for (SectionBookResp.ResultBean res : list) {
      // Only the first themeId seen for a number is kept; later rows with the same number don't
      // overwrite it.
      if (!themeIdMap.containsKey(StringUtils.strToNumber(res.getThemeNo()))) {
        themeIdMap.put(StringUtils.strToNumber(res.getThemeNo()), res.getThemeId());
      }
    }
    String themeId;
    Object[] themeKey = themeIdMap.keySet().toArray();
    // Sorting the Integer keys orders the headers by theme number, since HashMap iteration order
    // is unspecified.
    Arrays.sort(themeKey);                          // 对single课程 key值 进行排序
    // 根据 themeId 去绑定父子级
    for (Object num : themeKey) {
      if (themeIdMap.containsKey(num)) {
        themeId = themeIdMap.get(num);
        SectionBookTheme fatherTheme = new SectionBookTheme();
        fatherTheme.setThemeId(themeId);

        List<SectionBookResp.ResultBean> sonBook = new ArrayList<>();
        for (SectionBookResp.ResultBean res : list) {
          // Rows join a theme by matching its themeId, not its theme number.
          if (themeId.equals(res.getThemeId())) {
            sonBook.add(res);
            // The name and number come from the first matching row; later rows don't replace them.
            if (StringUtils.isNullOrEmpty(fatherTheme.getThemeName())) {
              fatherTheme.setThemeName(res.getThemeName());
            }
            if (StringUtils.isNullOrEmpty(fatherTheme.getThemeNo())) {
              fatherTheme.setThemeNo(res.getThemeNo());
            }
          }
        }
        fatherTheme.setList(sonBook);
        filterList.add(fatherTheme);
      }
    }
    return filterList;
  }

  /**
   * Converts dp to pixels through DensityUtil for the padding and item offsets above.
   */
  private int dpToPx(int dp) {
    return DensityUtil.dip2px(dp);
  }

}
