package com.elnenor.camera.beautyShape;

import com.elnenor.beauty.mgr.StyleInfoMgr;

/**
 * <p>
 *      style 的回调接口
 * </p>
 */

public interface IStylePagerCallback extends IPagerCallback{

    /**
     * 美妆模块 无美妆  美妆内容item被点击
     *
     * @param item styleItem
     * @param modelId styleItem的父级类目id
     * @param itemId StyleItem的 id
     */
    void onStyleItemClick(StyleInfoMgr.StyleItem item, int modelId, int itemId);
}
