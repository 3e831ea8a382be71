/*
 * Binds a list of beauty-shape items to a RecyclerView and tracks a single selected position,
 * where -1 means nothing is selected. A selection can come from code, through setCurrentSel,
 * setCurrentType or setCurrentSelOnly, or from a tap handled by the shared touch listener. Either
 * path redraws the old and new rows and may report the item through ShapeCallback. Each row's
 * position is kept in its view tag so the touch listener can find the tapped item. The
 * RecyclerView reference is only used to scroll the tapped item toward the screen centre.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.config.ShapeConfig;
import com.elnenor.utils.AnimationClickAdapter;
import com.elnenor.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * desc   : 美颜列表视图适配器
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
    private Context context;
    private ArrayList<ShapeConfig.BeautyItemInfo> itemList;

    private RecyclerView recyclerView;
    private int selectedPosition = -1;
    private ShapeCallback callback;

    public ShapeAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setOnCallback(ShapeCallback callback) {
        this.callback = callback;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Stores the caller's list itself, so clear() empties that same list. No change notification
     * is sent here.
     */
    public void setList(ArrayList<ShapeConfig.BeautyItemInfo> list) {
        this.itemList = list;
    }

    /**
     * Rebinds both the previous row and the new row so that only one row shows the selected style.
     * The callback fires only when notify is true and the position falls inside the list. A
     * position of -1 simply deselects.
     */
    public void setCurrentSel(int position, boolean notify) {
        int oldIndex = selectedPosition;   //上一个位置
        selectedPosition = position;       //当前位置

        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);   //上一个位置需要取消选中
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);  //新的位置选中
        }

        if (notify && callback != null && itemList != null && itemList.size() > selectedPosition && selectedPosition >= 0) {
            callback.onItemClick(itemList.get(selectedPosition), selectedPosition);
        }
    }

    /**
     * Changes the selection without rebinding any rows or calling the callback, so the visible
     * highlight stays stale until those rows are rebound.
     */
    public void setCurrentSelOnly(int position) {
        selectedPosition = position;
    }

    /**
     * Selects the first item whose type matches shapeType. If nothing matches, or the list is
     * unset, the current selection is left unchanged and no callback fires.
     */
    public void setCurrentType(int shapeType, boolean notify) {
        int index = -1;
        if (itemList != null) {
            int size = itemList.size();
            ShapeConfig.BeautyItemInfo itemInfo;
            for (int i = 0; i < size; i++) {
                itemInfo = itemList.get(i);
                if (itemInfo != null && itemInfo.type == shapeType) {
                    index = i;
                    break;
                }
            }

            if (index > -1) {
                setCurrentSel(index, notify);
            }
        }
    }

    public int getCurrentSel() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ShapeItemView itemView = new ShapeItemView(parent.getContext());
        // Each cell is 96 units wide, measured through the screen-percentage helper, which matches
        // the logo width set in ShapeItemView.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ScreenUtils.WidthPxxToPercent(96), ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ShapeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeViewHolder holder, int position) {
        ShapeItemView itemView = (ShapeItemView) holder.itemView;
        ShapeConfig.BeautyItemInfo itemInfo = itemList.get(position);
        itemView.setData(itemInfo);
        // When no callback is set, no tip dot is shown.
        itemView.showCircleTip(callback != null ? callback.isShowTip(itemInfo, position) : false);
        // The position tag is the only link from a touched view back to its item in the touch
        // listener.
        itemView.setTag(position);
        // Both branches are needed because recycled views still carry the style of whatever row
        // they showed before.
        if (selectedPosition == position) {
            itemView.onSelected();
        } else {
            itemView.onUnSelected();
        }
        itemView.setOnTouchListener(touchListener);
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    public ShapeConfig.BeautyItemInfo getItem(int position) {
        // Returns null for out-of-range positions or a missing list, instead of throwing.
        return itemList != null && itemList.size() > position && position >= 0 ? itemList.get(position) : null;
    }

    private View.OnTouchListener touchListener = new AnimationClickAdapter() {
        @Override
        public void onAnimationClick(View v) {
            Object tagObj = v.getTag();
            // Views without an Integer tag are ignored entirely.
            if (tagObj != null && tagObj instanceof Integer) {
                int tag = (Integer) v.getTag();
                if (v instanceof ShapeItemView) {
                    ((ShapeItemView) v).onClick();
                }

                // Rows are rebound only when the selection actually changes, but the scroll and
                // the callback still run when the selected item is tapped again.
                if (selectedPosition != tag) {
                    int oldIndex = selectedPosition;    //上一个位置
                    selectedPosition = tag;          //当前位置
                    if (oldIndex != -1) {
                        notifyItemChanged(oldIndex);   //上一个位置需要取消选中
                    }
                    notifyItemChanged(selectedPosition);  //新的位置选中
                }

                scrollToCenter(v);

                if (callback != null) {
                    callback.onItemClick(getItem(tag), tag);
                }
            }
        }

        @Override
        public float getTouchScale() {
            // This is the scale factor passed to the click-animation adapter.
            return 0.85f;
        }
    };


    private void scrollToCenter(View v) {
        if (v != null && recyclerView != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            // Gives the distance from the view's centre to the screen centre. For example, a view
            // at x = 600 with width 96 on a 1080-pixel screen gives 600 + 48 - 540 = 108, so the
            // list scrolls 108 pixels to the right.
            float scrollX = location[0] + v.getWidth() / 2.0f - ShareData.m_screenRealWidth / 2;
            recyclerView.smoothScrollBy((int) scrollX, 0);
        }
    }

    public void scroll2Position(int position) {
        if (recyclerView != null && position > -1) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Clears the selection without calling the callback.
     */
    public void cancelSel() {
        int oldIndex = selectedPosition;    //上一个位置
        selectedPosition = -1;          //当前位置
        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);   //上一个位置需要取消选中
        }
    }

    public static final class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ShapeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * After this, getItemCount returns 0, and the adapter needs setList and setOnCallback again
     * before it can be used. The caller's list is emptied as well.
     */
    public void clear() {
        if (itemList != null) {
            itemList.clear();
        }
        context = null;
        callback = null;
        itemList = null;
    }

    public interface ShapeCallback {
        void onItemClick(ShapeConfig.BeautyItemInfo item, int position);

        boolean isShowTip(ShapeConfig.BeautyItemInfo item, int position);
    }
}
