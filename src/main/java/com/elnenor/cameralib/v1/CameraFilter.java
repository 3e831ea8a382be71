package com.elnenor.cameralib.v1;

/**
 * Description：处理摄像头数据的滤镜需要实现的方法
 */
public interface CameraFilter {
    /**
     * 设置摄像头预览的宽高
     *
     * @param previewWidth  宽
     * @param previewHeight 高
     */
    void setPreviewSize(int previewWidth, int previewHeight);

    /**
     * 设置美颜效果是否开启
     *
     * @param enable 是否开启
     */
    void setBeautyEnabled(boolean enable);

    /**
     * 设置面部数据
     *
     * @param data 传入面部数据
     */
    void setFaceData(Object... data);

    /**
     * 初始化环境
     */
    void init();

    /**
     * 释放相关
     */
    void destroy();

    /**
     * 设置绘制区域的宽高
     *
     * @param width  宽
     * @param height 高
     */
    void setSurfaceSize(int width, int height);

    /**
     * 设置滤镜效果是否开启
     *
     * @param enable 是否开启
     */
    void setFilterEnabled(boolean enable);

    /**
     * 设置预览角度
     *
     * @param previewDegree 角度值
     */
    void setPreviewDegree(int previewDegree);

    /**
     * 设置是否开启patch模式
     *
     * @param patchMode 是否开启patch模式
     */
    void setPatchMode(boolean patchMode);

    /**
     * 绘制传入的纹理
     *
     * @param textureId     textureID
     * @param textureMatrix texture 旋转矩阵
     * @param mvpMatrix     mvp 顶点
     */
    void draw(int textureId, float[] textureMatrix, float[] mvpMatrix);

    /**
     * 设置滤镜ID
     *
     * @param filterId filter ID
     */
    void setFilterId(int filterId);

    /**
     * 设置旋转角度
     *
     * @param rotation 旋转角度
     */
    void setRotation(int rotation);
}
