/*
 * Holds the pixel sizes used to lay out the shape panel's list cells, each converted from design
 * units by ScaleUtils in init. It also holds a selected flag that ShapeGroup, ShapeItem and both
 * item views read to choose light or dark colours. The int fields declared here stay zero until
 * init runs.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.tianutils.ScreenUtils;

import com.elnenor.utils.ScaleUtils;

public class ShapeConfig extends AdapterLayoutConfig {
    public int lineOffset;
    public int subWidth, midWidth, wideWidth, narrowWidth, smallGap, halfScreenWidth;
    public int startGap, endGap, leftInset, rightInset;
    private boolean selected;

    @Override
    public void release() {

    }

    @Override
    public void init() {
        itemWidth = ScaleUtils.scaleWidth(124 + 224);
        // The height of the panel's list (212 units, as ShapeFramePager sizes the recycler).
        itemHeight = ScaleUtils.scaleWidth(212);
        baseWeight = ScaleUtils.scaleWidth(108);
        subWidth = ScaleUtils.scaleWidth(212);
        midWidth = ScaleUtils.scaleWidth(148);
        wideWidth = ScaleUtils.scaleWidth(212);
        itemOffset = ScaleUtils.scaleWidth(100);
        narrowWidth = ScaleUtils.scaleWidth(60);
        smallGap = ScaleUtils.scaleWidth(30);
        halfScreenWidth = ScreenUtils.screenWidth / 2;
        startGap = ScaleUtils.scaleWidth(24);
        endGap = ScaleUtils.scaleWidth(24);
        // Splits the width difference evenly on both sides. Design units 348 and 212 leave 136
        // scaled units, so each inset is about 68, rounded down by the int cast.
        leftInset = rightInset = (int) ((itemWidth - subWidth) / 2.0f);
        // Works out to roughly 176 - 24 - 100 = 52 scaled units.
        lineOffset = ScaleUtils.scaleWidth(176) - endGap - itemOffset;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
