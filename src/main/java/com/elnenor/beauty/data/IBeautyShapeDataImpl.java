/*
 * Joins the editable shape and beauty interfaces with makeup data, and adds a special face: a
 * shape type plus a list of FaceShapeArgs, looked up by type.
 */
package com.elnenor.beauty.data;

import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

import java.util.ArrayList;

/**
 * 美颜 + 美型 + 美妆数据，含异型脸
 */
public interface IBeautyShapeDataImpl extends IShapeDataImpl, IBeautyDataImpl, IBeautyMakeUpsData {
    /**
     * Named Clone rather than clone, so it is a public method separate from Object's protected
     * clone.
     */
    IBeautyShapeDataImpl Clone();

    int getSpecialShapeType();

    void setSpecialShapeType(int type);

    void setSpecialData(ArrayList<FaceShapeArgs> faceData);

    ArrayList<FaceShapeArgs> getSpecialData();

    FaceShapeArgs getSpecialFace();

    FaceShapeArgs getSpecialFace(int shapeType);

    FaceShapeArgs getSpecialFace(ArrayList<FaceShapeArgs> faceData, int shapeType);
}
