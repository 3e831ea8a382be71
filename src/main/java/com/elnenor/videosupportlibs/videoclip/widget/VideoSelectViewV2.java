/*
 * Draws a draggable time-range selector as an Android view: two handles, top and bottom bars
 * joining them, a filled middle region and a playback line, all sized and coloured from the
 * ClipConfig given at construction. A touch-down picks one of three drag modes by hit-testing the
 * handle x positions: left handle, right handle or middle. Move events then call moveLeftHandle or
 * moveRightHandle, or shift both handles by the same amount. Each path turns handle positions into
 * leftProgress and rightProgress, fractions of progressWidth clamped to 0..1, and reports them
 * through TimeLineCallback. onSizeChanged must run with a non-zero size before drags behave, since
 * it sets containerWidth, viewHeight and the default maxHandleDistance that the clamps use.
 */
package com.elnenor.videosupportlibs.videoclip.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videosupportlibs.utils.TimeFormatter;
import com.elnenor.videosupportlibs.videoclip.configuration.ClipConfig;

/**
 * leftHandlePosition is the outer left edge of the left handle and rightHandlePosition is the
 * outer right edge of the right handle, so each handle's width lies inside the pair.
 */
public class VideoSelectViewV2 extends View {

    private ClipConfig config;
    private float startOffset;              //进度条左端点的偏移
    private float barOffset;                //进度条左端点与Handle之间的偏移
    private float touchX;                   // 拖动中间区域时上一次的x

    private int barThickness;               //进度条的高度
    private int handleWidth;                // 每个Handle指示器的宽度
    private int containerWidth;
    private int viewHeight;
    private int handleInsetX;
    private int handleInsetY;
    private int barInsetY;
    private int topInset;
    private int bottomInset;

    private int progressWidth;              //进度条的有效宽度，单位：像素
    /**
     * Starts at -1 but init overwrites it from config.scaleWidth before any drag or layout uses
     * it.
     */
    private float handleGap = -1;           //最短时期的Handle的距离，相当于当前最短播放时长的宽度
    private int middleHeight;
    /**
     * Gap between the finger and the grabbed handle's edge, recorded on touch-down so the handle
     * does not jump under the finger when a move begins.
     */
    private float dragOffset;
    /**
     * Extra touch area outside each handle: left of the left handle and right of the right handle.
     */
    private int leftTouchSlop;
    private int rightTouchSlop;
    private Paint shadowPaint;

    private float leftHandlePosition = -1;   // 左Handle的位置x
    private float rightHandlePosition = -1;  // 右Handle的位置x
    private int timeGravity = 17;            // Label显示的位置

    private int maxHandleDistance = -1;     // 左右Handle之间的最大距离，
    //超出这个范围，就Clip到这个范围

    private boolean leftHandleDragging;      // 是否正在拖动左Handle
    private boolean rightHandleDragging;    // 是否正在拖动右Handle
    private boolean leftHandleEnabled = true;      // 判断Handle是否可用
    private boolean rightHandleEnabled = true;     // 判断Handle是否可用
    private boolean middleDragging;
    /**
     * Recomputed at the start of every onDraw, so setting it elsewhere has no lasting effect.
     */
    private boolean highlighted;

    private Paint framePaint;
    private Paint progressPaint;
    private Paint handlePaint;
    private Paint textPaint;

    private TimeLineCallback timeLineCallback;// 接口

    /**
     * Decides the handle colour in onDraw; drag methods set it and touch-up or cancel resets it to
     * NORMAL.
     */
    private State state = State.NORMAL;
    /**
     * The defaults of 0 and 1 select the whole timeline until a drag changes them.
     */
    private float leftProgress;
    private float rightProgress = 1;
    private String timeText = "";
    /**
     * Pixel distance of the playback line from the inner edge of the left handle; set only by
     * setVideoProgress.
     */
    private float progressOffset;
    /**
     * One instance reused and handed out by getSelectRectF, so callers see it change on each draw
     * and size change.
     */
    private RectF selectRect = new RectF();
    private int lineWidth;

    public enum State {
        NORMAL, //正常状态
        MIN_CLIP, //已达到最短时长
        MAX_CLIP//已达到最大长度
    }

    /**
     * Callers receive selection changes in progress units (0..1), not pixels.
     */
    public interface TimeLineCallback {

        /**
         * Called on every right-handle move, before any onRightHandleClipState call.
         */
        String onRightHandleMoved(float left, float right, boolean byUser);

        /**
         * clipped is true when the max-distance limit stopped the handle and false when the
         * minimum gap did; it is not called when neither limit applied.
         */
        void onRightHandleClipState(boolean clipped, boolean byUser);

        /**
         * Called with byUser true for left-handle drags and byUser false for middle drags; every
         * call here passes clearBg as true.
         */
        String onLeftHandleMoved(float postion, float right, boolean byUser, boolean clearBg);

        void onLeftHandleClipState(boolean clipped, boolean byUser);

        /**
         * Called once when a touch ends or is cancelled after any of the three drag modes; every
         * call here passes rightFirst as true.
         */
        void onProgressChangeEnd(float left, float right, boolean rightFirst);
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    // 获取x轴差值（右Handle的x坐标 - 左Handle的x坐标）
    public int getViewWidth() {
        // Outer span across both handles, truncated toward zero when cast to int.
        return (int) (rightHandlePosition - leftHandlePosition);
    }

    public RectF getSelectRectF() {
        return selectRect;
    }

    public float getLeftHandleLeftPosition() {
        return leftHandlePosition;
    }

    public float getRightHandleRightPosition() {
        return rightHandlePosition;
    }

    public int getSelectZoneWidth() {
        // Span between the handles' inner edges, which is the width the middle fill covers.
        return getViewWidth() - handleWidth * 2;
    }

    public VideoSelectViewV2(Context context, ClipConfig config) {
        super(context);
        this.config = config;
        // Paints and sizes must exist before the view is measured or drawn.
        init();
    }

    private void init() {
        // 获取配置参数
        handleWidth = config.handleMargin;
        // barThickness is the height of the top and bottom bars and also the y where the middle
        // fill starts.
        barThickness = config.minClipLength;
        handleInsetX = handleInsetY = config.labelTopMargin;
        barInsetY = config.handleInset;
        topInset = config.clipGapTop;
        bottomInset = config.bottomMargin;
        // 左右Indicator指示器的触摸扩展范围
        leftTouchSlop = rightTouchSlop = config.indicatorSize;

        //初始化各个颜色
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(config.frameInterval);
        framePaint.setStyle(Paint.Style.FILL);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(config.handleColor);
        handlePaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(config.maskColor);
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(config.textColor);
        textPaint.setTextSize(config.labelSize);
        textPaint.setTypeface(config.typeface);

        //初始化ProgressLine
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(config.frameInterval);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(DisplayUtils.toPixels(2.0f), 0, 0, 0x59000000);
        // Width of the playback line in pixels.
        lineWidth = DisplayUtils.toPixels(1.6f);

        // 获取当前最短时长的宽度
        handleGap = config.scaleWidth;
        // 进度条的有效宽度
        progressWidth = config.displayWidth;
    }

    /**
     * A disabled handle can still be grabbed on touch-down, but move events then leave it in
     * place.
     */
    public void setLeftHandle(boolean enabled) {
        leftHandleEnabled = enabled;
    }

    public void setRightHandle(boolean enabled) {
        rightHandleEnabled = enabled;
    }

    /**
     * Set this before the first layout to override the default, which onSizeChanged sets to the
     * view width only while the value is still -1.
     */
    public void setMaxHandleDistance(int maxPix) {
        maxHandleDistance = maxPix;
    }

    /**
     * The result is the outer left edge: first held within the minimum-gap and max-distance bounds
     * set by the right handle, then floored at 0.
     */
    private void moveLeftHandle(float x) {
        // 减去手势进入时记录的距边缘的偏差，(开始滑动左Handle时，是按住指示器中的某一点)
        x -= dragOffset;
        //mark leftHandle Position（标记左Handle的位置）
        leftHandlePosition = x;

        // Example: right edge 500, handleGap 100, handleWidth 20 gives an upper limit of 500 - 100
        // - 40 = 360, and maxHandleDistance 400 gives a lower limit of 100. A drag to 380 stops at
        // 360 with state MIN_CLIP.
        float rightHandleOffset = rightHandlePosition - handleGap - handleWidth * 2;
        float minleftHandleOffset = rightHandlePosition - maxHandleDistance;
        boolean clampedBeyoundRightHandle = false;
        boolean clampedAdjustMaxClip = false;

        // The max-distance bound is checked first, so when both bounds are broken the max-distance
        // one wins.
        if (leftHandlePosition < minleftHandleOffset) {
            leftHandlePosition = minleftHandleOffset;
            // 拖动左指示器时，拖的时候导致左右水滴的距离大于最大
            clampedAdjustMaxClip = true;
            state = State.MAX_CLIP;
        } else if (leftHandlePosition > rightHandleOffset) {
            // 拖动左指示器时，拖的时候导致左右水滴的距离小于最小
            state = State.MIN_CLIP;
            leftHandlePosition = rightHandleOffset;
            clampedBeyoundRightHandle = true;
        } else {
            //修改的时候直接清空state
            state = State.NORMAL;
        }

        //如果左Handle的left坐标 < 0，则设置left坐标为0
        if (leftHandlePosition < 0) {
            // The floor runs after state is set, so state still shows which limit was hit.
            leftHandlePosition = 0;
        }

        // 左Handle的位置换算成进度：加上偏移后除以progressWidth(进度条的有效宽度)
        leftProgress = (leftHandlePosition + startOffset - barOffset) / progressWidth;
        // 最小 0
        if (leftProgress < 0) {
            leftProgress = 0;
        }
        // 最大 1
        else if (leftProgress > 1) {
            leftProgress = 1;
        }
        // Left moves round the duration down (roundUp false), unlike right moves; formatTime then
        // clamps it to timeScale..maxDuration.
        timeText = formatTime(rightProgress - leftProgress, config.totalDuration, false);
        // The move is reported before the clip state, and a clip state is reported only when a
        // bound applied.
        if (timeLineCallback != null) {
            timeLineCallback.onLeftHandleMoved(
                    leftProgress,
                    rightProgress,
                    true,
                    true);
            if (clampedBeyoundRightHandle) {
                timeLineCallback.onLeftHandleClipState(false, true);
            } else if (clampedAdjustMaxClip) {
                timeLineCallback.onLeftHandleClipState(true, true);
            }
        }
        invalidate();
    }

    /**
     * 移动右边的水滴指示器
     *
     * @param x 手指的x坐标
     */
    private void moveRightHandle(float x) {
        // miniRightHandleOffset 右水滴在x轴上的最小值
        float miniRightHandleOffset = leftHandlePosition + handleWidth * 2 + handleGap;
        // The right edge must leave room for both handle widths plus handleGap after the left
        // edge, and may be at most maxHandleDistance beyond it.
        float maxRightHandleOffet = leftHandlePosition + maxHandleDistance;
        boolean clampedBeyoundLeftHandle = false;
        boolean clampedAdjustMaxClip = false;
        // Subtracting dragOffset keeps the grab point under the finger instead of snapping the
        // edge to it.
        rightHandlePosition = x - dragOffset;

        // 右HandlePosition小于最小值，则不能展示更小的了
        if (rightHandlePosition < miniRightHandleOffset) {
            state = State.MIN_CLIP;
            rightHandlePosition = miniRightHandleOffset;
            clampedBeyoundLeftHandle = true;

        }

        //超过最大距离的情况
        else if (rightHandlePosition > maxRightHandleOffet) {
            rightHandlePosition = maxRightHandleOffet;
            state = State.MAX_CLIP;
            clampedAdjustMaxClip = true;
        } else {
            state = State.NORMAL;
        }

        // 右水滴显示在x轴不能比总宽度还大
        if (rightHandlePosition > containerWidth) {
            // The view-width cap runs after the distance clamps and can move the edge back below
            // the minimum-gap bound.
            rightHandlePosition = containerWidth;
        }
        // The right handle's two widths are removed so both progress values measure from outer
        // left edges. Example: right edge 560, handleWidth 20, progressWidth 720, offsets 0 gives
        // 520 / 720 ≈ 0.72.
        rightProgress = (rightHandlePosition - handleWidth * 2 + startOffset - barOffset) / progressWidth;
        if (rightProgress < 0) {
            rightProgress = 0;
        } else if (rightProgress > 1) {
            rightProgress = 1;
        }
        // roundUp true: a delta of 0.25 over 10000 gives ceil(2500.5) = 2501, where a left move
        // would give 2500.
        timeText = formatTime(rightProgress - leftProgress, config.totalDuration, true);
        if (timeLineCallback != null) {
            timeLineCallback.onRightHandleMoved(
                    leftProgress,
                    rightProgress,
                    true);
            if (clampedBeyoundLeftHandle) {
                timeLineCallback.onRightHandleClipState(false, true);
            } else if (clampedAdjustMaxClip) {
                timeLineCallback.onRightHandleClipState(true, true);
            }
        }

        //重画Canvas
        invalidate();
    }

    /**
     * Paint colours are reset on every draw from state and the drag flags, so state changes take
     * effect on the next invalidate.
     */
    @Override
    protected void onDraw(Canvas drawFi) {
        final float rounding = DisplayUtils.toPixels(2.5f);  //设置对进度条两端的Radius
        //两个水滴和进度条拖动的时候是一个态
        highlighted = leftHandleDragging || rightHandleDragging || middleDragging; //是否在拖动

        //NORMAL状态的个性化
        if (state == State.NORMAL) {
            // A labelColor of -1 leaves progressPaint with whatever colour it last had while
            // dragging.
            if (highlighted) {
                if (config.labelColor != -1)
                    progressPaint.setColor(config.labelColor);
            } else {
                progressPaint.setColor(config.maskColor);
            }
            handlePaint.setColor(config.handleColor);

        } else if (state == State.MIN_CLIP || state == State.MAX_CLIP) {
            if (highlighted) {
                if (config.labelColor != -1)
                    progressPaint.setColor(config.labelColor);
            } else {
                progressPaint.setColor(config.maskColor);
            }
            // At either clip limit the handles, and the bars drawn with the same paint, switch to
            // highlightColor.
            handlePaint.setColor(config.highlightColor);
        }

        //水滴的矩形范围  left, top, right, bottom), rx, ry
        drawFi.drawRoundRect(
                leftHandlePosition,
                topInset,
                leftHandlePosition + handleWidth,
                viewHeight - bottomInset,
                rounding, rounding,
                handlePaint
        );

        // The right handle is drawn inward from its outer edge, matching the subtraction in the
        // progress formula.
        drawFi.drawRoundRect(
                rightHandlePosition - handleWidth,
                topInset,
                rightHandlePosition,
                viewHeight - bottomInset,
                rounding, rounding,
                handlePaint
        );

        // 设置中间矩形是在View的中间
        drawFi.drawRect(
                leftHandlePosition + handleWidth,
                barThickness,
                rightHandlePosition - handleWidth,
                barThickness + middleHeight,
                progressPaint
        );

        // 记录选中区域
        selectRect.left = leftHandlePosition;
        // selectRect spans the full canvas height, not only the inset frame.
        selectRect.top = 0;
        selectRect.right = rightHandlePosition;
        // The playback line below is drawn last, so it sits over the bars and fill; it spans the
        // full view height.
        selectRect.bottom = drawFi.getHeight();

        // 画进度条的上边
        drawFi.drawRoundRect(
                leftHandlePosition,
                0 + topInset,
                rightHandlePosition,
                topInset + barThickness,
                DisplayUtils.toPixels(2.5f),
                DisplayUtils.toPixels(2.5f),
                handlePaint
        );

        // 画进度条的下边
        drawFi.drawRoundRect(
                leftHandlePosition,
                viewHeight - barThickness - bottomInset,
                rightHandlePosition,
                viewHeight - bottomInset,
                DisplayUtils.toPixels(2.5f),
                DisplayUtils.toPixels(2.5f),
                handlePaint
        );

        //画播放进度线
        drawFi.drawRoundRect(leftHandlePosition + handleWidth + progressOffset,
                0,
                leftHandlePosition + handleWidth + progressOffset + lineWidth,
                viewHeight,
                DisplayUtils.toPixels(0.8f),
                DisplayUtils.toPixels(0.8f),
                shadowPaint);

        // Handle不可用时把边框画笔置灰
        if (!leftHandleEnabled && config.touchEnabled) {
            // framePaint is not used by any draw call in this method, so this grey colour does not
            // change what is drawn here.
            framePaint.setColor(Color.GRAY);
        }
        if (!rightHandleEnabled && config.touchEnabled) {
            framePaint.setColor(Color.GRAY);
        }
    }



    /**
     * Size changes update the dimensions and re-clamp the handles in the same way drags do, so the
     * limits still hold after a resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // A zero width or height is ignored, so the previous dimensions and positions stay in
        // effect.
        if (w != 0 && h != 0) {
            containerWidth = w;
            viewHeight = h;
            // -1 means unset and becomes the view width, so a value set earlier through
            // setMaxHandleDistance is kept.
            if (maxHandleDistance == -1) {
                maxHandleDistance = w;
            }
            float leftHandleOffset = leftHandlePosition; //左HandlePosition
            float rightHandleOffset = rightHandlePosition; //右HandlePosition
            // 根据最小的HandleGap，向右边移动，即挨边边，否则即为原来的
            float leftMaxOffset = rightHandleOffset - handleGap - handleWidth * 2;
            // 根据最大的HandleDistance， 向左边移动，即挨边边，否则即为原来的
            float leftNewHandleOffset = rightHandleOffset - maxHandleDistance;
            // Left is held between right - maxHandleDistance and right - handleGap - 2 *
            // handleWidth.
            if (leftHandleOffset < leftNewHandleOffset) {
                leftHandleOffset = leftNewHandleOffset;
            } else if (leftHandleOffset > leftMaxOffset) {
                leftHandleOffset = leftMaxOffset;
            }
            leftHandlePosition = leftHandleOffset;
            // 根据原left的位置来确定左位置left +总差值
            float rightNewHandleOldffset = leftHandlePosition + maxHandleDistance;
            // 根据最小的HandleGap，向左边移动，即挨边边，否则即为原来的
            rightHandleOffset = leftHandlePosition + handleWidth * 2 + handleGap;

            // Left is fixed first and right is then clamped around it: right is held between left
            // + 2 × handleWidth + handleGap and left + maxHandleDistance.
            if (rightHandlePosition < rightHandleOffset) {
                rightHandlePosition = rightHandleOffset;
            } else if (rightHandlePosition > rightNewHandleOldffset) {
                rightHandlePosition = rightNewHandleOldffset;
            }

            // get handle gap
            handleGap = config.scaleWidth;
            // handleGap and progressWidth are reloaded only after the clamps above, which
            // therefore used the values loaded in init.
            progressWidth = config.displayWidth;
            // Makes the middle fill run from barThickness down to h - barThickness.
            middleHeight = h - barThickness * 2;

            // 设置选中区域
            selectRect.left = leftHandlePosition;
            selectRect.top = 0;
            selectRect.right = rightHandlePosition;
            selectRect.bottom = h;

            // Adding 0.5 before the cast rounds to the nearest whole unit. Unlike formatTime, this
            // does not clamp to timeScale or maxDuration.
            long time = (long) (config.totalDuration * (rightProgress - leftProgress) + 0.5f);
            timeText = TimeFormatter.format(config.timeFormat, time);
        }

    }

    /**
     * Returning true on touch-down is what makes the view receive the following move and up events
     * for that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When showLabel is set, every touch goes to the parent and nothing can be dragged.
        if (config.showLabel) return false;
        boolean capture = false;
        int em = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        if (em == MotionEvent.ACTION_DOWN) {
            // 按住左指示的位置，
            if (leftHandlePosition - leftTouchSlop <= x
                    && x <= leftHandlePosition + handleWidth
                    && y >= 0
                    && y <= viewHeight) {
                // left Handle被拖动起来
                leftHandleDragging = true;
                // Example: a touch at x 105 on a handle whose left edge is 100 stores 5, and later
                // moves place the edge at x - 5.
                dragOffset = x - leftHandlePosition;
                // 禁止父控件拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            // 按住右指示的位置，
            if (rightHandlePosition - handleWidth <= x
                    && x <= rightHandlePosition + rightTouchSlop
                    && y >= 0
                    && y <= viewHeight) {
                rightHandleDragging = true;
                dragOffset = x - rightHandlePosition;
                // The left hit area is tested first, so a touch where both areas overlap grabs the
                // left handle.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            // The middle area lies strictly between the inner handle edges. Unlike the handle
            // paths, this does not stop the parent from intercepting.
            if (leftHandlePosition + handleWidth < x && x < rightHandlePosition - handleWidth) {
                //点击中间
                middleDragging = true;
                // touchX keeps the previous x, so each move shifts the region by the change since
                // the last event.
                touchX = x;
                return true;
            }
        } else if (em == MotionEvent.ACTION_MOVE) {
            //判断是否是正在拖动左指示，如果是，则返回消费事件
            if (leftHandleDragging && leftHandleEnabled) {
                // 注意1：leftHandlePosition 指的是左Handle左侧指示的值；
                // 注意2：x - dragOffset 指指示器落在获取到的指示器的位置上
                if (x - dragOffset - leftHandlePosition < 0) {
                    moveLeftHandle(x);
                } else {
                    moveLeftHandle(x);
                }
                return true;
            }
            // 判断是否是正在拖动右指示，如果是，则返回消费事件
            if (rightHandleDragging && rightHandleEnabled) {
                if (x - dragOffset - rightHandlePosition > 0) {
                    moveRightHandle(x);
                } else {
                    moveRightHandle(x);
                }
                return true;
            }
            // 判断是否是正在拖动中间指示器move
            if (middleDragging) {
                // Both edges shift by dx and are then clamped so the span diff is kept. Example:
                // container 600, edges 50 and 250, dx -80 gives left 0 and right 200.
                float onMOveX = event.getX();
                float dx = onMOveX - touchX; //偏移量
                float rdtx = rightHandlePosition;
                float ltdtx = leftHandlePosition;
                float diff = rdtx - ltdtx;  //原始差
                // touchX follows the finger even when the region was clamped, so reversing
                // direction moves it again at once.
                touchX = onMOveX;
                leftHandlePosition += dx;
                rightHandlePosition += dx;
                if (leftHandlePosition <= 0) {
                    leftHandlePosition = 0;
                } else if (leftHandlePosition > containerWidth - diff) {
                    leftHandlePosition = containerWidth - diff;
                }
                if (rightHandlePosition >= containerWidth) {
                    rightHandlePosition = containerWidth;
                } else if (rightHandlePosition < diff) {
                    rightHandlePosition = diff;
                }
                // The progress formulas are the same ones used by moveLeftHandle and
                // moveRightHandle.
                leftProgress = (leftHandlePosition + startOffset - barOffset) / progressWidth;
                if (leftProgress < 0) {
                    leftProgress = 0;
                } else if (leftProgress > 1) {
                    leftProgress = 1;
                }
                rightProgress = (rightHandlePosition - handleWidth * 2 + startOffset - barOffset) / progressWidth;
                if (rightProgress < 0) {
                    rightProgress = 0;
                } else if (rightProgress > 1) {
                    rightProgress = 1;
                }
                // This fires with byUser false, once both progress values are updated.
                if (timeLineCallback != null) {
                    timeLineCallback.onLeftHandleMoved(leftProgress, rightProgress, false, true);
                }
                invalidate();
            }
        } else if (em == MotionEvent.ACTION_UP || em == MotionEvent.ACTION_CANCEL) {
            // State and the fill colour are reset on any up or cancel, even one that ends no drag.
            state = State.NORMAL;
            progressPaint.setColor(config.maskColor);
            invalidate();
            //按住左指示
            if (leftHandleDragging) {
                // Only the first active drag flag is cleared and reported, since touch-down sets
                // at most one.
                leftHandleDragging = capture = false;
                if (timeLineCallback != null) {
                    timeLineCallback.onProgressChangeEnd(leftProgress, rightProgress, true);
                }
                return true;
            }
            //按住右指示
            if (rightHandleDragging) {
                rightHandleDragging = capture = false;
                if (timeLineCallback != null) {
                    timeLineCallback.onProgressChangeEnd(leftProgress, rightProgress, true);
                }
                return true;
            }
            //中间
            if (middleDragging) {
                middleDragging = capture = false;
                if (timeLineCallback != null) {
                    timeLineCallback.onProgressChangeEnd(leftProgress, rightProgress, true);
                }
                return true;
            }
        }
        // capture is never set to true, so unhandled events return false.
        return capture;
    }

    public void setTimeLineCallback(TimeLineCallback clb) {
        timeLineCallback = clb;
    }

    /**
     * delta is a progress difference in 0..1, and total is the duration it scales.
     */
    private String formatTime(float delta, long total, boolean roundUp) {
        long time = roundUp ?
                (long) Math.ceil(delta * total + 0.5f) :
                (int) (delta * total);
        // The result is clamped to timeScale..maxDuration, so a selection of zero still shows
        // timeScale.
        if (time > config.maxDuration) {
            time = config.maxDuration;
        } else if (time < config.timeScale)
            time = config.timeScale;

        return TimeFormatter.format(config.timeFormat, time);
    }

    /**
     * rate is clamped to 0..1 and mapped onto the current inner span between the handles.
     */
    public void setVideoProgress(float rate) {
        if (rate < 0)
            rate = 0;
        else if (rate > 1)
            rate = 1;
        // Example: edges 100 and 400, handleWidth 20 gives an inner span of 260; rate 0.5 gives
        // 130, which puts the line at x 250. The value is not recomputed when the handles later
        // move.
        progressOffset = (rightHandlePosition - handleWidth - (leftHandlePosition + handleWidth)) * rate;
        invalidate();
    }

    public void setTimeGravity(int gravity) {
        timeGravity = gravity;
    }
}
