/*
 * Serializable frame passed through the player's Frame interface. It carries one background layer,
 * the foreground layers, the current and next picture, the transition id, progress and extra data,
 * a filter id, the timestamp, the duration of earlier fragments and an error code. The Frame
 * methods map directly onto pts, end and error.
 */
package com.elnenor.videotemplatelibs.rhythm.provider.data;

import com.elnenor.videotemplatelibs.player.port.Frame;

import java.io.Serializable;
import java.util.List;

public class RenderData implements Frame, Serializable {
    private static final long serialVersionUID = 8642674901121172537L;

    /**
     * 后景
     */
    public FrameInfo bg;

    /**
     * 前景
     */
    public List<FrameInfo> fgs;

    /**
     * 是否结束
     */
    public boolean end;

    /**
     * 时间戳
     */
    public int pts;

    /**
     * 之前段落的时长
     */
    public int preFragmentsPts;

    /**
     * 切换效果的id
     */
    public int transitionId;

    /**
     * 过渡的额外数据
     */
    public Object transitionExtraData;

    /**
     * 过度的进度
     */
    public float transitionProgress;

    /**
     * 配置的滤镜
     */
    public int filterId;

    /**
     * 当前帧的数据
     */
    public FrameInfo current;

    /**
     * 下一帧的数据
     */
    public FrameInfo next;

    /**
     * 返回的错误
     */
    public int error;

    /**
     * True only when a transition id above 0 is set and the next picture has frame data. For
     * example, transitionId 2 with next.data null gives false, and so does transitionId 0 with any
     * next.
     */
    public boolean drawTransition() {
        return transitionId > 0
                && next != null
                && next.data != null;
    }


    @Override
    public int getError() {
        return error;
    }

    @Override
    public int getTimestamp() {
        return pts;
    }

    @Override
    public boolean isEnd() {
        return end;
    }

    @Override
    public void setEnd(boolean end) {
        this.end = end;
    }

    @Override
    public void setTimestamp(int ts) {
        this.pts = ts;
    }
}
