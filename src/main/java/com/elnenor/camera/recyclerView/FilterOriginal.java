/*
 * The "original" (no filter) tile. A thumbnail fills the tile, and a coloured overlay and a
 * centred icon cover the area above a bottom label band that shows the original string. Colours
 * and band heights are chosen once in initViews from the config's isLandscape. select switches the
 * icon to the selected drawable and deselect switches it back to the plain one. Both leave the
 * icon visible, and in portrait they also keep the overlay visible. bind sets the thumbnail only
 * when the config is adjustable and the info carries a non-null bitmap.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class FilterOriginal extends AbsRoundFilterItem {
    private View overlay;
    private ImageView iconView;
    private TextView labelView;
    private ImageView thumbView;
    private FilterLayoutConfig filterConfig;
    private int compositeColor;
    private int baseColor;

    public FilterOriginal(@NonNull Context context, @NonNull FilterLayoutConfig config) {
        super(context);
        this.filterConfig = config;
        initViews();
    }

    private void initViews() {
        if (filterConfig.isLandscape) {
            // baseColor paints the overlay. compositeColor paints the label band: ColorUtils
            // blends a 40-alpha layer of -1 over baseColor to make it, so the two colours differ.
            baseColor = Color.parseColor("#B7B6B6");
            compositeColor = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(-1, 40), baseColor);
        } else {
            baseColor = 0x7F434343;
            compositeColor = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(-1, 40), baseColor);
        }
        thumbView = new ImageView(getContext());
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        addView(thumbView, layoutParams);

        overlay = new View(getContext());
        overlay.setBackgroundColor(baseColor);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        overlayParams.gravity = Gravity.TOP;
        int imageHeight = DisplayUtils.dpToPx(70);
        if (filterConfig.isLandscape) {
            imageHeight = DimensionScaler.fitHeight1920Ratio(70);
        }
        // The overlay and the icon container both end imageHeight above the bottom. That is the
        // same value as the label height, so the image area meets the label band without
        // overlapping it.
        overlayParams.bottomMargin = imageHeight;
        addView(overlay, overlayParams);

        // This container exists only so CENTER places the icon in the middle of the image area.
        FrameLayout bottomLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bottomLayoutParams.bottomMargin = imageHeight;
        addView(bottomLayout, bottomLayoutParams);

        iconView = new ImageView(getContext());
        iconView.setImageResource(R.drawable.ic_filter_original);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER;
        bottomLayout.addView(iconView, iconParams);

        labelView = new TextView(getContext());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(Color.WHITE);
        labelView.setText(getResources().getString(R.string.original));
        labelView.setBackgroundColor(compositeColor);
        int labelHeight = DisplayUtils.dpToPx(70);
        if (filterConfig.isLandscape) {
            labelHeight = DimensionScaler.fitHeight1920Ratio(70);
        }
        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, labelHeight);
        textViewParams.gravity = Gravity.BOTTOM;
        addView(labelView, textViewParams);
    }

    @Override
    public void select() {
        // Landscape leaves the overlay's visibility untouched.
        if (filterConfig.isLandscape) {
            iconView.clearColorFilter();
            iconView.setImageResource(R.drawable.ic_filter_original_camera_sel);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.clearColorFilter();
            iconView.setImageResource(R.drawable.ic_filter_original_camera_sel);
            iconView.setVisibility(VISIBLE);
            overlay.setVisibility(VISIBLE);
        }
    }

    @Override
    public void deselect() {
        if (filterConfig.isLandscape) {
            iconView.clearColorFilter();
            iconView.setImageResource(R.drawable.ic_filter_original);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.clearColorFilter();
            iconView.setImageResource(R.drawable.ic_filter_original);
            iconView.setVisibility(VISIBLE);
            overlay.setVisibility(VISIBLE);
        }
    }

    @Override
    public void bind(AbsAdapter.ItemInfo itemInfo, int position) {
        // While isNotAdjustable is set, the thumbnail keeps whatever it last showed.
        if (!filterConfig.isNotAdjustable) {
            if (itemInfo instanceof FilterAdapter.OriginalItemInfo) {
                FilterAdapter.OriginalItemInfo currentInfo = (FilterAdapter.OriginalItemInfo) itemInfo;
                // A null m_thumb leaves the current image in place.
                if (currentInfo.m_thumb != null) {
                    thumbView.setImageBitmap(currentInfo.m_thumb);
                }
            }
        }
    }

    @Override
    public void onPressStart() {

    }
}
