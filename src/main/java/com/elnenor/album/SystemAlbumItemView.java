/*
 * A square cell that shows one album thumbnail, with an optional duration label pinned to its
 * bottom-right corner. The constructor creates the reusable formatting buffer before building the
 * two child views. setImage and setDuration are the only ways to change what the cell shows, and
 * both do nothing while the children are missing.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;

import java.util.Formatter;
import java.util.Locale;

/**
 * @Desc 单个的item view
 */
public class SystemAlbumItemView extends FrameLayout {

    private ImageView imageView;
    private TextView durationView;
    /**
     * One builder and Formatter per cell, passed to formatDuration on every call, so each bind
     * reuses them instead of allocating new ones.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    public SystemAlbumItemView(@NonNull Context context) {
        super(context);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        initViews(context);
    }

    private void initViews(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(DimensionScaler.fitHeight1080(356), DimensionScaler.fitHeight1080(356));
        layoutParams.gravity = Gravity.CENTER;
        addView(imageView, layoutParams);

        durationView = new TextView(context);
        durationView.setTypeface(Typeface.DEFAULT_BOLD);
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        durationView.setTextColor(Color.WHITE);
        LayoutParams durParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        durParams.gravity = Gravity.BOTTOM | Gravity.END;
        durParams.rightMargin = DimensionScaler.fitHeight1080(26);
        durParams.bottomMargin = DimensionScaler.fitWidth1920(22);
        addView(durationView, durParams);
    }

    /**
     * Zero sets empty text, leaving the label blank. Any other value, negatives included, is
     * handed to NetworkUtils.formatDuration together with this cell's own builder and formatter.
     */
    public void setDuration(long duration) {
        if (duration == 0) {
            if (durationView != null) {
                durationView.setText(null);
            }
        } else {
            if (durationView != null) {
                durationView.setText(NetworkUtils.formatDuration(formatBuilder, formatter, duration));
            }
        }
    }

    /**
     * Accepts a drawable resource id, a Bitmap or a path string; null or any other type leaves the
     * image unchanged.
     */
    public void setImage(Object o) {
        //只是用来设置图片
        if (o != null && imageView != null) {
            if (o instanceof Integer) {
                // Cancels any Glide request still aimed at this ImageView, so a late download
                // cannot overwrite the resource set next.
                Glide.with(getContext()).clear(imageView);
                imageView.setImageResource((Integer) o);
            } else if (o instanceof Bitmap) {
                Bitmap newBitmap = (Bitmap) o;
                // A recycled bitmap is skipped and the previous image stays.
                if (!newBitmap.isRecycled()) {
                    Glide.with(getContext()).clear(imageView);
                    imageView.setImageBitmap(newBitmap);
                }
            } else if (o instanceof String) {
                String path = (String) o;
                // Only an existing local file or a string starting with http is loaded through
                // Glide; any other path leaves the current image in place.
                if (FileUtil.isExistingFile(path) || path.startsWith("http")) {
                    Glide.with(getContext()).asBitmap().load(o).into(imageView);
                }
            }
        }
    }

}
