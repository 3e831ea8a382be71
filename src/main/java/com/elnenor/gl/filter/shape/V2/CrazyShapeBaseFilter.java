/*
 * Keeps the inputs of a face-point shape filter as protected fields for subclasses: makeup data,
 * face count and points, an externally supplied face with its flag, and shape data. Each setter
 * only stores its argument and replaces the earlier value.
 */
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
        // The slot argument is not kept; the result is true exactly when data is non-null.
        makeUpsData = data;
        return data != null;
    }

    public void setFacesPoint(int faceSize, float[][] facePoints) {
        this.faceSize = faceSize;
        // faceSize is not checked against facePoints.length, and the array is held by reference,
        // so later writes by the caller show up here.
        this.facePoints = facePoints;
    }

    protected boolean useOtherFaceData;
    protected com.elnenor.face.IFace faceData;
    protected com.elnenor.gl.filter.data.shape.IShapeData shapeData;

    /** True when the caller hands in the face through setFaceData instead of FaceDataHelper. */
    public void setUseOtherFaceData(boolean useOtherFaceData) {
        this.useOtherFaceData = useOtherFaceData;
    }

    public void setFaceData(com.elnenor.face.IFace face) {
        faceData = face;
    }

    public void setShapeData(com.elnenor.gl.filter.data.shape.IShapeData data) {
        shapeData = data;
    }
}
