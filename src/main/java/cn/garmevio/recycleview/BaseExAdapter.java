/*
 * Extends the drag adapter so that each row is a BaseItemContainer: a group view plus child views,
 * one for each extra URI in ItemInfo.m_uris, which appear when the row opens. Three shared fields
 * drive every bind: expandedPosition names the one open row, and selectedPosition together with
 * expandedChildIndex names the selected child. onBindViewHolder turns those fields into setState,
 * selectChild or deselectAll calls. Touches reach onClick, handleLongClick, notifyItemPress and
 * notifyItemRelease, which send group views to the group handlers and child views to the item
 * handlers. Those handlers update the fields, start container animations and report to
 * OnExItemListener or OnItemDragStartListener, while findUriPosition and indexOfItemByUri turn
 * URIs into the position and child index that expandItem takes.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 展开子项的适配器基类
 * 支持容器内多个子项的展开和选择交互
 */
public abstract class BaseExAdapter extends AbsDragAdapter {
    // 当前展开的项位置和选中的子项索引
    protected int expandedPosition = -1;
    /**
     * Index into the selected row's m_uris, counted the way the container counts its children: 0
     * is the group and 1 is the first child; -1 means no child is selected.
     */
    protected int expandedChildIndex = -1;
    // 展开时是否滚动到选中的子项
    protected boolean autoScroll = true;

    // ==================== 扩展接口 ====================

    /**
     * 展开项点击监听器
     */
    public interface OnExItemListener<T extends ItemInfo> extends OnItemClickListener<AbsAdapter.ItemInfo> {
        /**
         * Called with childIndex -1 when the group is clicked, and with the child's index when a
         * child is clicked or when expandItem opens one with isManual set.
         */
        void onItemOpen(T item, int position, int childIndex);
        /**
         * Delivered from notifyItemRelease when a touch on a view inside a container is released.
         */
        void onItemClick(T item, int position, int childIndex);
        /**
         * Delivered from notifyItemPress, with the same position and index arguments as
         * onItemClick.
         */
        void onItemLongClick(T item, int position, int childIndex);
    }

    /**
     * 拖拽开始监听器
     */
    public interface OnItemDragStartListener extends OnItemLongClickListener {
        /**
         * When the long-click listener implements this, its result replaces onLongClick, and
         * childIndex is -1 for the group. A true result for a group stops the adapter from
         * starting its own drag.
         */
        boolean onDragStart(ItemInfo item, int position, int childIndex);
    }

    // ==================== 内部类 ====================

    /**
     * 可展开项信息
     */
    public static abstract class ItemInfo extends AbsDragAdapter.ItemInfo {
        public boolean m_allowOpen = true;  // 是否允许展开
        /**
         * Index 0 is the group's own URI and indexes 1 and up are its children; the container
         * builds one child view for each entry after the first.
         */
        public int m_uris[];     // 项URI数组，包含组项和所有子项的URI

        public ItemInfo() {
            m_uris = new int[1];
            // Copies the value m_uri holds when this constructor runs; a later assignment to m_uri
            // does not change m_uris[0].
            m_uris[0] = m_uri;
        }
    }

    public static class ExViewHolder extends RecyclerView.ViewHolder {
        public ExViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 在可展开列表中查找指定URI的位置
     * @return 数组[组项位置, 子项索引]，-1表示未找到
     */
    public static int[] findUriPosition(ArrayList<? extends ItemInfo> infoArray, int uri) {
        // Scans rows in order and stops at the first row whose m_uris holds the URI. For m_uris
        // {5, 7, 9}, URI 9 gives [row, 2], while URI 5 is the group itself and gives [row, -1]. A
        // null list or no match gives [-1, -1].
        int index[] = new int[2];
        index[0] = -1;
        index[1] = -1;
        if (infoArray != null) {
            int size = infoArray.size();
            for (int i = 0; i < size; i++) {
                ItemInfo info = infoArray.get(i);
                int uriIndex = indexOfUri(info.m_uris, uri);
                if (uriIndex > -1) {
                    index[0] = i;
                    if (uriIndex > 0) {
                        index[1] = uriIndex;
                    }
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * 在URI数组中查找指定URI的索引
     */
    private static int indexOfUri(int[] uris, int uri) {
        // A null array counts as no match.
        if (uris != null) {
            int len = uris.length;
            for (int i = 0; i < len; i++) {
                if (uris[i] == uri) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 构造函数
     */
    public BaseExAdapter(AdapterLayoutConfig config) {
        super(config);
    }

    // ==================== 核心逻辑方法 ====================

    /**
     * 展开指定位置的项
     * @param position 组项位置
     * @param childIndex 要展开的子项索引
     * @param deSelectOld 是否将该项设为展开项
     * @param update 是否滚动到该子项
     * @param isManual 是否通知点击监听器
     * @return 展开的组项位置，失败返回-1
     */
    public int expandItem(int position, int childIndex, boolean deSelectOld, boolean update, boolean isManual) {
        // There are two paths. A childIndex from 1 up to the last m_uris index selects that child,
        // optionally scrolls to it, reports it and rebinds everything. Any other index, such as
        // the -1 that findUriPosition gives for a group URI, falls back to the superclass
        // selectItemAt and returns -1.
        ItemInfo item = (ItemInfo) getItem(position);
        if (item != null) {
            if (deSelectOld) {
                // deSelectOld controls whether this row becomes the open row; without it the child
                // is still marked selected, but the row keeps its current open state.
                setExpandedPosition(position);
            }
            // 验证子项索引有效性
            if (childIndex > 0 && childIndex < item.m_uris.length) {
                selectedPosition = position;
                expandedChildIndex = childIndex;
                // Offset passed to scrollToPositionWithOffset, measured from the list's start
                // edge. For example, with viewportWidth 720, startOffset 0, group itemWidth 100, endOffset
                // 0, firstMargin 10, itemWidth 80, spacing 6 and childIndex 2: 720 - (100 + 96 + 6
                // + 40) = 478.
                int scrollPosition = config.viewportWidth - (config.startOffset + config.itemWidth + config.endOffset +
                        (((AdapterLayoutConfig) config).firstMargin + ((AdapterLayoutConfig) config).itemWidth + ((AdapterLayoutConfig) config).spacing) * (childIndex - 1) +
                        ((AdapterLayoutConfig) config).spacing + (((AdapterLayoutConfig) config).itemWidth / 2));
                if (update) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Places the group at selectedPosition scrollPosition pixels from the start
                    // edge; the cast means the layout manager must be a LinearLayoutManager.
                    layoutManager.scrollToPositionWithOffset(selectedPosition, scrollPosition);
                }
                if (isManual && onItemClickListener != null) {
                    ItemInfo info = (ItemInfo) getItem(selectedPosition);
                    ((OnExItemListener) onItemClickListener).onItemOpen(info, selectedPosition, expandedChildIndex);
                }
                // A full rebind lets onBindViewHolder apply the new expandedPosition,
                // selectedPosition and expandedChildIndex to every visible container, which also
                // clears the old selection.
                notifyDataSetChanged();
                return position;
            } else {
                // The method still returns -1 below after this call.
                super.selectItemAt(position, update, isManual);
            }
        }
        return -1;
    }

    /**
     * 通过URI展开指定的子项
     */
    public int expandItemByUri(int uri) {
        // For a child URI this opens the row and selects the child; for a group URI pos[1] is -1,
        // so expandItem takes its selectItemAt path.
        int pos[] = findUriPosition((ArrayList) items, uri);
        return expandItem(pos[0], pos[1], true, true, true);
    }

    /**
     * 通过组项URI展开指定的子项
     */
    public int expandItemByUriAt(int uri, int childIndex) {
        // Matches only each row's group URI (m_uris[0]), so childIndex picks the child inside that
        // row.
        return expandItem(indexOfItemByUri((ArrayList) items, uri), childIndex, true, true, true);
    }

    /**
     * 通过URI展开指定的子项
     */
    public int expandItemByUriWithFlags(int uri, boolean positionOnly, boolean update, boolean isManual) {
        int pos[] = findUriPosition((ArrayList) items, uri);
        // positionOnly is passed as deSelectOld, so false leaves the open row unchanged.
        return expandItem(pos[0], pos[1], positionOnly, update, isManual);
    }

    /**
     * 收起指定项
     */
    protected void collapseItem(int position) {
        // An on-screen container animates closed. An off-screen one is only marked changed, so its
        // next bind reads the state from expandedPosition, which every caller changes right after
        // this call.
        BaseItemContainer container = findViewAtPosition(position);
        if (container != null) {
            container.collapse();
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * 计算项展开后子项所占的宽度
     */
    protected int getItemOffset(int position) {
        ItemInfo item = (ItemInfo) getItem(position);
        int offset = 0;
        if (item != null) {
            // Counts children only and leaves out the group, firstMargin and lastMargin, which the
            // container adds to expandedWidth. With 3 URIs, itemWidth 80 and spacing 6, the result
            // is 2 * 86 = 172.
            int children = item.m_uris.length - 1;
            offset = children * (((AdapterLayoutConfig) config).itemWidth + ((AdapterLayoutConfig) config).spacing);
        }
        return offset;
    }

    /**
     * 查找指定位置的容器
     */
    @Override
    public BaseItemContainer findViewAtPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Searches only the views the layout manager currently has attached, so a row scrolled out
        // of view yields null.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            if (layoutManager.getChildAt(i) instanceof BaseItemContainer) {
                BaseItemContainer container = (BaseItemContainer) layoutManager.getChildAt(i);
                int itemPosition = getViewPosition(container);
                if (itemPosition == position) {
                    return container;
                }
            }
        }
        return null;
    }

    /**
     * 检查指定位置是否允许展开子项
     */
    protected boolean isItemOpenAllowed(int position) {
        ItemInfo item = (ItemInfo) getItem(position);
        if (item != null) {
            return item.m_allowOpen;
        }
        // A missing item counts as openable.
        return true;
    }

    /**
     * 处理组区域点击事件，切换展开或收起状态
     */
    protected void onGroupClicked(BaseGroup group, int position) {
        // 触发点击事件并显示按压状态
        group.onPressStart();
        // 触发点击监听器
        if (onItemClickListener != null) {
            // Both callbacks fire before the open state changes; onItemOpen gets childIndex -1 for
            // the group.
            AbsAdapter.ItemInfo item = getItem(position);
            onItemClickListener.onItemSelected(item, position);
            if (onItemClickListener instanceof OnExItemListener) {
                ((OnExItemListener) onItemClickListener).onItemOpen((ItemInfo) item, position, -1);
            }
        }
        // 切换展开状态
        BaseItemContainer container = (BaseItemContainer) group.getParent();
        if (isItemOpenAllowed(position)) {
            if (container.opened) {
                // 收起当前项
                expandedPosition = -1;
                container.collapse();
                scrollViewToCenter(container.group);
            } else {
                // 收起之前展开的项并展开当前项
                if (expandedPosition != -1 && expandedPosition != position) {
                    // Only one row stays open: the previous one is closed first, by animation if
                    // it is visible or by rebind otherwise.
                    collapseItem(expandedPosition);
                }
                expandedPosition = position;
                // Child views must exist before expand() animates the width. They are new views
                // each time, so the touch listener is attached to them here.
                container.expandChildItems();
                for (int i = 0; i < container.items.size(); i++) {
                    container.items.get(i).setOnTouchListener(gestureListener);
                }
                container.expand();
                // If this row owns the selected child, the child is selected again. Each animation
                // frame then either centres it or, with autoScroll off, moves the group toward the
                // start edge.
                if (selectedPosition == position && expandedChildIndex != -1) {
                    // 选中指定子项并滚动到中心
                    final BaseItem item = container.selectChild(expandedChildIndex);
                    // The callback is set after expand() starts the animator, and the container
                    // clears it when the animation ends, so it serves only this opening.
                    container.setAnimationCallBack(new BaseItemContainer.AnimationCallback() {
                        @Override
                        public void onAnimationFraction(float value) {
                            if (autoScroll) {
                                scrollViewToCenter(item);
                            } else {
                                smoothScrollByFraction(container.group, value);
                            }
                        }
                    });
                } else {
                    // 只滚动组项
                    container.setAnimationCallBack(new BaseItemContainer.AnimationCallback() {
                        @Override
                        public void onAnimationFraction(float value) {
                            smoothScrollByFraction(container.group, value);
                        }
                    });
                }
            }
        } else {
            // 不允许展开时可能需要滚动到中心
            if (shouldScrollToCenter(position)) {
                scrollViewToCenter(container.group);
            }
        }
    }

    /**
     * 处理组区域长按事件
     */
    protected boolean onGroupLongClicked(BaseGroup group, int position) {
        // A long press goes to the listener first; a drag of the whole row is attempted only when
        // the listener declines.
        AbsAdapter.ItemInfo item = getItem(position);
        boolean result = false;
        if (onItemLongClickListener != null) {
            if (onItemLongClickListener instanceof OnItemDragStartListener) {
                result = ((OnItemDragStartListener) onItemLongClickListener).onDragStart((ItemInfo) item, position, -1);
            } else {
                result = onItemLongClickListener.onLongClick(item, position);
            }
        }
        if (result) {
            if (!group.isDragDisabled()) {
                gestureListener.onLongClickHandled();
            }
        } else if (item != null && ((ItemInfo) item).canDrag() && recyclerView instanceof DragRecycleView) {
            if (position > expandedPosition && expandedPosition != -1 && findViewAtPosition(expandedPosition) != null) {
                // When the open row is visible and lies before the pressed one, its collapse
                // shifts later rows toward the start by about getItemOffset pixels. Scrolling back
                // by the same amount keeps the pressed row roughly in place.
                recyclerView.smoothScrollBy(-getItemOffset(expandedPosition), 0);
            }
            collapseItem(expandedPosition);
            expandedPosition = -1;
            // The view holder comes from the group's parent, which is the container bound as the
            // row's itemView.
            result = beginDrag(recyclerView.getChildViewHolder((View) group.getParent()));
        }
        return result;
    }

    /**
     * 处理子项点击事件
     */
    protected void onItemClicked(final BaseItem item, int position) {
        // 触发点击事件并显示按压状态
        item.onPressStart();
        BaseItemContainer container = (BaseItemContainer) item.getParent();
        // 取消之前选中的项
        if (selectedPosition != -1 && selectedPosition != position) {
            // Rebinds the previously selected row; since selectedPosition changes below, that bind
            // draws its children deselected.
            notifyItemChanged(selectedPosition);
        }
        // indexOfChild counts the group as child 0, so the first child gives 1, which matches its
        // m_uris index and what selectChild expects.
        expandedChildIndex = container.indexOfChild(item);
        selectedPosition = position;
        container.selectChild(expandedChildIndex);
        // 滚动到中心
        scrollViewToCenter(item);
        // Reached when the clicked row is not the recorded open row; notifyItemChanged closes the
        // old row when it is rebound.
        if (expandedPosition != position) {
            // 收起之前展开的项并展开当前项
            notifyItemChanged(expandedPosition);
            expandedPosition = position;
            container.expand();
            container.setAnimationCallBack(new BaseItemContainer.AnimationCallback() {
                @Override
                public void onAnimationFraction(float value) {
                    // Each frame centres the child again while the width grows.
                    scrollViewToCenter(item);
                }
            });
        }
        // 触发点击监听器
        if (onItemClickListener instanceof OnExItemListener) {
            // Reports onItemOpen with the child index; onItemClick comes separately from
            // notifyItemRelease.
            ItemInfo info = (ItemInfo) getItem(selectedPosition);
            ((OnExItemListener) onItemClickListener).onItemOpen(info, selectedPosition, expandedChildIndex);
        }
    }

    /**
     * 处理子项长按事件
     */
    protected boolean onItemLongClicked(BaseItem item, int position) {
        // Child index as the container counts it, so 1 is the first child.
        int childIndex = ((BaseItemContainer) item.getParent()).indexOfChild(item);
        boolean result = false;
        if (onItemLongClickListener != null) {
            AbsAdapter.ItemInfo info = getItem(position);
            if (onItemLongClickListener instanceof OnItemDragStartListener) {
                result = ((OnItemDragStartListener) onItemLongClickListener).onDragStart((ItemInfo) info, position, childIndex);
            } else {
                result = onItemLongClickListener.onLongClick(info, position);
            }
        }
        // Unlike a group long press, declining here starts no drag.
        if (result && !item.isDragDisabled()) {
            gestureListener.onLongClickHandled();
        }
        return result;
    }

    /**
     * 处理拖拽开始事件
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Only container rows report to dragListener, and the position is read from the holder at
        // the moment the drag starts.
        View child = viewHolder.itemView;
        if (child instanceof BaseItemContainer) {
            int position = viewHolder.getAdapterPosition();
            if (dragListener != null) {
                AbsAdapter.ItemInfo item = getItem(position);
                dragListener.onDragStart((AbsDragAdapter.ItemInfo) item, position);
            }
        }
    }

    /**
     * 通过URI查找项的索引
     */
    public <T extends ItemInfo> int indexOfItemByUri(ArrayList<T> dataSets, int uri) {
        if (dataSets != null) {
            int size = dataSets.size();
            for (int i = 0; i < size; i++) {
                ItemInfo info = dataSets.get(i);
                if (info.m_uris[0] == uri) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 获取指定位置的项信息
     */
    public ItemInfo getExpandableItemInfo(int position) {
        // Returns null for rows whose item is not a BaseExAdapter.ItemInfo, so callers can test
        // the result before using m_uris.
        AbsAdapter.ItemInfo info = getItem(position);
        if (info instanceof ItemInfo) {
            return (ItemInfo) info;
        }
        return null;
    }

    public int[] getPositionsByUri(int uri) {
        // Gives the same [row, childIndex] pair as findUriPosition, over this adapter's items.
        return findUriPosition((ArrayList) items, uri);
    }

    // ==================== 公共接口方法 ====================

    /**
     * 按动画进度平滑滚动，使视图移向列表起始位置
     */
    protected void smoothScrollByFraction(View v, float fraction) {
        // offset is how far v's left edge sits past the start line, which lies startOffset pixels
        // inside the list. It is measured again on every call, so each frame scrolls a fraction of
        // the distance still left. With v at screen x 300, the list at 20 and startOffset 40,
        // offset is 240, and fraction 0.5 scrolls 120.
        if (v != null && recyclerView != null) {
            int[] parentLocation = new int[2];
            recyclerView.getLocationOnScreen(parentLocation);
            float parentX = parentLocation[0];
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            float offset = location[0] - parentX - config.startOffset;
            recyclerView.smoothScrollBy((int) (offset * fraction), 0);
        }
    }

    /**
     * 滚动到指定项
     */
    public void scrollToItem(int position, boolean setExpandedPos) {
        // Out-of-range positions and a null list are ignored.
        if (items != null && items.size() > position && position >= 0) {
            if (setExpandedPos) {
                // true makes this the open row; false closes it only if it is the open one and
                // leaves any other open row alone.
                setExpandedPosition(position);
            } else {
                if (expandedPosition == position) {
                    notifyItemChanged(position);
                    expandedPosition = -1;
                }
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The negative offset places the row's start endOffset pixels before the list's start
            // edge.
            layoutManager.scrollToPositionWithOffset(position, -config.endOffset);
        }
    }

    /**
     * 设置展开位置
     */
    public void setExpandedPosition(int position) {
        // The old and new rows are both rebound, so their containers take the new state through
        // setState without animation; -1 on either side means no row.
        if (expandedPosition != position) {
            int old = expandedPosition;
            expandedPosition = position;
            if (old != -1) {
                notifyItemChanged(old);
            }
            if (expandedPosition != -1) {
                notifyItemChanged(expandedPosition);
            }
        }
    }

    // ==================== 重写父类方法 ====================

    /**
     * 清除所有选中状态
     */
    @Override
    public void clearSelection() {
        // onBindViewHolder needs both selectedPosition and this index to draw a selected child, so
        // this one is reset as well.
        expandedChildIndex = -1;
        super.clearSelection();
    }

    /**
     * 获取视图类型
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof ItemInfo) {
            // All expandable items share this view type, which onCreateViewHolder and
            // onBindViewHolder compare against; anything else gets -1.
            return 268435456;
        }
        return -1;
    }

    /**
     * 移除指定位置的项
     */
    @Override
    public int removeItem(int position) {
        // Keeps the index fields pointing at the same rows. With selectedPosition 5, removing row
        // 2 makes it 4; removing the selected row or the open row clears it.
        if (items != null && items.size() > position && position >= 0) {
            // 处理选中位置
            if (selectedPosition > position) {
                selectedPosition--;
            } else if (selectedPosition == position) {
                selectedPosition = -1;
                expandedChildIndex = -1;
            }
            // 处理展开位置
            if (expandedPosition > position) {
                expandedPosition--;
            } else if (expandedPosition == position) {
                expandedPosition = -1;
            }
            items.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one are rebound, because each bind stores its position in the
            // container's tag and passes it to bind.
            notifyItemRangeChanged(position, items.size() - position);
            return position;
        }
        return -1;
    }

    /**
     * 创建组项容器
     */
    protected abstract BaseItemContainer createContainer(Context context, AdapterLayoutConfig config);

    /**
     * 绑定项视图
     * 设置展开状态和选中的子项
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // container.bind comes first: it clears old child views, stores the item and computes
        // expandedWidth, and setState relies on all of these.
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 268435456) {
            BaseItemContainer container = (BaseItemContainer) holder.itemView;
            // 绑定组项数据
            container.bind((ItemInfo) getItem(position), position);
            container.setTag(position);
            // 显示组项视图
            FrameLayout layout = container.group;
            layout.setVisibility(View.VISIBLE);
            // 设置展开状态
            if (expandedPosition == position) {
                // 设置为展开状态
                container.setState(true);
            } else {
                // 设置为收起状态
                container.setState(false);
            }
            // 设置选中的子项
            if (selectedPosition == position && expandedChildIndex != -1) {
                // Restores the selected child; selectChild also selects the group.
                container.selectChild(expandedChildIndex);
            } else {
                container.deselectAll();
            }
            // 设置触摸监听器
            int size = container.items.size();
            for (int i = 0; i < size; i++) {
                BaseItem item = container.items.get(i);
                // setState may have just built new child views, so the touch listener is set on
                // every bind.
                item.setOnTouchListener(gestureListener);
            }
            // 设置组项触摸监听器
            container.group.setOnTouchListener(gestureListener);
        }
    }

    /**
     * 创建项视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ExViewHolder holder = null;
        if (viewType == 268435456) {
            // The itemWidth in these params is the collapsed width; the container's onMeasure
            // replaces it with its current animated width.
            LinearLayout layout = createContainer(parent.getContext(), (AdapterLayoutConfig) config);
            layout.setLayoutParams(new RecyclerView.LayoutParams(config.itemWidth, config.itemHeight));
            holder = new ExViewHolder(layout);
        }
        // Any other view type leaves holder null.
        return holder;
    }

    /**
     * 处理点击事件
     */
    @Override
    protected void onClick(View v) {
        final View child = v;
        // Only direct children of a container are handled here; all other views go to the
        // superclass.
        if (child.getParent() instanceof BaseItemContainer) {
            View itemView = (View) child.getParent();
            int position = getViewPosition(itemView);
            if (position >= 0 && position < items.size()) {
                // BaseGroup extends BaseItem, so the group test must come before the child test.
                if (child instanceof BaseGroup) {
                    onGroupClicked((BaseGroup) child, position);
                } else if (child instanceof BaseItem) {
                    onItemClicked((BaseItem) child, position);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 处理释放事件
     */
    @Override
    protected void notifyItemRelease(View v) {
        if (v.getParent() instanceof BaseItemContainer) {
            BaseItemContainer container = (BaseItemContainer) v.getParent();
            int position = getViewPosition(container);
            ItemInfo info = getExpandableItemInfo(position);
            if (info != null) {
                // A BaseGroup is also a BaseItem, so a release on the group lands here too, with
                // childIndex 0.
                if (v instanceof BaseItem) {
                    int childIndex = container.indexOfChild(v);
                    if (onItemClickListener instanceof OnExItemListener) {
                        ((OnExItemListener) onItemClickListener).onItemClick(info, position, childIndex);
                    }
                }
            }
        } else {
            super.notifyItemRelease(v);
        }
    }

    /**
     * 处理长按事件
     */
    @Override
    protected boolean handleLongClick(View v) {
        boolean result = false;
        if (v.getParent() instanceof BaseItemContainer) {
            View itemView = (View) v.getParent();
            int position = getViewPosition(itemView);
            if (position >= 0 && position < items.size()) {
                // The group test comes first, as in onClick, because a BaseGroup is also a
                // BaseItem.
                if (v instanceof BaseGroup) {
                    result = onGroupLongClicked((BaseGroup) v, position);
                } else if (v instanceof BaseItem) {
                    result = onItemLongClicked((BaseItem) v, position);
                }
            }
        } else {
            result = super.handleLongClick(v);
        }
        return result;
    }

    /**
     * 处理按压开始事件
     */
    @Override
    protected void notifyItemPress(View v) {
        if (v.getParent() instanceof BaseItemContainer) {
            BaseItemContainer container = (BaseItemContainer) v.getParent();
            int position = getViewPosition(container);
            ItemInfo info = (ItemInfo) getItem(position);
            if (info != null) {
                // As in notifyItemRelease, a press on the group also qualifies, with childIndex 0.
                if (v instanceof BaseItem) {
                    int childIndex = container.indexOfChild(v);
                    if (onItemClickListener instanceof OnExItemListener) {
                        ((OnExItemListener) onItemClickListener).onItemLongClick(info, position, childIndex);
                    }
                }
            }
        } else {
            super.notifyItemPress(v);
        }
    }

    /**
     * 设置展开项监听器
     */
    public <T extends ItemInfo> void setOnItemClickListener(OnExItemListener<T> onItemClickListener) {
        // Typed entry point for OnExItemListener; onGroupClicked, onItemClicked and the press and
        // release handlers test the stored listener with instanceof before using the extra
        // callbacks.
        super.setOnItemClickListener(onItemClickListener);
    }
}
