/*
 * Shows avatar background colour swatches, each a rounded GradientDrawable filled with the item's
 * colour and labelled with its 1-based position. Selection is held in two places: the isSelect
 * flag on each Background, which controls whether the item's container marker shows when it is
 * bound, and selectedPosition, which records which item to clear on the next click. A click clears
 * the old item's flag, sets the new one, tells the listener, and rebinds both rows so their
 * markers update. setSelectedPosition should name the item whose isSelect is already true, because
 * a click clears only the item it names.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.StringRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;

import java.util.List;

public class ColorAvatarAdapter extends RecyclerView.Adapter<ColorAvatarAdapter.ColorViewHolder> {

    /**
     * The caller's list itself is kept, so clicks write isSelect straight into the caller's
     * Background objects.
     */
    private List<RegisterAvatarInfo.Background> backgrounds;
    private Context context;
    OnColorSelectListener listener;

    public ColorAvatarAdapter(Context context, List<RegisterAvatarInfo.Background> backgrounds, OnColorSelectListener listener) {
        this.context = context;
        this.backgrounds = backgrounds;
        this.listener = listener;
    }

    /**
     * -1 means no item is recorded as selected, and the click handler then skips clearing a
     * previous item.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        if (backgrounds != null) {
            return backgrounds.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // INVISIBLE rather than GONE keeps the marker's space, so unselected rows keep the same
        // size as the selected one.
        if (backgrounds.get(position).isSelect){
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.INVISIBLE);
        }
        int color= backgrounds.get(position).getColor();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(ViewUtils.scaleToScreenWidth(12));
        holder.image.setBackground(drawable);
        // the swatch's word: the tab's title and its place, as its one colour can't say which it is
        ((TextView) holder.itemView.findViewById(IdRes2.avatar_part_word)).setText(context.getString(StringRes2.cartoon_avatar_bg, position + 1));
        // position and color are the values captured at this bind. For example, clicking item 2
        // while item 0 is selected clears item 0, sets item 2, rebinds rows 0 and 2, then stores
        // 2.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消上一个选中状态
                if (selectedPosition != -1) {
                    backgrounds.get(selectedPosition).isSelect = false;
                }
                // 设置当前项为选中状态
                backgrounds.get(position).isSelect = true;
                if (listener !=null) {
                    listener.onColorSelected(color,position);
                }
                // 刷新上一个选中项和当前项
                notifyItemChanged(selectedPosition);
                notifyItemChanged(position);
                selectedPosition = position; // 更新选中位置
            }
        });
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ResourceIds.item_college_layout, null);
        return new ColorViewHolder(itemView);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder{

        RoundedImageView image;
        RelativeLayout container;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(IdRes2.right_image);
            container = itemView.findViewById(IdRes2.container);
        }
    }

    /**
     * The listener receives the swatch's colour int and its adapter position.
     */
    public interface OnColorSelectListener {
         void onColorSelected(int color, int position);
    }

}
