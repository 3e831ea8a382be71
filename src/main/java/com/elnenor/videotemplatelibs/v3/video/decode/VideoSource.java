package com.elnenor.videotemplatelibs.v3.video.decode;

import app.media.audio.DualFlag;

/**
 * 视频源
 */
public interface VideoSource {

    /**
     * 设置数据源
     */
    void setSource(DualFlag item);

    /**
     * 设置播放倍速
     *
     * @param speed 倍速(正常1)
     */
    void setSpeed(float speed);

    /**
     * Takes the same DecodeRequest type as FrameSource.configure.
     */
    void configure(DecodeRequest request);

    void release();

    void reset();

    void setSize(int width, int height);

    /**
     * 跳转到指定的时间戳
     *
     * @param timeUs 时间戳
     */
    void seek(long timeUs);

    /**
     * 获取待显示数据
     */
    TextureFrameData nextFrame();
}
