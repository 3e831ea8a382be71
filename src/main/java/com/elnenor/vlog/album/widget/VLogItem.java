/*
 * Renders one clip slot as a rounded frame. It holds a center-cropped thumbnail, a position number
 * at the top left, a duration at the bottom right for videos, and a centered placeholder for empty
 * slots. bind reads a VLogAdapter.ItemInfo and either loads its path with Glide or clears the
 * image. It then switches between the filled and empty layouts depending on whether the slot has
 * media. The press and selection hooks do nothing.
 */
package com.elnenor.vlog.album.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.LayoutConfig;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;

import java.util.Formatter;
import java.util.Locale;

public class VLogItem extends BaseItem {
    private final ImageView thumbnail;
    private final TextView indexView;
    private final TextView durationView;
    private final TextView placeholderView;
    /**
     * The builder and the Formatter writing into it are reused on every bind and passed together
     * to NetworkUtils.formatDuration.
     */
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * Field initializers run after the BaseItem constructor, so getResources() is usable here; at
     * a density of 3, 4 dp becomes 12 px.
     */
    protected int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics());

    public VLogItem(@NonNull Context context, LayoutConfig config) {
        super(context, config);
        // An alpha of 25 of 255 is about 10 percent, giving a faint gray tile wherever no
        // thumbnail covers it.
        setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor("#999999"), 25));

        // The item and its thumbnail clip to the same rounded outline. Each provider reads
        // cornerRadius whenever the outline is computed, and each is installed only if that view
        // is not already clipping.
        if (!this.getClipToOutline()) {
            this.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), VLogItem.this.cornerRadius);
                }
            });
            this.setClipToOutline(true);
        }

        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (!thumbnail.getClipToOutline()) {
            thumbnail.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), VLogItem.this.cornerRadius);
                }
            });
            thumbnail.setClipToOutline(true);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(thumbnail, lp);

        indexView = new TextView(context);
        indexView.setVisibility(GONE);
        indexView.setTextSize(16);
        indexView.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams indexViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        indexViewLayoutParams.topMargin = DisplayUtils.toPx(2);
        indexViewLayoutParams.leftMargin = DisplayUtils.toPx(7);
        addView(indexView, indexViewLayoutParams);

        durationView = new TextView(context);
        durationView.setVisibility(GONE);
        durationView.setTextSize(13);
        durationView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.rightMargin = DisplayUtils.toPx(7);
        layoutParams.bottomMargin = DisplayUtils.toPx(2);
        addView(durationView, layoutParams);

        placeholderView = new TextView(context);
        placeholderView.setTextSize(13);
        placeholderView.setTextColor(Color.parseColor("#808080"));
        placeholderView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams tipViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tipViewLayoutParams.gravity = Gravity.CENTER;
        addView(placeholderView, tipViewLayoutParams);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bind(AbsAdapter.ItemInfo info, int position) {
        // The cast requires the adapter to bind only VLogAdapter.ItemInfo; any other type throws
        // ClassCastException.
        final VLogAdapter.ItemInfo itemInfo = (VLogAdapter.ItemInfo) info;
        if (itemInfo.getPath() != null) {
            Glide.with(thumbnail.getContext()).load(itemInfo.getPath()).into(thumbnail);
        } else {
            // Clearing the bitmap stops a recycled view from keeping the previous slot's picture.
            thumbnail.setImageBitmap(null);
        }
        // position is zero-based, so position 2 shows 3 here and in the index label.
        placeholderView.setText(String.format(Locale.getDefault(), "第%d段", position + 1));
        indexView.setText(Integer.toString(position + 1));
        final VLogAdapter.MediaInfo media = itemInfo.getMedia();
        // Media, not the path, picks the layout: a slot with media but a null path hides the
        // placeholder and shows an empty thumbnail.
        if (null != media) {
            thumbnail.setVisibility(VISIBLE);
            indexView.setVisibility(VISIBLE);
            placeholderView.setVisibility(GONE);
            if (media.isVideo()) {
                durationView.setVisibility(VISIBLE);
                // Uses the stored duration directly; ItemInfo.getDuration would give the same
                // value, because this branch runs only for videos.
                durationView.setText(NetworkUtils.formatDuration(formatBuilder, formatter, media.getDuration2()));
            } else {
                durationView.setVisibility(GONE);
            }
        } else {
            placeholderView.setVisibility(VISIBLE);
            indexView.setVisibility(GONE);
            durationView.setVisibility(GONE);
            thumbnail.setVisibility(GONE);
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
