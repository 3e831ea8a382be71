package com.elnenor.videotemplatelibs.v3.video.decode;

import app.media.audio.DualFlag;

interface FrameSource  {

    /**
     * 开始取帧
     */
    void start();

    /**
     * 停止取帧
     */
    void stop();

    /**
     * 设置数据源
     */
    void setSource(DualFlag dataSource);

    /**
     * 获取一帧数据
     */
    TextureFrameData getFrame(boolean iframe, boolean flag);


    /**
     * 输出帧数据是否已经准备好
     */
    boolean isAvailable();


    /**
     * 设置一个监听取帧的监听器
     *
     * @param onFrameAvailableListener 取帧监听器
     */
    void setOnFrameAvailableListener(FrameListener onFrameAvailableListener);

    /**
     * 重置时间戳
     *
     * @param timeUs 时间戳
     * @return 是否重置成功
     */
    boolean seek(long timeUs);

    /**
     * Reports whether the source has no more frames to deliver.
     */
    boolean isEnded();

    /**
     * After release the source should not be used.
     */
    void release();
    /**
     * 配置参数
     */
    boolean configure(DecodeRequest request);

}
