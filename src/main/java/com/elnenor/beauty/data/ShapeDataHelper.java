package com.elnenor.beauty.data;

import android.support.annotation.Nullable;

import com.elnenor.camera.beautyShape.BeautyShapeManager;

/** Reads the beauty shape the user keeps for the camera, for the editors that start from it. */
public class ShapeDataHelper {
    /** The saved base shape, or null when none is loaded or it is not a ShapeData2. */
    @Nullable
    public static ShapeData2 getSavedShapeData() {
        IBeautyShapeDataImpl data = BeautyShapeManager.getInstance().getBaseShapeData();
        return data instanceof ShapeData2 ? (ShapeData2) data : null;
    }
}
