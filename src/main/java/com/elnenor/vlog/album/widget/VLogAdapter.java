/*
 * Drives the reorderable strip of clip slots. Each slot is an ItemInfo that may hold a MediaInfo
 * (path, duration, video flag) and an optional cached Image, and createItemView builds a VLogItem
 * for it. A dragging flag, cleared in onStartDrag and set in beginDrag, decides how endDrag
 * behaves: it either reports the drop to the inherited drag listener or hands the end back to the
 * base adapter.
 */
package com.elnenor.vlog.album.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AbsDragAdapter;
import cn.garmevio.recycleview.BaseAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.LayoutConfig;

import com.elnenor.mediastore.model.Media;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;

import java.util.List;

public class VLogAdapter extends BaseAdapter {
    public VLogAdapter(LayoutConfig config) {
        super(config);
        // These adjust inherited fields: a tap does not center the item, and the base gesture
        // listener gets a drag threshold of 80 and a drag scale of 0.9.
        centerOnClick = false;
        gestureListener.setDragThreshold(80);
        gestureListener.setDragScale(0.9f);
    }

    private boolean dragging;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        dragging = false;
        super.onStartDrag(holder);
    }

    @Override
    public boolean beginDrag(RecyclerView.ViewHolder holder) {
        dragging = true;
        return super.beginDrag(holder);
    }

    @Override
    public void endDrag(RecyclerView.ViewHolder holder) {
        // A drag that reached beginDrag after the latest onStartDrag is reported with its item and
        // position, and the base endDrag is skipped.
        if (dragging) {
            final int position = holder.getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) for a holder that is no longer bound, so
            // this range check keeps items.get from failing.
            if (position >= 0 && position < items.size()) {
                if (dragListener != null) {
                    dragListener.onDragEnd((AbsDragAdapter.ItemInfo) items.get(position), position);
                }
            }
        } else {
            super.endDrag(holder);
        }
    }

    @Override
    protected void onClick(View view) {
    }

    @Override
    protected BaseItem createItemView(Context context) {
        return new VLogItem(context, config);
    }

    public void selectPosition(int pos) {
        // The old selection is always cleared. The new one is stored only when 0 <= pos <
        // items.size(), so -1 or an out-of-range value leaves nothing selected.
        clearSelection();
        if (items != null && items.size() > pos) {
            if(pos >= 0){
                selectedPosition = pos;
            }
        }
    }

    @Override
    public void setItems(List<? extends AbsAdapter.ItemInfo> items) {
        super.setItems(items);
    }

    public static class ItemInfo extends cn.garmevio.recycleview.AbsDragAdapter.ItemInfo {
        private MediaInfo media;

        @Nullable
        private Image cache;

        @Nullable
        public Image getCache() {
            return cache;
        }

        public ItemInfo() {
            setCanDrag(true);
            setCanDrop(true);
        }

        public void setMedia(MediaInfo media) {
            // Null media also drops the cached Image; new non-null media keeps whatever cache was
            // already set.
            if (null == media){
                cache = null;
            }
            this.media = media;
        }

        public MediaInfo getMedia() {
            return media;
        }

        public String getPath() {
            return media != null ? media.path : null;
        }

        public long getDuration() {
            return media != null && media.isVideo() ? media.duration : -1;
        }

        @Override
        public boolean canDrag() {
            // A slot without media can be neither dragged nor used as a drop target, even though
            // the constructor enabled both flags.
            return super.canDrag() && media != null;
        }

        @Override
        public boolean canDrop() {
            return super.canDrop() && media != null;
        }

        public void setCache(@Nullable Image cache) {
            this.cache = cache;
        }
    }

    public static class MediaInfo{
        private String path;
        private long duration;
        private boolean video;

        public static MediaInfo of(String path, long duration, boolean video){
            final MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.duration = duration;
            mediaInfo.path = path;
            mediaInfo.video = video;
            return mediaInfo;
        }

        public static MediaInfo fromMedia(Media media){
            final MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.duration = media.getDuration();
            mediaInfo.path = media.getPath();
            mediaInfo.video = media.isVideo();
            return mediaInfo;
        }

        public long getDuration2() {
            return duration;
        }

        public String getPath() {
            return path;
        }

        public boolean isVideo() {
            return video;
        }
    }
}
