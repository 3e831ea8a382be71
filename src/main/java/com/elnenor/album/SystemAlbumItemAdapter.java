/*
 * Binds a list of AlbumMedia entries to square SystemAlbumItemView cells and forwards taps on them
 * to the album plugin. setItems stores the list and redraws every cell, and onCreateViewHolder
 * builds each cell and attaches one shared touch listener. onBindViewHolder fills the cell and
 * stores its adapter position in the view tag. The listener reads that tag back and looks the
 * entry up with getItem. When the presenter of the most recent folder is an AlbumListPlugin, it
 * sends that presenter a click_photo or click_video request carrying the entry's resource path.
 */
package com.elnenor.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.touch.ScaleViewBase;

import app.storage2.page.PagePresenter;
import app.storage2.page.PageRegistry;

import com.elnenor.album.photocache.AlbumMedia;
import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.photocache.VideoItem;
import com.elnenor.album.picker.AlbumListPlugin;
import com.elnenor.album.picker.FolderState;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;

/**
 * @Desc 系统相册列表的 RecyclerView 适配器
 */
public class SystemAlbumItemAdapter extends RecyclerView.Adapter {

    private ArrayList<AlbumMedia> items;

    /**
     * Shared by every cell. The position comes from the tag written in onBindViewHolder, so a
     * recycled cell reports the position it was last bound to.
     */
    private ScaleViewBase clickListener = new ScaleViewBase() {
        @Override
        public void g(View v) {
            Integer tag = (Integer) v.getTag();
            Object item = getItem(tag);
            //把点击事件传出去
            int folder = FolderState.lastRecentFolder();
            PagePresenter presenter = PageRegistry.get(folder);
            if (presenter != null && presenter instanceof AlbumListPlugin) {
                PagePresenter.PresenterRequest request = presenter.createRequest();
                request.reset();
                if (item instanceof PhotoItem) {
                    request.command = "click_photo";
                    request.data = ((PhotoItem) item).getResPath();
                } else if (item instanceof VideoItem) {
                    request.command = "click_video";
                    request.data = ((VideoItem) item).getResPath();
                }
                presenter.sendRequest(request);
            }
        }
    };

    /**
     * Returns null for a null list or an index outside 0..size-1, so a stale tag after the list
     * shrinks yields no entry instead of an exception.
     */
    private Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Keeps the caller's list reference and rebinds all cells, so later changes to that list
     * appear at the next bind.
     */
    public void setItems(ArrayList<AlbumMedia> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (itemView != null) {
            Object item = getItem(position);
            // The click listener reads this back to find which entry was touched.
            itemView.setTag(position);
            if (item != null && itemView instanceof SystemAlbumItemView) {
                // Videos show their duration. Photos pass 0, which blanks the label, so a recycled
                // cell that last held a video loses its duration text.
                if (item instanceof VideoItem) {
                    ((SystemAlbumItemView) itemView).setImage(((VideoItem) item).getResPath());
                    ((SystemAlbumItemView) itemView).setDuration(((VideoItem) item).getDuration());
                } else if (item instanceof PhotoItem) {
                    ((SystemAlbumItemView) itemView).setImage(((PhotoItem) item).getResPath());
                    ((SystemAlbumItemView) itemView).setDuration(0);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SystemAlbumItemView itemView = new SystemAlbumItemView(parent.getContext());
        itemView.setOnTouchListener(clickListener);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(DimensionScaler.fitHeight1080(356), DimensionScaler.fitHeight1080(356)));
        return new MyHolder(itemView);
    }

}
