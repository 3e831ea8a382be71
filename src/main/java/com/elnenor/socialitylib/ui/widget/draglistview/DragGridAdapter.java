/*
 * Recycler adapter for a photo grid that draws each Media item from a list it shares with its
 * owner, sizing every cell as a square from the width, spacing and column count given to
 * setGridSize. Because the list is held by reference, reorders and edits made elsewhere show up on
 * the next bind. Image items get a tap handler that reports the item's current index. Items whose
 * isNone is true show an overlay icon and report an add tap instead; both kinds of tap go to one
 * OnDragItemClickListener.
 */
package com.elnenor.socialitylib.ui.widget.draglistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 拖拽网格适配器
 * <p>
 * 功能说明：
 * 1. 管理网格中各个项目的显示和点击逻辑
 * 2. 支持图片和特殊项（添加按钮）的显示
 * <p>
 * 使用方法：
 * 创建适配器实例并设置给RecyclerView，同时可设置网格的间距、宽度和列数。
 */

public class DragGridAdapter extends RecyclerView.Adapter {
    private final ArrayList<Media> mediaList;// 数据列表
    private final Context context;
    private int itemSpacing;
    private OnDragItemClickListener itemClickListener; // 项目点击监听器
    private int containerWidth;  // 容器宽度
    /**
     * Starts at 1 so the cell width division in createItemView has a nonzero divisor even if
     * setGridSize is never called.
     */
    private int columnCount = 1; // 列数

    // 构造函数：初始化上下文和数据列表
    public DragGridAdapter(Context context, ArrayList<Media> mediaList) {
        this.context = context;
        this.mediaList = mediaList;
    }

    // 创建新的布局项
    private View createItemView() {
        // 加载布局资源
        View itemView = LayoutInflater.from(context).inflate(ResourceIds.dragGridItemLayout, null);
        // 计算item宽度（减去所有item间的间距后均分）
        int nonStrecthItemWidth = (containerWidth - itemSpacing * (columnCount - 1)) / columnCount;
        // 计算item高度（正方形）
        int height = (containerWidth - itemSpacing * (columnCount - 1)) / columnCount;
        // 设置布局尺寸
        itemView.setLayoutParams(new ViewGroup.LayoutParams(nonStrecthItemWidth, height));
        return itemView;
    }


    // 获取项目数量
    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    // 设置网格的间距、宽度和列数
    public void setGridSize(int itemSpacing, int containerWidth, int columnCount) {
        // These values are read only when a cell is created, so cells already made keep their old
        // size.
        this.itemSpacing = itemSpacing;
        this.containerWidth = containerWidth;
        this.columnCount = columnCount;
    }

    // 绑定视图持有者的数据和事件
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Media item = mediaList.get(position);
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        // Storing the Media on the holder lets the click handler find the item by identity later,
        // after a drag may have moved it.
        imageHolder.media = item; // 设置媒体项
        // 使用Glide加载图片
        Glide.with(context)
                .load(item.path)
                .placeholder(ColorRes2.gridPlaceholder)
                .diskCacheStrategy(!ViewUtils.isGifPath(item.path) ? DiskCacheStrategy.RESOURCE : DiskCacheStrategy.DATA)
                .into(imageHolder.thumbView);

        // Before this, GIF paths are cached by Glide as original source data (DATA) and other
        // paths as decoded resources (RESOURCE). Only the image and isNone cases below set the
        // overlay visibility and the click handler.
        if (item.isImage()) {
            // 图片
            imageHolder.overlayView.setVisibility(View.GONE);
            imageHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击事件处理
                    if (itemClickListener != null) {
                        // 找到当前项的索引
                        int index = 0;
                        // The bind position can be stale after a drag reorders the shared list, so
                        // the index is looked up by reference equality at click time; if the item
                        // is no longer in the list, 0 is reported.
                        if (mediaList != null && mediaList.size() > 0) {
                            for (int i = 0; i < mediaList.size(); i++) {
                                if (imageHolder.media == mediaList.get(i)) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        itemClickListener.onItemClick(index);
                    }
                }
            });
        } else if (item.isNone()) {
            // 如果是占位符(无图片)
            imageHolder.overlayView.setVisibility(View.VISIBLE);
            // The add tile passes no index to the listener; the owner decides what adding means.
            imageHolder.overlayView.setImageResource(DrawableIds.noneMediaIcon);
            imageHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 回调给外部
                    if (itemClickListener != null)
                        itemClickListener.onAddClick();
                }
            });
        }
    }

    // 创建视图持有者
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cells are sized when created, not when bound, so setGridSize must run first; with a 1080
        // px width, 24 px spacing and 3 columns each cell is (1080 - 2 × 24) / 3 = 344 px square.
        View itemView = createItemView();
        return new ImageViewHolder(itemView);
    }

    // 设置项目点击监听器
    public void setOnItemClickListener(OnDragItemClickListener listener) {
        // Read at click time, so a listener set after binding still receives clicks.
        itemClickListener = listener;
    }

    // 图片视图持有者内部类
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView overlayView;
        Media media;

        /**
         * Both ids must exist in the layout inflated by createItemView, since onBindViewHolder
         * uses both views without a null check.
         */
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(IdRes2.thumbViewId);
            overlayView = (ImageView) itemView.findViewById(IdRes2.overlayViewId);
        }
    }
}
