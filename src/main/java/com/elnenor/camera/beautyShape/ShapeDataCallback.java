/*
 * Callback for shape data events on top of ShapeCallback: loading with a possibly null data
 * object, item selection, seek changes and reset.
 */
package com.elnenor.camera.beautyShape;

import androidx.annotation.Nullable;

import app.beauty.shape.ItemData;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;

public interface ShapeDataCallback extends ShapeCallback {
    void onDataLoaded(int dataReferenceId, @Nullable IBeautyShapeDataImpl imgShapeData);

    void onItemChanged(ItemData.Item shapeItem, int selectIndex);

    void onSeekChanged(ItemData.Item shapeItem, float faceAlignCenter, boolean delta, boolean cache);

    void onReset();
}
