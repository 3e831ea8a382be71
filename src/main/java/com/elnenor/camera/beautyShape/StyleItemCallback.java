/*
 * Style-page callback; StyleFramePager calls it for user item clicks and for seek-bar value
 * changes.
 */
package com.elnenor.camera.beautyShape;

import app.beauty.shape.ItemData;

/**
 * 风格界面的反馈。
 */
public interface StyleItemCallback extends ShapeCallback {
    void onStyleItemClicked(ItemData.Info item, int pos, int operation);

    void onStyleValueChanged(ItemData.Info item, float abv, boolean userTouch);

}
