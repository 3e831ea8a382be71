/*
 * Callback for seek value changes and item selection on shape items, on top of ShapeCallback.
 */
package com.elnenor.camera.beautyShape;

import app.beauty.shape.ItemData;

public interface StyleSeekCallback extends ShapeCallback {
    void onSeekValueChanged(ItemData.Item shapeItem, float value, boolean start, boolean upload);

    void onItemSelected(ItemData.Item shapeItem, int position, int flag);
}
