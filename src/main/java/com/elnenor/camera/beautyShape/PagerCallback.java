/*
 * Provides empty bodies for every method of the general, shape and style pager callbacks, so a
 * subclass overrides only the events it handles; getFramePagerData returns null unless overridden.
 */
package com.elnenor.camera.beautyShape;

import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.ShapeData;
import com.elnenor.beauty.mgr.StyleInfoMgr;

/**
 * Declared abstract, so it is used only through a subclass, even though every method has a body.
 */
public abstract class PagerCallback implements IPagerCallback, IShapePagerCallback, IStylePagerCallback{
    @Override
    public Object getFramePagerData(int to, String from, String cause_way, boolean shouldReset) {
        return null;
    }

    @Override
    public void onDialogShow() {

    }

    @Override
    public void onDialogDismiss() {

    }

    @Override
    public void onTabClick(int to) {

    }

    @Override
    public void toShowOrgCamera(boolean show) {

    }

    @Override
    public void onShapeItemClick(StyleInfoMgr.ShapeItem item, int adPos) {

    }

    @Override
    public void onSlideUpdate(StyleInfoMgr.ShapeItem item, float value, boolean fromTouch, boolean isUp) {

    }

    @Override
    public void onShapeUpdate(int depth, ShapeData data) {

    }

    @Override
    public void onBeautyUpdate(int depth, BeautyData data) {

    }

    @Override
    public void onResetDataCallback() {

    }

    @Override
    public void onStyleItemClick(StyleInfoMgr.StyleItem item, int modelId, int itemId) {

    }
}
