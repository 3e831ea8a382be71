package app.video.decode;

import com.elnenor.videotemplatelibs.player.port.Frame;

/**
 * 可以是画面源，也可以是音效源
 */
public interface MediaSource2 {

    /**
     * 跳转到指定位置点
     * @param pos 位置点，毫秒为单位
     */
    boolean seek(int pos);

    /**
     * 获取下一帧
     * @return 下一帧对象，包含音视频数据
     */
    Frame nextFrame();

    /**
     * 获取当前数据源的开始时间点
     * @return 开始时间点，毫秒单位
     */
    int getStartPos();

    /**
     * 使用完毕后，释放资源
     */
    void release();

    /**
     * 重置播放位置到开始点，供再次播放
     * @return 是否重置成功
     */
    boolean reset();
}
