// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview) in this project: only what the app calls.
package com.baozi.treerecyclerview.adpater;

/**
 * How the tree is shown. SHOW_ALL: every group followed by all its children.
 */
public enum TreeRecyclerType {
    SHOW_ALL
}
