/*
 * Plain serializable description of one picture layer to render: its frame payload with an
 * optional extra frame, an id, blend type, filter id list, border ratio, transform, rotation and
 * whether it is a head, tail or normal frame. All fields are public and mutable. A new instance
 * has drawFilter true and location NORMAL, so filters run and the frame counts as ordinary until a
 * caller changes them.
 */
package com.elnenor.videotemplatelibs.rhythm.provider.data;

import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.player.port.Frame;

import java.io.Serializable;
import java.util.List;

public class FrameInfo implements Serializable {
    private static final long serialVersionUID = 6638121691860378625L;

    /**
     * 图片的缓存
     */
    public Frame data;

    /**
     * 额外的帧数据
     */
    public Frame extraData;

    /**
     * 图片的ID
     */
    public int id;

    /**
     * 图片的混合模式
     */
    public int blendType;

    /**
     * 图片的filter
     */
    public List<Integer> filters;

    /**
     * 图片的边框比例
     */
    public float borderRatio;

    /**
     * 图片的变换信息
     */
    public FrameBase frameBase;

    public Object ref;

    /**
     * 是否需要执行Filter绘制
     */
    public boolean drawFilter = true;

    /**
     * 当前帧头部或是尾部，或者普通帧
     */
    public FrameLocation location = FrameLocation.NORMAL;

    /**
     * 图片的旋转角度
     */
    public int rotate;
}
