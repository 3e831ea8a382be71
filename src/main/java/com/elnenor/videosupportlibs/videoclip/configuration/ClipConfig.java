/*
 * Holds mutable public settings shared by the clip widgets: pixel sizes, colors, loader thread and
 * thumbnail counts, and timeline values. VideoClipView reads it and also writes derived values
 * back into it (thumbWidth when 0, displayWidth, scaleWidth, totalDuration, maxDuration), so an
 * instance carries the results of the last layout it was used for.
 */
package com.elnenor.videosupportlibs.videoclip.configuration;

import android.graphics.Typeface;

/**
 * 配置类
 *
 */
public abstract class ClipConfig {

    public Typeface typeface;
    public int textColor;
    /**
     * 左边的文字颜色
     */
    public int labelTextColor;
    /**
     * 左边的文字大小
     */
    public float labelTextSize = 9;
    /**
     * 右边的文字大小
     */
    public int labelSize = 24;
    /**
     * 右边文字与进度条上滑块的边距
     */
    public int labelPadding;
    /**
     * 背景遮罩的颜色
     */
    public int overlayColor = 0x66000000;
    /**
     * 选择框的颜色
     */
    public int highlightColor;
    /**
     * 滑块的颜色
     */
    public int handleColor;
    /**
     * 选择框的宽度
     */
    public int strokeWidth = 5;
    /**
     * 最小的滑块的距离
     */
    public int minClipLength;
    /**
     * 缩略图的宽度
     */
    public int thumbWidth;
    /**
     * 缩略图的高度
     */
    public int thumbHeight;
    /**
     * 滑块到屏幕的边距
     */
    public int handleMargin;
    /**
     * 底部间距
     */
    public int bottomMargin;
    /**
     * 滑块到底部的边距
     */
    public int clipGapTop;
    /**
     * 滑动选择区域中间的背景颜色，一般不用调
     */
    public int maskColor;
    /**
     * label文字距离进度条的距离
     */
    public int labelOffset;
    /**
     * 右边label与左边label的最小间距
     */
    public int labelTopMargin;
    /**
     * When false, the thumbnail list's layout manager refuses horizontal scrolling; the scroll
     * listener is added only if this is true when the view is built.
     */
    public boolean scrollEnabled;
    /** While set, the select view shows its label and takes no touches. */
    public boolean showLabel;
    /**
     * When false, the thumbnail list is inset by handleMargin on both sides.
     */
    public boolean fullWidth;
    public boolean customStyle;
    /**
     * Written by VideoClipView as pixels per timeScale units of duration.
     */
    public float scaleWidth;
    public long timeScale;
    public long totalDuration;
    /**
     * 0 means no limit; setVideoList replaces 0 or any value above totalDuration with
     * totalDuration.
     */
    public long maxDuration;
    public boolean touchEnabled=true;
    public int displayWidth;
    public int labelColor=-1;
    /**
     * 总共分多少帧展示
     */
    public int frameCount;
    /**
     * 使用几个线程加载图片
     */
    public int threadCount;
    public float thumbScale;
    public boolean invertProgress;
    /**
     * 滑块头部的高度，进度条标准高度=滑块头部高度 + clipGapTop + bottomMargin
     */
    public int indicatorSize;
    /**
     * 滑块左或右的开放边距
     */
    public int handleInset;
    public int frameInterval;
    /**
     * 最左和最右的padding
     */
    public int edgePadding;
    public TimeDurationFormat timeFormat;
    /**
     * 是否显示开头的时间
     */
    public boolean showTimeLabel=true;
    /**
     * 是否隐藏拖动时的hint
     */
    public boolean hideHintOnDrag=true;

}
