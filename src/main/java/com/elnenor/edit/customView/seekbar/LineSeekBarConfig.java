package com.elnenor.edit.customView.seekbar;

/**
 * The settings of a line seek bar in the older editors' terms: a bar (track and progress), a
 * round thumb, a tip with the value above it, division lines and an optional default-value
 * marker. applyStyles puts them onto the SeekBarConfig styles HorLineSeekBar draws.
 */
public class LineSeekBarConfig extends SeekBarConfig {
    public static class Line {
        public int color;
        public int width;
        public int margin;
    }

    public static class Thumb {
        public int strokeWidth;
        public int color;
        public int size;
        public int shadowColor;
    }

    public static class Bar {
        public int[] colors;
        public int progressColor;
        public int height;
    }

    public static class Label {
        public int offset;
        public int color;
        public int bgColor;
        public int style;
        public int radius;
    }

    public static class Tip {
        public int padding;
        public float textSize;
        public int textColor;
    }

    public Line line;
    public Thumb thumb;
    public Bar bar;
    public Label label;
    public Tip tip;
    public float stepSize;
    public int precision;
    public int sidePadding;
    public int tipOffset;
    public boolean showTip;
    public boolean showThumb = true;
    public boolean showLabel;
    /** The marker of the default value; its value can change after the bar took the config. */
    public TickStyle defaultPoint;

    LineSeekBarConfig() {
    }

    /**
     * Puts the settings onto the styles of SeekBarConfig. A config given no bar, thumb or tip is
     * used as a plain SeekBarConfig and keeps its styles.
     */
    void applyStyles() {
        if (bar == null && thumb == null && tip == null) return;
        SeekBarConfig base = this;
        if (bar != null) {
            base.track = new LineStyle();
            if (bar.colors != null) base.track.colors = bar.colors;
            base.track.color = bar.progressColor;
            base.track.width = bar.height;
        }
        if (thumb != null && showThumb) {
            base.thumb = new ThumbStyle();
            base.thumb.shape = 1;
            base.thumb.color = thumb.color;
            base.thumb.radius = thumb.size / 2f;
        }
        if (tip != null) {
            base.label = new LabelStyle();
            base.label.gap = tip.padding + tipOffset;
            base.label.textSize = tip.textSize;
            base.label.color = tip.textColor;
        }
        base.showValue = showTip;
        base.padding = sidePadding;
        base.roundValues = precision > 0 ? 1 : 0;
        base.tick = defaultPoint;
        base.showTick = defaultPoint != null;
    }
}
