/*
 * Layout configuration holding one flag, which StyleItemView reads to choose white rather than
 * black for unselected tint and title colours. init and release do nothing.
 */
package com.elnenor.camera.beautyShape.recycler;

import cn.garmevio.recycleview.LayoutConfig;

public class StyleItemState extends LayoutConfig {

    // 为true时未选中的item使用白色，否则使用黑色
    private boolean flagged = false;

    @Override
    public void init() {

    }

    @Override
    public void release() {

    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
