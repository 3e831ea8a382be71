/*
 * A view that fills a white rectangle upward from its bottom edge to currentHeight and draws a
 * strip with two rounded top corners directly above it. setHeightTarget records a target, a
 * duration and a delay, and then either jumps to the target or starts a worker thread. That thread
 * waits out the delay, steps the height every 10 ms, posts redraws, and finally calls the listener
 * on the UI thread. isAboveTop lets callers test whether a touch y lies above the drawn shape.
 */
package com.elnenor.socialitylib.audiorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

public class RoundedRectBackground extends View
{
    private int currentHeight = 0; //当前高度
    private int targetHeight; //目标高度

    /**
     * The number of 10 ms ticks the animation aims for is animDuration / 10.
     */
    private int animDuration = 0; //动画时长

    private boolean animating; //动画中

    private int delay = 0;
    private Paint paint;
    private Bitmap topBitmap; //顶部两个圆角

    private boolean cancelled;

    public RoundedRectBackground(Context context)
    {
        super(context);
        topBitmap = createTopBitmap();
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    private void startAnimation()
    {
        // Any duration under 10 makes animDuration / 10 zero, so the height jumps directly. On
        // this path the listener is not called.
        if (animDuration == 0 || animDuration / 10 <= 0)
        {
            currentHeight = targetHeight;
            invalidate();
            return;
        }
        if (delay < 0)
        {
            delay = 0;
        }
        animating = true;
        // Example: going from 100 to 400 with a duration of 300 gives 30 ticks of 10. Going from
        // 100 to 105 gives 5 / 30 = 0, which becomes a step of 1 and ends after 5 ticks.
        final int distance = (targetHeight - currentHeight) / (animDuration / 10);
        //步长为0时至少移动1像素，避免动画无法结束
        final int step = distance != 0 ? distance : (targetHeight > currentHeight ? 1 : -1);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (!cancelled && animating)
                {
                    // delay is reduced by 10 after each sleep, so the height does not move until
                    // the delay reaches 0 or below.
                    if (delay <= 0)
                    {
                        if (currentHeight < targetHeight)
                        {
                            currentHeight += step;
                            // Clamps overshoot. With a step of 7 from 100 to 130, the height
                            // reaches 128, then 135, which is set back to 130.
                            if (currentHeight >= targetHeight)
                            { //退出条件
                                currentHeight = targetHeight;
                                animating = false;
                            }
                            postInvalidate();
                        }
                        else if (currentHeight > targetHeight)
                        {
                            currentHeight += step;
                            if (currentHeight <= targetHeight)
                            {
                                currentHeight = targetHeight;
                                animating = false;
                            }
                            postInvalidate();
                        }
                        else
                        {
                            animating = false;
                        }
                    }
                    try
                    {
                        Thread.sleep(10);
                        delay = delay - 10;
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // post moves the completion callback onto the UI thread. It also runs when the
                // loop ends because cancelled was set.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.complete();
                        }
                    }
                });
            }
        }).start();
    }

    //当点击高度在顶部圆角之上时简单处理
    public boolean isAboveTop(int mValue)
    {
        // Example: with a view height of 1000, currentHeight of 400 and a 36dp cap of 108px, any y
        // below 492 counts as above the shape.
        return mValue < getHeight() - currentHeight - DisplayUtils.toPx(36);
    }

    public interface HeightChangeCompleteListener
    {
        void complete();
    }

    private HeightChangeCompleteListener listener;

    public void setHeightChangeCompleteListener(HeightChangeCompleteListener listener)
    {
        this.listener = listener;
    }

    private Bitmap createTopBitmap()
    {
        int width = DisplayUtils.screenWidth;
        int height = DisplayUtils.toPx(36);
        // The first four values are the x and y radii of the top-left and top-right corners, and
        // the zeros leave the bottom corners square.
        float[] radius = new float[]{DisplayUtils.toPx(36), DisplayUtils.toPx(36), DisplayUtils.toPx(36), DisplayUtils.toPx(36),
                0, 0, 0, 0};
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        RectF oval3 = new RectF(0, 0, width, height);
        path.addRoundRect(oval3, radius, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    public void setHeightTarget(final int targetHeight, final int duration, int delay)
    {
        // A new target that arrives during an animation is dropped, not queued.
        if (animating) //动画中暂不响应
        {
            return;
        }
        this.targetHeight = targetHeight;
        this.animDuration = duration;
        this.delay = delay;
        // A negative duration is stored as 0, so startAnimation jumps to the target directly.
        if (duration < 0)
        {
            animDuration = 0;
        }
        if (targetHeight == currentHeight) //相同目标不立即执行
        {
            return;
        }
        // The first non-zero target is applied without animating and without calling the listener.
        if (currentHeight == 0)
        { //第一次高度为0直接赋值
            currentHeight = targetHeight;
            invalidate();
            return;
        }
        startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The rectangle is anchored to the bottom edge, so a larger currentHeight grows it upward.
        RectF rectF = new RectF(0, getHeight() - currentHeight, getWidth(), getHeight());
        canvas.drawRect(rectF, paint);
        if (topBitmap == null || topBitmap.isRecycled())
        {
            return;
        }
        // The cap sits directly above the rectangle, so the visible shape is currentHeight plus
        // 36dp tall.
        canvas.drawBitmap(topBitmap, 0, getHeight() - currentHeight - topBitmap.getHeight(), null);
    }
}
