package com.elnenor.cameralib.render;

import java.util.ArrayList;

/**
 * 渲染线程对每帧预览数据的人脸处理：尺寸变化、检测、检测结果
 */
public interface FaceDetectCallback {
    void onPreviewSizeChanged(int previewWidth, int previewHeight);

    /** Faces found in one NV21 frame; flip is the mirror mode of the frame. */
    ArrayList detectFaces(byte[] data, int width, int height, int rotation, boolean front, int flip, int pictureRotation);

    void onFaceDetected(ArrayList faces, int viewWidth, int viewHeight);
}
