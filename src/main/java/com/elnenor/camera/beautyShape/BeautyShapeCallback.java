package com.elnenor.camera.beautyShape;

import androidx.annotation.Nullable;

import com.elnenor.beauty.config.ShapeConfig;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;

/**
 * The old camera page's beauty-panel callback: dialog, compare, beauty/shape update, reset, item
 * and tab events. It is a ShapeCallback, so the panel (BeautyShapeView2) takes it.
 */
public interface BeautyShapeCallback extends ShapeCallback {
    void onDialogDismiss();

    void onDialogShow();

    void toShowOrgCamera(boolean show);

    void onBeautyUpdate(int oldId, BeautyData beautyData);

    void onShapeUpdate(int oldId, @Nullable IShapeData shapeData);

    void onResetDataCallback();

    void onShapeItemClick(ShapeConfig.BeautyItemInfo info, int position);

    void onTabClick(int index);
}
