/*
 * Draws a translucent filled bar from the left edge whose width is the progress fraction of the
 * view's width, redrawn on every setProgress.
 */
package cn.garmevio.cloudalbumlibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    private int mFillColor = Color.parseColor("#07c34e");
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private float mProgress;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFillColor);
        // 51 of 255 is about 20% opacity.
        mPaint.setAlpha(51);
    }

    public void setFillColor(int color) {
        mFillColor = color;
        // Paint.setColor also sets alpha from the color, so this replaces the alpha of 51 with the
        // new color's own alpha.
        mPaint.setColor(mFillColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
    }

    public void setProgress(@FloatRange(from = 0, to = 1.0f) float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 px wide view at progress 0.4 fills 0 to 80 px. Before the first size
        // change, width and height are 0, so nothing shows.
        canvas.drawRect(0, 0, mWidth * mProgress, mHeight, mPaint);
    }
}
