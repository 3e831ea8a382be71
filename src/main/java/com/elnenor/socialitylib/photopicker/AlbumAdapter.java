/*
 * A list adapter that shows one row per album, with a cover picture loaded by Glide from a local
 * file path, the album's display name and its count. Rows are recycled through a ViewHolder2 kept
 * in each row view's tag. The holder also remembers the cover path it last loaded, so a recycled
 * row starts a new load only when its path changes. The constructor keeps the caller's list rather
 * than a copy, so release() empties that same list before dropping the adapter's own references.
 */
package com.elnenor.socialitylib.photopicker;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.R;

import cn.garmevio.albumlibs.model.Album;

import com.elnenor.socialitylib.ui.widget.cardswipeview.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the caller's list; the empty list only exists until then.
     */
    ArrayList<Album> albums = new ArrayList<>();
    Context context;
    LayoutInflater inflater;


    public AlbumAdapter(Context context, ArrayList<Album> albums) {
        this.albums = albums;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the shared list, so the caller's own list is emptied too, then nulls both references
     * so the adapter no longer holds the context or the albums.
     */
    public void release() {
        this.context = null;
        if (albums != null) {
            albums.clear();
            albums = null;
        }
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder2 = null;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are looked up once and cached in the tag; recycled rows reuse that holder.
        if (convertView == null) {
            viewHolder2 = new ViewHolder2();
            convertView = inflater.inflate(R.layout.imagepicker_album_item, null);
            viewHolder2.cover = convertView.findViewById(R.id.cover);
            viewHolder2.name = convertView.findViewById(R.id.name);
            viewHolder2.count = convertView.findViewById(R.id.count);
            convertView.setTag(viewHolder2);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }
        String coverPath = albums.get(position).getCoverPath();
        // Glide reloads only when a recycled row's path changes, so an unchanged row does not
        // restart its cross-fade. An empty path clears the row's earlier cover and coverPath.
        if (!TextUtils.isEmpty(coverPath) && !coverPath.equals(viewHolder2.coverPath)) {
            viewHolder2.coverPath = coverPath;
            Glide.with(context).load(Uri.fromFile(new File(coverPath))).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewHolder2.cover);
        } else if (TextUtils.isEmpty(coverPath)) {
            viewHolder2.coverPath = null;
            Glide.with(context).clear(viewHolder2.cover);
        }
        // Joining with an empty string makes both values text; passing the int count straight to
        // setText would pick the overload that treats it as a string resource id.
        viewHolder2.name.setText("" + albums.get(position).getDisplayName());
        viewHolder2.count.setText("" + albums.get(position).getCount());
        return convertView;
    }

    /**
     * Holds one row's child views plus the cover path last sent to Glide for that row, which the
     * change check in getView compares against.
     */
    class ViewHolder2 {
        public RoundImageView cover;
        public TextView name;
        public TextView count;
        public String coverPath;
    }

}
