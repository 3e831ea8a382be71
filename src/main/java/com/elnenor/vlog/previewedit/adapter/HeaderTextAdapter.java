/*
 * Shows each text item held by TextDataManager as a 176-unit avatar tile and tracks one selected
 * position. Binding stores the row's position in the view's tag. The shared click listener reads
 * that tag to decide whether a tap selects a new item or repeats the current one. The selected
 * tile shows a dark rounded overlay with an edit icon and label, but only while showSelection is
 * true. Every change to the selection, whether from code or from a tap, redraws all rows with
 * notifyDataSetChanged.
 */
package com.elnenor.vlog.previewedit.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21.R;
import com.elnenor.vlog.previewedit.data.TextDataItem;
import com.elnenor.vlog.previewedit.data.TextDataManager;
import com.elnenor.vlog.previewedit.view.AvatarImageView;

import java.util.ArrayList;

import cn.garmevio.tianutils.DisplayUtils;

public class HeaderTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from TextDataManager once, at construction; a null result is replaced by an empty list
     * so getItemCount and binding need no null checks.
     */
    private ArrayList<TextDataItem> items;
    /**
     * -1 means nothing is selected: no row position matches it, so no overlay is drawn.
     */
    private int selectedPosition = -1;
    /**
     * When false, every overlay is hidden but selectedPosition is kept, so setting it back to true
     * shows the same row again.
     */
    private boolean showSelection = true;
    /**
     * Both callbacks receive the item's own index field and its adapter position, which can
     * differ.
     */
    public interface OnItemSelectListener {
        void onSelected(int index, int position);
        void onReselected(int index, int position);
    }
    /**
     * May stay null; taps still change the selection and redraw without it.
     */
    private OnItemSelectListener listener;

    public HeaderTextAdapter() {
        items = TextDataManager.getInstance().getItems();
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only redraws and never calls the listener. A value outside 0..size-1 matches no row, so no
     * overlay appears.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setShowSelection(boolean show) {
        this.showSelection = show;
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SelectableItemView.
        SelectableItemView itemView = (SelectableItemView) holder.itemView;
        // The position is boxed into the tag and read back by itemClickListener; each
        // notifyDataSetChanged rebinds the rows, which keeps the tags current.
        itemView.setTag(position);
        // The item's icon must hold an Integer drawable resource id, or this cast fails.
        itemView.setAvatarResource((Integer) items.get(position).icon);
        // For example, with selectedPosition 2 and showSelection true, only row 2 shows its
        // overlay.
        boolean showOverlay = showSelection && position == selectedPosition;
        itemView.setOverlayVisible(showOverlay);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SelectableItemView view = new SelectableItemView(parent.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            // A tap on the row that is already selected only reports onReselected and does not
            // redraw. A tap on any other row first stores the new position, so a listener reading
            // getSelectedPosition sees it. Then onSelected is called and all rows redraw. The
            // selection changes even while showSelection is false.
            if (pos == selectedPosition) {
                if (listener != null) {
                    listener.onReselected(items.get(pos).index, pos);
                }
            } else {
                selectedPosition = pos;
                if (listener != null) {
                    listener.onSelected(items.get(pos).index, pos);
                }
                notifyDataSetChanged();
            }
        }
    };

    // 自定义选中视图：头像 + 半透明覆盖层 + 编辑图标和“修改”文字
    private class SelectableItemView extends FrameLayout {
        /**
         * Added first, so the overlay added after it is drawn on top.
         */
        private AvatarImageView avatarView;
        /**
         * Same size and gravity as the avatar, so it covers the avatar exactly; setOverlayVisible
         * switches it on and off.
         */
        private FrameLayout overlay;
        private LayoutParams lp;

        public SelectableItemView(@NonNull Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            avatarView = new AvatarImageView(getContext());
            lp = new LayoutParams(DisplayUtils.toPx(176), DisplayUtils.toPx(176));
            // 使用 gravity 居中
            lp.gravity = Gravity.CENTER;
            addView(avatarView, lp);

            overlay = new FrameLayout(getContext());
            // An alpha byte of 0x66 is 102 of 255, about 40% black over the avatar.
            overlay.setBackgroundColor(0x66000000);

            // 仅对 Overlay 应用圆角
            if (!overlay.getClipToOutline()) {
                // The outline is taken from the view's current width and height with a 12-pixel
                // corner radius, so it follows whatever size the overlay is laid out at.
                overlay.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 12f);
                    }
                });
            }
            // Clipping to the outline is what actually rounds the overlay's background; the avatar
            // below is not clipped here.
            overlay.setClipToOutline(true);

            // Overlay 覆盖整个头像区域
            LayoutParams olp = new LayoutParams(DisplayUtils.toPx(176),
                    DisplayUtils.toPx(176));
            olp.gravity = Gravity.CENTER;
            addView(overlay, olp);

            // A vertical column centred in the overlay: a 72-unit icon, then the label 4 units
            // below it.
            LinearLayout col = new LinearLayout(getContext());
            col.setOrientation(LinearLayout.VERTICAL);
            LayoutParams clp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            clp.gravity = Gravity.CENTER;
            overlay.addView(col, clp);

            ImageView icon = new ImageView(getContext());
            icon.setImageResource(R.drawable.ic_21_preview_edit_text_edit);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(DisplayUtils.toPx(72),
                    DisplayUtils.toPx(72));
            iconLp.gravity = Gravity.CENTER_HORIZONTAL;
            col.addView(icon, iconLp);

            TextView tv = new TextView(getContext());
            tv.setTextColor(0xFFFFFFFF);
            // The text size is set in dip directly rather than through DisplayUtils.toPx.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            tv.setText(R.string.preview_edit_edit_modify);
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvLp.gravity = Gravity.CENTER_HORIZONTAL;
            tvLp.topMargin = DisplayUtils.toPx(4);
            col.addView(tv, tvLp);
        }

        public void setOverlayVisible(boolean visible) {
            // GONE does not change the tile's size, because the avatar alone already fixes the
            // 176-unit wrap-content frame.
            overlay.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setAvatarResource(int resId) {
            avatarView.setImageResource(resId);
        }
    }
}
