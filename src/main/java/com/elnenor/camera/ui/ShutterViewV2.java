/*
 * Draws a shutter control in one of two looks chosen by type: type 0 centres one of two prescaled
 * bitmaps, picked by savingPicture, and type 1 draws a red rounded square inside a ring, or a
 * two-part progress arc while recording. startProgress runs a 300 ms set that shrinks the square
 * from a 114 dp circle to a 40 dp square, widens the ring and dims the square, then switches to
 * the arc that setProgress fills; stopProgress plays it backwards. Ring and arc colours depend on
 * the bottom mask height given from outside. clickEnabled is only stored here; transitions clear
 * it, and the stop and enable animations set it again when they end.
 */
package com.elnenor.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;

import androidx.annotation.FloatRange;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;

import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

/**
 * 快门按钮。
 * 类型 0（拍照）：绘制快门图像，保存图片时绘制处理中图像。
 * 类型 1（视频）：绘制圆角方块与外圈圆环，录制时外圈显示进度弧。
 * Its word (拍摄) is written over the drawing, in the control.
 */
public class ShutterViewV2 extends AppCompatTextView {
    /**
     * shutterBitmap and progressBitmap are decoded and rescaled once in init; drawShutterBitmap
     * shows progressBitmap while savingPicture is true and shutterBitmap otherwise.
     */
    protected Bitmap bitmap, shutterBitmap, progressBitmap;
    private int type = 0;
    /**
     * While true, setProgress accepts values and the square is painted with the animated alpha;
     * startProgress and stopProgress flip it and ignore repeated calls.
     */
    private boolean inProgress = false;       // 正在转圈圈
    private boolean savingPicture;           // false：显示 shutter bitmap，true：显示shutter_progress
    private Paint paint;
    private float cornerRadius;
    private int startRadius, endRadius;
    private float ringRadius;               // 圆环半径
    private float startRingRadius, endRingRadius;     // 圆环半径
    private float size;
    private int startSize, endSize;
    private int strokeWidth;                // 圆环宽度
    private float progress;
    private RectF rect, arcRect;
    private boolean progressShown;
    private boolean flip;
    /**
     * Current paint alpha for the square and ring, moved between fullAlpha (255) and dimAlpha (51)
     * by alphaAnimator.
     */
    private int alpha;
    private int fullAlpha, dimAlpha;
    private int bottomMaskH;
    private boolean clickEnabled = true;
    /**
     * Kept so stopProgress can cancel a start animation that is still running.
     */
    private AnimatorSet startAnimatorSet;

    public ShutterViewV2(Context context) {
        super(context);
        fullAlpha = 255;
        dimAlpha = 51;
        alpha = fullAlpha;
        init();
    }

    /**
     * 绘制图像快门按钮
     *
     * @param canvas Canvas
     */
    private void drawShutterBitmap(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Centres the chosen bitmap: in a 200 px wide view a 138 px bitmap gets left = (200 - 138)
        // / 2 = 31.
        float left = savingPicture ? (this.getWidth() - progressBitmap.getWidth()) / 2f : (this.getWidth() - shutterBitmap.getWidth()) / 2f;
        float top = savingPicture ? (this.getHeight() - progressBitmap.getHeight()) / 2f : (this.getHeight() - shutterBitmap.getHeight()) / 2f;
        canvas.drawBitmap(savingPicture ? progressBitmap : shutterBitmap, left, top, paint);
    }

    /**
     * 绘制视频快门小圆环模式
     *
     * @param canvas Canvas
     */
    private void drawRingButton(Canvas canvas) {
        float cx = this.getWidth() / 2f;
        float cy = this.getHeight() / 2f;
        paint.reset();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFFFE3B56);
        // Outside recording the square stays fully opaque, and only the ring follows alpha.
        if (inProgress) {
            paint.setAlpha(alpha);
        }
        paint.setStyle(Paint.Style.FILL);
        float size_2 = size / 2f;
        // The square is centred on the view; at size 114 dp it spans 57 dp on each side of the
        // centre.
        rect.set(cx - size_2, cy - size_2, cx + size_2, cy + size_2);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // progressShown turns true only when the start animation ends, so the plain ring is drawn
        // while the square is still shrinking.
        if (progressShown) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // progressColor picks the colour of the done part and of the remainder; flip swaps the
            // two.
            paint.setColor(progressColor(true));
            paint.setStyle(Paint.Style.STROKE);
            // Both arcs run clockwise from the top (-90 degrees): with progress 0.25 the first
            // sweeps 90 degrees from -90 and the second 270 degrees from 0, together closing the
            // circle.
            canvas.drawArc(arcRect, -90f, progress * 360f, false, paint);
            paint.setColor(progressColor(false));
            canvas.drawArc(arcRect, progress * 360f - 90f, (1f - progress) * 360f, false, paint);
        } else {
            paint.setColor(getRingColor());
            // The ring follows alpha at all times, so setClickEnable's dimming shows on it even
            // when not recording.
            paint.setAlpha(alpha);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, ringRadius, paint);
        }
    }

    /**
     * 动画产生透明效果
     *
     * @param from from
     * @param to   to
     * @return ValueAnimator
     */
    private ValueAnimator alphaAnimator(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                // Maps val 0 to fullAlpha and val 1 to dimAlpha: val 0.5 gives (int)((51 - 255) *
                // 0.5) + 255 = 153.
                alpha = ((int) ((dimAlpha - fullAlpha) * val)) + fullAlpha;
                ViewCompat.postInvalidateOnAnimation(ShutterViewV2.this);
            }
        });
        return animator;
    }

    /**
     * 动画产生变小效果
     *
     * @param from from
     * @param to   to
     * @return ValueAnimator
     */
    private ValueAnimator sizeAnimator(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                // Linear interpolation of all three shape values: val 0 gives the resting 114 dp
                // circle and 59 dp ring, val 1 the 40 dp square with 4 dp corners and the 66 dp
                // ring (each ring radius plus half the stroke).
                cornerRadius = (endRadius - startRadius) * val + startRadius;
                size = (endSize - startSize) * val + startSize;
                ringRadius = (endRingRadius - startRingRadius) * val + startRingRadius;
                ViewCompat.postInvalidateOnAnimation(ShutterViewV2.this);
            }
        });
        return animator;
    }

    /**
     * 获取进度颜色
     *
     * @param first 主或副
     * @return color
     */
    private int progressColor(boolean first) {
        // Takes the space below the view's bottom edge against DisplayUtils.screenHeight, plus the
        // stroke width; if that reaches bottomMaskH the view counts as above the mask and gets
        // white tones, otherwise red with a fully transparent remainder.
        boolean aboveMask = DisplayUtils.screenHeight - getBottom() + strokeWidth >= bottomMaskH;
        if (aboveMask) {
            if (flip) {
                return first ? 0x33ffffff : 0xffffffff;
            } else {
                return first ? 0xffffffff : 0x33ffffff;
            }
        } else {
            if (flip) {
                return first ? 0 : 0xfffe3b56;
            } else {
                return first ? 0xfffe3b56 : 0;
            }
        }
    }

    private int getRingColor() {
        boolean aboveMask = DisplayUtils.screenHeight - getBottom() + strokeWidth >= bottomMaskH;
        // Same above-mask test as progressColor: pure white above the mask, light grey otherwise.
        return aboveMask ? 0xffffffff : 0xffe9e9e9;
    }

    private void init() {
        // The 57 dp corners are half the 114 dp start size, so the square starts out as a circle;
        // it ends as a 40 dp square with 4 dp corners.
        startRadius = DisplayUtils.dp(57);
        endRadius = DisplayUtils.dp(4);
        cornerRadius = startRadius;
        startSize = DisplayUtils.dp(114);
        endSize = DisplayUtils.dp(40);
        size = startSize;
        strokeWidth = DisplayUtils.dp(8);
        // Half the stroke is added because a stroke is centred on its path: the ring's inner edge
        // then sits at 59 dp, 2 dp outside the 57 dp resting square, and later at 66 dp.
        float addRadius = strokeWidth / 2f;
        startRingRadius = DisplayUtils.dp(59) + addRadius;
        endRingRadius = DisplayUtils.dp(66) + addRadius;
        ringRadius = startRingRadius;
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
        shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shutter);
        // Both bitmaps are rescaled with DimensionScaler.fitHeight720(138) for both sizes, so
        // either one is centred the same way in drawShutterBitmap.
        shutterBitmap = BitmapUtils.scaleBitmap(shutterBitmap, DimensionScaler.fitHeight720(138), DimensionScaler.fitHeight720(138), 0, Bitmap.Config.ARGB_8888);
        progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shutter_progress);
        progressBitmap = BitmapUtils.scaleBitmap(progressBitmap, DimensionScaler.fitHeight720(138), DimensionScaler.fitHeight720(138), 0, Bitmap.Config.ARGB_8888);
        setGravity(Gravity.CENTER);
        setTextColor(0xffffffff);
        setText(R.string.camera_shutter);
    }

    public int getType() {
        return type;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any other type draws only the text.
        if (type == 0) {
            drawShutterBitmap(canvas);
        } else if (type == 1) {
            drawRingButton(canvas);
        }
        // Called last so the text lands on top of the shape.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // arcRect is a 148 dp square centred in the view and inset by half the stroke so the arc's
        // stroke stays inside it; its radius is 74 - 4 = 70 dp, the same as the ring's final 66 +
        // 4 dp, so the arc takes the grown ring's place. It is created only here, so type 1
        // progress drawing needs a size change to have happened first.
        float radius = strokeWidth / 2f;
        float size = DisplayUtils.dp(148);
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcRect = new RectF(left + radius, top + radius, left + size - radius, top + size - radius);
    }

    /**
     * 设置底部模板的高度
     *
     * @param h 高
     */
    public void setBottomMaskH(int h) {
        bottomMaskH = h;
        // Redraws because ring and progress colours depend on bottomMaskH.
        postInvalidate();
    }

    /**
     * 是否启用快门按钮
     */
    public void setClickEnable(boolean enable) {
        // Setting the current value does nothing. A change animates alpha over 150 ms, and the
        // flag changes only when that animation ends; if alpha already sits at the target, the
        // flag changes at once.
        if (clickEnabled != enable) {
            if (enable) {
                if (alpha != fullAlpha) {
                    // alphaAnimator(1, 0) runs alpha from dimAlpha back up to fullAlpha.
                    ValueAnimator animator = alphaAnimator(1, 0);
                    animator.setDuration(150);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clickEnabled = true;
                        }
                    });
                    animator.start();
                } else {
                    clickEnabled = true;
                }
            } else {
                if (alpha != dimAlpha) {
                    ValueAnimator animator = alphaAnimator(0, 1);
                    animator.setDuration(150);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clickEnabled = false;
                        }
                    });
                    animator.start();
                } else {
                    clickEnabled = false;
                }
            }
        }
    }

    public void setFlip(boolean flip) {
        // Nothing is redrawn here; the colour swap shows on the next draw.
        this.flip = flip;
    }

    /**
     * 设置进度
     *
     * @param progress [0-1]
     */
    public void setProgress(@FloatRange(from = 0, to = 1)
                                    float progress) {
        if (inProgress) {
            // Values are clamped, so 1.3 becomes 1; calls made while not recording are dropped.
            this.progress = MathUtils.clamp(progress, 0, 1);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setSavingPicture(boolean saving) {
        // No redraw is requested; the bitmap choice shows on the next draw.
        this.savingPicture = saving;
    }

    /**
     * 设置快门类型
     *
     * @param type 0：拍照，1：视频
     */
    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            postInvalidate();
        }
    }

    public void startProgress() {
        if (inProgress) return;
        inProgress = true;
        // The button stays disabled for the whole recording; only the end of stopProgress's
        // animation sets it back.
        clickEnabled = false;
        // Reset so the arc starts empty.
        progress = 0f;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sizeAnimator(0, 1), alphaAnimator(0, 1));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressShown = true;
            }
        });
        animatorSet.setDuration(300);
        startAnimatorSet = animatorSet;
        animatorSet.start();
    }

    public void stopProgress() {
        if (!inProgress) return;
        inProgress = false;
        clickEnabled = false;
        // Cancelling ends the start set, and its end listener then sets progressShown to true, so
        // progressShown is cleared after the cancel to keep the ring look.
        if (startAnimatorSet != null) startAnimatorSet.cancel();
        progressShown = false;
        alpha = fullAlpha;
        AnimatorSet animatorSet = new AnimatorSet();
        // Runs the start interpolation backwards: the square grows back to the 114 dp circle, the
        // ring returns to 59 dp and alpha rises to fullAlpha.
        animatorSet.playTogether(sizeAnimator(1, 0), alphaAnimator(1, 0));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clickEnabled = true;
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
    }

}
