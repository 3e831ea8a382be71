/*
 * Feeds a RecyclerView one AlbumFolderItemView row per Album, showing its cover, name and item
 * count. Each row's position is stored as its tag at bind time. This adapter is also the shared
 * click listener: it reads the tag back and reports the album and its position to an
 * OnFolderClickListener.
 */
package com.elnenor.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import cn.garmevio.albumlibs.model.Album;

import com.elnenor.camera21.R;

import java.util.ArrayList;

public class AlbumFolderAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList<Album> albums;
    private OnFolderClickListener itemClickListener;

    /**
     * Returns null for an unset list or an out-of-range position, so callers never index past the
     * list.
     */
    private Album getAlbum(int position) {
        ArrayList<Album> albums = this.albums;
        if (albums == null || position < 0 || position >= albums.size()) {
            return null;
        }
        return this.albums.get(position);
    }

    /**
     * Does not notify the RecyclerView, so the caller must request a refresh after replacing the
     * list.
     */
    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        ArrayList<Album> albums = this.albums;
        if (albums != null) {
            return albums.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View holderView = holder.itemView;
        if (holderView != null && (holderView instanceof AlbumFolderItemView)) {
            AlbumFolderItemView itemView = (AlbumFolderItemView) holderView;
            // The tag is how onClick recovers the position, so it is set on every bind because row
            // views are recycled.
            itemView.setTag(Integer.valueOf(position));
            Album album = getAlbum(position);
            // A null album leaves the recycled row showing its previous content.
            if (album != null) {
                itemView.setImage(album.getCoverPath());
                itemView.setTitle(album.getDisplayName());
                itemView.setSize(album.getCount());
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v instanceof AlbumFolderItemView) {
            // The listener can receive a null album if the list shrank after the row was bound,
            // because getAlbum returns null for a stale position.
            int pos = ((Integer) v.getTag()).intValue();
            Album item = getAlbum(pos);
            if (this.itemClickListener != null) {
                this.itemClickListener.onFolderClick(item, pos);
            }
            // Rebinds the clicked row after the listener runs, so any change the listener made to
            // that album is shown.
            notifyItemChanged(pos);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AlbumFolderItemView itemView = new AlbumFolderItemView(parent.getContext());
        itemView.setTitleColor(ThemeColors.getBlackColor());
        itemView.setSizeTextColor(-5592406);
        itemView.setBackgroundResource(R.drawable.photo_directory_selector);
        itemView.setOnClickListener(this);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyHolder(itemView);
    }

    public interface OnFolderClickListener {
        void onFolderClick(Album album, int position);
    }

    public void setOnItemClickListener(OnFolderClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
