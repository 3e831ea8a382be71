/*
 * Holds the sizes shared by the makeup list's cells, computed in init from scaled design values.
 * It also holds a selected-mode flag that the cells read to choose between white and black
 * styling.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.utils.DimensionScaler;

public class MakeupParams extends AdapterLayoutConfig {
    private boolean selected = false;
    public int scrollOffset;
    public int groupHeight, subItemWidth, subItemHeight, subItemSpacing, subItemMargin;
    public int startPadding, endPadding, groupStartPadding, groupEndPadding;

    @Override
    public void init() {
        itemWidth = DimensionScaler.fitHeight1080(181);


        groupWidth = DimensionScaler.fitHeight1080(160 - 52);
        // The list's height (212, as MakeupFramePager sizes the recycler) is also the items'.
        itemHeight = groupHeight = DimensionScaler.fitHeight1080(212);
        subItemWidth = DimensionScaler.fitHeight1080(160 - 52);
        subItemHeight = DimensionScaler.fitHeight1080(213);
        rightSpacing = DimensionScaler.fitHeight1080(122);
        subItemSpacing = DimensionScaler.fitHeight1080(99);
        subItemMargin = DimensionScaler.fitHeight1080(160 - 141);
        centerX = DisplayUtils.screenWidth / 2;
        endPadding = DimensionScaler.fitHeight1080(24);
        startPadding = DimensionScaler.fitHeight1080(24);
        // Both group paddings are (itemWidth - groupHeight) / 2. At a scale where fitHeight1080
        // returns its argument this is (181 - 212) / 2.0 = -15.5, which the int cast truncates to
        // -15.
        groupEndPadding = groupStartPadding = (int) ((itemWidth - groupHeight) / 2.0F);
        // At the same scale this is 176 - 24 - 122 = 30.
        scrollOffset = DimensionScaler.fitHeight1080(176) - startPadding - rightSpacing;
    }

    @Override
    public void release() {

    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Only stores the flag; cells read it the next time they compute colours.
     */
    public void setSelected(boolean state) {
        selected = state;
    }

}
