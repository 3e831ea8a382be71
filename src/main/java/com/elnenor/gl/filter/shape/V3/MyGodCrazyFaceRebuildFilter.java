/*
 * Extends DefaultFilter and keeps the shape data given through setShapeData. Each call replaces
 * the last value, null included.
 */
package com.elnenor.gl.filter.shape.V3;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.shape.IShapeData;

/**
 * 整脸重建(瘦脸、大眼等)滤镜
 */
public class MyGodCrazyFaceRebuildFilter extends DefaultFilter {

    private IShapeData shapeData;

    public MyGodCrazyFaceRebuildFilter(Context context) {
        super(context);
    }

    public void setShapeData(IShapeData data) {
        shapeData = data;
    }
}
