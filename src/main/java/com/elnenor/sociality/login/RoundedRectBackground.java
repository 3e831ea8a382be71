/*
 * Draws a white rectangle anchored to the bottom edge of the view, with a pre-rendered shadow
 * strip whose rounded top sits just above it, and animates the rectangle's height. setTargetHeight
 * decides whether to jump or animate. startHeightAnimation computes a per-tick step and starts
 * runAnimation on a new thread. That thread changes currentHeight every 10 ms and requests redraws
 * with postInvalidate, while onDraw reads currentHeight on the UI thread. The animating flag makes
 * new targets ignored while a run is in progress, and when the loop ends the completion listener
 * runs through a Handler.
 */
package com.elnenor.sociality.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

public class RoundedRectBackground extends View {
    /**
     * Zero means no height has been shown yet, so setTargetHeight jumps straight to the first
     * target instead of animating from nothing.
     */
    private float currentHeight = 0;
    private float targetHeight;
    private int duration = 0;
    private int delay = 0;

    private boolean animating;
    private boolean cancelled;

    // 阴影
    private Bitmap shadowBitmap;
    // 画笔
    private Paint backgroundPaint;

    private OnHeightChangeCompleteListener heightChangeListener;

    public RoundedRectBackground(Context context) {
        super(context);
        shadowBitmap = createShadowBitmap();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    private void startHeightAnimation() {
        // 必须存在动画时间
        if (!(duration == 0 || duration / 10 <= 0)) {
            if (delay < 0) {
                delay = 0;
            }
            animating = true;
            // Example: growing from 100 to 400 over 300 ms gives 30 ticks of +10; shrinking gives
            // a negative step, which is why runAnimation adds inc in both directions.
            final float inc = (targetHeight - currentHeight) / (duration / 10);
            // new Handler() binds to the calling thread's Looper, so the completion callback runs
            // back on that thread rather than on the worker thread.
            final Handler handler = new Handler();
            new Thread(() -> runAnimation(inc, handler)).start();
        } else {
            currentHeight = targetHeight;
            invalidate();
        }
    }

    private void notifyHeightChangeComplete() {
        if (heightChangeListener != null) {
            heightChangeListener.complete();
        }
    }

    private void runAnimation(float inc, Handler handler) {
        while (!cancelled && animating) {
            // delay drops by 10 on every pass, so the height only starts changing after the delay
            // has been used up in 10 ms steps.
            if (delay <= 0) {
                if (currentHeight < targetHeight) {
                    currentHeight += inc;
                    // Clamps the last float step so the height never passes the target, and
                    // clearing animating ends the loop.
                    if (currentHeight >= targetHeight) {
                        currentHeight = targetHeight;
                        animating = false;
                    }
                    postInvalidate();
                } else if (currentHeight > targetHeight) {
                    currentHeight += inc;
                    if (currentHeight <= targetHeight) {
                        currentHeight = targetHeight;
                        animating = false;
                    }
                    postInvalidate();
                } else {
                    // Heights already equal end the loop without a redraw.
                    animating = false;
                }
            }

            try {
                Thread.sleep(10);
                delay -= 10;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The listener is posted once the loop exits, whether the target was reached or the loop
        // was stopped by cancelled.
        handler.post(this::notifyHeightChangeComplete);
    }

    /**
     * 创建阴影
     *
     * @return bitmap
     */
    private Bitmap createShadowBitmap() {
        // Spans the full screen width and is 24 scaled px tall; the radius array rounds only the
        // top-left and top-right corners.
        int w = DisplayUtils.screenWidth;
        int h = DisplayUtils.scalePx(24f);
        float[] radius = {DisplayUtils.scalePx(24f), DisplayUtils.scalePx(24f), DisplayUtils.scalePx(24f), DisplayUtils.scalePx(24f),
                0, 0, 0, 0};
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(bitmap);
        Path rectPath = new Path();
        RectF rectF = new RectF(0, 0, w, h);
        rectPath.addRoundRect(rectF, radius, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // 设置阴影
        paint.setShadowLayer(DisplayUtils.scalePx(16f), 0, DisplayUtils.scalePx(16f),
                0x29000000);
        cacheCanvas.drawPath(rectPath, paint);
        return bitmap;
    }

    /**
     * 通知高度改变
     *
     * @param targetHeight 目标高度
     * @param duration     动画时间 毫秒
     * @param delay        延时时间
     */
    public void setTargetHeight(int targetHeight, int duration, int delay) {
        // A call during an animation is dropped entirely, including its duration and delay.
        if (this.animating) {
            return;
        }
        this.targetHeight = targetHeight;
        this.duration = duration;
        this.delay = delay;
        if (duration < 0) {
            this.duration = 0;
        }
        if (this.targetHeight == currentHeight) {
            return;
        }
        // The first non-zero height is applied at once, without animating.
        if (currentHeight == 0) {
            currentHeight = targetHeight;
            invalidate();
        } else {
            startHeightAnimation();
        }
    }


    /**
     * 不带动画设置 背景高度
     *
     * @param height 高度
     */
    public void setBackgroundHeightNoAnime(int height) {
        // No invalidate here, so the new height appears only on the next redraw.
        currentHeight = targetHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // 绘制矩形背景
        canvas.drawRect(new RectF(0, getHeight() - currentHeight, getWidth(), getHeight()), backgroundPaint);
        // 绘制阴影
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            // Placed so the bottom of the shadow strip touches the top of the rectangle.
            canvas.drawBitmap(shadowBitmap, 0, getHeight() - currentHeight - shadowBitmap.getHeight(), null);
        }
    }

    public void setHeightChangeCompleteListener(OnHeightChangeCompleteListener listener) {
        heightChangeListener = listener;
    }

    /*
     * 通知监听器的回调类
     */
    public interface OnHeightChangeCompleteListener {
        void complete();
    }
}
