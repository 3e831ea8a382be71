/*
 * Carries the settings for one VideoExporter.export call; export also writes back into mediaInfo,
 * duration and keepAudio.
 */
package c.a.g0.a.encode;

import com.elnenor.media.AVInfo;

/**
 *视频输出参数
 */
public class VideoTaskParams {

    /**
     * 源路径内容
     */
    public String sourcePath;
    /**
     * 目标路径
     */
    public String outputPath;

    /**
     *开始时间，单位为毫秒
     */
    public int startTime;
    /**
     * 持续时长，单位为毫秒
     */
    public int duration;

    /**
     * 输出视频宽高里最小的那个
     */
    public int targetSize;

    /**
     * 输出帧率
     */
    public int fps;


    /**
     * 是否保留源视频中音频
     */
    public boolean keepAudio;


    /**
     * 编码质量控制
     */
    public float quality;

    /**
     * 视频输出方向
     */
    public int extraRotation;


    /**
     * 是否允许目标尺寸不小于源视频的短边
     */
    public boolean allowLarger;

    /**
     * Probe result for the source; export fills it when null and reads size, rotation, duration
     * and frame count from it.
     */
    public AVInfo mediaInfo;

}
