/*
 * Adapts the library's drag adapter for the publish screen. It tunes the inherited long-press
 * gesture, builds every item view as a PublishDragItem, and defines the screen-scaled layout sizes
 * and the per-item data. The drag overrides only pass through to the base class. DragItemInfo
 * carries the chosen Media, an optional first-frame path, a cached Media and a flag marking the
 * add slot.
 */
package com.elnenor.socialitylib.publish.data.adapter;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.recycleview.AbsDragAdapter;
import cn.garmevio.recycleview.BaseAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.LayoutConfig;

import com.elnenor.socialitylib.publish.widget.PublishDragItem;

public class PublishDragAdapter extends BaseAdapter {
    public PublishDragAdapter(LayoutConfig config) {
        super(config);
        // gestureListener is inherited and is configured only after super(config) has run.
        gestureListener.setLongPressDelay(80);
        gestureListener.setScale(0.9f);
    }

    /**
     * onStartDrag, beginDrag and onItemMove defer entirely to the base class and change nothing.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        super.onStartDrag(viewHolder);
    }

    @Override
    public boolean beginDrag(RecyclerView.ViewHolder viewHolder) {
        return super.beginDrag(viewHolder);
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        return super.onItemMove(srcViewHolder, targetViewHolder);
    }

    @Override
    protected BaseItem createItemView(Context context) {
        // Every item is a PublishDragItem built with this adapter's config, so its sizes come from
        // whichever LayoutConfig was passed to the constructor.
        return new PublishDragItem(context, config);
    }

    public static final class DragLayoutConfig extends LayoutConfig {
        @Override
        public void initSizes() {
            itemWidth = ViewUtils.scaleToScreenWidth(136);
            itemHeight = ViewUtils.scaleToScreenWidth(136);
            itemMargin = ViewUtils.scaleToScreenWidth(16);
            maxWidth = ViewUtils.screenWidth() / 2;
            paddingLeft = ViewUtils.scaleToScreenWidth(32);
            paddingTop = ViewUtils.scaleToScreenWidth(32);
            badgeHeight = ViewUtils.scaleToScreenWidth(30);
            badgeWidth = ViewUtils.scaleToScreenWidth(30);
        }

        /**
         * Left empty; this config sets nothing beyond initSizes.
         */
        @Override
        public void initExtras() {

        }
    }

    public static final class DragItemInfo extends AbsDragAdapter.ItemInfo {
        @Nullable
        Media media;
        @Nullable
        String firstFramePath;
        @Nullable
        Media cache;
        boolean isAdd = false;

        public boolean isAdd() {
            return isAdd;
        }

        public void setAdd(boolean add) {
            isAdd = add;
        }

        /**
         * True only for a non-null Media that reports itself as video, so an item with no media is
         * never a video.
         */
        public boolean isVideo() {
            return this.media != null && this.media.isVideo();
        }

        @Nullable
        public Media getCache() {
            return cache;
        }

        public void setCache(@Nullable Media cache) {
            this.cache = cache;
        }

        @Nullable
        public String getFirstFramePath() {
            return firstFramePath;
        }

        public void setFirstFramePath(@Nullable String firstFramePath) {
            this.firstFramePath = firstFramePath;
        }

        public void setMedia(@Nullable Media media) {
            this.media = media;
        }

        @Nullable
        public Media getMedia() {
            return media;
        }

        /**
         * Returns null when no media is set, instead of throwing.
         */
        @Nullable
        public String getPath(){
            return media!=null ? media.path : null;
        }

    }
}
