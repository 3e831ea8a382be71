/*
 * Builds the makeup list, mixing expandable style groups with standalone items of view type 1
 * (MakeupItemInfo). Tapping a group collapses any other open group and expands this one, and the
 * container's animation fraction drives the scrolling. Tapping a standalone item collapses the
 * open group, clears the remembered child and selects that position. Binding asks the
 * MakeupListener which tips to show before it hands off to the item view or the base binder.
 * selectedPosition, expandedPosition and expandedChildIndex from the base class tie these paths
 * together.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.beauty.shape.ItemData;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;

import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeAdapter;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;

public class MakeupAdapter extends BaseExAdapter {
    private MakeupParams callback;
    private MakeupListener itemListener;
    public MakeupAdapter(MakeupParams params) {
        super(params);
        callback = params;
        // The same gestureListener is attached to children when a group expands and to standalone
        // views when they bind, so this press scale applies to both.
        gestureListener.setPressScale(0.82f);
    }

    @Override
    protected BaseItemContainer createContainer(Context context, AdapterLayoutConfig adapterLayoutConfig) {
        return new MakeupItem(context, adapterLayoutConfig);
    }

    @Override
    protected void onGroupClicked(BaseGroup group, final int position) {
        group.onPressStart();
        // Group clicks are forwarded only when the click listener is a
        // ShapeAdapter.ItemClickListener; other listener types get no group callback.
        if(onItemClickListener != null && onItemClickListener instanceof ShapeAdapter.ItemClickListener) {
            ((ShapeAdapter.ItemClickListener) onItemClickListener).onGroupClick((BaseExAdapter.ItemInfo) items.get(position), position);
        }
        final BaseItemContainer container = (BaseItemContainer)group.getParent();
        // 折叠大色板
        if (container.opened) {
            // Resetting expandedPosition means a later tap on another group does not try to
            // collapse this one.
            expandedPosition = -1;
            container.collapse();
            scrollViewToCenter(container.group);
        } else {
            // 先反向动画
            if (expandedPosition != -1  && expandedPosition != position) {
                collapseItem(expandedPosition);
            }
            expandedPosition = position;
            container.expandChildItems();
            // container.items is read after expandChildItems and before expand, so every child
            // present once the group is populated gets the shared gesture listener.
            for (int i = 0; i < container.items.size(); i++) {
                container.items.get(i).setOnTouchListener(gestureListener);
            }
            container.expand();
            // Reopening the group that holds the selection, with a remembered child, reselects
            // that child. During the animation the list follows that child when autoScroll is on;
            // otherwise it scrolls the group by fraction.
            if (selectedPosition == position && expandedChildIndex != -1) {
                final BaseItem item = container.selectChild(expandedChildIndex);
                container.setAnimationCallBack(new BaseItemContainer.AnimationCallback() {
                    @Override
                    public void onAnimationFraction(float f) {
                        if (autoScroll && expandedChildIndex != -1) {
                            MakeupAdapter.this.scrollViewToCenter(item);
                        } else {
                            smoothScrollByFraction(container.group, f);
                        }
                    }
                });
            } else {
                container.setAnimationCallBack(new BaseItemContainer.AnimationCallback() {
                    @Override
                    public void onAnimationFraction(float f) {
                        smoothScrollByFraction(container.group, f);
                        // At the end of the animation a freshly opened group opens the child that
                        // matches the listener's style id. Without a listener it opens child 1 of
                        // this position.
                        if (f == 1) {
                            if(itemListener != null) {
                                expandItemByUriWithFlags(itemListener.getStyleId(), false, false, true);
                            } else {
                                expandItem(position, 1, false, false, true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 使中心响应在镜框中心
     */
    @Override
    protected void smoothScrollByFraction(View group, float f) {
        // dx is the group's screen x minus the RecyclerView's left plus a scaled 138, and each
        // call scrolls the fraction f of it. Example: group at x 500, list left 0 and a scaled
        // offset of 138 give dx 638, so f 0.5 scrolls 319 px.
        if (group != null && recyclerView != null) {
            float dx = recyclerView.getLeft();
            int[] position = new int[2];
            group.getLocationOnScreen(position);
            dx = position[0] - dx + DimensionScaler.fitHeight1080(138);
            recyclerView.smoothScrollBy((int)( dx * f), 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        AbsAdapter.ItemInfo item = items.get(position);
        if(item instanceof MakeupItemInfo) {
            // Type 1 is built and bound by this class itself; every other item falls through to
            // the base adapter's type.
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    public void clearSelection2() {
        // Only the previously selected row is refreshed, and only if one existed, so with no
        // selection this just leaves -1.
        int oldSelect = selectedPosition;
        selectedPosition = -1;
        if (oldSelect != -1) {
            notifyItemChanged(oldSelect);
        }
    }

    public MakeupParams getCallback() {
        return callback;
    }

    public int getSelectedPosition2() {
        return selectedPosition;
    }

    public int getPendingPosition(){
        // This is the child index remembered for the selected group; -1 means none.
        return expandedChildIndex;
    }

    public ItemData.Item getEntry(int position, int index) {
        ItemData.Item entry = null;
        // With index -1, m_ex is read as a single Item, the form used for standalone entries.
        // Otherwise it is read as a list of Items. An out-of-range position or index yields null,
        // and m_ex of the other form throws ClassCastException.
        if (items != null && items.size() > position && position >= 0) {
            if (index != -1) {
                ArrayList<ItemData.Item> entries = (ArrayList<ItemData.Item>)((ItemInfo) items.get(position)).m_ex;
                if(entries != null && entries.size() > index) {
                    entry = entries.get(index);
                }
            } else {
                entry = (ItemData.Item)((ItemInfo) items.get(position)).m_ex;
            }
        }
        return entry;
    }

    public void setListener(MakeupListener l) {
        itemListener = l;
        // The same object also becomes the item click listener, so it receives the onItemOpen
        // calls as well as the tip queries.
        setOnItemClickListener(l);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            MakeupItemView view = (MakeupItemView) holder.itemView;
            if(itemListener != null) {
                ItemInfo info = (MakeupItemInfo) items.get(position);
                // The tip flag must be set before bind so the view reads the current value.
                info.isShowTips =  itemListener.isTipShown((ItemData.Item)info.m_ex, position);
            }
            view.bind(items.get(position), position);
            view.setTag(position);
            if (selectedPosition == position) {
                view.select();
            } else {
                view.deselect();
            }
            view.setOnTouchListener(gestureListener);
        } else {
            if(itemListener != null) {
                ItemInfo info = (ItemInfo) items.get(position);
                if(info != null && info.m_ex != null) {
                    ArrayList<ItemData.Item> entries = (ArrayList<ItemData.Item>)info.m_ex;
                    // The loop starts at 1, so entry 0's flag is left as it is. m_isShowTips must
                    // be at least as long as entries, or the write throws.
                    for(int i = 1; i < entries.size(); i++) {
                        ItemData.Item entry = entries.get(i);
                        boolean isShow = itemListener.isTipShown(entry, position);
                        info.m_isShowTips[i] = isShow;
                    }
                }

                // The group's own tip flag is queried with a temporary Item that carries only the
                // current style id.
                ItemData.Item entry = new ItemData.Item();
                entry.id = itemListener.getStyleId();
                info.isShowTips = itemListener.isTipShown(entry, position);
            }
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onClick(View v) {
        // Views inside an expanded container go to the base handler. Top-level views are treated
        // as items whose tag is the adapter position set during binding.
        if(v.getParent() instanceof BaseItemContainer) {
            super.onClick(v);
        } else {
            BaseItem item = (BaseItem)v;
            if(item.getTag() != null) {
                int index = (int)item.getTag();
                if (item instanceof MakeupItemView) {
                    if (expandedPosition != -1) {
                        collapseItem(expandedPosition);
                        expandedPosition = -1;
                    }
                    expandedChildIndex = -1;
                    item.select();
                    // The tapped view is selected directly, so only the previous row needs a
                    // refresh.
                    if (selectedPosition != index) {
                        notifyItemChanged(selectedPosition);
                        selectedPosition = index;
                    }
                    scrollViewToCenter(item);
                }
                item.onPressStart();
                if(onItemClickListener != null) {
                    ((OnExItemListener) onItemClickListener).onItemOpen((BaseExAdapter.ItemInfo) items.get(index), index, -1);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The base adapter returns null for types it does not build. Type 1 is created here; any
        // other unknown type still returns null.
        if (holder == null) {
            FrameLayout layout;
            switch (viewType) {
                case 1:
                    layout = new MakeupItemView(parent.getContext(), callback);
                    layout.setLayoutParams(new RecyclerView.LayoutParams(config.itemWidth, config.itemHeight));
                    holder = new MakeupViewHolder(layout);
                    break;
                default:
                    break;
            }
        }
        return holder;
    }

    static public final class MakeupViewHolder extends RecyclerView.ViewHolder {
        public MakeupViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemInfo extends BaseExAdapter.ItemInfo {
        /**
         * MY_ID is a static counter shared by all instances; each MakeupItemInfo takes the current
         * value and increments it.
         */
        public static int MY_ID = 1;
        public String[] m_names;
        public boolean[] m_isShowTips;
        public int[] m_ids;
        public Object[] m_logos;
        public boolean isDrawLine = true;
        public boolean isShowTips = false;
        /**
         * m_ex holds a single ItemData.Item for makeup items, or a list of them for groups;
         * getEntry and onBindViewHolder cast it accordingly.
         */
        public Object m_ex;

        /**
         * The arrays are stored by reference, so later changes to the caller's arrays show up
         * here.
         */
        public void setData(int[] m_uris, Object[] m_logos, String[] m_names, boolean[] m_isTipShow, Object m_ex) {
            this.m_uris = m_uris;
            this.m_logos = m_logos;
            this.m_names = m_names;
            this.m_isShowTips = m_isTipShow;
            this.m_ex = m_ex;
        }
    }

    public static class MakeupItemInfo extends ItemInfo {
        public int[] m_resIds = null;
        public static final int RECOMMEND_ITEM_URI = -15;

        public MakeupItemInfo() {
            // A MakeupItemInfo has exactly one uri (RECOMMEND_ITEM_URI) and one id, giving it the
            // same array shape as a one-child group.
            m_uri = RECOMMEND_ITEM_URI;
            m_uris = new int[]{m_uri};
            m_ids = new int[]{MY_ID++};
        }
    }

    public static abstract class MakeupListener extends ShapeAdapter.ShapeTipsListener {
        public abstract int getStyleId();

        /** The makeup lists name the tip index getSubIndex. */
        @Override
        public int getTipIndex(BaseExAdapter.ItemInfo itemInfo) {
            return getSubIndex(itemInfo);
        }
    }
}
