/*
 * Gives no-op bodies for onDataLoaded, onInit, onReset, onPrepare and onSelectionChanged; being
 * abstract, it leaves queryData, setEnabledState and the item, seek and style methods to
 * subclasses.
 */
package com.elnenor.camera.beautyShape;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;

/**
 * Shape事件接口的适配器，便于实现部分功能。
 */
public abstract class ShapeCallbackAdapter implements ShapeCallback, ShapeDataCallback, StyleItemCallback, StyleSeekCallback {
    @Override
    public void onDataLoaded(int dataReferenceId, IBeautyShapeDataImpl imgShapeData) {

    }

    @Override
    public void onInit() {

    }
    @Override
    public void onReset() {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onSelectionChanged(int styleId) {

    }
}
