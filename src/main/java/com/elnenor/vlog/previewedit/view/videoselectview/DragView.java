/*
 * Draws a trim bar for picking a time span of a clip and turns touch drags into start and end
 * times for a listener. startPos and endPos are the inner edges of the left and right handles, in
 * px; a time t in ms maps to totalWidth / totalDuration * t + handleWidth, so the track for the
 * whole clip runs from handleWidth to handleWidth + totalWidth. updateRange sets duration, mode
 * and positions, onTouchEvent moves the handles, animateToTime animates the span to a requested
 * length, and onDraw paints whatever those leave in the shared position and state fields. Every
 * listener call is skipped while no listener is set.
 */
package com.elnenor.vlog.previewedit.view.videoselectview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.vlog.previewedit.utils.TimeFormatUtils;

/**
 * 游标移动触摸事件拖拽
 */

public class DragView extends View {
    private boolean              debugLog        = false;
    private Paint                paint;
    private DragViewListener     dragListener;
    /**
     * Height in px kept free above the bar; the start-time label is drawn in it, with its baseline
     * 10 px above the bar's top.
     */
    private final int            topMargin       = DisplayUtils.scalePx(35);
    /**
     * Width of each handle image, and also the pixel offset of time zero from the view's left
     * edge.
     */
    private final float          handleWidth     = DisplayUtils.scalePx(50);
    /**
     * Shortest span in ms that a handle drag may leave; onTouchEvent uses it in pixels as minSpan.
     */
    private final long           minDuration     = 500L;
    /**
     * Pixel length standing for the whole duration; every time-pixel conversion uses it rather
     * than the measured width.
     */
    private final int            totalWidth      = DisplayUtils.scalePx(480);
    private       ValueAnimator  animator;
    private int                  viewHeight      = 0;
    private float                viewWidth       = 0;
    /**
     * Right edge of the left handle; it is 0 only until updateRange or the first measure sets it,
     * which initPositions relies on.
     */
    private float                startPos        = 0;
    private Rect                 leftRect        = new Rect();
    private float                endPos          = 0;
    private Rect                 rightRect       = new Rect();
    private Rect                 middleRect      = new Rect();
    /**
     * False when a valid clip is no longer than minDuration: the bar is then drawn disabled across
     * the whole view, touches are refused and animateToTime does nothing.
     */
    private boolean              rangeValid      = true;
    /**
     * Positions and distances captured when an animation starts; each frame sets a position to
     * from + delta times the animated fraction.
     */
    private float                animEndFrom;
    private float                animStartFrom;
    private float                animEndDelta;
    private float                animStartDelta;
    /**
     * Nonzero while a dragged handle is pressed against a limit; onDraw then uses the red images,
     * and touch up or cancel resets it to 0.
     */
    private int                  limitState      = 0;
    /**
     * Part grabbed by the current gesture: 1 left handle, 2 right handle, 3 middle strip, 0 none.
     */
    private int                  dragTarget      = 0;
    /**
     * minDuration in pixels, the smallest gap handle drags keep between startPos and endPos; the
     * too-short branch of updateRange leaves it unchanged.
     */
    private float                minSpan         = 0F;
    private int                  totalDuration   = 0;
    private boolean              showSelectedTime = true;
    private boolean              showStartTime    = true;
    private Bitmap               handleLeftBitmap;
    private Bitmap               handleRightBitmap;
    private Bitmap               middleBitmap;
    private Rect                 handleSrcRect;
    private Rect                 middleSrcRect;
    private Bitmap               redHandleLeftBitmap;
    private Bitmap               redHandleRightBitmap;
    private Bitmap               redMiddleBitmap;
    private Bitmap               disabledLeftBitmap;
    private Bitmap               disabledRightBitmap;
    private Bitmap               disabledMiddleBitmap;

    public DragView(Context context) {
        super(context);
        paint = new Paint();
        initBitmaps();
    }

    /**
     * Length of the selection in ms: the pixel gap between the handles' inner edges scaled by
     * totalDuration / totalWidth. E.g. 288 px on a 480 px track over 10000 ms gives 6000.
     */
    private float getCurSumTime() {
        return totalDuration * (endPos - startPos) / totalWidth;
    }

    /**
     * Converts endPos back to ms after removing the handleWidth offset.
     */
    private float getEndTime() {
        return totalDuration * (endPos - handleWidth) / totalWidth;
    }

    /**
     * The cast keeps the ratio in floating point; with int division a 10000 ms clip over 480 px
     * would give 20 instead of about 20.83.
     */
    private float getStartTime() {
        return (float) totalDuration / totalWidth * (startPos - handleWidth);
    }

    /**
     * x of the previous touch event, so each move applies only the distance since the last event.
     */
    private float lastTouchX = 0;

    /**
     * Before any range is set, places the handles at the view's outer edges; later measures leave
     * positions alone because startPos is then nonzero.
     */
    private void initPositions() {
        if (startPos == 0) {
            startPos = handleWidth;
            endPos = viewWidth - handleWidth;
        }
    }

    /**
     * Decodes the normal, red and disabled image sets once at construction. The source rects cover
     * whole bitmaps, so onDraw stretches each image into its destination rect, and both handles
     * use the left handle's size.
     */
    private void initBitmaps() {
        handleLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_zise_left);
        handleRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_zise_right);
        middleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_zise);

        redHandleLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_red_left);
        redHandleRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_red_right);
        redMiddleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_red);

        disabledLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_red_left);
        disabledRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_red_right);
        disabledMiddleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_drop_red);

        handleSrcRect = new Rect(0, 0, handleLeftBitmap.getWidth(), handleLeftBitmap.getHeight());
        middleSrcRect = new Rect(0, 0, middleBitmap.getWidth(), middleBitmap.getHeight());
    }

    /**
     * Sets the duration and mode, then places the handles at startMs and endMs. With valid false
     * the selection stays active but the start label is hidden; a valid clip no longer than
     * minDuration disables the bar and sends a tip with its length; otherwise both labels show and
     * the tip is cleared with an empty string.
     */
    public final void updateRange(long duration, boolean valid, long startMs, long endMs) {
        totalDuration = (int) duration;
        if (!valid) {
            rangeValid = true;
            showSelectedTime = true;
            showStartTime = false;
            if (dragListener != null) {
                dragListener.showTip("");
            }
            // E.g. with a 480 px track and 4000 ms, minSpan is 480 / 4000 * 500 = 60 px.
            minSpan = totalWidth / (float) totalDuration * (float) minDuration;
        } else if (totalDuration <= minDuration) {
            rangeValid = false;
            showSelectedTime = true;
            showStartTime = false;
            if (dragListener != null) {
                String time = TimeFormatUtils.formatSeconds((long) totalDuration);
                dragListener.showTip(getContext().getString(R.string.preview_edit_crop_min_tip, time));
            }
        } else {
            rangeValid = true;
            showSelectedTime = true;
            showStartTime = true;
            if (dragListener != null) {
                dragListener.showTip("");
            }
            minSpan = totalWidth / (float) totalDuration * (float) minDuration;
        }
        // E.g. a 480 px track, handleWidth 50 and 10000 ms turn startMs 2000 into 146 and endMs
        // 8000 into 434.
        startPos = totalWidth / (float) totalDuration * startMs + handleWidth;
        endPos = totalWidth / (float) totalDuration * endMs + handleWidth;
        // postInvalidate allows this to be called off the UI thread.
        postInvalidate();
    }

    /**
     * Animates the selection to a span of targetMs over 200 ms and reports the final times through
     * onRangeSettled; a request equal to the current span starts nothing. Always returns true.
     */
    public final boolean animateToTime(long targetMs) {
        // Cancelling stops the running animation where it is; Android also delivers onAnimationEnd
        // on cancel, so the old animation's onRangeSettled fires with those partial times.
        if (animator != null) {
            animator.cancel();
        }
        if (!rangeValid) {
            return true;
        }
        float curStart = getStartTime();
        float curEnd = getEndTime();
        float curTime = getCurSumTime();

        // Growing keeps the start and moves the end later by the difference; if the end would pass
        // the clip's end, the end stops there and the start moves earlier by the overflow, down to
        // time zero.
        if (targetMs > curTime) {
            animEndFrom = endPos;
            animStartFrom = startPos;
            float deltaTime = targetMs - curTime;
            float newEndTime = curEnd + deltaTime;
            if (newEndTime <= totalDuration) {
                animEndDelta = (float) totalWidth / totalDuration * (curEnd + deltaTime) + handleWidth - animEndFrom;
                animStartDelta = 0;
            } else {
                float endTarget = totalWidth + handleWidth;
                animEndDelta = endTarget - endPos;
                float overflow = curEnd + deltaTime - totalDuration;
                if (overflow >= curStart) {
                    float starTarget = handleWidth;
                    animStartDelta = starTarget - startPos;
                } else {
                    float starTarget = (float) totalWidth / totalDuration * (curStart - overflow) + handleWidth;
                    animStartDelta = starTarget - animStartFrom;
                }
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator v) {
                    float val = (float) v.getAnimatedValue();
                    endPos = animEndFrom + animEndDelta * val;
                    startPos = animStartFrom + animStartDelta * val;
                    postInvalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Times are read from the positions reached, which equal the targets when the
                    // animation runs to its end.
                    if (dragListener != null) {
                        dragListener.onRangeSettled(getStartTime(), getEndTime());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else if (targetMs < curTime) {
            animEndFrom = endPos;
            float newEndPos = (float) totalWidth / totalDuration * (curStart + targetMs) + handleWidth;
            animEndDelta = newEndPos - animEndFrom;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator v) {
                    float val = (float) v.getAnimatedValue();
                    endPos = animEndFrom + animEndDelta * val;
                    postInvalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (dragListener != null) {
                        dragListener.onRangeSettled(getStartTime(), getEndTime());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rangeValid) {
            if (limitState == 0) {
                if (dragListener != null) dragListener.onDrawStart();
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // Each rect spans from topMargin to the view's bottom; the left handle sits just
                // left of startPos and the right one just right of endPos.
                leftRect.left = (int) (startPos - handleWidth);
                leftRect.right = (int) startPos;
                leftRect.top = topMargin;
                leftRect.bottom = viewHeight;
                canvas.drawBitmap(handleLeftBitmap, handleSrcRect, leftRect, paint);

                rightRect.left = (int) endPos;
                rightRect.right = (int) (endPos + handleWidth);
                rightRect.top = topMargin;
                rightRect.bottom = viewHeight;
                canvas.drawBitmap(handleRightBitmap, handleSrcRect, rightRect, paint);

                middleRect.left = (int) startPos;
                middleRect.right = (int) endPos;
                middleRect.top = topMargin;
                middleRect.bottom = viewHeight;
                canvas.drawBitmap(middleBitmap, middleSrcRect, middleRect, paint);
            } else {
                // Same layout with the red images while a drag sits at a limit; onDrawStart is not
                // called here.
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                leftRect.left = (int) (startPos - handleWidth);
                leftRect.right = (int) startPos;
                leftRect.top = topMargin;
                leftRect.bottom = viewHeight;
                canvas.drawBitmap(redHandleLeftBitmap, handleSrcRect, leftRect, paint);

                rightRect.left = (int) endPos;
                rightRect.right = (int) (endPos + handleWidth);
                rightRect.top = topMargin;
                rightRect.bottom = viewHeight;
                canvas.drawBitmap(redHandleRightBitmap, handleSrcRect, rightRect, paint);

                middleRect.left = (int) startPos;
                middleRect.right = (int) endPos;
                middleRect.top = topMargin;
                middleRect.bottom = viewHeight;
                canvas.drawBitmap(redMiddleBitmap, middleSrcRect, middleRect, paint);
            }
        } else {
            // The disabled layout ignores startPos and endPos and fills the view from edge to
            // edge.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            leftRect.left = 0;
            leftRect.right = (int) handleWidth;
            leftRect.top = topMargin;
            leftRect.bottom = viewHeight;
            canvas.drawBitmap(disabledLeftBitmap, handleSrcRect, leftRect, paint);

            rightRect.left = (int) (viewWidth - handleWidth);
            rightRect.right = (int) viewWidth;
            rightRect.top = topMargin;
            rightRect.bottom = viewHeight;
            canvas.drawBitmap(disabledRightBitmap, handleSrcRect, rightRect, paint);

            middleRect.left = (int) handleWidth;
            middleRect.right = (int) (viewWidth - handleWidth);
            middleRect.top = topMargin;
            middleRect.bottom = viewHeight;
            canvas.drawBitmap(disabledMiddleBitmap, middleSrcRect, middleRect, paint);
        }

        if (showSelectedTime) {
            // x is where drawText starts the text, its left end under the default alignment after
            // reset: the gap's midpoint shifted left by half a handle width. y is the baseline, 10
            // px below the bar's vertical middle.
            float centerX = startPos + (endPos - startPos - handleWidth) / 2;
            float centerY = topMargin + (viewHeight - topMargin) / 2f + 10;
            String curSum = TimeFormatUtils.formatSeconds(getCurSumTime());
            // Two formatted values are replaced by the next tenth, so the label never reads 0.0 or
            // 0.4.
            if (curSum.equals("0.0")) curSum = "0.1";
            if (curSum.equals("0.4")) curSum = "0.5";
            curSum += "s";
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(30);
            canvas.drawText(curSum, centerX, centerY, paint);
        }

        if (showStartTime) {
            float sX = startPos - handleWidth;
            float sY = topMargin - 10;
            // The start time is cut to whole ms before formatting and drawn above the left
            // handle's outer edge.
            String curStart = TimeFormatUtils.formatSeconds((long) getStartTime()) + "s";
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(30);
            canvas.drawText(curStart, sX, sY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come straight from the measure specs, so they are the offered sizes whatever the
        // spec mode.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        initPositions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled bar refuses the gesture, so its later events do not
        // arrive here.
        if (!rangeValid) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                // Hit test with strict bounds, so a touch exactly on a border grabs nothing; a
                // miss returns false and gives up the whole gesture.
                if (startPos - handleWidth < downX && downX < startPos) {
                    dragTarget = 1;
                } else if (endPos < downX && downX < endPos + handleWidth) {
                    dragTarget = 2;
                } else if ((startPos < downX && downX < endPos)) {
                    dragTarget = 3;
                } else {
                    return false;
                }
                lastTouchX = downX;
                // The listener can refuse the gesture by returning false, and then no move events
                // follow.
                if (dragListener != null) return dragListener.onTouchDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float deltaX = x - lastTouchX;
                // Left handle: it clamps at time zero and turns red with onLeftLimit only if the
                // right handle already sits at its outer limit, that is, the whole clip is
                // selected. Coming closer than minSpan to the right handle clamps it, turns it red
                // and sends onRightLimit. E.g. endPos 434 and minSpan 24 stop the start at 410.
                if (dragTarget == 1) {
                    startPos += deltaX;
                    if (startPos < handleWidth) {
                        startPos = handleWidth;
                        // Exact float comparison; it holds when the right handle was clamped to
                        // that limit.
                        if (endPos == viewWidth - handleWidth) {
                            limitState = 1;
                            if (dragListener != null) {
                                dragListener.onLeftLimit(totalDuration);
                            }
                        } else {
                            limitState = 0;
                        }
                    } else if (startPos > endPos - minSpan) {
                        startPos = endPos - minSpan;
                        limitState = 1;
                        if (dragListener != null) {
                            dragListener.onRightLimit(minDuration);
                        }
                    } else {
                        limitState = 0;
                    }
                    if (dragListener != null)
                        dragListener.onRangeChanging(getStartTime(), getEndTime());
                    if (debugLog)
                        Log.d("drag", "左边 onTouchEvent: " + getStartTime() + " " + getEndTime());
                } else if (dragTarget == 2) {
                    // Mirror of the left case for the right handle, with its outer limit at
                    // viewWidth - handleWidth and the report sent through onRightDragging.
                    endPos += deltaX;
                    if (endPos > viewWidth - handleWidth) {
                        endPos = viewWidth - handleWidth;
                        if (startPos == handleWidth) {
                            limitState = 1;
                            if (dragListener != null) {
                                dragListener.onLeftLimit(totalDuration);
                            }
                        } else {
                            limitState = 0;
                        }
                    } else if (endPos < startPos + minSpan) {
                        endPos = startPos + minSpan;
                        limitState = 1;
                        if (dragListener != null) {
                            dragListener.onRightLimit(minDuration);
                        }
                    } else {
                        limitState = 0;
                    }
                    if (dragListener != null)
                        dragListener.onRightDragging(getStartTime(), getEndTime());
                    if (debugLog)
                        Log.d("drag", "右边 onTouchEvent: " + getStartTime() + " " + getEndTime());
                } else if (dragTarget == 3) {
                    // The middle strip moves both handles only when both stay in bounds; otherwise
                    // the whole step is dropped, so a fast drag near an edge can stop short of it.
                    // The span and limitState do not change.
                    if (startPos + deltaX >= handleWidth && endPos + deltaX <= viewWidth - handleWidth) {
                        startPos += deltaX;
                        endPos += deltaX;
                    }
                    if (dragListener != null)
                        dragListener.onMiddleDragging(getStartTime(), getEndTime());
                    if (debugLog)
                        Log.d("drag", "中间 onTouchEvent: " + getStartTime() + " " + getEndTime());
                }
                // Updated even when the step was clamped or dropped, so the next delta is measured
                // from the finger, not from the handle.
                lastTouchX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the drag state and limitState so the next frame uses the normal images
                // again, then reports the final times.
                lastTouchX = 0;
                limitState = 0;
                dragTarget = 0;
                if (dragListener != null)
                    dragListener.onDragEnd(getStartTime(), getEndTime());
                invalidate();
                return true;
        }
        // Actions other than down, move, up and cancel keep the drag state and go to the default
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Callbacks for the owner, with times in ms. onLeftLimit and onRightLimit come from handle
     * drags at a limit; onRangeChanging, onRightDragging and onMiddleDragging come from left,
     * right and middle moves; onDragEnd from touch up or cancel; onRangeSettled from
     * animateToTime; and showTip from updateRange.
     */
    public interface DragViewListener {
        void onDrawStart();

        void onLeftLimit(float maxDuration);

        void onRightLimit(float minDuration);

        void onDragEnd(float startMs, float endMs);

        void onRangeSettled(float startMs, float endMs);

        void onRangeChanging(float startMs, float endMs);

        boolean onTouchDown();

        void onRightDragging(float startMs, float endMs);

        void onMiddleDragging(float startMs, float endMs);

        void showTip(String tip);
    }

    /**
     * The listener may be null; each call site checks for it.
     */
    public void setDragViewListen(DragViewListener listen) {
        this.dragListener = listen;
    }
}
