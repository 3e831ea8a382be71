/*
 * A list tile that shows a fixed icon filling the whole tile and an 11dp label pinned to its
 * bottom edge. The label text is the "more" string only when the config's displayStyle is 0. Its
 * look depends only on the shared FilterLayoutConfig. bind ignores the item info and position and
 * only recolours for the adjusting state: white icon tint and white text while adjusting,
 * otherwise no tint and the theme's muted text colour. Selection and press callbacks change
 * nothing.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.theme.ThemeColors;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;

public class FilterDownMore extends BaseItem {
    private TextView label;
    private ImageView icon;
    private FilterLayoutConfig filterConfig;

    public FilterDownMore(@NonNull Context context, @NonNull FilterLayoutConfig config) {
        super(context);
        this.filterConfig = config;
        initViews();
    }

    private void initViews() {
        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setImageResource(R.drawable.ic_material_center);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        addView(icon, params);

        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // The label band is 70dp tall in portrait. Landscape replaces that with DimensionScaler's
        // value for 70, so the band follows the landscape layout's scaling.
        int textViewHeight = DisplayUtils.dpToPx(70);
        if (filterConfig.isLandscape) {
            textViewHeight = DimensionScaler.fitHeight1920Ratio(70);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, textViewHeight);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(label, layoutParams);

        // With any other displayStyle the label stays empty, but it still takes up its band at the
        // bottom.
        if (filterConfig.displayStyle == 0) {
            label.setText(R.string.theme_page_filter_more);
        }
    }

    @Override
    public void select() {
    }

    @Override
    public void deselect() {
    }

    @Override
    public void bind(AbsAdapter.ItemInfo itemInfo, int position) {
        // isAdjusting is read on each bind, so a change of mode shows only once the adapter
        // rebinds this tile.
        if (filterConfig.isAdjusting()) {
            BitmapUtils.setTintColor(getContext(), icon, Color.WHITE);
            label.setTextColor(Color.WHITE);
        } else {
            icon.clearColorFilter();
            label.setTextColor(ThemeColors.getMutedColor());
        }
    }

    @Override
    public void onPressStart() {

    }
}
