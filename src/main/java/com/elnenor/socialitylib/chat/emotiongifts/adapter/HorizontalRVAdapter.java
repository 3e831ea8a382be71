/*
 * Builds tab cells in code, each a 56 dp wide frame holding a centred 28 dp icon, and binds each
 * cell to an EmotionGiftsCheckedModel from the caller's list, which the adapter keeps by
 * reference. Selection lives in the models' isSelected flags. The owner flips those flags and then
 * calls updateSelection with the old and new positions; this rebinds only those two cells and
 * scrolls to the new one if attachRecyclerView was called. Taps and long presses reach the
 * listener with the current position and the whole list.
 */
package com.elnenor.socialitylib.chat.emotiongifts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnenor.socialitylib.bean.chatmodel.EmotionGiftsCheckedModel;

import java.util.List;

/**
 * The tab strip under the sticker/gift panel: one icon per tab (a drawable or an image URL),
 * the selected tab on a light background; a tap reports the tab and the list.
 */
public class HorizontalRVAdapter extends RecyclerView.Adapter<HorizontalRVAdapter.TabHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, List<EmotionGiftsCheckedModel> data);

        void onItemLongClick(View view, int position, List<EmotionGiftsCheckedModel> data);
    }

    private final Context context;
    private final List<EmotionGiftsCheckedModel> data;
    private OnItemClickListener listener;
    /**
     * Used only for scrolling in updateSelection; if it stays null, selection still redraws but
     * the strip does not scroll.
     */
    private RecyclerView recyclerView;

    public HorizontalRVAdapter(Context context, List<EmotionGiftsCheckedModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnClickItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Redraws the old and new selected tabs and brings the new one into view. */
    public void updateSelection(int oldPosition, int newPosition) {
        // The models' isSelected must already be changed before this call, since the rebind reads
        // it.
        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);
        if (recyclerView != null) recyclerView.smoothScrollToPosition(newPosition);
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float d = context.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams((int) (56 * d), ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView icon = new ImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (28 * d), (int) (28 * d));
        lp.gravity = android.view.Gravity.CENTER;
        cell.addView(icon, lp);
        return new TabHolder(cell, icon);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        EmotionGiftsCheckedModel model = data.get(position);
        // The background is set in both cases because recycled cells would otherwise keep the
        // previous tab's colour.
        holder.itemView.setBackgroundColor(model.isSelected ? 0xFFEDEDED : 0x00000000);
        // A drawable wins over a URL. With neither, the icon is cleared so a recycled cell does
        // not show an old tab's image.
        if (model.icon != null) {
            holder.icon.setImageDrawable(model.icon);
        } else if (model.imgUrl != null) {
            Glide.with(context).load(model.imgUrl).into(holder.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, so it stays
            // right after inserts or moves; NO_POSITION during a layout change is ignored.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(v, pos, data);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemLongClick(v, pos, data);
            // The long press is consumed only when a listener is set.
            return listener != null;
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        TabHolder(View itemView, ImageView icon) {
            super(itemView);
            this.icon = icon;
        }
    }
}
