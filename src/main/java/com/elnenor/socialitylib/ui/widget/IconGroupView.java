package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A row of small round icons (up to 4) loaded from image URLs, e.g. a user's friend-field
 * pictures; each overlaps the one before it a little. setData(null) empties it.
 */
public class IconGroupView extends LinearLayout {
    private static final int MAX_ICONS = 4;

    public IconGroupView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<String> urls) {
        removeAllViews();
        if (urls == null) return;
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int overlap = size / 4;
        for (int i = 0; i < urls.size() && i < MAX_ICONS; i++) {
            RoundedImageView icon = new RoundedImageView(getContext());
            icon.setOval(true);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            if (i > 0) lp.leftMargin = -overlap;
            addView(icon, lp);
            Glide.with(getContext()).load(urls.get(i)).into(icon);
        }
    }
}
