// Stand-in for the project's native filter library (libfilter, not present here): returns the input bitmap unchanged.
package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFaceInfo;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.resource.FilterRes2;

public class filterori {
    public static Bitmap ClipBitmap(Bitmap bmp, float ratio) { return bmp; }

    public static Bitmap loadFilterV2_rs(Bitmap bmp, Context context, Bitmap filterBmp, Bitmap[] colourBmps, int[] values0, int[] values1, PocoFaceInfo[] faces, boolean skipFace) { return bmp; }

    public static Bitmap GLAllFilter(Context context, PocoFaceInfo[] faces, Bitmap bmp, FilterRes2 filterRes, int filterAlpha, boolean isBlur, boolean isDark, IShapeData shapeData, IBeautyData beautyData) { return bmp; }
}
