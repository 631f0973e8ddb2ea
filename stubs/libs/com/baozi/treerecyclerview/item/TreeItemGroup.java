// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview) in this project: only what the app calls.
package com.baozi.treerecyclerview.item;

import java.util.List;

/**
 * A row with children. The children are built by initChild each time the data is set.
 */
public abstract class TreeItemGroup<D> extends TreeItem<D> {
    private List<TreeItem> child;

    @Override
    public void setData(D data) {
        super.setData(data);
        child = initChild(data);
    }

    protected abstract List<TreeItem> initChild(D data);

    public List<TreeItem> getChild() {
        return child;
    }
}
