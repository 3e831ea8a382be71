/*
 * Grid cell for a PublishDragAdapter item. It shows the item's path image, loaded by Glide and
 * center-cropped to fill the cell, with a centered badge on top. The badge shows a video icon for
 * video items, an add icon for the add placeholder, and is hidden otherwise. The press and
 * selection hooks do nothing.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.res.DrawableIds;

import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.LayoutConfig;

import com.elnenor.socialitylib.publish.data.adapter.PublishDragAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class PublishDragItem extends BaseItem<PublishDragAdapter.DragItemInfo> {

    /**
     * Used for the add placeholder and as the badge's initial image.
     */
    private int placeholderResId = DrawableIds.addIcon;

    AppCompatImageView imageView;
    AppCompatImageView badgeView;
    private int videoBadgeResId = DrawableIds.videoPlayIcon;

    public PublishDragItem(@NonNull Context context, LayoutConfig layoutConfig) {
        super(context, layoutConfig);
        FrameLayout.LayoutParams params;
        // This light background shows through while the image is empty.
        setBackgroundColor(Color.parseColor("#f7f7f7"));

        imageView = new AppCompatImageView(context);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(imageView, params);

        badgeView = new AppCompatImageView(context);
        badgeView.setImageResource(placeholderResId);
        badgeView.setVisibility(View.GONE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(badgeView, params);
    }

    @Override
    public void bind(PublishDragAdapter.DragItemInfo dragItemInfo, int i) {
        String path = dragItemInfo.getPath();
        if (path != null) {
            RequestBuilder<Drawable> r = Glide.with(imageView.getContext()).load(path).centerCrop();
            r.into(imageView);
        } else {
            // Clearing the Glide request stops an earlier load on this recycled cell from arriving
            // late and showing a stale image.
            Glide.with(imageView.getContext()).clear(imageView);
            imageView.setImageBitmap(null);
        }
        // Video is checked first, so an item that is both video and add shows the video badge.
        if(dragItemInfo.isVideo()){
            badgeView.setImageResource(videoBadgeResId);
            badgeView.setVisibility(View.VISIBLE);
        }else if(!dragItemInfo.isAdd()){
            badgeView.setVisibility(View.GONE);
        }else {
            badgeView.setImageResource(placeholderResId);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPressStart() {

    }

    @Override
    public void select() {

    }

    @Override
    public void deselect() {

    }
}
