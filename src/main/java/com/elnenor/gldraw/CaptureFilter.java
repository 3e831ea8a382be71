/*
 * Extends DefaultFilter with only a context constructor and adds no state.
 */
package com.elnenor.gldraw;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 拍照时的输入/输出滤镜：把照片纹理按给定矩阵(旋转、翻转)画出
 */
public class CaptureFilter extends DefaultFilter {

    public CaptureFilter(Context context) {
        super(context);
    }
}
