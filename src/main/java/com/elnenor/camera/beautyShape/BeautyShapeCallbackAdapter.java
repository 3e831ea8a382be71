/*
 * A subclass overrides only the events it needs; everything else does nothing or returns null.
 * Because setEnabledState, onDataLoaded and onReset forward to overridable methods, overriding one
 * of those forwarders instead cuts its old-style method off from the panel's events.
 */
package com.elnenor.camera.beautyShape;

import androidx.annotation.Nullable;

import app.beauty.shape.ItemData;

import com.elnenor.beauty.config.ShapeConfig;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.gl.filter.data.shape.IShapeData;

/**
 * BeautyShapeCallback with empty members. The panel's own events reach it in the old terms: the
 * compare button (setEnabledState) is toShowOrgCamera, loaded shape data onShapeUpdate, a reset
 * onResetDataCallback.
 */
public abstract class BeautyShapeCallbackAdapter extends ShapeCallbackAdapter implements BeautyShapeCallback {
    @Override
    public void setEnabledState(boolean enabled) {
        // enabled is passed through unchanged as show, so true reaches toShowOrgCamera(true).
        toShowOrgCamera(enabled);
    }

    @Override
    public void onDataLoaded(int dataReferenceId, IBeautyShapeDataImpl imgShapeData) {
        // The loaded data goes on as the IShapeData argument and the reference id as oldId.
        onShapeUpdate(dataReferenceId, imgShapeData);
    }

    @Override
    public void onReset() {
        onResetDataCallback();
    }

    @Override
    public Object queryData(int questions, String mode, String style, boolean anyway) {
        // Returns null for every query, so a panel that asks gets no answer unless a subclass
        // overrides this.
        return null;
    }

    @Override
    public void onItemChanged(ItemData.Item shapeItem, int selectIndex) {
    }

    @Override
    public void onSeekChanged(ItemData.Item shapeItem, float faceAlignCenter, boolean delta, boolean cache) {
    }

    @Override
    public void onStyleItemClicked(ItemData.Info item, int pos, int operation) {
    }

    @Override
    public void onStyleValueChanged(ItemData.Info item, float abv, boolean userTouch) {
    }

    @Override
    public void onSeekValueChanged(ItemData.Item shapeItem, float value, boolean start, boolean upload) {
    }

    @Override
    public void onItemSelected(ItemData.Item shapeItem, int position, int flag) {
    }

    @Override
    public void onDialogDismiss() {
    }

    @Override
    public void onDialogShow() {
    }

    /**
     * Empty here, so without an override the compare-button state forwarded from setEnabledState
     * goes nowhere.
     */
    @Override
    public void toShowOrgCamera(boolean show) {
    }

    @Override
    public void onBeautyUpdate(int oldId, BeautyData beautyData) {
    }

    @Override
    public void onShapeUpdate(int oldId, @Nullable IShapeData shapeData) {
    }

    @Override
    public void onResetDataCallback() {
    }

    @Override
    public void onShapeItemClick(ShapeConfig.BeautyItemInfo info, int position) {
    }

    @Override
    public void onTabClick(int index) {
    }
}
