package com.elnenor.edit.customView.seekbar;

import android.graphics.Color;

/**
 * A plain field holder read directly by HorLineSeekBar. Mode fields are small integer codes,
 * listed beside each field.
 */
public class SeekBarConfig implements SeekBarConfigBase {
    /*进度条上的值*/
    public float value;
    /*进度条的值是否取整，为0时取整，为1时不取整，默认为0*/
    public int roundValues;
    /*进度条两端有空隙，例如拖盘与刻度点需要有可滑动到最左和最右的距离*/
    public int padding;
    /*进度条的中心在垂直方向的偏移(px)，正值向下*/
    public float verticalOffset;
    /*最小值*/
    public float minValue = 0;
    /*最大值*/
    public float maxValue = 100;
    /*是否显示进度条*/
    public boolean showTrack = true;
    /*是否显示刻度*/
    public boolean showTick = true;
    /*是否显示值*/
    public boolean showValue;
    /*正值是否显示+号*/
    public boolean showPlusSign;
    /*绘制滑动条*/
    public LineStyle track;
    /*绘制拖盘*/
    public ThumbStyle thumb;
    /*绘制显示文字*/
    public LabelStyle label;
    /*绘制刻度点*/
    public TickStyle tick;
    /*绘制滑点*/
    public DotStyle dot;

    /**
     * Package-private, so code outside the package obtains instances through SeekBarConfigFactory.
     */
    SeekBarConfig() {
    }

    /**
     * Track style: colors feeds the background track and gradient, and color feeds the progress
     * line.
     */
    public static class LineStyle {
        //支持传入多个颜色，实现渐变
        public int[] colors;
        /**
         * Stroke width in px for both the background track and the progress line.
         */
        public int width;
        //线的颜色
        public int color;

        public LineStyle() {
            colors = new int[]{Color.GRAY};
            width = 10;
            color = Color.WHITE;
        }
    }

    /**
     * drawType also decides how tick positions and the progress line are measured, not just where
     * the thumb sits.
     */
    public static class ThumbStyle {
        //Thumb和刻度用到的坐标系的x轴开始位置，0为原点(和padding有关)，
        // 1为以控件中心为原点，x轴的最左边为-1，最右边为1
        public int drawType;
        //0为形状，1为图片
        public int alignment;
        //alignment为0时
        //形状，1为圆形，2为矩形，3为圆角矩形
        public int shape;
        //颜色
        public int color;
        //半径
        public float radius;
        //宽度
        public int width;
        //高度
        public int height;
        //圆角
        public float cornerRadius;
        //alignment为1时
        //宽度
        public int imageWidth;
        //高度
        public int imageHeight;
        //图片资源
        public int resId;

        public ThumbStyle() {
            drawType = 0;
            alignment = 0;
            shape = 0;
            color = Color.WHITE;
        }
    }

    public static class TickStyle {
        /*
         * 绘制刻度的类型，为0时绘制形状，为1时绘制图片
         * */
        public int drawType;
        //刻度的值，范围0-maxValue
        public float value;
        //drawType为0时
        //形状，1为圆形，2为矩形
        public int shape;
        //颜色
        public int color;
        //半径
        public float radius;
        //宽度
        public int width;
        //高度
        public int height;
        //纯色为0，渐变为1
        public int fillMode;
        //drawType为1时有效
        //图片宽度
        public int imageWidth;
        /**
         * Used to centre the tick image vertically on the track.
         */
        public int imageHeight;
        //图片资源
        public int resId;

        public TickStyle() {
            drawType = 0;
            shape = 0;
            fillMode = 0;
        }
    }

    /**
     * size also positions the value label, even when the dot is drawn as a shape.
     */
    public static class DotStyle {
        //直径
        public float size;
        //形状为0，图片为1
        public int fillMode;
        //形状时，纯色为0，渐变为1
        public int gradientMode;
        //颜色
        public int color;
        //图片资源
        public int resId;

        public DotStyle() {
            fillMode = 0;
            gradientMode = 0;
        }
    }

    /**
     * 绘制文字相关
     */
    public static class LabelStyle {
        //与滑点的垂直距离
        public float gap;
        //文字的大小尺寸
        public float textSize;
        //文字的颜色
        public int color;

        public LabelStyle() {
            gap = 10;
            textSize = 10;
            color = Color.WHITE;
        }
    }

    /* Set by the beauty pagers (gap between the bar's dots, corner radius of the bar); the bar keeps them. */
    public float spacing;
    public float cornerRadius;
}
