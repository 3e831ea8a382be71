package com.elnenor.gl.filter.shape.V2;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

/**
 * 按人脸点做局部形变的滤镜
 */
public class CrazyShapeBaseFilter extends DefaultFilter {

    protected IBeautyMakeUpsData makeUpsData;
    protected int faceSize;
    protected float[][] facePoints;

    public CrazyShapeBaseFilter(Context context) {
        super(context);
    }

    /** True when the data has something for this slot to draw. */
    public boolean setMakeUpsData(int slot, IBeautyMakeUpsData data) {
        makeUpsData = data;
        return data != null;
    }

    public void setFacesPoint(int faceSize, float[][] facePoints) {
        this.faceSize = faceSize;
        this.facePoints = facePoints;
    }
}
