/*
 * A resource that supplies a single Bitmap through getWaterMark.
 */
package com.elnenor.gl.filter.data.watermark;

import android.graphics.Bitmap;

/**
 * 水印资源：画在输出画面上的图
 */
public interface IWaterMarkRes {

    Bitmap getWaterMark();
}
