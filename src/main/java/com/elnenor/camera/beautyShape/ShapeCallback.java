/*
 * Base callback for the beauty-shape screens, extended by the data, style item and style seek
 * callbacks.
 */
package com.elnenor.camera.beautyShape;

/**
 * 美型模块的回调接口。
 */
public interface ShapeCallback {
    Object queryData(int questions, String mode, String style, boolean anyway);

    void onInit();

    void onPrepare();

    void onSelectionChanged(int styleSelection);

    void setEnabledState(boolean enabled);
}
