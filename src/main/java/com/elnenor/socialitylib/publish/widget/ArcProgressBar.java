/*
 * Draws a circular progress ring with optional text below it. A full background circle is drawn in
 * one color, then an arc in another color starts at the top and sweeps by an angle derived from
 * progress. Sizes and colors come from styled attributes at construction and can be changed
 * through setters. Only the two progress setters request a redraw, so other changes show on the
 * next draw.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.StyleableAttrs;
import app.dialog.ViewUtils;

public class ArcProgressBar extends View {

    private int arcBackgroundColor = 0xff888888;
    private int arcColor = 0xffffffff;
    private float textSize = ViewUtils.dpToPx(20);
    private int textColor;
    private float strokeWidth = ViewUtils.dpToPx(10);
    private float radius = ViewUtils.dpToPx(40);
    private String text;
    private float sweepAngle;
    private int centerX;
    private int centerY;
    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // If an attribute is absent from the XML, radius, stroke width and text size fall back to
        // 0 and replace the field defaults. The two colors keep their current field values as the
        // fallback. arcColor is not read here.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.arcProgressBar,defStyleAttr,0);
        radius = a.getDimension(StyleableAttrs.arcProgressBarRadius,0);
        strokeWidth = a.getDimension(StyleableAttrs.arcProgressBarStrokeWidth,0);
        arcBackgroundColor = a.getColor(StyleableAttrs.arcProgressBarBackgroundColor,arcBackgroundColor);
        textColor = a.getColor(StyleableAttrs.arcProgressBarTextColor,textColor);
        textSize = a.getDimension(StyleableAttrs.arcProgressBarTextSize,0);
        text = a.getString(StyleableAttrs.arcProgressBarText);
        a.recycle();
    }

    public void setProgressRatio(float value,float total){
        // Scales the fraction of total to degrees and truncates: value 30 of total 120 gives 0.25
        // * 360 = 90, a quarter ring. A total of zero yields a non-finite float, which the int
        // cast turns into 0 or Integer.MAX_VALUE.
        sweepAngle = (int)(value/total*360);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center is recomputed on every draw, so the ring follows the view's current size.
        centerX  = getWidth()/2;
        centerY = getHeight()/2;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(arcBackgroundColor);
        canvas.drawCircle(centerX,centerY,radius,paint);

        paint.setColor(arcColor);

        RectF rectF = new RectF(centerX-radius,centerY-radius,centerX+radius,centerY+radius);
        // Angle 270 is twelve o'clock because Canvas angles run clockwise from three o'clock.
        // useCenter false draws only the stroked arc, not a pie slice.
        canvas.drawArc(rectF,270,sweepAngle,false,paint);

        if (text != null){
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            // Text starts at the ring's left edge. Its baseline sits 20dp below the circle's
            // bottom, measured from the stroke's center line.
            canvas.drawText(text,centerX-radius,centerY+radius+ViewUtils.dpToPx(20),textPaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    public void setArcBackgroudColor(int backgroudColor){
        this.arcBackgroundColor = backgroudColor;
    }

    public void setArcColor(int arcColor){
        this.arcColor = arcColor;
    }

    public void setProgress(float progress){
        // Takes progress as a fraction of one, so 0.5 becomes 180 degrees.
        this.sweepAngle = (int)(progress*360);
        invalidate();
    }

    public void setRadius(int radius){
        this.radius = radius;
    }

    public void setStrokeWidth(int width){
        this.strokeWidth = width;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setTextColor(int color){
        this.textColor = color;
    }

    public void setTextSize(float size){
        this.textSize = size;
    }
}
