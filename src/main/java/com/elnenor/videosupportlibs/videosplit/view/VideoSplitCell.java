/*
 * One cell of the split timeline: an image at the top left, plus two TimePointView markers at the
 * bottom left and bottom right that start hidden. applyLayout stores the style, the width and the
 * formatted time. It then calls updateLayout, which resizes the image to that width, hides both
 * markers and requests layout, and the width is returned to the caller. resetLayout reapplies the
 * current width with style NORMAL and time 0.
 */
package com.elnenor.videosupportlibs.videosplit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videosupportlibs.utils.TimeFormatter;

/**
 * 视频裁剪
 */
public class VideoSplitCell extends FrameLayout {

    protected ImageView imageView; //图片视频

    private String timeText;
    private TimePointView startMarker;
    private TimePointView endMarker;
    private LayoutStyle layoutStyle = LayoutStyle.NORMAL; //样式
    private int cellHeight;
    private int cellWidth;
    private Paint dividerPaint;
    protected int currentWidth;
    private int minWidth;
    private Context context;

    /**
     * 布局
     */
    public enum LayoutStyle {
        ALIGN_LEFT,
        ALIGN_RIGHT,
        NORMAL
    }

    public VideoSplitCell(@NonNull Context context) {
        super(context);
        this.context = context;
        initSize();
        initViews();
    }

    private void initSize() {
        // The scaled defaults are 181 for the height and 91 for the width. The image keeps this
        // height, while applyLayout replaces the width.
        cellHeight = DisplayUtils.scaleSize(181.0f);
        cellWidth = DisplayUtils.scaleSize(91.0f);
        minWidth = DisplayUtils.scaleSize(70.0f);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setDither(true);
        dividerPaint.setColor(Color.BLACK);
    }

    /**
     * 初始化
     */
    private void initViews() {
        startMarker = new TimePointView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        startMarker.setLayoutParams(layoutParams);
        addView(startMarker);
        startMarker.setVisibility(GONE);

        // FrameLayout draws later children on top, so the image covers the start marker and sits
        // under the end marker.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layoutParams = new FrameLayout.LayoutParams(cellWidth, cellHeight, Gravity.TOP | Gravity.LEFT);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);

        endMarker = new TimePointView(context);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        endMarker.setLayoutParams(layoutParams);
        addView(endMarker);
        endMarker.setVisibility(GONE);
    }

    /**
     * 更新图片宽度并隐藏时间点
     */
    private void updateLayout() {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        currentWidth = cellWidth;
        // The existing params are changed in place, so the requestLayout below is what makes the
        // new width take effect.
        layoutParams.width = currentWidth;

        if (startMarker.getVisibility() == VISIBLE) {
            startMarker.setVisibility(GONE);
        }

        if (endMarker.getVisibility() == VISIBLE) {
            endMarker.setVisibility(GONE);
        }

        // Both markers are now GONE regardless of their state before, so every applyLayout leaves
        // them hidden.
        requestLayout();
    }

    /**
     * 设置样式、宽度和时间，返回当前宽度
     */
    public int applyLayout(LayoutStyle layoutStyle, int cellWidth, long time) {
        this.layoutStyle = layoutStyle;
        this.cellWidth = cellWidth;
        timeText = TimeFormatter.formatTime(time);
        updateLayout();
        // The return value is always the width just passed in, because updateLayout copies
        // cellWidth into currentWidth.
        return currentWidth;
    }

    /**
     * 重置：时间,
     */
    public void resetLayout() {
        // The width stays at the value set by the last applyLayout, or at the scaled default of 91
        // if applyLayout was never called.
        applyLayout(LayoutStyle.NORMAL, cellWidth, 0);
    }

    /**
     * 设置图片背景色
     */
    public void setImgBackgroundColor(int color) {
        imageView.setBackgroundColor(color);
    }
}
