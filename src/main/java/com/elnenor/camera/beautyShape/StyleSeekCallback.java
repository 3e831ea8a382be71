package com.elnenor.camera.beautyShape;

import app.beauty.shape.item.ShapeItem;

/**
 * Seek and selection events for shape items, layered on ShapeCallback.
 */
public interface StyleSeekCallback extends ShapeCallback {
    void onSeekValueChanged(ShapeItem shapeItem, float value, boolean start, boolean upload);

    void onItemSelected(ShapeItem shapeItem, int position, int flag);
}
