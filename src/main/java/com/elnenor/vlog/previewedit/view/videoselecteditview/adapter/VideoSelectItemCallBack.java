/*
 * Drives ItemTouchHelper for the clip strip: drag in any direction, no swipe, and no drag from its
 * own long press, so drags start only through startDrag. Moves, the start of a drag and its end
 * are passed to a DragListener, which owns the actual reordering. While a clip tile is held, its
 * thumbnail grows to getRealPixel(190) by getRealPixel(170). clearView then puts back the
 * getRealPixel(160) by getRealPixel(140) size that the adapter uses.
 */
package com.elnenor.vlog.previewedit.view.videoselecteditview.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.vlog.previewedit.utils.VibrateUtils;

public class VideoSelectItemCallBack extends ItemTouchHelper.Callback {
    private DragListener dragListener;
    /**
     * Used only to trigger the vibration when a drag begins.
     */
    private Activity activity;

    public VideoSelectItemCallBack(Activity activity) {
        this.activity = activity;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (dragListener != null) {
            // Returning true lets ItemTouchHelper treat the move as done, so the listener must
            // reorder the data and notify the adapter itself; without a listener nothing moves.
            return dragListener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags start only from the long-press handler in VideoSelectRecyclerView, which applies
        // the position limits.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // The helper calls this with a null holder and the idle state when a drag ends, so the
        // vibration and the enlargement happen only when one starts.
        if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            VibrateUtils.vibrate(activity);
            if (dragListener != null) {
                dragListener.onSelected(viewHolder);
            }

            if (viewHolder.itemView instanceof VideoSelectEditAdapter.Item) {
                ViewGroup.LayoutParams layoutParams = ((VideoSelectEditAdapter.Item) viewHolder.itemView).avatarView.getLayoutParams();
                layoutParams.width = DisplayUtils.getRealPixel(160 + 30);
                layoutParams.height = DisplayUtils.getRealPixel(140 + 30);
                ((VideoSelectEditAdapter.Item) viewHolder.itemView).avatarView.setLayoutParams(layoutParams);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super restores the view's default drag drawing state first. The thumbnail then returns
        // to the adapter's itemWidth and itemHeight values.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder.itemView instanceof VideoSelectEditAdapter.Item) {
            ViewGroup.LayoutParams layoutParams = ((VideoSelectEditAdapter.Item) viewHolder.itemView).avatarView.getLayoutParams();
            layoutParams.width = DisplayUtils.getRealPixel(160);
            layoutParams.height = DisplayUtils.getRealPixel(140);
            ((VideoSelectEditAdapter.Item) viewHolder.itemView).avatarView.setLayoutParams(layoutParams);
        }
        if (dragListener != null) {
            // Called for every holder the helper clears, whether or not it is a clip tile.
            dragListener.onClear(viewHolder);
        }
    }

    public interface DragListener {
        boolean onMove(int holdPos, int targetPos);

        void onClear(RecyclerView.ViewHolder viewHolder);

        void onSelected(RecyclerView.ViewHolder viewHolder);

    }
}
