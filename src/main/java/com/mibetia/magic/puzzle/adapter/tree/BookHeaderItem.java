/*
 * Chapter header in the section tree: initChild turns the theme's list into BookContentItem
 * children with this item as their parent. Binding shows "第N章  name", built from the theme number
 * and name.
 */
package com.mibetia.magic.puzzle.adapter.tree;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.bean.SectionBookTheme;

import java.util.List;

public class BookHeaderItem extends TreeItemGroup<SectionBookTheme> {
    @Override
    public int getLayoutId() {
        return R.layout.item_book_header;
    }

    @Override
    protected List<TreeItem> initChild(SectionBookTheme sectionBookTheme) {
        return ItemHelperFactory.createItems(sectionBookTheme.getList(), BookContentItem.class, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        SectionBookTheme theme = getData();
        String strTitle = "第" + theme.getThemeNo() + "章  " + theme.getThemeName();
        holder.getTextView(R.id.tv_header_title).setText(strTitle);
    }
}
