/*
 * Sets fixed list geometry: square toPx(148) items with a toPx(20) gap, a left offset of half the
 * screen width, and toPx(24) above and below; init and release do nothing.
 */
package com.elnenor.vlog.album.widget;

import cn.garmevio.recycleview.LayoutConfig;
import cn.garmevio.tianutils.DisplayUtils;

public class DefaultItemConfig extends LayoutConfig {
    public DefaultItemConfig(){
        itemWidth = DisplayUtils.toPx(148);
        itemHeight = DisplayUtils.toPx(148);
        itemGap = DisplayUtils.toPx(20);
        leftOffset = DisplayUtils.screenWidth / 2;
        bottomOffset = topOffset = DisplayUtils.toPx(24);
    }

    @Override
    public void init() {

    }

    @Override
    public void release() {

    }
}
