/*
 * Carries one capture's settings into BeautyGL.Execute and its outputs back: shape, beauty and
 * filter inputs plus flags go in, and the final bitmap and saved file paths come out.
 */
package com.elnenor.camera;

import android.graphics.Bitmap;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.resource.FilterRes2;

public final class BeautyMsg {
    public IShapeData shapeData;
    public IBeautyData beautyData;
    public FilterRes2 filterRes;
    /**
     * Filter strength in percent on the native path: 0 skips the filter, 100 applies it fully, and
     * values in between blend.
     */
    public int filterAlpha;
    public boolean isDrawWaterMark;
    public boolean isBlur;
    public boolean isDark;
    public CameraCaptureData cameraCaptureData;
    public Bitmap mFinalBmp;
    public String mBeautyImgPath;
    public String mOrgImgPath;
    public Bitmap mBeautyBmpThumb;//小图

    public boolean isCacheOrgImg = false;
    public boolean isCacheBeautyImg = true;

    public boolean isDealSave;

    /**
     * Drops the bitmap, resource and data references but keeps filterAlpha, every flag and
     * mBeautyImgPath.
     */
    public void clearAll() {
        this.mFinalBmp = null;
        this.filterRes = null;
        this.cameraCaptureData = null;
        this.shapeData = null;
        this.beautyData = null;
        this.mOrgImgPath = null;
        this.mBeautyBmpThumb = null;
    }
}
