/*
 * Ends the filter chain, drawing through DefaultFilter's pass-through program. It stores record
 * mirror and rotation, face-rect and watermark settings, and the video watermark offset. Of these,
 * isNeedBlend reads only the watermark switch and resource. The rest is kept in the fields for
 * code that reads them.
 */
package com.elnenor.gl.filter;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.watermark.IWaterMarkRes;

/**
 * 输出滤镜(链尾)：画到屏幕或录制表面，带录制镜像、人脸框和水印设置
 */
public class DisplayFilter extends DefaultFilter {

    private int recordMirror;
    private int recordRotateType;
    private boolean faceRectEnable;
    private boolean waterMarkEnable;
    private IWaterMarkRes waterMarkRes;
    private int waterMarkOrientation;
    private float videoRatio;
    private int videoRotation;
    private float videoOffsetY;

    public DisplayFilter(Context context) {
        super(context);
    }

    /** A negative value leaves that setting unchanged. */
    public void setRecordMirror(int mirror, int rotateType) {
        // Example: setRecordMirror(1, -1) sets the mirror to 1 and keeps the old rotate type.
        if (mirror >= 0) recordMirror = mirror;
        if (rotateType >= 0) recordRotateType = rotateType;
    }

    public void setFaceRectEnable(boolean enable) {
        faceRectEnable = enable;
    }

    public void setWaterMarkEnable(boolean enable) {
        waterMarkEnable = enable;
    }

    public void setWaterMarkRes(IWaterMarkRes res) {
        waterMarkRes = res;
    }

    public void setWaterMarkOrientation(int orientation) {
        waterMarkOrientation = orientation;
    }

    public void setVideoWaterMarkOffset(float ratio, int rotation, float y) {
        videoRatio = ratio;
        videoRotation = rotation;
        videoOffsetY = y;
    }

    @Override
    public boolean isNeedBlend() {
        // Blending is wanted only when the watermark is switched on and a resource has been set,
        // because either one alone has nothing to draw.
        return waterMarkEnable && waterMarkRes != null;
    }
}
