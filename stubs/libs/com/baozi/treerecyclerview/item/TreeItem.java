// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview) in this project: only what the app calls.
package com.baozi.treerecyclerview.item;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;

/**
 * One row of the tree: its layout, its data and how it binds. Built by ItemHelperFactory.
 */
public abstract class TreeItem<D> {
    private D data;

    public abstract int getLayoutId();

    public abstract void onBindViewHolder(ViewHolder holder);

    /**
     * Offsets of this row, asked by the adapter's item decoration. The rect comes in zeroed, so
     * the default leaves no gap.
     */
    public void getItemOffsets(Rect outRect, RecyclerView.LayoutParams lp, int position) {
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }
}
