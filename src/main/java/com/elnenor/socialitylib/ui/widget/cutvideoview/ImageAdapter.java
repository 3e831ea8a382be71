/*
 * Adapter for a horizontal strip of video frame thumbnails. The list passed in only sets the item
 * count. Position 0 and the last position are blank spacers of a scaled 78 width, and every
 * position between shows a frame loaded by the shared VideoFrameCache. The constructor sets that
 * cache up with the item size, video path and rotation. release() frees the loader and drops the
 * context and list, so it belongs at the end of the adapter's use.
 */
package com.elnenor.socialitylib.ui.widget.cutvideoview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {
    Context context;

    ArrayList<BitmapHolder> items;

    VideoFrameCache loader;
    String videoPath;

    int itemWidth;
    int itemHeight;
    int extraWidth;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    final int headType = 0;
    final int itemType = 1;
    final int footType = 2;

    public ImageAdapter(Context context, ArrayList<BitmapHolder> items, int extraWidth, int itemWidth, int itemHeight, String videoPath, int videoRotate) {
        this.context = context;
        this.items = items;
        this.extraWidth = extraWidth;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.videoPath = videoPath;

        loader = VideoFrameCache.getInstance(context);
        loader.setVideoParams(itemWidth,itemHeight, videoPath, videoRotate);
    }

    public void release(){
        loader.release();
        context = null;

        if(items != null){
            items.clear();
            items = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a single entry, position 0 is both first and last and is treated as the head.
        if (position == 0) {
            return headType;
        }

        if (position == items.size() - 1) {
            return footType;
        }
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == itemType) {
            // Frame key from position: the head takes position 0, so position 1 gives 0 and
            // position 4 gives 3000, one step of 1000 per thumbnail.
            long time = (position - 1) * 1000;

            ItemViewHolder temp = (ItemViewHolder) holder;

            // The thumbnail is tagged with the same key string handed to loadFrame, so a recycled
            // view carries the key of its latest bind.
            temp.thumbnail.setTag(String.valueOf(time));

            loader.loadFrame(String.valueOf(time), ((ItemViewHolder) holder).thumbnail);
            Log.i("lock", "position:" + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        if (viewType == headType) {
            view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils.scaleToScreenWidth(78), itemHeight));
            holder = new HeadViewHolder(view);
        } else if (viewType == itemType) {
            // Inflated without a parent, so the size is set explicitly to itemWidth by itemHeight.
            view = LayoutInflater.from(context).inflate(ResourceIds.video_frame_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            holder = new ItemViewHolder(view);
        } else if (viewType == footType) {
            view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils.scaleToScreenWidth(78), itemHeight));
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ItemViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(IdRes2.iv_thumbnail);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        View contentView;

        public FootViewHolder(View v) {
            super(v);
            contentView = v;
        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        View contentView;

        public HeadViewHolder(View v) {
            super(v);
            contentView = v;
        }
    }
}
