/*
 * Holds the pixel sizes and spacing for a filter strip, computed by calculateLayout from scaled
 * design values, plus display flags that FilterSubItem reads. calculateLayout must run after
 * isLandscape is set, because that flag picks the branch and the screen axis used for centering.
 */
package com.elnenor.camera.recyclerView;

import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.DimensionScaler;

public class FilterLayoutConfig extends AdapterLayoutConfig {
    public AppUserMode userMode;
    public boolean isLandscape;
    /**
     * 条目是否正在调节中
     */
    private boolean adjusting = false;

    /**
     * 设置条目显示样式
     */
    public int displayStyle = 0;
    /**
     * Derived as the scaled 176 minus paddingRight and marginStart, so it shrinks when those
     * paddings grow (42 in portrait versus 24 in landscape).
     */
    public int itemHeightExtra;
    /**
     * When true, FilterSubItem never shows or changes its adjust icon.
     */
    public boolean isNotAdjustable;

    @Override
    public void onRelease() {

    }

    @Override
    public void calculateLayout() {

        // Landscape scales widths with fitHeight1920Ratio and centers on half the screen height
        // instead of half the width.
        if(isLandscape){
            itemWidth = DimensionScaler.fitHeight1920Ratio(348);
            itemHeight = DimensionScaler.fitHeight1080(264);
            innerWidth = DimensionScaler.fitHeight1920Ratio(264);
            itemSpacing = DimensionScaler.fitHeight1080(194);
            listHeight = DimensionScaler.fitHeight1920Ratio(264);
            marginStart = DimensionScaler.fitHeight1080(24);
            marginEnd = DimensionScaler.fitHeight1080(24);
            centerX = DisplayUtils.screenHeight / 2;

            paddingLeft = DimensionScaler.fitHeight1080(24);
            paddingRight = DimensionScaler.fitHeight1080(24);
            // Centers the inner square inside the item on both axes; for example, if itemWidth is
            // 348 px and innerWidth is 264 px, both offsets are (348-264)/2 = 42.
            offsetX = offsetY = (int) ((itemWidth - innerWidth) / 2f);
            itemHeightExtra = DimensionScaler.fitHeight1080(176) - paddingRight - marginStart;

        }else{
            itemWidth = DimensionScaler.fitHeight1080(348);
            itemHeight = DimensionScaler.fitHeight1080(264);
            innerWidth = DimensionScaler.fitHeight1080(264);
            itemSpacing = DimensionScaler.fitHeight1080(194);
            listHeight = DimensionScaler.fitHeight1080(264);
            marginStart = DimensionScaler.fitHeight1080(24);
            marginEnd = DimensionScaler.fitHeight1080(24);
            centerX = DisplayUtils.screenWidth / 2;

            // Portrait uses the scaled 42 for side padding, against 24 in landscape.
            paddingLeft = DimensionScaler.fitHeight1080(42);
            paddingRight = DimensionScaler.fitHeight1080(42);
            offsetX = offsetY = (int) ((itemWidth - innerWidth) / 2f);
            itemHeightExtra = DimensionScaler.fitHeight1080(176) - paddingRight - marginStart;
        }

    }

    public AppUserMode getUserMode() {
        return userMode;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }
}
