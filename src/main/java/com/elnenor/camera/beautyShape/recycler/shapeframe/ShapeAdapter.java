/*
 * Drives a horizontal beauty-shape list in which ShapeItemInfo entries show as single
 * ShapeItemView cells (view type 1) and every other entry is a group whose ShapeItem container
 * expands to reveal its children. Tapping a group collapses any other open group, expands this
 * one, and lets its animation callback scroll the list step by step before opening a remembered,
 * tipped or default child. Tapping a single cell collapses the open group, moves the selection and
 * centers the cell. The inherited selectedPosition, expandedPosition and expandedChildIndex hold
 * that state between clicks and binds, and one ShapeTipsListener supplies both tip flags and click
 * callbacks.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.beauty.shape.ItemData;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;
import cn.garmevio.tianutils.DisplayUtils;

import java.util.ArrayList;

public class ShapeAdapter extends BaseExAdapter {

    /**
     * Kept so type 1 cells can be built with the same config, and handed out by getShapeFrame.
     */
    private ShapeConfig shapeFrame;

    /**
     * Optional; while null, no tip flags are computed on bind and group expansion falls back to
     * child 1.
     */
    private ShapeTipsListener tipsListener;

    public ShapeAdapter(ShapeConfig shapeFrame) {
        super(shapeFrame);
        this.shapeFrame = shapeFrame;
        gestureListener.setPressScale(0.82f);
    }

    /**
     * Forward and backward both end in scrollViewToCenter; onClick picks one by comparing the new
     * selection with the previous one.
     */
    private void centerItemForward(BaseItem item) {
        scrollViewToCenter(item);
    }

    private void centerItemBackward(BaseItem item) {
        scrollViewToCenter(item);
    }

    /**
     * Without an attached RecyclerView the runnable runs at once on the calling thread and the
     * delay is ignored.
     */
    private void postDelayedOrRun(@NonNull Runnable r, long delay) {
        if (recyclerView != null) {
            recyclerView.postDelayed(r, delay);
        } else {
            r.run();
        }
    }

    @Override
    protected BaseItemContainer createContainer(Context context, AdapterLayoutConfig config) {
        return new ShapeItem(context, config);
    }

    @Override
    protected void onGroupClicked(BaseGroup group, final int position) {
        ((ShapeGroup) group).resetState();
        // The group and its ItemInfo share the same adapter position.
        final BaseExAdapter.ItemInfo info = (BaseExAdapter.ItemInfo) items.get(position);

        if (onItemClickListener != null) {
            // ItemClickListener turns this selection callback into onItemClick.
            if (onItemClickListener instanceof BaseExAdapter.OnExItemListener) {
                ((BaseExAdapter.OnExItemListener) onItemClickListener).onItemSelected(info, position);
            }
        }

        // A group view's parent is its BaseItemContainer, which holds the open state and the child
        // views.
        final BaseItemContainer container = (BaseItemContainer) group.getParent();
        // Tapping an open group closes it, clears expandedPosition and recenters the group view.
        if (container.opened) {
            expandedPosition = -1;
            container.collapse();
            scrollViewToCenter(container.group);
        } else {
            // Only one group stays open: a different open group is collapsed before this one is
            // recorded.
            if (expandedPosition != -1 && expandedPosition != position) {
                collapseItem(expandedPosition);
            }
            expandedPosition = position;

            // Children are created first so the shared gesture listener can be attached before the
            // expand animation starts.
            container.expandChildItems();
            for (int i = 0; i < container.items.size(); i++) {
                BaseItem item = container.items.get(i);
                item.setOnTouchListener(gestureListener);
            }

            container.expand();

            // Reopening the selected group with a remembered child reselects that child; each
            // animation frame centers it, unless autoScroll is off or the child is index 1, where
            // the group is scrolled by fraction instead.
            if (selectedPosition == position && expandedChildIndex != -1) {
                final BaseItem selected = container.selectChild(expandedChildIndex);
                container.setAnimationCallBack(new BaseItemContainer.AnimationCallback() {
                    @Override
                    public void onAnimationFraction(float fraction) {
                        if (autoScroll && expandedChildIndex != 1) {
                            scrollViewToCenter(selected);
                        } else {
                            smoothScrollByFraction(container.group, fraction);
                        }
                    }
                });
            } else {
                container.setAnimationCallBack(new BaseItemContainer.AnimationCallback() {
                    @Override
                    public void onAnimationFraction(float fraction) {
                        smoothScrollByFraction(container.group, fraction);

                        // Once the animation reaches fraction 1, one child is opened. Example:
                        // getTipIndex returns a uri that getPositionsByUri maps to {3, 2}; if this
                        // group is at position 3, child 2 opens, while {3, -1} or another group's
                        // position gives child 1.
                        if (fraction == 1) {
                            // Open the tipped child if it belongs to this group, otherwise the first child
                            int childIndex = 1;
                            int tipIndex = -1;

                            if (tipsListener != null) {
                                tipIndex = tipsListener.getTipIndex(info);
                            }

                            if (tipIndex != -1) {
                                final int[] tipIndexs = getPositionsByUri(tipIndex);
                                if (tipIndexs[0] == position) {
                                    childIndex = tipIndexs[1] != -1 ? tipIndexs[1] : 1;
                                } else {
                                    childIndex = 1;
                                }
                            } else {
                                childIndex = 1;
                            }
                            expandItem(position, childIndex, false, false, true);
                        }

                    }
                });
            }
        }
    }

    @Override
    protected void smoothScrollByFraction(View view, float fraction) {
        // Moves the list by a share of the view's offset plus 96 dp. Example: view at screen x
        // 400, list left 0, 96 dp = 288 px at density 3, so targetX is 688 and fraction 0.5
        // scrolls 344 px.
        if (recyclerView != null && view != null) {
            float left = recyclerView.getLeft();
            final int[] location = new int[2];
            view.getLocationOnScreen(location);
            float targetX = (location[0] - left) + DisplayUtils.toPixel(96);
            recyclerView.smoothScrollBy((int) (targetX * fraction), 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        AbsAdapter.ItemInfo info = items.get(position);
        if (info instanceof ShapeItemInfo) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    public ShapeConfig getShapeFrame() {
        return shapeFrame;
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    /**
     * Returns expandedChildIndex, which onClick resets to -1 when a single cell is chosen.
     */
    public int getSelectedPosition3() {
        return expandedChildIndex;
    }

    /**
     * childPosition -1 reads m_ex as a single Item (single cells); any other value reads m_ex as
     * the group's list indexed by child. Out-of-range positions give null, and an m_ex of the
     * other type makes the cast throw ClassCastException.
     */
    public ItemData.Item getExtraData(int position, int childPosition) {
        ItemData.Item item = null;
        if (items == null || items.size() <= position || position < 0) {
            return item;
        }

        if (childPosition != -1) {
            ArrayList<ItemData.Item> list = (ArrayList<ItemData.Item>) ((ShapeAdapter.ItemInfo) items.get(position)).m_ex;
            if (list != null && list.size() > childPosition) {
                item = list.get(childPosition);
            }
        } else {
            item = (ItemData.Item) ((ShapeAdapter.ItemInfo) items.get(position)).m_ex;
        }
        return item;
    }

    @Nullable
    public BaseExAdapter.ItemInfo getItemInfo(int position) {
        // Returns null for any position outside the list instead of throwing.
        if (position >= 0 && items != null && items.size() > 0 && items.size() > position) {
            return (BaseExAdapter.ItemInfo) items.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The tip flag is refreshed before bind() so the cell draws with the current value.
        if (type == 1) {
            ShapeItemView itemView = (ShapeItemView) holder.itemView;
            if (tipsListener != null) {
                final ShapeItemInfo info1 = (ShapeItemInfo) items.get(position);
                info1.isShowTips = tipsListener.isTipShown((ItemData.Item) info1.m_ex, position);
            }
            itemView.bind(items.get(position), position);
            itemView.setTag(position);
            // Holders are recycled, so the highlight is set or cleared on every bind.
            if (selectedPosition == position) {
                itemView.select();
            } else {
                itemView.deselect();
            }
            itemView.setOnTouchListener(gestureListener);
        } else {
            // For groups, each child's flag is stored in m_isShowTips and any true flag marks the
            // group. Example: children 1 and 2 returning false and true give isShowTips true.
            // Index 0 is never checked, and m_isShowTips must be at least as long as the child
            // list.
            if (tipsListener != null) {
                final ItemInfo info1 = (ItemInfo) items.get(position);
                boolean isShowTips = false;
                if (info1 != null && info1.m_ex != null) {
                    final ArrayList<ItemData.Item> arrayList = (ArrayList<ItemData.Item>) info1.m_ex;
                    for (int i = 1; i < arrayList.size(); i++) {
                        final ItemData.Item info = arrayList.get(i);
                        isShowTips |= info1.m_isShowTips[i] = tipsListener.isTipShown(info, position);
                    }
                }
                info1.isShowTips = isShowTips;
            }
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onClick(View view) {
        // Children inside an open container are handled by the base adapter; only views placed
        // directly in the list reach the code below.
        if (view.getParent() instanceof BaseItemContainer) {
            super.onClick(view);
        } else {
            BaseItem item = (BaseItem) view;
            // The tag is the adapter position set in onBindViewHolder.
            if (item.getTag() != null) {
                final int position = (int) item.getTag();
                if (item instanceof ShapeItemView) {
                    if (expandedPosition != -1) {
                        collapseItem(expandedPosition);
                        expandedPosition = -1;
                    }

                    // When a child had been selected, forward centering waits 250 ms; otherwise it
                    // runs at once.
                    int currentIndex = expandedChildIndex;
                    expandedChildIndex = -1;
                    item.select();
                    int previousPosition = selectedPosition;
                    if (selectedPosition != position) {
                        // Rebinds the old position so its cell is deselected.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = position;
                    }
                    // Tapping the already-selected cell counts as forward.
                    if (selectedPosition >= previousPosition) {
                        postDelayedOrRun(new Runnable() {
                            @Override
                            public void run() {
                                centerItemForward(item);
                            }
                        }, currentIndex != -1 ? 250L : 0L);
                    } else {
                        postDelayedOrRun(new Runnable() {
                            @Override
                            public void run() {
                                centerItemBackward(item);
                            }
                        }, 0);
                    }
                }

                item.onPressStart();

                // childIndex -1 means no child; ItemClickListener passes it to onSubItemClick
                // unchanged.
                if (onItemClickListener != null) {
                    ((OnExItemListener) onItemClickListener).onItemOpen((BaseExAdapter.ItemInfo) items.get(position), position, -1);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(viewGroup, viewType);
        // The base adapter returns null for types it does not build; type 1 cells are created here
        // at the configured item size.
        if (holder == null && viewType == 1) {
            FrameLayout itemView = new ShapeItemView(viewGroup.getContext(), shapeFrame);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(config.itemWidth, config.itemHeight));
            holder = new ShapeViewHolder(itemView);
        }
        return holder;
    }

    public static final class ShapeViewHolder extends RecyclerView.ViewHolder {

        public ShapeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The same object becomes the click listener, replacing any listener set before.
     */
    public void setTipsListener(ShapeTipsListener tipsListener) {
        this.tipsListener = tipsListener;
        setOnItemClickListener(tipsListener);
    }

    /**
     * Click listener of the beauty lists: a plain click goes to onItemClick(info, position), a
     * click on a child of an open group to onSubItemClick(info, position, childIndex).
     */
    public static abstract class ItemClickListener implements BaseExAdapter.OnExItemListener<BaseExAdapter.ItemInfo> {
        public void onItemClick(AbsAdapter.ItemInfo info, int position) {
        }

        public void onSubItemClick(BaseExAdapter.ItemInfo info, int position, int subPosition) {
        }

        public void onGroupClick(BaseExAdapter.ItemInfo info, int position) {
        }

        public int getSubIndex(BaseExAdapter.ItemInfo info) {
            return -1;
        }

        /**
         * Selection maps to onItemClick, while open and click both map to onSubItemClick with the
         * given child index.
         */
        @Override
        public void onItemSelected(AbsAdapter.ItemInfo item, int position) {
            onItemClick(item, position);
        }

        @Override
        public void onItemPressed(AbsAdapter.ItemInfo item, int position) {
        }

        @Override
        public void onItemReleased(AbsAdapter.ItemInfo item, int position) {
        }

        @Override
        public void onItemOpen(BaseExAdapter.ItemInfo item, int position, int childIndex) {
            onSubItemClick(item, position, childIndex);
        }

        @Override
        public void onItemClick(BaseExAdapter.ItemInfo item, int position, int childIndex) {
            onSubItemClick(item, position, childIndex);
        }

        @Override
        public void onItemLongClick(BaseExAdapter.ItemInfo item, int position, int childIndex) {
        }
    }

    /**
     * getTipIndex returns a uri, -1 for none, which onGroupClicked resolves through
     * getPositionsByUri into {position, childIndex}.
     */
    public static abstract class ShapeTipsListener extends ItemClickListener {
        public abstract boolean isTipShown(ItemData.Item info, int position);

        public abstract int getTipIndex(BaseExAdapter.ItemInfo itemInfo);
    }

    /**
     * The arrays run parallel, indexed by child; m_ex holds one Item for single cells or a list of
     * Items for groups.
     */
    public static class ItemInfo extends BaseExAdapter.ItemInfo {
        /**
         * Static counter shared by every instance; each ShapeItemInfo constructor takes the next
         * value as its id.
         */
        public static int MY_ID = 1;
        public Object m_ex;
        public int[] m_ids;

        public boolean[] m_isShowTips;
        public Object[] m_logos;
        public String[] m_names;
        public boolean isDrawLine = true;
        public boolean isShowTips = false;

        /**
         * The arrays are stored as passed, and isChoose becomes the per-child tip flags.
         */
        public void setData(int[] uris, Object[] resIds, String[] names, boolean[] isChoose, Object object) {
            m_uris = uris;
            m_logos = resIds;
            m_names = names;
            m_isShowTips = isChoose;
            m_ex = object;
        }
    }

    public static class ShapeItemInfo extends ItemInfo {
        /**
         * Every ShapeItemInfo gets this same uri; only its m_ids entry tells instances apart.
         */
        public static final int RECOMMEND_ITEM_URI = -15;
        public int[] m_resIds = null;

        public ShapeItemInfo() {
            m_uri = RECOMMEND_ITEM_URI;
            m_uris = new int[]{RECOMMEND_ITEM_URI};
            m_ids = new int[]{MY_ID++};
        }
    }
}
