/*
 * Drives long-press drag reordering for the photo grid by editing the same Media list the adapter
 * displays, then notifying the adapter of each move. getMovementFlags allows four directions under
 * a GridLayoutManager and only up and down otherwise, with no swipe, and on each call records
 * whether long-press drag is allowed. For a trailing item with an empty path, the add tile,
 * longPressEnabled is set false and canMoveTo refuses it as a drop target. A selected item shrinks
 * to 80% scale, and clearView animates it back to full size.
 */
package com.elnenor.socialitylib.ui.widget.draglistview;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.albumlibs.model.Media;

import java.util.ArrayList;
import java.util.Collections;

public class TouchCallback extends ItemTouchHelper.Callback {
    private final RecyclerView recyclerView; // 网格视图
    private final ArrayList<Media> mediaList; // 图片或视频列表
    /**
     * Set by updateLongPressState from the holder most recently passed to getMovementFlags, and
     * returned by isLongPressDragEnabled.
     */
    private boolean longPressEnabled = false; // 长按启用状态

    // 构造函数：初始化网格视图和图片列表
    public TouchCallback(RecyclerView recyclerView, ArrayList<Media> mediaList) {
        this.recyclerView = recyclerView;
        this.mediaList = mediaList;
    }

    // 根据拖动位置更新长按启用状态
    private void updateLongPressState(RecyclerView.ViewHolder viewHolder) {
        // 最后一项且路径为空（添加按钮）时不允许长按拖拽，其余项允许
        int position = viewHolder.getAdapterPosition();
        // False only when the holder is the last item and its path is empty; with five items,
        // position 4 with path "" gives false, and any other position gives true without reading
        // the list.
        longPressEnabled = !(position == (mediaList.size() - 1)) // 不是最后一项
                || !TextUtils.isEmpty(mediaList.get(position).path); // 路径不为空
    }

    // 判断是否可以移动到目标位置
    private boolean canMoveTo(int position) {
        // 只有当目标位置不是最后一个位置,或者最后一个位置的图片不为空时才允许移动
        return !(position == (mediaList.size() - 1)) || !TextUtils.isEmpty(mediaList.get(position).path);
    }

    // 清除视图状态
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // 释放缩放
        // 创建属性动画恢复正常大小
        ValueAnimator grow = ValueAnimator.ofFloat(0.8f, 1f);
        // Starts at 0.8, the scale onSelectedChanged shrinks to, so the item grows back to full
        // size over 200 ms.
        grow.setDuration(200);
        grow.setInterpolator(new AccelerateDecelerateInterpolator());
        grow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                viewHolder.itemView.setScaleX(value);
                viewHolder.itemView.setScaleY(value);
            }
        });
        grow.start();
    }

    // 获取ItemTouchHelper的移动标志
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // 如果支持网格
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // 更新长按启用状态
            updateLongPressState(viewHolder);
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            // 否则只支持上下移动
            updateLongPressState(viewHolder);
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The second argument is the swipe flags; 0 turns swiping off, so onSwiped has nothing to
        // handle.
        return makeMovementFlags(dragFlags, 0);
    }

    // 判断是否启用长按拖拽
    @Override
    public boolean isLongPressDragEnabled() {
        // 返回长按启用状态
        return longPressEnabled;
    }

    // 处理项目移动逻辑
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // 交换源项目和目标项目的位置
        int fromPos = source.getAdapterPosition();
        int toPos = target.getAdapterPosition();

        // 检查目标位置是否允许移动
        if (!canMoveTo(toPos)) {
            // A drop onto the trailing empty add tile leaves both the list and the adapter
            // untouched.
            return true;
        }

        // 如果从前往后拖动
        if (fromPos < toPos) {
            // Adjacent swaps shift the items in between, matching notifyItemMoved: moving 0 to 3
            // swaps (0,1), (1,2), (2,3), so the dragged item lands at 3 and the old items 1 to 3
            // move to 0 to 2.
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(mediaList, i, i + 1);
            }
        } else {
            // 如果从后往前拖动
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(mediaList, i, i - 1);
            }
        }
        // 通知适配器数据已移动
        this.recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
        return true;
    }

    // 处理项目滑动逻辑（未实现）
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // 不处理滑动事件
    }

    // 处理项目选中状态变化
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // When the state returns to idle, ItemTouchHelper passes a null holder, so the shrink runs
        // only when an item is picked up; the reverse animation is in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // 创建属性动画使拖拽项目变小
            ValueAnimator grow = ValueAnimator.ofFloat(1f, 0.8f);
            grow.setDuration(200);
            grow.setInterpolator(new AccelerateDecelerateInterpolator());
            grow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    viewHolder.itemView.setScaleX(value);
                    viewHolder.itemView.setScaleY(value);
                }
            });
            grow.start();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
