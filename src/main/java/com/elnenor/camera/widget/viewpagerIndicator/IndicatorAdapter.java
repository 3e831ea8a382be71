package com.elnenor.camera.widget.viewpagerIndicator;

/**
 * 页签指示器的数据：每页的图标，以及未选中 / 选中两种颜色
 */
public interface IndicatorAdapter {
    /** Icon drawable of the page, or -1 for none. */
    int getIconRes(int position);

    /** Exactly two colours: unselected, then selected. */
    int[] getIndicatorColors(int position);

    int getCount();
}
