/*
 * Describes one export. Subclasses must give the output size, frame rate, output path and audio
 * path. The audio track flag, volume, audio trim, rotation and speed have defaults that subclasses
 * may override. VideoExporter reads these values when it sets up the encoder and when it merges
 * audio.
 */
package app.video.export;

public abstract class ExportConfig {
    /**
     * 获得是否有音频轨道
     */
    public boolean hasAudioTrack() {
        return true;
    }

    /**
     * 获得最终输出的宽度
     */
    public abstract int getWidth();

    /**
     * 获得最终输出的高度
     */
    public abstract int getHeight();

    /**
     * 获得最终输出的帧率
     */
    public abstract int getFrameRate();

    /**
     * 获得最终输出的音量，默认取1.0，可修改
     */
    public float getVolume() {
        return 1.0f;
    }

    /**
     * 获得最终输出的地址，null表示不需要拷贝结果
     */
    public abstract String getOutputPath();

    /**
     * 获得最终音频的地址 null表示不需要音频
     */
    public abstract String getAudioPath();

    /**
     * 音频截取的起始位置
     *
     * @return 毫秒
     */
    public int getAudioTrimMs() {
        return 0;
    }

    /**
     * 获取视频内容旋转角度
     *
     * @return 角度值
     */
    public int getRotation() {
        return 0;
    }

    /**
     * 获取视频速率
     */
    public float getSpeed() {
        return 0f;
    }
}
