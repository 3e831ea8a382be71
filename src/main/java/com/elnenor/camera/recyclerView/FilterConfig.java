/*
 * Supplies pixel sizes for a horizontal filter list by overriding InitData of AbsExConfig. It
 * fills both the inherited layout fields and its own two extra sizes. The isCamera flag picks
 * which branch computes them, so it must be set before InitData runs. Design-unit numbers are
 * turned into pixels through PercentUtil.
 */
package com.elnenor.camera.recyclerView;

import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.PercentUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FilterConfig extends AbsExConfig {
    /**
     * Left empty, so ClearAll resets none of the fields declared in this class.
     */
    @Override
    public void ClearAll() {

    }

    /**
     * With SOURCE retention the annotation is dropped at compile time. Its int constants serve
     * only as the allowed values of mode, which defaults to filter (0).
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        int filter = 0;
        int light = 1;
        int attitude = 2;
    }

    /**
     * Read only by InitData. Changing it afterwards has no effect until InitData is called again.
     */
    public boolean isCamera;
    public int mode = Mode.filter;
    public boolean isNotNeedAdjust;

    /**
     * RecyclerView 默认高度
     */
    public int def_rcy_H;
    /**
     * 头部item 宽
     */
    public int def_head_w;

    @Override
    public void InitData() {
        // The camera branch scales heights with HeightPxxToPercent and centers on the real screen
        // width. The other branch converts every size through WidthPxxToPercent and centers on
        // m_screenWidth, so its sizes follow screen width alone.
        if (isCamera) {
            def_rcy_H = PercentUtil.HeightPxxToPercent(348);
            def_item_w = PercentUtil.WidthPxxToPercent(264);
            def_item_h = PercentUtil.HeightPxxToPercent(264);
            def_sub_w = PercentUtil.WidthPxxToPercent(194);
            def_sub_h = PercentUtil.HeightPxxToPercent(264);
            def_item_l = PercentUtil.WidthPxxToPercent(24);
            def_sub_l = PercentUtil.WidthPxxToPercent(24);
            def_parent_center_x = ShareData.m_screenRealWidth / 2;
            def_parent_right_padding = PercentUtil.WidthPxxToPercent(24);
            def_parent_left_padding = PercentUtil.WidthPxxToPercent(24);
            // Equal top and bottom padding centers the items vertically in the list height. In
            // design units, (348 − 264) / 2 = 42 on each side, with the fraction cut off by the
            // int cast.
            def_parent_bottom_padding = (int) ((def_rcy_H - def_item_h) / 2f);
            def_parent_top_padding = def_parent_bottom_padding;
            // The head width is the 176-unit head slot less the left padding and item margin, 24
            // each. That is roughly 128 design units, give or take rounding in each conversion.
            def_head_w = PercentUtil.WidthPxxToPercent(176) - def_parent_left_padding - def_item_l;
        } else {
            def_rcy_H = PercentUtil.WidthPxxToPercent(348);
            def_item_w = PercentUtil.WidthPxxToPercent(264);
            def_item_h = PercentUtil.WidthPxxToPercent(264);
            def_sub_w = PercentUtil.WidthPxxToPercent(194);
            def_sub_h = PercentUtil.WidthPxxToPercent(264);
            def_item_l = PercentUtil.WidthPxxToPercent(24);
            def_sub_l = PercentUtil.WidthPxxToPercent(24);
            def_parent_center_x = ShareData.m_screenWidth / 2;
            def_parent_right_padding = PercentUtil.WidthPxxToPercent(24);
            def_parent_left_padding = PercentUtil.WidthPxxToPercent(24);
            def_parent_bottom_padding = (int) ((def_rcy_H - def_item_h) / 2f);
            def_parent_top_padding = def_parent_bottom_padding;
            def_head_w = PercentUtil.WidthPxxToPercent(176) - def_parent_left_padding - def_item_l;
        }
    }

}
