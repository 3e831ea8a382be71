/*
 * Sizes and colours for drawing a waveform as rounded bars: top padding, bar width, gap, corner
 * radius and minimum bar height, played and unplayed colours, an alpha and the view width.
 * WaveStyleFactory.createDefault fills these from fixed dp values converted by DimenUtils.dpToPx,
 * so every size holds a pixel count for the current screen.
 */
package com.elnenor.beautymusiclibs.bean;

import androidx.annotation.ColorInt;

import com.elnenor.utils.DimenUtils;

public class WaveStyle {

    private int paddingTop;

    private int barWidth;
    private int barGap;
    private int barRadius;
    private int barMinHeight;
    private int playedColor;
    private int unplayedColor;
    private int alpha;
    private int viewWidth;

    public int getPlayedColor() {
        return playedColor;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getUnplayedColor() {
        return unplayedColor;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getBarRadius() {
        return barRadius;
    }

    public int getBarMinHeight() {
        return barMinHeight;
    }

    public int getBarGap() {
        return barGap;
    }

    public void setPlayedColor(@ColorInt int playedColor) {
        this.playedColor = playedColor;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setUnplayedColor(@ColorInt int unplayedColor) {
        this.unplayedColor = unplayedColor;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setBarRadius(int barRadius) {
        this.barRadius = barRadius;
    }

    public void setBarMinHeight(int barMinHeight) {
        this.barMinHeight = barMinHeight;
    }

    public void setBarGap(int barGap) {
        this.barGap = barGap;
    }

    /**
     * 工厂类：用于创建波形样式类
     */
    public static class WaveStyleFactory {

        /**
         * Builds a new instance on each call. In dp, each bar plus its gap takes 6 + 4 = 10 dp, so
         * the 418 dp default width spans 41.8 such steps; the same ratio holds after conversion,
         * apart from rounding in dpToPx.
         */
        public static WaveStyle createDefault() {
            WaveStyle defaultConfig = new WaveStyle();

            defaultConfig.setPaddingTop(DimenUtils.dpToPx(68));

            defaultConfig.setBarWidth(DimenUtils.dpToPx(6));
            defaultConfig.setBarGap(DimenUtils.dpToPx(4));
            defaultConfig.setBarRadius(DimenUtils.dpToPx(4));
            defaultConfig.setBarMinHeight(DimenUtils.dpToPx(2));

            // Both colours have alpha byte 0xff and so are fully opaque; played bars use 0x85 per
            // RGB channel and unplayed bars 0xeb, making played bars the darker grey.
            defaultConfig.setPlayedColor(0xff858585);
            defaultConfig.setUnplayedColor(0xffebebeb);
            defaultConfig.setAlpha(256);
            defaultConfig.setViewWidth(DimenUtils.dpToPx(418));

            return defaultConfig;
        }

    }

}
