/*
 * Data for one frame step, which the exporter's loop reads from a FrameSource.
 */
package app.video.export;

public class FrameInfo2 {
    /**
     * 导出视频在时间轴上的时间点
     */
    public long timeSec;
    /**
     * 该视频每个片段时间長度
     */
    public long durationSec;
    /**
     * 是否渲染最后一帧
     */
    public boolean last;
}
