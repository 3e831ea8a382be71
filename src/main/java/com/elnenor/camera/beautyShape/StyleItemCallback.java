package com.elnenor.camera.beautyShape;

import app.beauty.shape.item.StyleInfo;

/**
 * 风格界面的反馈。
 */
public interface StyleItemCallback extends ShapeCallback {
    void onStyleItemClicked(StyleInfo item, int pos, int operation);

    /**
     * userTouch is true at the end of a drag and when saved values are restored.
     */
    void onStyleValueChanged(StyleInfo item, float abv, boolean userTouch);

}
