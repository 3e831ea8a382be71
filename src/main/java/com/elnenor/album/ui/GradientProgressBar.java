/*
 * Draws a flat horizontal progress bar. The whole view is filled with a left-to-right gradient,
 * then a grey rectangle covers it from width * rate to the right edge, so the gradient shows only
 * up to the rate. setRate stores the fraction and redraws, and onMeasure builds the gradient from
 * the measured size.
 */
package com.elnenor.album.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientProgressBar extends View
{
    private Paint progressPaint;
    private Paint trackPaint;
    private LinearGradient gradient;
    private float rate;
    private int height = 0;
    private int width = 0;

    public GradientProgressBar(Context context)
    {
        super(context);
        initPaints();
    }

    public GradientProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    public void initPaints()
    {
        progressPaint = new Paint();
        trackPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        progressPaint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, progressPaint);
        trackPaint.setColor(0xffe5e5e5);
        // rate is used as given, with no clamp; for example, width 200 and rate 0.3 leave the
        // gradient on 0..60 and grey on 60..200.
        canvas.drawRect(width * rate, 0, width, height, trackPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The gradient is rebuilt on every measure except when both sizes are zero and one already
        // exists.
        if (gradient == null || width != 0 || height != 0)
        {
            gradient = new LinearGradient(0, height / 2, width, height / 2, 0xffb99cee, 0xffffc2ea, Shader.TileMode.CLAMP);
        }
    }

    public void setRate(float rate)
    {
        this.rate = rate;
        invalidate();
    }
}
