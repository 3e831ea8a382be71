/*
 * Adapter that shows a horizontal strip of beauty-shape items as StyleItemViews and keeps a single
 * selected position. Each bound view is tagged with its position, and taps come through a shared
 * touch listener. The tap handler moves the selection, refreshes the old and new rows, reports the
 * change to the ItemClickListener and scrolls the tapped view to the screen centre. selectItemById
 * does the same work from code by item id. Items and the RecyclerView must be supplied through
 * their setters. clear() drops them, and the adapter holds nothing usable afterwards.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.beauty.shape.ItemData;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;

public class StyleFrameAdapter extends RecyclerView.Adapter<StyleFrameAdapter.StyleViewHolder> {

    protected CircleCrop transformation;
    private ArrayList<ItemData.Info> items;
    private StyleItemState styleInfo;

    /**
     * 当前选中的位置
     */
    private int selectedPosition = -1;
    private Context context;
    private RecyclerView recyclerView;
    private ItemClickListener itemClickListener;

    public StyleFrameAdapter(Context context, StyleItemState styleInfo) {
        this.context = context;
        this.styleInfo = styleInfo;
        transformation = new CircleCrop();
    }

    /**
     * Before dropping its references, this removes the circle-crop transformation from every
     * attached item view, so a later bind loads images uncropped. Only views currently attached to
     * the RecyclerView are reached.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }

        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                    if (viewHolder != null) {
                        if (viewHolder.itemView instanceof StyleItemView) {
                            StyleItemView itemView = (StyleItemView) viewHolder.itemView;

                            itemView.clearTransformation();
                        }
                    }
                }
            }
        }

        // The context, listener and RecyclerView are released too, so scrollToCenter and the click
        // callbacks become no-ops until the setters are called again.
        items = null;
        itemClickListener = null;
        context = null;
        recyclerView = null;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // Null entries fall back to the default type. Every non-null entry shares one fixed
            // type, and onCreateViewHolder builds the same view for both.
            if (items.get(position) == null) {
                return super.getItemViewType(position);
            }
            return 16777217;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        StyleItemView itemView = new StyleItemView(parent.getContext(), styleInfo);
        // Each item is a fixed 168 units wide (scaled from a 1080 reference) and as tall as its
        // content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(DimensionScaler.fitHeight1080(168), RecyclerView.LayoutParams.WRAP_CONTENT));

        return new StyleViewHolder(itemView);
    }

    /**
     * Only the row that was previously selected is refreshed.
     */
    public void clearSelection() {
        int oldSelectPos = selectedPosition;
        selectedPosition = -1;
        if (oldSelectPos != -1) {
            notifyItemChanged(oldSelectPos);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        StyleItemView itemView = (StyleItemView) holder.itemView;

        // The position stored in the tag is the only way onTap finds out which row was tapped.
        itemView.setTag(position);
        // Every bind restores the shared transformation, undoing clear() on any view that is
        // recycled.
        itemView.setTransformation(transformation);
        // 设置数据
        itemView.setData(items.get(position));

        // Both branches run because views are recycled and may still show a previous row's
        // selection state.
        if (selectedPosition == position) {
            itemView.select();
        } else {
            itemView.deselect();
        }

        itemView.setOnTouchListener(itemTouchListener);
    }

    public StyleItemState getStyleInfo() {
        return styleInfo;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Out-of-range positions, including -1, return null instead of throwing.
     */
    public ItemData.Info getItem(int position) {
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        }

        return null;
    }

    /**
     * The touch listener is a DefaultCropConfig subclass whose onTap carries the selection logic.
     * getDefaultScale supplies 0.85 to that base class.
     */
    private View.OnTouchListener itemTouchListener = new DefaultCropConfig() {

        @Override
        public float getDefaultScale() {
            return 0.85f;
        }

        @Override
        public void onTap(View child) {
            int childTag = 0;
            if (child.getTag() instanceof Integer) {
                childTag = (int) child.getTag();
            } else {
                // A view without an Integer tag (never bound) is ignored completely, with no
                // scroll.
                return;
            }

            if (child instanceof StyleItemView) {
                StyleItemView styleItemView = (StyleItemView) child;
                styleItemView.performTap();
            }

            int oldSelectedPosition = selectedPosition;
            // Tapping the row that is already selected changes nothing and fires no callback, but
            // the view is still centred.
            if (selectedPosition != childTag) {
                selectedPosition = childTag;

                if (oldSelectedPosition != -1) {
                    notifyItemChanged(oldSelectedPosition);
                }
                notifyItemChanged(selectedPosition);

                if (itemClickListener != null) {
                    ItemData.Info item = items.get(childTag);
                    // Taps always report notifyListener as true. Here oldSelectedPosition may be
                    // -1 when nothing was selected before.
                    itemClickListener.onItemClick(item, childTag, oldSelectedPosition, true);
                }
            }

            scrollToCenter(child);
        }
    };

    protected void scrollToCenter(View view) {
        if (view != null && recyclerView != null) {
            int[] posArr = new int[2];
            view.getLocationOnScreen(posArr);
            // Distance from the view's centre to the screen's centre: a view at x 900 with width
            // 168 on a 1080-wide screen gives 900 + 84 - 540 = 444, scrolling 444 px to the right.
            float leftX = posArr[0] + view.getWidth() / 2f - DisplayUtils.screenWidth / 2;

            recyclerView.smoothScrollBy((int) leftX, 0);
        }
    }

    /**
     * The first item with a matching id wins, and null entries are skipped. When no item matches,
     * nothing happens. When one matches, the listener is called even if that item was already
     * selected, with notifyChange passed through.
     */
    public void selectItemById(int id, boolean notifyChange) {
        // 比较应该使用id
        if (items != null) {
            int selectPos = -1;
            ItemData.Info item = null;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                item = items.get(i);
                //需要检测item是否为空
                if (item != null) {
                    if (item.id == id) {
                        selectPos = i;
                        break;
                    }
                }
            }

            if (selectPos > -1) {
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(selectPos);
                }

                int oldSelectPos = selectedPosition;
                setSelectedPosition(selectPos);

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(selectPos), selectPos, oldSelectPos, notifyChange);
                }
            }
        }
    }

    /**
     * Passing -1 clears the selection. Only rows whose state actually changed are refreshed.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldSelectedPosition = this.selectedPosition;
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;

            if (oldSelectedPosition != -1) {
                notifyItemChanged(oldSelectedPosition);
            }

            if (this.selectedPosition != -1) {
                notifyItemChanged(this.selectedPosition);
            }
        }
    }

    /**
     * Observers are not notified here, so the RecyclerView shows the new list only after a
     * data-set change notification.
     */
    public void setItems(ArrayList<ItemData.Info> items) {
        this.items = items;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static final class StyleViewHolder extends RecyclerView.ViewHolder {

        public StyleViewHolder(View item) {
            super(item);
        }
    }

    public interface ItemClickListener {
        void onItemClick(ItemData.Info data, int position, int oldPosition, boolean notifyListener);
    }
}
