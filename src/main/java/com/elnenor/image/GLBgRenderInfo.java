/*
 * Plain holder of per-render options for GLBgRenderManger: enable flags, filter, shape and beauty
 * data, and the face list. It has no logic, and the two int settings start at -1.
 */
package com.elnenor.image;

import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;

import java.util.ArrayList;

public class GLBgRenderInfo
{
    public boolean mBlurEnable;
    public boolean mCropEnable;
    public int mFilterDarkEnable = -1;
    public int mFilterAlpha = -1;
    public IColorFilterRes mColorFilterRes;
    public boolean mColorFilterEnable;

    public IShapeData mShapeData;
    public boolean mBeautyShapeEnable;

    public IBeautyData mBeautyData;
    public boolean mBeautyEnable;

    public ArrayList<IFace> mFaceData;
}
