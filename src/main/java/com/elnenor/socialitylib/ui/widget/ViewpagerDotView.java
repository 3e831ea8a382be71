/*
 * Draws a row of dots for paged content, with one dot coloured as selected and the rest shrunk
 * unless they fall inside a three-index window. setDotCount builds the Dot list that onDraw walks,
 * so it must run before the view draws. setNext moves the selection and lets shiftIndices slide
 * the window and record a direction. The next onDraw reads that direction and may call
 * animateScroll, which offsets every dot by one slot over 100 ms and then moves startIndex by one.
 * setPosition jumps without a slide, and startIndex is the dot drawn at the left edge.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewpagerDotView extends View {
    private int dotWidth = 30;// 点宽
    private int dotSpacing = 50;// 点之间间距
    private int dotCount;// 总点数
    private int dotColor = 0xFF000000;// 点颜色
    private int selectedColor = 0xFFFF0000;// 选中的点颜色
    private int lastPosition = 0;
    private int position = 0;
    /**
     * Horizontal shift applied to all dots during a slide; it returns to 0 when the slide ends.
     */
    private float translateX = 0;
    private Paint paint;
    private boolean animating;
    private int startIndex = 0;
    private int pendingShift = 0;
    private float minScale = 0.6F;
    private List<Dot> dots = new ArrayList<>();
    /**
     * Indices drawn at full radius; always three consecutive values, moved together by
     * shiftIndices.
     */
    private int[] visibleIndices = {0, 1, 2};
    /**
     * Set to 1 or -1 when shiftIndices moves the window, and consumed by the next onDraw.
     */
    private int scrollDirection = 0;

    public ViewpagerDotView(Context context) {
        this(context, null);
    }

    public ViewpagerDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewpagerDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * t picks the direction; with dotWidth 30 and spacing 50 the shift runs from 0 to 80 or -80.
     * At the end startIndex moves one step the same way and the shift returns to 0, so the last
     * frame matches the new layout. Calls made while a slide runs are dropped.
     */
    private void animateScroll(final boolean left) {
        if (animating) // 动画进行中则忽略
            return;
        animating = true;
        final int t = left ? 1 : -1;
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                translateX = (dotWidth + dotSpacing) * v * t;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                startIndex = left ? startIndex + 1 : startIndex - 1;
                translateX = 0;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(100);
        animator.start();
    }

    private void drawDot(Canvas canvas, Dot dot, float translateX) {
        //是否被选中
        if (dot.selected)
            paint.setColor(selectedColor);
        else
            paint.setColor(dotColor);
        boolean isVisible = false;
        for (int i = 0; i < visibleIndices.length; i++) {
            if (visibleIndices[i] == dot.index)
                isVisible = true;
        }
        //滑动控制
        if (startIndex > (dotCount - 1))
            startIndex = dotCount - 1;
        else if (startIndex < 0)
            startIndex = 0;
        // startIndex is first clamped into 0..dotCount-1. With dotWidth 30, spacing 50, index 3
        // and startIndex 1, x is 15 + 80 × 2 = 175; y is half the dot width, so padding is not
        // applied.
        dot.x = dotWidth / 2f + (dotWidth + dotSpacing) * (dot.index - startIndex);
        dot.y = dotWidth / 2f;
        // Dots outside the window shrink to radius times scale, which is below 1 only when there
        // are more than five dots.
        canvas.drawCircle(dot.x - translateX, dot.y, dot.radius * (isVisible ? 1 : dot.scale), paint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(dotColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);// 填充
    }

    private int measureHeight(int measureSpec, int measuredHeight) {
        int result = measuredHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(measuredHeight, specSize);
                break;
            case MeasureSpec.AT_MOST:
                // Wrap-content height is one dot plus vertical padding.
                result = getPaddingTop() + getPaddingBottom() + dotWidth;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private int measureWidth(int measureSpec, int measuredWidth) {
        int result = measuredWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(measuredWidth, specSize);
                break;
            case MeasureSpec.AT_MOST:
                // Wrap-content width holds at most five slots: 8 dots with dotWidth 30 and spacing
                // 50 give 400 plus padding, and 3 dots give 240.
                result = getPaddingLeft()
                        + getPaddingRight()
                        + (dotCount > 5 ? (dotWidth + dotSpacing) * 5
                        : dotCount * (dotWidth + dotSpacing));// 设置宽度为：左右的点宽度加中间的间距宽度
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * Slides the window just far enough to include position: window 0..2 with position 4 shifts by
     * 2 to 2..4 with direction 1, while a position already inside the window leaves it alone with
     * direction 0.
     */
    private void shiftIndices(int position) {
        scrollDirection = 0;
        if (position > visibleIndices[visibleIndices.length - 1]) {
            scrollDirection = 1;
            int offset = position - visibleIndices[visibleIndices.length - 1];
            for (int i = 0; i < visibleIndices.length; i++) {
                visibleIndices[i] += offset;
            }
        } else if (position < visibleIndices[0]) {
            scrollDirection = -1;
            int offset = visibleIndices[0] - position;
            for (int i = 0; i < visibleIndices.length; i++) {
                visibleIndices[i] -= offset;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        for (int i = 0; i < dotCount; i++) {
            dots.get(i).selected = position == i;
            drawDot(canvas, dots.get(i), translateX);
        }
        canvas.restore();
        // No new slide starts while one is running, and the pending direction stays for a later
        // draw.
        if (animating)
            return;
        if (scrollDirection == 1) {
            scrollDirection = 0;
            // Slides right only once position passes 3; reaching the last dot only redraws.
            if (position > visibleIndices.length) {
                if (position == dotCount - 1) {
                    invalidate();
                } else
                    animateScroll(true);
            }
        } else if (scrollDirection == -1) {
            scrollDirection = 0;
            // With dotCount 10, moving left to 6 or to 0 only redraws, while positions below 6
            // slide left.
            if (position == (dotCount - 1) - visibleIndices.length || position == 0) {
                invalidate();
            } else if (position < (dotCount - 1) - visibleIndices.length)
                animateScroll(false);
        }
        // Recorded so setNext can ignore a repeat of the position already drawn.
        lastPosition = position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getSuggestedMinimumWidth();
        int measuredHeight = getSuggestedMinimumHeight();
        measuredWidth = measureWidth(widthMeasureSpec, measuredWidth);
        measuredHeight = measureHeight(heightMeasureSpec, measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public void setDotCount(int dotCount) {
        dots.clear();
        this.dotCount = dotCount;
        for (int i = 0; i < dotCount; i++) {
            Dot dot = new Dot();
            dot.index = i;
            if (i == 0 || i == dotCount - 1)
                dot.edge = true;
            dot.radius = dotWidth / 2f;
            // With more than five dots, those outside the window shrink to minScale; five or fewer
            // keep full size.
            dot.scale = dotCount <= 5 ? 1 : minScale;
            dots.add(dot);
        }
        requestLayout(); // 数目改变后重新计算尺寸
    }

    public void setDotSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setDotSpacing(int dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    public void setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
        for (Dot dot : dots)
            dot.radius = dotWidth / 2f;
        requestLayout();
        invalidate();
    }

    /**
     * Ignores the position already drawn; otherwise it selects next and shifts the window, and the
     * redraw decides whether to slide.
     */
    public void setNext(int next) {
        if (next == lastPosition)
            return;
        position = next;
        shiftIndices(next);
        invalidate();
    }

    public void setPosition(int position) {
        this.lastPosition = position;
        this.position = position;
        // Places the selection about three slots from the left: dotCount 10 and position 9 give
        // startIndex 5, and position 1 gives -2, which drawDot clamps to 0.
        startIndex = position - visibleIndices.length;
        if (this.position == dotCount - 1)
            startIndex = startIndex - 1; // 特殊处理最后一个
        shiftIndices(position);
        // Clears any direction shiftIndices set, so a jump never animates.
        scrollDirection = 0;
        invalidate();
    }

    public static class Dot {
        public int index;
        public float scale = 1.0f;
        public float radius;
        public boolean edge;
        public boolean selected;
        /**
         * Recomputed on each draw from index and startIndex.
         */
        public float x;
        public float y;
    }
}
