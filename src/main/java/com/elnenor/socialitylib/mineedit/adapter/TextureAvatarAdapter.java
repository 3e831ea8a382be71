/*
 * Shows a RecyclerView of avatar choices. Position 0 is a distinct first cell with no thumbnail
 * loaded, and later positions load thumbnails with Glide. A tap on any cell goes through
 * selectItem, which keeps one entry flagged isSelect and tracked by selectedPosition. It then
 * tells the listener: onFirstItemClick for position 0, onItemClick for the others.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;

import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class TextureAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RegisterAvatarInfo.BodyBeanX> avatarList;
    /**
     * While it is -1 no entry is flagged, so selectItem has no earlier flag to clear.
     */
    private int selectedPosition = -1;  // 默认为-1

    // 定义接口
    public interface OnTextureItemClickListener {
        void onItemClick(View v, int position);
        void onFirstItemClick();
    }

    /**
     * Comes from the constructor and is checked for null before each call, so it may be null.
     */
    OnTextureItemClickListener itemClickListener;


    public TextureAvatarAdapter(Context context, List<RegisterAvatarInfo.BodyBeanX> avatarList,OnTextureItemClickListener itemClickListener) {
        this.context = context;
        this.avatarList = avatarList;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Example: with 2 selected, selectItem(5) clears 2, flags 5, rebinds rows 2 and 5 and stores
     * 5. The old index is notified before it is overwritten, or row 2 would keep its mark.
     */
    private void selectItem(int position) {
        if (selectedPosition != -1) {
            avatarList.get(selectedPosition).isSelect = false;
        }
        avatarList.get(position).isSelect = true;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(position);
        selectedPosition = position;
    }

    /**
     * Only moves the index, without touching isSelect flags or rebinding, so the caller must flag
     * the matching entry itself.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // avatarList must not be null, since its size is read directly.
        return avatarList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // View type 0, which is position 0, gets ViewHolderTwo with the first-item layout; all
        // others get ViewHolderOne.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(ResourceIds.textureAvatarFirstItem, null);
            return new ViewHolderTwo(view);
        } else {
            view = LayoutInflater.from(context).inflate(ResourceIds.textureAvatarItem, null);
            return new ViewHolderOne(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The listeners set below capture this bind's position, and each rebind replaces them.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                ViewHolderTwo holderTwo = (ViewHolderTwo) holder;
                if (avatarList.get(position).isSelect) {
                    holderTwo.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holderTwo.selectedMark.setVisibility(View.INVISIBLE);
                }
                //点击事件
                holderTwo.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(position);
                        if (itemClickListener != null) {
                            itemClickListener.onFirstItemClick();
                        }
                    }
                });
                break;
            case 1:
                ViewHolderOne holderOne = (ViewHolderOne) holder;
                if (avatarList.get(position).isSelect) {
                    holderOne.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holderOne.selectedMark.setVisibility(View.INVISIBLE);
                }
                //加载缩略图
                Glide.with(context).load(avatarList.get(position).getThumb()).into(holderOne.avatarImage);
                //点击事件
                holderOne.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectItem(position);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        //通过position来控制item
        if (position == 0) {
            // Only position 0 is type 0, so there is exactly one first cell whenever the list is
            // non-empty.
            return 0;
        } else {
            return 1;
        }
    }

    public class ViewHolderOne extends RecyclerView.ViewHolder {
        RelativeLayout selectedMark;    // 选中标识
        RoundedImageView avatarImage;

        public ViewHolderOne(View view) {
            super(view);
            avatarImage = (RoundedImageView) view.findViewById(IdRes2.textureAvatarImage);
            selectedMark = view.findViewById(IdRes2.selectedMark);  // 选中标识

        }
    }

    public class ViewHolderTwo extends RecyclerView.ViewHolder {
        RoundedImageView avatarImage;
        RelativeLayout selectedMark;  // 选中标识

        public ViewHolderTwo(View view) {
            super(view);
            avatarImage = view.findViewById(IdRes2.firstAvatarImage);
            selectedMark = view.findViewById(IdRes2.selectedMark);  // 选中标识
        }
    }


}
