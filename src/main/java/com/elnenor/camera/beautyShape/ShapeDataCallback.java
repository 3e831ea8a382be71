package com.elnenor.camera.beautyShape;

import androidx.annotation.Nullable;

import app.beauty.shape.item.ShapeItem;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;

public interface ShapeDataCallback extends ShapeCallback {
    /**
     * imgShapeData may be null when loading finishes, so check it before use.
     */
    void onDataLoaded(int dataReferenceId, @Nullable IBeautyShapeDataImpl imgShapeData);

    void onItemChanged(ShapeItem shapeItem, int selectIndex);

    void onSeekChanged(ShapeItem shapeItem, float faceAlignCenter, boolean delta, boolean cache);

    void onReset();
}
