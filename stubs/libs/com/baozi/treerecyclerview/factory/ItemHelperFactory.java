// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview) in this project: only what the app calls.
package com.baozi.treerecyclerview.factory;

import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds tree items from data: the item class is instantiated by its no-arg constructor.
 */
public class ItemHelperFactory {

    public static TreeItem createItem(Object data, Class<? extends TreeItem> itemClass) {
        return createItem(data, itemClass, null);
    }

    /**
     * One item per element, each with the given parent. A null list gives no items.
     */
    public static List<TreeItem> createItems(List data, Class<? extends TreeItem> itemClass, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        if (data != null) {
            for (Object element : data) {
                items.add(createItem(element, itemClass, parent));
            }
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private static TreeItem createItem(Object data, Class<? extends TreeItem> itemClass, TreeItemGroup parent) {
        try {
            TreeItem item = itemClass.getDeclaredConstructor().newInstance();
            // The parent goes first, so a group building its children in setData already has it.
            item.setParentItem(parent);
            item.setData(data);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + itemClass.getName(), e);
        }
    }
}
