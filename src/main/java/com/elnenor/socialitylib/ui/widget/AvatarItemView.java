/*
 * A thumbnail cell with a rounded, centre-cropped image that fills it and a video icon pinned at
 * the top right. setData loads a MediaData photo URL with Glide, or shows a translucent dark fill
 * when there is none.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MediaData;
import com.bumptech.glide.Glide;

public class AvatarItemView extends RelativeLayout {

    private RoundedImageView imageView;
    private ImageView videoIcon;

    public AvatarItemView(Context context) {
        this(context, null);
    }

    public AvatarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        imageView = new RoundedImageView(context);
        imageView.setCornerRadius(ViewUtils.scaleToScreenWidth(6));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, params);

        // The icon starts visible; only setData with a photo URL hides it or shows it.
        videoIcon = new ImageView(context);
        videoIcon.setImageResource(DrawableIds.ic_item_video);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(videoIcon, params);
    }

    public void setData(MediaData data) {
        // Null data or an empty URL shows a fill of black with alpha 0x89. The icon's visibility
        // is left untouched in this branch.
        if (data == null || TextUtils.isEmpty(data.photo_url)) {
            imageView.setImageDrawable(new ColorDrawable(0x89000000));
        } else {
            // The load runs only when ViewUtils.isActivityAlive returns true; otherwise the image
            // keeps its previous drawable.
            if (ViewUtils.isActivityAlive(getContext())) {
                Glide.with(getContext()).load(data.photo_url).centerCrop().into(imageView);
            }
            // Type 2 shows the video icon; any other type hides it.
            if (data.type == 2) {
                videoIcon.setVisibility(VISIBLE);
            } else {
                videoIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Replaces the 6-scaled-unit radius set in initViews; AvatarDynamicLayout passes its
     * childViewCorner here.
     */
    public void setViewCorner(int radius) {
        imageView.setCornerRadius(radius);
    }
}
