/*
 * Drives drag and swipe for a RecyclerView through ItemTouchHelper. Movement directions follow the
 * layout manager type and orientation. Moves and swipes are forwarded to the adapter when it
 * implements ItemActionListener, and drag-start and drag-end are forwarded to view holders that
 * implement ItemViewHolderCallback. The adapter reference is captured in getMovementFlags, which
 * ItemTouchHelper queries before it reports a move or swipe.
 */
package com.elnenor.camera.recyclerView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Both flags default to false, so neither long-press drag nor swipe works until a caller sets
     * them.
     */
    public boolean longPressDragEnabled;
    public boolean swipeEnabled;
    /**
     * Refreshed on every getMovementFlags call and read later by onMove and onSwiped.
     */
    private RecyclerView.Adapter adapter;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;

        // 网格布局和瀑布流都支持条目上下左右的移动。
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        adapter = recyclerView.getAdapter();
        // 它们的标志位是一样的，所以同时判断。
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            // 其余按线性布局处理，下面我们来判断布局的方向。
            final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            // 我们先看水平方向。
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // In a horizontal list, items drag along the list axis and swipe across it; the
                // vertical branch swaps the two.
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            // 接着是竖直方向。
            else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }
        // 最后把标志位返回。
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {

        // 不同Type之间不可以移动。
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The listener receives adapter positions of the dragged item and the target; true tells
        // ItemTouchHelper the move was accepted.
        if (adapter instanceof ItemActionListener) {
            ((ItemActionListener) adapter).onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (adapter instanceof ItemActionListener) {
            ((ItemActionListener) adapter).onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only drag or swipe states notify the holder; the idle transition is handled by clearView
        // instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemViewHolderCallback) {
                ((ItemViewHolderCallback) viewHolder).onDragSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the interaction ends, pairing with the onDragSelected call in
        // onSelectedChanged.
        if (viewHolder instanceof ItemViewHolderCallback) {
            ((ItemViewHolderCallback) viewHolder).onDragCleared();
        }
        super.clearView(recyclerView, viewHolder);
    }

    /**
     * Checked for on the adapter only.
     */
    public interface ItemActionListener {

        void onItemMoved(int from, int to);

        void onItemSwiped(int pos);
    }

    /**
     * Checked for on the view holder only.
     */
    public interface ItemViewHolderCallback {
        /**
         * Item被选中时触发。
         */

        void onDragSelected();

        /**
         * Item被清除选中状态时触发。
         */

        void onDragCleared();
    }
}
