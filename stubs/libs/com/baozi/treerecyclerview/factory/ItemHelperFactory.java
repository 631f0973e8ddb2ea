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

    @SuppressWarnings("unchecked")
    public static TreeItem createItem(Object data, Class<? extends TreeItem> itemClass) {
        try {
            TreeItem item = itemClass.getDeclaredConstructor().newInstance();
            item.setData(data);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + itemClass.getName(), e);
        }
    }

    /**
     * One item per element; the parent is not kept. A null list gives no items.
     */
    public static List<TreeItem> createItems(List data, Class<? extends TreeItem> itemClass, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        if (data != null) {
            for (Object element : data) {
                items.add(createItem(element, itemClass));
            }
        }
        return items;
    }
}
