/*
 * Draws and drives a two-handle range selector for clipping video: left and right handles, a
 * tinted band between them, border bars above and below, and a duration label. Touches on a handle
 * or on the band move pixel positions. These positions are clamped against each other, the view
 * width, a minimum gap and a maximum span, then turned into left and right progress fractions from
 * 0 to 1. Progress changes, limit hits and the end of each gesture go out through
 * TimeLineCallback, and invalidate() makes onDraw repaint from the shared position, state and
 * press fields. onSizeChanged must run before touches or drawing make sense, since it supplies the
 * width, height, band height and default maximum span.
 */
package com.elnenor.videosupportlibs.videoclip.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videosupportlibs.utils.TimeFormatter;
import com.elnenor.videosupportlibs.videoclip.configuration.ClipConfig;

/**
 * Positions are in view pixels. leftHandleX is the outer edge of the left handle and rightHandleX
 * the outer edge of the right handle, each handle being handleWidth wide, so the band runs from
 * leftHandleX + handleWidth to rightHandleX - handleWidth.
 */
public class VideoSelectView extends View {
    //滑块和边界线
    private Paint clipPaint;
    //两个滑块之间的选中区域
    private Paint selectPaint;
    //滑块上的握把线条
    private Paint handlePaint;
    //选中区域之间的文字
    private Paint textPaint;
    //左侧滑块左侧的坐标
    private float leftHandleX = -1;
    //右侧滑块右侧的坐标
    private float rightHandleX = -1;
    /**
     * Gravity.CENTER centres the label in the band; any other value left-aligns it near the top
     * border bar, as onDraw shows.
     */
    private int textGravity;
    /**
     * When false, ACTION_MOVE ignores a press on that handle, and onDraw greys the grip bars if
     * config.touchEnabled is set.
     */
    private boolean leftHandleEnabled;
    private boolean rightHandleEnabled;
    //触摸事件的位置状态
    private boolean leftHandlePressed, rightHandlePressed;
    //滑动中的最大距离，默认是整个宽度
    private int maxHandleDistance;

    /**
     * Optional; every use checks it for null first.
     */
    private TimeLineCallback timeLineCallback;
    //两个handle的宽度
    private int handleWidth;
    /**
     * Both start at the full range, 0 to 1; the move methods clamp them to 0..1.
     */
    private float leftProgress;
    private float rightProgress = 1f;
    /**
     * Written only by onSizeChanged from non-zero sizes; totalWidth caps the right handle and
     * range drags, viewHeight sets handle height and touch zones.
     */
    private int totalWidth, viewHeight;
    //最小的左右滑动之间的距离
    private float minSelectGap = -1;
    //进度换算的总宽度
    private int progressScale;
    //偏移距离
    private float baseOffset;
    /**
     * Used with baseOffset when turning a pixel position into progress: (x + baseOffset -
     * basePosition) / progressScale.
     */
    private float basePosition;
    /**
     * Distance from the finger to the pressed handle's outer edge, taken on ACTION_DOWN so the
     * handle keeps its grab point instead of snapping its edge to the finger.
     */
    private float touchOffset;

    /*上下两条线之间的高度*/
    private int barHeight;
    //上下剪切线的偏移
    private int topPadding;
    //ThumbView的宽度
    private int thumbWidth;
    //ThumbView的高度
    private int thumbHeight;
    private int thumbHeightCopy;
    /**
     * Outer bounds of both handles, refreshed by updateSelectRect, onSizeChanged and every onDraw,
     * and returned by reference from getSelectRectF.
     */
    private RectF selectRect;
    //左侧滑块的触摸误差范围
    private int leftTouchSlop;
    //右侧滑块的触摸误差范围
    private int rightTouchSlop;

    //当前状态，最小裁切，最大裁切
    public enum State {
        /**
         * MIN_CLIP means the last move was held at the minimum gap, MAX_CLIP at the maximum span;
         * either switches the handle colour until the gesture ends.
         */
        NORMAL, MIN_CLIP, MAX_CLIP;
    }

    private State state = State.NORMAL;

    /**
     * Set when ACTION_DOWN lands inside the band; dragLastX holds the previous x so each move
     * shifts both handles by the difference.
     */
    private boolean draggingRange;
    private float dragLastX;
    private boolean highlighted;
    private ClipConfig config;

    /**
     * config must be assigned before initStyle reads it. Positions stay at -1 and
     * maxHandleDistance at -1 until onSizeChanged or the animate methods set them.
     */
    public VideoSelectView(Context context, ClipConfig clipConfig) {
        super(context);
        timeText = "";
        textGravity = Gravity.CENTER;
        rightHandleEnabled = true;
        maxHandleDistance = -1;
        leftHandleEnabled = true;
        selectRect = new RectF();
        config = clipConfig;
        initStyle();
    }

    /**
     * Only logs out-of-range values; callers still store the value unchanged.
     */
    private void validateProgress(float progress) {
        if (progress < 0) {
            Log.i("ProgressSelectView", "the progress can not less than zero");
        }
        if (progress > 1) {
            Log.i("ProgressSelectView", "the progress can not large than one");
        }
    }

    /**
     * With convertToString true the time is rounded up after adding 0.5, otherwise truncated, then
     * clamped to config.timeScale..config.maxDuration before formatting. Example: progress 0.25 of
     * totalDuration 10000 gives 2501 (ceil of 2500.5) when true and 2500 when false.
     */
    private String formatTimeText(float progress, long totalDuration, boolean convertToString) {
        long time;
        if (convertToString) {
            time = (long) Math.ceil(progress * totalDuration + 0.5f);
        } else {
            time = (int) (progress * totalDuration);
        }
        if (time > config.maxDuration) {
            time = config.maxDuration;
        } else if (time < config.timeScale) {
            time = config.timeScale;
        }
        return TimeFormatter.format(config.timeFormat, time);

    }

    /**
     * Builds a closed outline with rounded left corners and square right corners. Each radius is
     * clamped to 0..half the box's width or height: a radiusX of 30 on a box 40 wide becomes 20,
     * and a negative radius becomes 0. innerWidth and innerHeight are the straight runs left
     * between corners.
     */
    private Path buildLeftHandlePath(float leftBound, float topBound, float rightBound, float bottomBound, float radiusX, float radiusY) {
        Path leftPath = new Path();
        float radiusX1 = rightBound - leftBound;
        float radiusY1 = bottomBound - topBound;

        if (radiusX < 0) {
            radiusX = 0;
        } else {
            if (radiusX > radiusX1 / 2) {
                radiusX = radiusX1 / 2;
            }
        }

        if (radiusY < 0) {
            radiusY = 0;
        } else {
            if (radiusY > radiusY1 / 2) {
                radiusY = radiusY1 / 2;
            }
        }

        float innerWidth = radiusX1 - radiusX * 2;
        float innerHeight = radiusY1 - radiusY * 2;

        // Starts on the bottom edge, curves onto the left side, goes up, curves onto the top,
        // crosses the full width (radiusX + innerWidth + radiusX), drops straight down and
        // returns. It uses leftHandleX and y = 0 instead of leftBound and topBound, matching
        // onDraw's call.
        leftPath.moveTo(leftHandleX + radiusX, radiusY1);
        leftPath.rQuadTo(-radiusX, 0, -radiusX, -radiusY);
        leftPath.rLineTo(0, -innerHeight);
        leftPath.rQuadTo(0, -radiusY, radiusX, -radiusY);
        leftPath.rLineTo(innerWidth + radiusX, 0);
        leftPath.rLineTo(0, radiusY1);
        leftPath.rLineTo(-(innerWidth + radiusX), 0);
        leftPath.close();
        return leftPath;
    }

    /**
     * Mirror of buildLeftHandlePath with rounded right corners. The trace starts on the top edge
     * at rightBound - radiusX, curves down the right side, runs along the bottom to leftBound,
     * rises straight and closes along the top, with y = 0 taken as the top.
     */
    private Path buildRightHandlePath(float leftBound, float topBound, float rightBound, float bottomBound, float radiusX, float radiusY) {
        Path rightPath = new Path();
        float radiusX1 = rightBound - leftBound;
        float radiusY1 = bottomBound - topBound;

        if (radiusX < 0) {
            radiusX = 0;
        } else {
            if (radiusX > radiusX1 / 2) {
                radiusX = radiusX1 / 2;
            }
        }

        if (radiusY < 0) {
            radiusY = 0;
        } else {
            if (radiusY > radiusY1 / 2) {
                radiusY = radiusY1 / 2;
            }
        }

        float innerWidth = radiusX1 - radiusX * 2;
        float innerHeight = radiusY1 - radiusY * 2;

        rightPath.moveTo(innerWidth + leftBound + radiusX, 0);
        rightPath.rQuadTo(radiusX, 0, radiusX, radiusY);
        rightPath.rLineTo(0, innerHeight);
        rightPath.rQuadTo(0, radiusY, -radiusX, radiusY);
        rightPath.rLineTo(-(innerWidth + radiusX), 0);
        rightPath.rLineTo(0, -radiusY1);
        rightPath.rLineTo(radiusX + innerWidth, 0);
        rightPath.close();
        return rightPath;
    }

    /**
     * handleWidth comes from handleMargin, the grip bar height and width from labelTopMargin and
     * handleInset, and both touch slops from indicatorSize.
     */
    private void initStyle() {
        //初始化左右滑块的宽度
        this.handleWidth = config.handleMargin;
        this.topPadding = config.clipGapTop;
        this.thumbHeight = config.labelTopMargin;
        thumbHeightCopy = thumbHeight;
        thumbWidth = config.handleInset;
        leftTouchSlop = config.indicatorSize;
        rightTouchSlop = config.indicatorSize;

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(config.frameInterval);
        handlePaint.setStyle(Paint.Style.FILL);

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(config.handleColor);
        clipPaint.setStyle(Paint.Style.FILL);

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(config.maskColor);
        selectPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(config.textColor);
        textPaint.setTextSize(config.labelSize);
        textPaint.setTypeface(config.typeface);

        // onSizeChanged reads these two again from the same config fields.
        this.minSelectGap = config.scaleWidth;
        this.progressScale = config.displayWidth;

    }

    //移动左侧的handle
    private void moveLeftHandle(float x) {
        //最大滑动范围
            /*左侧handle滑动范围=左侧handle滑动到右侧减去两个滑块之间的间隙宽度*/
        float MaxHandleLeft = rightHandleX - minSelectGap - handleWidth * 2;
        //左侧handle滑动到右侧,当前最小左侧滑动距离
        float minLeft = rightHandleX - maxHandleDistance;

        // Example bounds with rightHandleX 600, minSelectGap 100, handleWidth 40 and
        // maxHandleDistance 400: the edge may go from 200 (600 - 400) to 420 (600 - 100 - 80). A
        // finger at 450 after the offset is held at 420 with MIN_CLIP, one at 150 at 200 with
        // MAX_CLIP.
        leftHandleX = x - touchOffset;

        boolean hasMinLimit = false;
        boolean hasMaxLimit = false;

        if (leftHandleX < minLeft) {
            leftHandleX = minLeft;
            state = State.MAX_CLIP;
            hasMaxLimit = true;
        } else if (leftHandleX > MaxHandleLeft) {
            state = State.MIN_CLIP;
            leftHandleX = MaxHandleLeft;
            hasMinLimit = true;
        } else {
            state = State.NORMAL;
        }
        // The zero floor is applied after the state is chosen, so the state reflects only the gap
        // and span checks.
        leftHandleX = Math.max(leftHandleX, 0);
        float offsetX = leftHandleX + baseOffset;
        float offsetW = offsetX - basePosition;
        // Example: with baseOffset and basePosition at 0 and progressScale 1000, an edge at 420
        // gives 0.42.
        leftProgress = offsetW / progressScale;
        leftProgress = Math.max(leftProgress, 0);
        leftProgress = Math.min(leftProgress, 1);
        float progressValue = rightProgress - leftProgress;
        // This label truncates the duration while moveRightHandle rounds it up, so one range can
        // read 2500 or 2501 depending on which handle moved.
        String rangeText = formatTimeText(progressValue, config.totalDuration, false);
        timeText = rangeText;
        // onLeftProgressChanged's returned string is ignored here. A limit callback fires on each
        // move that was clamped: isMaxLimit false for the gap, true for the span.
        if (timeLineCallback != null) {
            timeLineCallback.onLeftProgressChanged(leftProgress, rightProgress, true, true);
            if (hasMinLimit) {
                timeLineCallback.onLeftHandleLimit(false, true);
            } else if (hasMaxLimit) {
                timeLineCallback.onLeftHandleLimit(true, true);
            }
        }
        invalidate();
    }

    //移动右侧handle
    private void moveRightHandle(float x) {
        //当前视图view最小的右侧滑动距离和最大的滑动距离
        float baseRight = leftHandleX + 2 * handleWidth + minSelectGap;
        // The right edge may range from leftHandleX + 2 * handleWidth + minSelectGap to
        // leftHandleX + maxHandleDistance, then is capped at the view width. Example: leftHandleX
        // 100, handleWidth 40, gap 100 and span 400 allow 280..500.
        float baseRightMax = leftHandleX + maxHandleDistance;
        rightHandleX = x - touchOffset;
        boolean isMinLimit = false;
        boolean isMaxLimit = false;
        if (rightHandleX < baseRight) {
            state = State.MIN_CLIP;
            rightHandleX = baseRight;
            isMinLimit = true;
        } else if (rightHandleX > baseRightMax) {
            rightHandleX = baseRightMax;
            state = State.MAX_CLIP;
            isMaxLimit = true;
        } else {
            state = State.NORMAL;
        }
        //重赋值，view的最右侧不能超过控件宽度
        rightHandleX = Math.min(rightHandleX, totalWidth);
        // Subtracting both handle widths makes rightProgress - leftProgress equal
        // getSelectZoneWidth() / progressScale. Example: edges 100 and 580, handleWidth 40,
        // progressScale 1000 give 0.1 and 0.5, a span of 0.4 = 400 / 1000.
        float sufValue = rightHandleX - 2 * handleWidth;
        float offsetLeft = sufValue + baseOffset;
        float offsetW = offsetLeft - basePosition;
        rightProgress = offsetW / (float) progressScale;
        rightProgress = Math.max(0, rightProgress);
        rightProgress = Math.min(1, rightProgress);

        //格式化时间字符串
        float progressValue = rightProgress - leftProgress;
        String rangeText = formatTimeText(progressValue, config.totalDuration, true);
        timeText = rangeText;
        if (timeLineCallback != null) {
            // getRangeText's returned string is ignored here; timeText keeps the value formatted
            // above.
            timeLineCallback.getRangeText(leftProgress, rightProgress, true);
            if (isMinLimit) {
                //小于最小滑动距离
                timeLineCallback.onRightHandleLimit(false, true);
            } else if (isMaxLimit) {
                //大于最大滑动距离
                timeLineCallback.onRightHandleLimit(true, true);
            }

        }
        invalidate();
    }

    /**
     * Stores a new left progress only when it differs, without moving any pixel position. With a
     * callback, the label becomes onLeftProgressChanged's return value, notifyCallback is passed
     * as isMoveDone, and notifyProgressChanged follows with false. Without one, the label keeps
     * its old text.
     */
    private void setLeftProgress(float leftPercent, boolean notifyCallback) {
        validateProgress(leftPercent);
        if (this.leftProgress != leftPercent) {
            this.leftProgress = leftPercent;
            if (timeLineCallback != null) {
                String timeStr =timeLineCallback.onLeftProgressChanged(this.leftProgress, this.rightProgress, true, notifyCallback);
                this.timeText = timeStr;
                timeLineCallback.notifyProgressChanged(this.leftProgress, this.rightProgress, false);
            }

        }
    }

    /**
     * Right-edge counterpart of setLeftProgress, taking the label from getRangeText.
     */
    private void setRightProgress(float rightPercent, boolean notifyCallback) { //设置右边框刻度
        validateProgress(rightPercent);
        if (this.rightProgress != rightPercent) {
            this.rightProgress = rightPercent;
            if (timeLineCallback != null) {
                String rangeStr =timeLineCallback.getRangeText(this.leftProgress, this.rightProgress, notifyCallback);
                this.timeText = rangeStr;
                timeLineCallback.notifyProgressChanged(this.leftProgress, this.rightProgress, false);
            }

        }
    }

    public float getLeftHandleLeftPosition() {
        return leftHandleX;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightHandleRightPosition() {
        return rightHandleX;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public RectF getSelectRectF() {
        return selectRect;
    }

    /**
     * Example: edges 100 and 580 with handleWidth 40 give 480 - 80 = 400.
     */
    public int getSelectZoneWidth() {
        return getViewWidth() - handleWidth * 2;
    }

    /**
     * Outer width including both handles, truncated to int.
     */
    public int getViewWidth() {
        return (int) (rightHandleX - leftHandleX);
    }


    /**
     * Same bounds onDraw writes, but with viewHeight as the bottom instead of the canvas height.
     */
    public void updateSelectRect() {
        selectRect.left = leftHandleX;
        selectRect.top = 0;
        selectRect.right = rightHandleX;
        selectRect.bottom = viewHeight;
    }


    /**
     * Moves the left handle to a pixel target and sets progress to targetProgress as given, not
     * derived from the target, so callers must keep the two consistent. Animated moves take 200 ms
     * with ease-in-out and repaint each frame.
     */
    public void animateLeftHandleTo(float leftHandleXTarget, float targetProgress, boolean animate) {
        if (animate) {
            ValueAnimator leftAnim = ValueAnimator.ofFloat(leftHandleX, leftHandleXTarget);
            leftAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            leftAnim.setDuration(200L);
            leftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    leftHandleX = value;
                    VideoSelectView.this.invalidate();
                }
            });
            leftAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Progress and callbacks change only at the end; during the animation
                    // getLeftProgress still returns the old value.
                    setLeftProgress(targetProgress, false);
                }
            });
            leftAnim.start();
        } else {
            leftHandleX = leftHandleXTarget;
            setLeftProgress(targetProgress, false);
        }
    }


    /**
     * Right-handle counterpart of animateLeftHandleTo; setRightProgress runs at the end, or at
     * once when not animated.
     */
    public void animateRightHandleTo(float rightHandleXTarget, float targetProgress, boolean animate) {
        if (animate) {
            ValueAnimator rightAnim = ValueAnimator.ofFloat(rightHandleX, rightHandleXTarget);
            rightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            rightAnim.setDuration(200L);
            rightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    rightHandleX = value;
                    VideoSelectView.this.invalidate();
                }
            });
            rightAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setRightProgress(targetProgress, false);
                }
            });
            rightAnim.start();

        } else {
            rightHandleX = rightHandleXTarget;
            setRightProgress(targetProgress, false);
        }

    }


    //中间文字
    private String timeText;

    /**
     * While a press or band drag is active the band uses config.labelColor, or keeps its previous
     * colour when that is -1; otherwise maskColor. Handles and border bars use handleColor in
     * NORMAL and highlightColor while a move is held at a limit.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        highlighted = leftHandlePressed || rightHandlePressed || draggingRange;
        if (state == State.NORMAL) {
            if (highlighted) {
                if (config.labelColor != -1) {
                    selectPaint.setColor(config.labelColor);
                }
            } else {
                selectPaint.setColor(config.maskColor);
            }
            clipPaint.setColor(config.handleColor);
        } else {
            if (state == State.MIN_CLIP || state == State.MAX_CLIP) {
                if (highlighted) {
                    if (config.labelColor != -1) {
                        selectPaint.setColor(config.labelColor);
                    }
                } else {
                    selectPaint.setColor(config.maskColor);
                }
                clipPaint.setColor(config.highlightColor);
            }
        }

        //1.绘制左右滑块圆角矩形
        //左侧handleRect
        Path leftRadiusPath = buildLeftHandlePath(leftHandleX, 0, leftHandleX + handleWidth, viewHeight, DisplayUtils.scaleSize(24), DisplayUtils.scaleSize(24));
        canvas.drawPath(leftRadiusPath, clipPaint);
        //右侧handleRect
        Path rightRadiusPath = buildRightHandlePath(rightHandleX - handleWidth, 0, rightHandleX, viewHeight, DisplayUtils.scaleSize(24), DisplayUtils.scaleSize(24));
        canvas.drawPath(rightRadiusPath, clipPaint);
        //2.两个滑块之间区域
        //画左侧的handle到向右侧的handle
        canvas.drawRect(leftHandleX + handleWidth, topPadding, rightHandleX - handleWidth, topPadding + barHeight, selectPaint);

        //handle之间文字
        Rect textRect = new Rect();
        // exactCenterY is negative for glyphs above the baseline, so viewHeight / 2 -
        // verticalOffset lowers the baseline until the text is vertically centred.
        textPaint.getTextBounds(timeText, 0, timeText.length(), textRect);
        //文字长度
        float textWidth = textPaint.measureText(timeText);
        //获取文字垂直方向中心点
        float verticalOffset = textRect.exactCenterY();
        // Example: leftHandleX 100, rightHandleX 580, handleWidth 40 and text 60 wide give 140 +
        // (480 - 80 - 60) / 2 = 310.
        if (textGravity == Gravity.CENTER) {
            //掐头去尾，取中间。
            float centerPosition = leftHandleX + handleWidth + (rightHandleX - leftHandleX - 2 * handleWidth - textWidth) / 2;
            canvas.drawText(timeText, centerPosition, viewHeight / 2 - verticalOffset, textPaint);
        } else {
            // Otherwise the label starts 5 dp inside the band with its baseline 15 dp below
            // topPadding.
            float left = leftHandleX + handleWidth + DisplayUtils.dpToPx(5);
            float bottom = topPadding + DisplayUtils.dpToPx(15);
            // A positive labelPadding draws a rounded overlayColor box behind the text with
            // labelPadding as corner radius. The baseline moves up by strokeWidth; the box extends
            // strokeWidth past each side and half of it past ascent and descent. textPaint borrows
            // the box colour and is set back to textColor before the text is drawn.
            if (config.labelPadding > 0) {
                textPaint.setColor(config.overlayColor);
                textPaint.setStyle(Paint.Style.FILL);
                bottom -= config.strokeWidth;
                RectF backgroundRectF = new RectF(left - config.strokeWidth, bottom + textPaint.ascent() - config.strokeWidth / 2, left + textWidth + config.strokeWidth, bottom + textPaint.descent() + config.strokeWidth / 2);
                canvas.drawRoundRect(backgroundRectF, config.labelPadding, config.labelPadding, textPaint);
                textPaint.setColor(config.textColor);
            }
            //handle之间文字
            canvas.drawText(timeText, left, bottom, textPaint);
        }
        //更新选择区域的矩形
        selectRect.left = leftHandleX;
        // Refreshed on every draw so getSelectRectF follows animated and dragged positions.
        selectRect.right = rightHandleX;
        selectRect.top = 0;
        selectRect.bottom = canvas.getHeight();

        // 绘制选择区域范围边界
        int ceil = (int) Math.ceil(rightHandleX - handleWidth);
        // Bars fill the top padding strip and the bottom strip, which ends at barHeight + 2 *
        // topPadding, the full height. They start 2 px into the left handle and end at the right
        // handle's inner edge rounded up.
        canvas.drawRect(leftHandleX + handleWidth - 2, 0, ceil, (float) topPadding, clipPaint);
        canvas.drawRect(leftHandleX + handleWidth - 2, (float) (barHeight + topPadding), ceil, (float) (barHeight + topPadding * 2), clipPaint);


        // 绘制滑块上的握把
        canvas.drawRect(leftHandleX + (handleWidth - (2 * thumbWidth + thumbWidth)) / 2f, (viewHeight - thumbHeight) / 2f,
                leftHandleX + (handleWidth - (2 * thumbWidth + thumbWidth)) / 2f + thumbWidth, (viewHeight - thumbHeight) / 2f + thumbHeight, handlePaint);
        // Each grip is two bars thumbWidth wide with a thumbWidth gap, 3 * thumbWidth in all,
        // centred in the handle. Example: handleWidth 40 and thumbWidth 4 put bars at 14..18 and
        // 22..26 from the handle's left edge.
        canvas.drawRect(leftHandleX + (handleWidth - (2 * thumbWidth + thumbWidth)) / 2f + thumbWidth * 2, (viewHeight - thumbHeight) / 2f,
                leftHandleX + (handleWidth - (2 * thumbWidth + thumbWidth)) / 2f + thumbWidth * 2 + thumbWidth, (viewHeight - thumbHeight) / 2f + thumbHeight, handlePaint);

        // Same grip layout, offset from the right handle's inner edge.
        canvas.drawRect(rightHandleX - handleWidth + (handleWidth - (2 * thumbWidth + thumbWidth)) / 2f, (viewHeight - thumbHeight) / 2f,
                rightHandleX - handleWidth + (handleWidth - (2 * thumbWidth + thumbWidth)) / 2f + thumbWidth, (viewHeight - thumbHeight) / 2f + thumbHeight, handlePaint);
        canvas.drawRect(rightHandleX - handleWidth + (handleWidth - (2 * thumbWidth + thumbWidth)) / 2f + thumbWidth * 2, (viewHeight - thumbHeight) / 2f,
                rightHandleX - handleWidth + (handleWidth - (2 * thumbWidth + thumbWidth)) / 2f + thumbWidth * 2 + thumbWidth, (viewHeight - thumbHeight) / 2f + thumbHeight, handlePaint);


        // Set after this frame's grips are drawn, so it shows from the next onDraw. Either
        // disabled handle greys the grips of both.
        handlePaint.setColor(config.frameInterval);
        if (!leftHandleEnabled && config.touchEnabled) {
            handlePaint.setColor(0xFF888888);
        }
        if (!rightHandleEnabled && config.touchEnabled) {
            handlePaint.setColor(0xFF888888);
        }

    }
    //w 宽度 h 高度 oldw 旧宽度 oldh 旧高度

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are ignored, keeping the last width and height.
        if (w == 0 || h == 0) {
            return;
        }
        this.totalWidth = w;
        this.viewHeight = h;
        // -1 means setMaxHandleDistance was not called; the first non-zero width becomes the span.
        if (maxHandleDistance == -1) {
            maxHandleDistance = w;
        }
        // Re-applies the move rules to the current handles: the left edge first against the right
        // one, then the right edge against the new left one.
        float maxRight = rightHandleX - minSelectGap - (float) (2 * handleWidth); //左侧滑块最大的位置
        float preLeft = rightHandleX - (float) maxHandleDistance;//左侧滑块最小的位置
        // Clamps using minSelectGap from before this resize; it is refreshed below.
        if (leftHandleX < preLeft) {
            leftHandleX = preLeft;
        } else {
            if (leftHandleX > maxRight) {
                leftHandleX = maxRight;
            }
        }
        float maxRightHandle = maxHandleDistance + leftHandleX;
        float minRightHandle = leftHandleX + 2 * handleWidth + minSelectGap;
        if (rightHandleX < minRightHandle) {
            rightHandleX = minRightHandle;
        } else if (rightHandleX > maxRightHandle) {
            rightHandleX = maxRightHandle;
        }

        minSelectGap = config.scaleWidth;
        progressScale = config.displayWidth;
        //上下两条裁剪线之间的高度
        barHeight = h - (topPadding * 2);

        selectRect.left = leftHandleX;
        selectRect.right = rightHandleX;
        selectRect.top = 0;
        selectRect.bottom = h;
        //默认开始需要展示时间
        long time = (long) (config.totalDuration * (rightProgress - leftProgress));
        String tempTime = TimeFormatter.format(config.timeFormat, time);
        this.timeText = tempTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the view gets no further events of that gesture.
        if (config.showLabel) {
            return false;
        }
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            // Hit zones span the full height and reach leftTouchSlop or rightTouchSlop pixels
            // outside each handle. The left test runs first, so where the zones overlap the left
            // handle wins.
            if (x >= leftHandleX - (float) leftTouchSlop && x <= (float) handleWidth + leftHandleX && y >= 0 && y <= (float) viewHeight) {
                leftHandlePressed = true;
                touchOffset = x - leftHandleX;
                // Keeps the parent from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            if (x >= rightHandleX - (float) handleWidth && x <= (float) rightTouchSlop + rightHandleX && y >= 0 && y <= (float) viewHeight) {
                rightHandlePressed = true;
                touchOffset = x - rightHandleX;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            // A touch strictly inside the band starts a range drag; parent interception is not
            // blocked here.
            if (x > leftHandleX + (float) this.handleWidth && x < rightHandleX - (float) handleWidth) {
                draggingRange = true;
                dragLastX = x;
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A press on a disabled handle falls through to the later branches; without a band
            // drag the move returns false, and the flag stays set until ACTION_UP.
            if (leftHandlePressed && leftHandleEnabled) {
                if (x - touchOffset - leftHandleX < 0.0F) {
                    moveLeftHandle(x);
                } else {
                    moveLeftHandle(x);
                }
                return true;
            } else if (rightHandlePressed && rightHandleEnabled) {
                if (x - touchOffset - rightHandleX > 0.0F) {
                    moveRightHandle(x);
                } else {
                    moveRightHandle(x);
                }
                return true;
            } else if (draggingRange) {
                // Shifts both handles by the finger's change, then clamps them inside
                // 0..totalWidth while keeping their distance. Example: edges 900 and 1000 in a
                // 1000 view with delta +30 become 930 and 1030, then 900 and 1000.
                float newDragX = event.getX();
                float deltaX = newDragX - dragLastX;
                float rangeWidth = rightHandleX - leftHandleX;
                dragLastX = newDragX;
                leftHandleX += deltaX;
                rightHandleX += deltaX;
                if (leftHandleX <= 0.0F) {
                    leftHandleX = 0.0F;
                } else if (leftHandleX > totalWidth - rangeWidth) {
                    leftHandleX = totalWidth - rangeWidth;
                }
                if (rightHandleX >= totalWidth) {
                    rightHandleX = totalWidth;
                } else if (rightHandleX < rangeWidth) {
                    rightHandleX = rangeWidth;
                }
                // Same formulas as moveLeftHandle and moveRightHandle, but timeText is left as is.
                leftProgress = (leftHandleX + baseOffset - basePosition) / progressScale;
                if (leftProgress < 0) {
                    leftProgress = 0;
                } else if (leftProgress > 1) {
                    leftProgress = 1;
                }
                rightProgress = (rightHandleX - 2 * handleWidth + baseOffset - basePosition) / progressScale;
                if (rightProgress < 0) {
                    rightProgress = 0;
                } else if (rightProgress > 1) {
                    rightProgress = 1;
                }
                // isHandleMove false marks a range drag; no limit callbacks fire here.
                if (timeLineCallback != null) {
                    timeLineCallback.onLeftProgressChanged(leftProgress, rightProgress, false, true);
                }
                invalidate();
            }

        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only ACTION_UP or ACTION_CANCEL clears the press flags and sends isMoveDone true, once per gesture.
            state = State.NORMAL;
            // State and band colour reset on every up or cancel, even with no active press.
            selectPaint.setColor(config.maskColor);
            invalidate();
            // At most one flag is set, because ACTION_DOWN returns after the first match.
            if (leftHandlePressed) {
                leftHandlePressed = false;
                if (timeLineCallback != null) {
                    timeLineCallback.notifyProgressChanged(leftProgress, rightProgress, true);
                }
                return true;
            } else if (rightHandlePressed) {
                rightHandlePressed = false;
                if (timeLineCallback != null) {
                    timeLineCallback.notifyProgressChanged(leftProgress, rightProgress, true);
                }
                return true;
            } else if (draggingRange) {
                draggingRange = false;
                if (timeLineCallback != null) {
                    timeLineCallback.notifyProgressChanged(leftProgress, rightProgress, true);
                }
                return true;
            }
        }
        return false;
    }

    //设置最大滑动距离；
    public void setMaxHandleDistance(int maxDistance) {
        // Read by each move and by onSizeChanged; set it before first layout to keep onSizeChanged
        // from defaulting it to the view width.
        this.maxHandleDistance = maxDistance;
    }

    public void setTimeLineCallback(VideoSelectView.TimeLineCallback timeLineCallback) {
        this.timeLineCallback = timeLineCallback;
    }

    /**
     * Disabling stops only ACTION_MOVE on this handle; ACTION_DOWN still detects it and the
     * animate methods still move it.
     */
    public void setLeftHandle(boolean isEnable) {
        leftHandleEnabled = isEnable;
    }

    public void setRightHandle(boolean isEnable) {
        rightHandleEnabled = isEnable;
    }

    public void setTimeGravity(int gravity) {
        textGravity = gravity;
    }

    /**
     * The String-returning methods supply the label when progress is set through the animate
     * methods; during touch moves their results are ignored.
     */
    public interface TimeLineCallback { //返回时间字符串，
        /**
         * Also called with isMoveDone false after setLeftProgress or setRightProgress changes a
         * value.
         */
        void notifyProgressChanged(float leftProgress, float rightProgress, boolean isMoveDone);

        /**
         * isMaxLimit true means the maxHandleDistance span, false the minimum gap; both move
         * methods pass isMoving true.
         */
        void onLeftHandleLimit(boolean isMaxLimit, boolean isMoving);

        String getRangeText(float leftProgress, float rightProgress, boolean isMoveDone);

        void onRightHandleLimit(boolean isMaxLimit, boolean isMoving);

        /**
         * isHandleMove is true for left-handle moves and programmatic left progress, false for
         * range drags.
         */
        String onLeftProgressChanged(float leftProgress, float rightProgress, boolean isHandleMove, boolean isMoveDone);
    }
}
