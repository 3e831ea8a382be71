/*
 * Draws a ring progress indicator whose filled arc covers a fraction of a full turn. onSizeChanged
 * fixes the geometry once from the first size and requires a square view. onDraw paints a progress
 * wedge, lays a translucent background disc over it, erases the inner disc to leave a ring, and
 * adds round dots at both ends of the arc. The dot positions come from the private trigonometry
 * helpers, which take matching points on the outer and inner circles and average them.
 */
package com.elnenor.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View
{
    private float viewWidth;
    private float viewHeight;
    private Paint progressPaint; //进度画笔
    private Paint clearPaint; //清空画笔
    private Paint backPaint; //背景画笔
    private RectF outerRect; //外部矩形大小
    private RectF innerRect; //内部矩形大小

    private int circleColor; //进度条颜色
    private int backCircleColor; //背景进度条颜色

    private double angle; //进度比例
    private double circleSize; //圆环宽度

    private double centerX; //中心点x坐标
    private double centerY; //中心点y坐标
    private double radius; //圆环半径
    private double innerRadius; //内圈半径

    public CircleProgress(Context context)
    {
        super(context);
        initSelf();
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initSelf();
    }

    private void initSelf()
    {
        viewWidth = -1;
        viewHeight = -1;

        circleColor = 0xffffffff;
        backCircleColor = 0x19ffffff;
        angle = 0;
        circleSize = 6;
        centerX = 0;
        centerY = 0;
        radius = 0;
        innerRadius = 0;
        initPaints();
    }

    private void initPaints()
    {
        // Drawing uses a software layer, which gives the CLEAR paint in onDraw this view's own
        // pixels to erase.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        //进度条
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(circleColor);
        //清空画笔
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        //背景画笔
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(backCircleColor);
    }

    public void setmCircleColer(int color)
    {
        circleColor = color;
        progressPaint.setColor(circleColor);
    }

    public double getAngle()
    {
        return angle;
    }

    /**
     * 设置进度
     *
     * @param angle 进度比例，乘以 360 为绘制角度
     */
    public void setAngle(double angle)
    {
        // A fraction of a full turn: 0.25 sweeps 90 degrees and 1 the whole ring. invalidate
        // schedules a redraw with the new sweep.
        this.angle = angle;
        invalidate();
    }

    public double getCircleSize()
    {
        return circleSize;
    }

    /**
     * 设置圆环宽度
     */
    public void setCircleSize(float circleSize)
    {
        this.circleSize = circleSize;
        // Uses the stored size, which is still -1 before the first onSizeChanged. That call then
        // recomputes innerRadius and innerRect, because the sentinel is still unchanged.
        innerRadius = viewHeight / 2 - circleSize;
        innerRect = new RectF(circleSize, circleSize, viewWidth - circleSize, viewHeight - circleSize);
    }

    public int getmBackCircleColor()
    {
        return backCircleColor;
    }

    public void setmBackCircleColor(int backCircleColor)
    {
        this.backCircleColor = backCircleColor;
        backPaint.setColor(backCircleColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The -1 sentinel from initSelf means only the first size change is used, and later
        // resizes keep the old geometry.
        if (viewHeight == -1 || viewWidth == -1)
        {
            viewWidth = w;
            viewHeight = h;
            // Integer division: a width of 100 gives centre 50 and radius 50, and with ring width
            // 6 the inner radius is 44.
            centerX = w / 2;
            centerY = h / 2;
            radius = w / 2;
            innerRadius = w / 2 - circleSize;
            outerRect = new RectF(0, 0, viewWidth, viewHeight);
            innerRect = new RectF((float) circleSize, (float) circleSize, (float) (viewWidth - circleSize), (float) (viewHeight - circleSize));
            if (w != h)
            {
                throw new IllegalStateException("the width must equal height");
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.save();
        // Rotating by -90 about the centre moves arc angle 0 to the top, so the sweep starts at
        // twelve o'clock and runs clockwise.
        canvas.rotate(-90, viewWidth / 2, viewHeight / 2);
        canvas.drawArc(outerRect, 0, (float) (360 * angle), true, progressPaint);
        // Order matters: the background is laid over the wedge, then the CLEAR paint wipes the
        // inner oval, leaving only the band between the two ovals.
        canvas.drawArc(outerRect, 0, 360, false, backPaint);
        canvas.drawArc(innerRect, 0, 360, false, clearPaint);
        canvas.restore();

        //起始位置画一个圆点
        canvas.drawCircle((float) getDotX(0), (float) getDotY(0), (float) (circleSize / 2), progressPaint);
        //终点位置画一个圆点
        canvas.drawCircle((float) getDotX(360 - (360 * angle)), (float) getDotY(360 - (360 * angle)), (float) ((circleSize - 1) / 2), progressPaint);
    }

    //外层圆圆点x轴
    private double getOuterX(double degrees)
    {
        // Angles are measured from the top: at 0 degrees sin(-180°) is 0 and cos is -1, so the
        // point lies straight above the centre.
        return centerX + radius * Math.sin((degrees - 180) * Math.PI / 180);
    }

    //外层圆圆点y轴
    private double getOuterY(double degrees)
    {
        return centerY + radius * Math.cos((degrees - 180) * Math.PI / 180);
    }

    //内层圆圆点X轴
    private double getInnerX(double degrees)
    {
        return centerX + innerRadius * Math.sin((degrees - 180) * Math.PI / 180);
    }

    //内层圆点y轴
    private double getInnerY(double degrees)
    {
        return centerY + innerRadius * Math.cos((degrees - 180) * Math.PI / 180);
    }

    //获取内外层圆中心坐标x
    private double getDotX(double degrees)
    {
        // Averages the outer and inner points to reach the middle of the band. With centre 50 and
        // radii 50 and 44, degrees 0 gives (50, 3), and degrees 270, used for progress 0.25, gives
        // (97, 50).
        return Math.abs(getOuterX(degrees) + getInnerX(degrees)) / 2;
    }

    //获取内外层Y
    private double getDotY(double degrees)
    {
        return Math.abs(getOuterY(degrees) + getInnerY(degrees)) / 2;
    }
}
