/*
 * Draws a waveform byte array as a row of rounded vertical bars centred on the line maxAmplitude /
 * 2. Bars that start before leftLength pixels use normalPaint, the next window about viewWidth
 * wide uses highlightPaint, and the rest use normalPaint again. Sizes and colours come from the
 * default WaveStyle. setLeftLength triggers a redraw; setWave does not.
 */
package com.elnenor.beautymusiclibs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.elnenor.beautymusiclibs.bean.WaveStyle;

public class MusicWaveView extends View {
    private byte[] wave;
    private RectF rect;
    private Paint normalPaint;
    private Paint highlightPaint;
    private int barWidth;
    private int barSpacing;
    private int maxAmplitude;
    private int barRadius;
    private int minBarHeight;
    private float leftLength;
    private int viewWidth;

    public MusicWaveView(Context context) {
        super(context);
        initPaints();
    }

    private int computeBarHeight(byte amplitude) {
        // Integer scaling of a signed byte (-128..127). For example, maxAmplitude 100 and
        // amplitude -64 give -25, and abs gives 25. The result is the half-height drawn above and
        // below the centre line.
        int f = maxAmplitude * amplitude / 256;
        int height = (int) (Math.abs(f) * 1.0f);
        // Quiet samples still get at least minBarHeight.
        return height < minBarHeight ? minBarHeight : height;
    }

    private void initPaints() {
        rect = new RectF();
        WaveStyle style = WaveStyle.WaveStyleFactory.createDefault();
        highlightPaint = new Paint();
        highlightPaint.setColor(style.getPlayedColor());
        normalPaint = new Paint();
        normalPaint.setColor(style.getUnplayedColor());
        barWidth = style.getBarWidth();
        barSpacing = style.getBarGap();
        // maxAmplitude takes the style's paddingTop value. It sets both the bar scale and the
        // vertical centre.
        maxAmplitude = style.getPaddingTop();
        minBarHeight = style.getBarMinHeight();
        barRadius = style.getBarRadius();
        viewWidth = style.getViewWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (wave == null || wave.length == 0) {
            return;
        }
        int width = barWidth + barSpacing;
        int startY = maxAmplitude / 2;
        // With barWidth 4 and spacing 2 (step 6), a leftLength of 20 gives ceil(3.33) = 4 bars in
        // normal colour.
        int normalCnt = (int) Math.ceil(leftLength * 1.0f / width);
        // A viewWidth of 300 with step 6 gives 50. The next branch's bound of normalCnt +
        // highlightCnt - 1 highlights indices 4 to 52, which is 49 bars.
        int highlightCnt = (int) Math.floor(viewWidth * 1.0f / width);
        for (int i = 0; i < wave.length; i++) {
            int barHeight = computeBarHeight(wave[i]);
            if (i < normalCnt) {
                // Bar i starts at x = step * i and spans startY ± barHeight. Its full height is
                // twice the computed value.
                rect.set(width * i, startY - barHeight, width * i + barWidth, barHeight + startY);
                canvas.drawRoundRect(rect, barRadius, barRadius, normalPaint);
            } else if (i < normalCnt + highlightCnt - 1) {
                rect.set(width * i, startY - barHeight, width * i + barWidth, barHeight + startY);
                canvas.drawRoundRect(rect, barRadius, barRadius, highlightPaint);
            } else {
                rect.set(width * i, startY - barHeight, width * i + barWidth, barHeight + startY);
                canvas.drawRoundRect(rect, barRadius, barRadius, normalPaint);
            }
        }
    }

    public void setLeftLength(float leftLength) {
        this.leftLength = leftLength;
        invalidate();
    }

    /**
     * Does not trigger a redraw by itself; the new data shows on the next invalidate, for example
     * from setLeftLength.
     */
    public void setWave(byte[] wave) {
        this.wave = wave;
    }
}
