/*
 * A DefaultFilter subclass that only forwards the context, so it draws the input texture
 * unchanged.
 */
package com.elnenor.gl.filter;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 调试用：显示人脸关键点(280 点模型)；点由 FaceDataHelper 提供
 */
public class FacePointFilter280 extends DefaultFilter {

    public FacePointFilter280(Context context) {
        super(context);
    }
}
