/*
 * Draws a fixed-size horizontal progress bar for segmented video recording. onDraw paints three
 * layers in order: a faint centre bar with tick marks repeated outward, one gradient line per
 * recorded segment, then the section markers on top. progressValues holds each segment's share of
 * the view width, and drawing walks it as a running sum to find segment edges. addProgress,
 * removeLastProgress and setProgress change the list, and animateLastSegment grows or shrinks only
 * the last entry over 150 ms. When section is above 1, the markers become evenly spaced dividers
 * that pulse() enlarges briefly.
 */
package com.elnenor.camera.video.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.camera.config.CameraConfig;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;

public class CameraVideoProgressView extends View {

    private float nodeWidth;        //分段节点宽度
    private float lineWidth;        //进度条高度
    private RectF barRect;          //中间长条
    private int viewWidth;
    private int viewHeight;
    /**
     * Stays -1 while no segment exists, which makes animateLastSegment do nothing; the animation
     * frames write into this index.
     */
    private int currentIndex;       //当前添加到的节点，决定动画呈现的位置
    /**
     * Each entry is a fraction of viewWidth, and running sums give segment ends: for example [0.2,
     * 0.3] puts boundaries at 0.2w and 0.5w.
     */
    private ArrayList<Float> progressValues;
    /**
     * The full fraction of the segment being animated; each frame stores lastProgress times the
     * animated value.
     */
    private float lastProgress;
    /**
     * Set on the first animation frame and cleared when the value reaches its target; while true,
     * new animations are refused and the last segment's node is not drawn.
     */
    private boolean inAnimation;    //是否在动画里

    private Paint paint;            //画笔
    private Paint progressPaint;    //画进度条
    private float sectionTop;       //分段节点top
    private float sectionHeight;    //分段节点高度
    private float centerY;          //进度条y
    private float lineY;            //进度刻度条y
    /**
     * With 1, the markers follow recorded segment ends; with n above 1, n-1 evenly spaced dividers
     * are drawn instead.
     */
    private int section = 1;        //分段节点个数
    private ValueAnimator scaleAnimator;
    private ValueAnimator segmentAnimator;  //最后一段的伸缩动画
    private float scale = 1f;       //分段节点缩放系数
    private RectF sectionRect;      //分段节点绘制矩形
    private float rectNodeGap;      //中间进度条分段节点间隔

    private CameraConfig config;    //配置模型

    private int[] gradientColors;   //进度条渐变颜色
    private ArgbEvaluator colorEvaluator;
    private float touchDownX;

    /**
     * init derives every layout value from width and height, so they must be set before it runs;
     * onMeasure reports them unchanged.
     */
    public CameraVideoProgressView(Context context, int width, int height) {
        super(context);
        currentIndex = -1;
        inAnimation = false;
        this.viewWidth = width;
        this.viewHeight = height;
        init();
    }

    private void init() {
        colorEvaluator = new ArgbEvaluator();
        gradientColors = new int[]{
                getResources().getColor(R.color.gradient_purple),
                getResources().getColor(R.color.gradient_blue)
        };
        progressValues = new ArrayList<>();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        nodeWidth = DimenUtils.toPx(6);
        lineWidth = nodeWidth;
        //中间长条
        float rectTop = (viewHeight - lineWidth) / 2f;
        float rectBottom = rectTop + lineWidth;
        float rectLeft = (viewWidth - nodeWidth) / 2f;
        float rectRight = rectLeft + nodeWidth;
        barRect = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        //分段节点
        sectionHeight = DimenUtils.toPx(20);
        sectionTop = (viewHeight - sectionHeight) / 2f;
        sectionRect = new RectF();
        //中间长条分段节点间隔
        rectNodeGap = DimenUtils.toPx(12);
        //进度画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(DimenUtils.toPxExact(8));
        progressPaint.setStyle(Paint.Style.FILL);
        // viewHeight / 2 is integer division, so an odd height of 25 gives 12; lineY equals
        // centerY, so progress lines are horizontal.
        centerY = viewHeight / 2;
        lineY = centerY;
    }

    public CameraConfig getConfig() {
        return config;
    }

    public void setConfig(CameraConfig config) {
        this.config = config;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                //点击时查找所在的分段，目前找到后不做处理
                if (Math.abs(x - touchDownX) < DimenUtils.toPx(40) && progressValues.size() > 0) {
                    float startX = 0;
                    for (int i = 0; i < progressValues.size(); i++) {
                        startX = startX + progressValues.get(i) * viewWidth;
                        if (x < startX) {

                            break;
                        }
                    }
                }
                break;
        }
        // Returning true for every event keeps the gesture, so the UP event reaches this view
        // after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing progress after the background bar and section nodes last keeps the markers on
        // top of the lines.
        drawRectNodes(canvas);
        drawProgressLines(canvas);
        drawSectionNodes(canvas);
    }

    //画中间长条及两侧的刻度节点
    private void drawRectNodes(Canvas canvas) {
        paint.setColor(getColorRectNode());
        canvas.drawRect(barRect, paint);
        // The bound is tested against the previous offset, so one more tick is drawn after it:
        // with left 40 and step 18 (12 + 6), ticks sit at offsets 18, 36 and 54, and the last one
        // starts at -14 and is clipped by the canvas. The right ticks mirror the left ones.
        for (float curWidth = 0, index = 1; barRect.left - curWidth >= 0; index++) {
            curWidth = index * (rectNodeGap + nodeWidth);
            //左侧节点
            canvas.drawRect(barRect.left - curWidth, barRect.top, barRect.left - curWidth + nodeWidth, barRect.bottom, paint);
            //右侧节点
            canvas.drawRect(barRect.right + curWidth - nodeWidth, barRect.top, barRect.right + curWidth, barRect.bottom, paint);
        }
    }

    //设置节点个数
    public void setSection(int section) {
        // An unchanged value returns early, so repeated calls neither restart the pulse nor
        // redraw.
        if (section == this.section) {
            return;
        }
        this.section = section;
        // Moving to several dividers plays the pulse, whose frames also redraw; going back to 1
        // needs only a plain redraw.
        if (this.section != 1) {
            pulse();
        } else {
            invalidate();
        }
    }

    //获取节点个数
    public int getSection() {
        return section;
    }

    //获取分段节点颜色：黑色或白色
    @ColorInt
    private int getColorSectionNode() {
        // A null config falls through to white; only a config that reports a light background
        // gives black.
        if (config != null && !config.isDarkBackground()) {
            return Color.BLACK;
        }
        return Color.WHITE;
    }

    //获取中间进度条分段节点颜色：白色 25% -- E9E9E9
    @ColorInt
    private int getColorRectNode() {
        if (config == null) {
            return ColorUtils.setAlphaComponent(Color.WHITE, (int) (255 * 0.25f));
        } else if (config.isDarkBackground()) {
            return ColorUtils.setAlphaComponent(Color.WHITE, (int) (255 * 0.25f));
        }
        // Used only when config reports a light background.
        return Color.parseColor("#E9E9E9");
    }

    //分段节点缩放动画
    public void pulse() {
        // The listener is kept from the first call, so later pulses reset scale and replay the
        // same animator from the start.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scale = 1f;
            scaleAnimator.start();
            return;
        }
        // scale runs 1 to 3 and back to 1 over 300 ms; drawSectionNodes multiplies the divider
        // width and height by it.
        scaleAnimator = ValueAnimator.ofFloat(1f, 3f, 1f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scaleAnimator.setDuration(300);
        scaleAnimator.start();
    }

    //画进度条分段节点
    private void drawSectionNodes(Canvas canvas) {
        paint.setColor(getColorSectionNode());
        if (section == 1) {
            float curWidth = 0;
            //已录制段数
            for (int i = 0; i < progressValues.size(); i++) {
                //在动画期间，最后一段的节点不绘制
                if (inAnimation && i == progressValues.size() - 1) {
                    break;
                }
                // Nodes are centred on each running segment end, half a nodeWidth on each side.
                curWidth = curWidth + progressValues.get(i) * viewWidth;
                canvas.drawRect(
                        curWidth - nodeWidth / 2, sectionTop, curWidth + nodeWidth / 2, sectionTop + sectionHeight, paint);
            }
        } else {
            // For example, width 300 and section 3 give a spacing of 100 and dividers at x = 100
            // and 200.
            float nine = viewWidth * 1.0f / section;
            for (int i = 1; i < section; i++) {
                float left = nine * i;
                sectionRect.left = left - nodeWidth / 2 * scale;
                // The scaled height stays vertically centred, so the pulse grows the divider both
                // up and down.
                sectionRect.top = (viewHeight - sectionHeight * scale) / 2;
                sectionRect.right = left + nodeWidth / 2 * scale;
                sectionRect.bottom = (viewHeight - sectionHeight * scale) / 2 + sectionHeight * scale;
                canvas.drawRect(sectionRect, paint);
            }
        }
    }

    //画进度条
    private void drawProgressLines(Canvas canvas) {
        float lastWidth = 0;
        for (int i = 0; i < progressValues.size(); i++) {
            // Each segment runs from the previous end to the new running total, stroked 8 dp thick
            // with its own gradient.
            float curWidth = lastWidth + progressValues.get(i) * viewWidth;

            progressPaint.setShader(createGradient(lastWidth, centerY, curWidth, lineY));
            canvas.drawLine(lastWidth, centerY, curWidth, lineY, progressPaint);

            lastWidth = curWidth;
        }
    }

    private LinearGradient createGradient(float x1, float y1, float x2, float y2) {
        // Colours are sampled by x position across the full width so neighbouring segments join
        // without a colour step: a segment from 0.2w to 0.5w blends from the 20% to the 50% point
        // between the two gradient colours.
        int color0 = (int) colorEvaluator.evaluate(Math.abs(x1 / viewWidth), gradientColors[0], gradientColors[1]);
        int color1 = (int) colorEvaluator.evaluate(Math.abs(x2 / viewWidth), gradientColors[0], gradientColors[1]);
        return new LinearGradient(x1, y1, x2, y2, new int[]{color0, color1}, null, Shader.TileMode.CLAMP);
    }

    //向进度条集合添加值
    public void addProgress(float progress, boolean reuse, long time) {
        // With reuse, the segment is appended at 0 and grown to its full fraction after a delay of
        // time ms; without it, the full value appears at once.
        if (reuse) {
            if (segmentAnimator != null && segmentAnimator.isStarted()) {
                // end() jumps the running animation to its final frame, so its result is committed
                // and inAnimation is cleared before the new animation is requested.
                segmentAnimator.end();
            }
            progressValues.add(0f);
            currentIndex = progressValues.size() - 1;
            lastProgress = progress;
            animateLastSegment(0f, 1f, time);
        } else {
            progressValues.add(progress);
            currentIndex = progressValues.size() - 1;
            invalidate();
        }
    }

    //设置所有分段的宽度
    public void setProgress(ArrayList<Float> progresses) {
        if (progressValues != null) {
            progressValues.clear();
            progressValues.addAll(progresses);
            currentIndex = progressValues.size() - 1;
            invalidate();
        }
    }

    //移除最后一个值
    public void removeLastProgress(boolean reuse) {
        if (progressValues.size() <= 0) {
            return;
        }

        // The current width is captured so the shrink starts from the segment's full size.
        lastProgress = progressValues.get(progressValues.size() - 1);
        if (reuse) {
            // Shrinks from 1 to 0 with no delay; the update listener removes the entry when it
            // reaches 0.
            animateLastSegment(1f, 0, 0);
        } else {
            progressValues.remove(progressValues.size() - 1);
            currentIndex = progressValues.size() - 1;
            invalidate();
        }
    }

    public boolean getIsInAnm() {
        return inAnimation;
    }

    //最后一段的伸缩动画，缩到0时移除该段
    public void animateLastSegment(final float from, final float to, long time) {
        // Calls made while another animation runs, or with no segment, are dropped rather than
        // queued.
        if (inAnimation || currentIndex == -1) return;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        segmentAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Set on each frame rather than at start, so it stays false during the start
                // delay.
                inAnimation = true;
                final float value = (float) animation.getAnimatedValue();

                // Stops the animation if the list has been emptied since it began, so the set call
                // below is never made with index -1.
                if (currentIndex == -1) {
                    animation.cancel();
                    inAnimation = false;
                    return;
                }
                // For example, lastProgress 0.3 at value 0.5 stores 0.15.
                progressValues.set(currentIndex, lastProgress * value);
                // The final frame reports the target value, which commits the end state; at 0 the
                // entry is removed and currentIndex moves back.
                if (value == to) {
                    inAnimation = false;
                    if (to == 0) {
                        progressValues.remove(currentIndex);
                        currentIndex = progressValues.size() - 1;
                    }
                }
                invalidate();
            }
        });
        animator.setDuration(150);
        animator.setStartDelay(time);
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the size given to the constructor.
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
