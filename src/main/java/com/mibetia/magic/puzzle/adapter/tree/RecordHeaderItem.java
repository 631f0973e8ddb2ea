/*
 * Theme header in the record tree: initChild wraps the theme's records in RecordContentItem
 * children with this group as their parent, and binding shows the theme name. The record menu
 * layout is shown only on a group whose isFirst() is true and hidden on every other, which also
 * resets it when a row view is reused.
 */
package com.mibetia.magic.puzzle.adapter.tree;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.bean.RecordListResp;

import java.util.List;

public class RecordHeaderItem extends TreeItemGroup<RecordListResp.ResultBean.ListBeanX> {
    @Override
    public int getLayoutId() {
        return R.layout.item_record_header;
    }

    @Override
    protected List<TreeItem> initChild(RecordListResp.ResultBean.ListBeanX listBeanX) {
        return ItemHelperFactory.createItems(listBeanX.getList(), RecordContentItem.class, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        final RecordListResp.ResultBean.ListBeanX bean = getData();
        TextView tvTitle = holder.getTextView(R.id.tv_header_title);
        // The ll_record_menu view must be a LinearLayout, or this cast throws.
        LinearLayout llMenu = (LinearLayout) holder.getView(R.id.ll_record_menu);
        tvTitle.setText(bean.getThemeName());

        if (bean.isFirst()) {
            llMenu.setVisibility(View.VISIBLE);
        } else {
            llMenu.setVisibility(View.GONE);
        }
    }
}
