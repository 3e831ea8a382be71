/*
 * Contract for a renderer: lifecycle (prepare, start, stop, release, destroy), configuration
 * (size, zoom, filter, draw type, tracking data), runnable posting, texture-matrix transforms and
 * delivery of raw preview frames with their dimensions.
 */
package com.elnenor.render;

import java.util.ArrayList;

/**
 * 渲染管理接口
 */
public interface RenderManager<TRACK_DATA> {

    boolean isReady();

    boolean isRunning();

    void prepare();

    boolean post(Runnable runnable);

    void setDrawType(boolean drawType);

    void setFilterType(int id);

    void setSize(int previewWidth, int previewHeight);

    void setTrackData(ArrayList<TRACK_DATA> trackDataArray);

    void setZoom(int clipFrameWidth, int clipFrameHeight, float zoom);

    void start();

    void stop();

    void transformMatrix(float[] textureMatrix, int flipType, float[] matrix);

    void release(boolean flush);

    void flush();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 实时数据回调
     */
    void onPreviewFrame(byte[] data, int width, int height);
}
