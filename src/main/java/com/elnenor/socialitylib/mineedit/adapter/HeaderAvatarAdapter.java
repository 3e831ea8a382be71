/*
 * Lists avatar choices in a RecyclerView and keeps one selection. A tap clears the isSelect and
 * isDownload flags of the entry at selectedPosition, sets both on the tapped entry, rebinds both
 * rows and reports the tap to the listener. A row whose entry has isDownload set is drawn faded,
 * with a spinning download icon. For layoutType 3 or 4, position 0 uses its own first-item layout
 * and holder and reports through onFirstItemClick; layoutType 1 and 2 label each cell with a
 * numbered head or body string.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.StringRes2;
import app.res.ResourceIds;

import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class HeaderAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<RegisterAvatarInfo.BodyBeanX> avatarList;
    /**
     * Index of the entry whose flags are set, or -1 when no entry is set; the click handlers keep
     * it in step with the isSelect flags.
     */
    private int selectedPosition = -1;
    /**
     * Called on every tap without a null check, so it must be set through
     * setOnItemClickHeaderListener before the list can be tapped.
     */
    OnHeaderItemClickListener itemClickListener;
    private RecyclerView recyclerView;

    /**
     * 1 and 2 give numbered cell words, 3 and 4 give position 0 the first-item layout, and any
     * other value gives plain cells.
     */
    private int layoutType = 0;

    public HeaderAvatarAdapter(Context context, List<RegisterAvatarInfo.BodyBeanX> avatarList, int layoutType, RecyclerView recyclerView) {
        this.context = context;
        this.avatarList = avatarList;
        this.layoutType = layoutType;
        this.recyclerView = recyclerView;
    }

    private void bindItemClick(@NonNull RecyclerView.ViewHolder holder, int position) {
        //其它Item点击事件
        ItemHolder h = ((ItemHolder) holder);
        bindItem(h, position);
        // 单击
        h.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPosition != -1) {
                    avatarList.get(selectedPosition).isSelect = false;
                    avatarList.get(selectedPosition).isDownload = false;
                }
                // Example: with entry 2 selected, tapping entry 5 clears both flags on 2, sets
                // both on 5, rebinds rows 2 and 5 and stores 5. Tapping 5 again clears and then
                // resets its own flags, so it stays selected.
                avatarList.get(position).isSelect = true;
                avatarList.get(position).isDownload = true;
                // The old index is notified before the next lines overwrite it; in the other order
                // only the new row would be rebound, and the old mark would stay visible.
                recyclerView.getAdapter().notifyItemChanged(selectedPosition);
                recyclerView.getAdapter().notifyItemChanged(position);
                selectedPosition = position;
                itemClickListener.onItemClick(view, position);
            }
        });
    }

    /**
     * 更新动画
     */
    private void updateRotation(ItemHolder holder,boolean isRotate) {
        /**
         * fromDegrees:动画开始的角度
         * toDegrees:动画结束时的角度
         * pivotXType:x轴的伸缩模式，可以取ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT
         *     ，ABSOLUTE表示数值则表示控件的初始位置，RELATIVE_TO_SELF，RELATIVE_TO_PARENT表示以百分比表示，其中RELATIVE_TO_SELF相对自身，RELATIVE_TO_PARENT相对父控件
         * pivotXValue:x轴的伸缩模式为ABSOLUTE时，0表示X轴开始的位置。为RELATIVE时，0表示开始处于X轴0%的位置
         * pivotYType:同pivotXType
         * pivotYValue:同pivotXValue
         *
         *
         */
        RotateAnimation animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        // With INFINITE repeats, each 500 ms cycle turns the icon 0 to 180 degrees about its
        // centre and restarts at 0, so it turns steadily at 360 degrees per second until
        // clearAnimation runs.
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setDuration(500);
        if (isRotate) {

            holder.downloadIcon.startAnimation(animation);
        } else {
            // Rows are reused, so a row that spun for an earlier entry has its animation cleared
            // here; without this it would keep spinning.
            holder.downloadIcon.clearAnimation();
        }
    }


    @Override
    public int getItemCount() {
        return avatarList != null ? avatarList.size() : 0;
    }

    /**
     * Only moves the index and neither changes any flags nor rebinds rows, so the caller must flag
     * the matching entry for the next tap's clearing to hit the right row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    /**
     * Holder for normal cells; only it has downloadIcon, so only these rows can show the download
     * state.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        RoundedImageView avatarImage;
        RelativeLayout selectedMark;

        ImageView downloadIcon;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(IdRes2.headerAvatarImage);
            selectedMark = itemView.findViewById(IdRes2.selectedMark);
            downloadIcon = itemView.findViewById(IdRes2.downloadIcon);
        }
    }


    /**
     * Holder for the first cell in layouts 3 and 4, with no download icon or label; bindFirstItem
     * sets only its selection mark.
     */
    class FirstItemHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarImage;
        RelativeLayout selectedMark;

        public FirstItemHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(IdRes2.firstAvatarImage);
            selectedMark = itemView.findViewById(IdRes2.selectedMark);

        }
    }

    /**
     * Each branch sets both states, so a reused row drops whatever its last entry showed. Labels
     * count from 1, so position 0 gets the number 1.
     */
    public void bindItem(ItemHolder holder, int position) {

        Glide.with(context).load(avatarList.get(position).getThumb()).into(holder.avatarImage);
        // the cell's word: its part (the tab's title) and its place, which its placeholder picture doesn't show
        ((TextView) holder.itemView.findViewById(IdRes2.avatar_part_word)).setText(layoutType == 1 ? context.getString(StringRes2.cartoon_avatar_head, position + 1)
                : layoutType == 2 ? context.getString(StringRes2.cartoon_avatar_body, position + 1) : "");
        if (avatarList.get(position).isSelect) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
        }
        if (avatarList.get(position).isDownload) {
            holder.avatarImage.setAlpha(0.1f);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            updateRotation(holder,true);
        } else {
            holder.avatarImage.setAlpha(1.0f);
            holder.downloadIcon.setVisibility(View.GONE);
            updateRotation(holder,false);
        }
    }

    public void bindFirstItem(FirstItemHolder holder, int position) {
        if (avatarList.get(position).isSelect) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only layouts 3 and 4 honour the view type; the others bind every position, position 0
        // included, as a normal cell.
        if (layoutType == 3 || layoutType == 4) {
            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case 0:     //最前面的空item
                    FirstItemHolder firstItemHolder = (FirstItemHolder) holder;
                    bindFirstItem(firstItemHolder, position);
                    // 单击
                    firstItemHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike a normal cell's tap, this clears only the previous entry's
                            // isSelect and leaves its isDownload.
                            if (selectedPosition != -1) {
                                avatarList.get(selectedPosition).isSelect = false;
                            }
                            avatarList.get(position).isSelect = true;
                            recyclerView.getAdapter().notifyItemChanged(selectedPosition);
                            recyclerView.getAdapter().notifyItemChanged(position);
                            selectedPosition = position;
                            itemClickListener.onFirstItemClick();
                        }
                    });
                    break;
                case 1:
                    bindItemClick(holder, position);
                    break;
            }
        } else {
            bindItemClick(holder, position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Must match the check in onBindViewHolder, whose cast to FirstItemHolder relies on
        // position 0 getting that holder here.
        if (layoutType == 3 || layoutType == 4) {
            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(ResourceIds.headerAvatarFirstItem, null);
                return new FirstItemHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(ResourceIds.headerAvatarItem, null);
                return new ItemHolder(view);
            }
        } else {
            View view = LayoutInflater.from(context).inflate(ResourceIds.headerAvatarItem, null);
            return new ItemHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //通过position来控制item
        if (position == 0) {
            // Position 0 is type 0 even in layouts that give it a normal cell; both create and
            // bind ignore the type there.
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 单击事件监听
     */
    public interface OnHeaderItemClickListener {
        void onItemClick(View v, int position);

        void onFirstItemClick();
    }

    public void setOnItemClickHeaderListener(OnHeaderItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
