// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview) in this project: only what the app calls.
package com.baozi.treerecyclerview.adpater;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tree items as a flat list: each group, then its children (SHOW_ALL). The view type of a
 * row is its layout id.
 */
public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final List<TreeItem> showItems = new ArrayList<>();
    private final ItemManager itemManager = new ItemManager();
    private OnItemClickListener onItemClickListener;

    /**
     * Adds each row's own getItemOffsets to the RecyclerView's decorations.
     */
    private final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION && position < showItems.size()) {
                showItems.get(position).getItemOffsets(outRect, (RecyclerView.LayoutParams) view.getLayoutParams(), position);
            }
        }
    };

    /**
     * The type is ignored in this stub, which always shows every group followed by all its
     * children. The library's adapter uses the type to choose which children are shown.
     */
    public TreeRecyclerAdapter(TreeRecyclerType type) {
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(itemDecoration);
    }

    @Override
    public int getItemViewType(int position) {
        return showItems.get(position).getLayoutId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The adapter's listener goes on first, so an item that sets its own in onBindViewHolder
        // replaces it.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder, adapterPosition);
            }
        });
        showItems.get(position).onBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return showItems.size();
    }

    private void addShown(List<TreeItem> items) {
        for (TreeItem item : items) {
            showItems.add(item);
            if (item instanceof TreeItemGroup) {
                List<TreeItem> child = ((TreeItemGroup<?>) item).getChild();
                if (child != null) {
                    addShown(child);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder viewHolder, int position);
    }

    /**
     * Changes the adapter's items and refreshes the list.
     */
    public class ItemManager {
        public void replaceAllItem(List<TreeItem> items) {
            showItems.clear();
            addShown(items);
            notifyDataSetChanged();
        }
    }
}
