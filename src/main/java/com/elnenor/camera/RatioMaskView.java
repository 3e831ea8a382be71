/*
 * Draws a camera ratio mask: solid bars of maskColor at the top and bottom of the view, plus an
 * optional overlay of fadeColor over the gap between them. The bar heights, topMaskHeight and
 * bottomMaskHeight, are animated by animateToRatio toward targets from CameraLayoutUtils. The
 * overlay is on while fadeAlpha is 0..255 and off at -1. showMask, fadeIn and fadeOutMask set or
 * animate it, and onDraw and the end of animateToRatio switch it back off. Each animator writes a
 * field and calls invalidate, so onDraw always paints from the current field values. The getters
 * expose the mask edges so other views can line up with the visible area.
 */
package com.elnenor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.garmevio.tianutils.DisplayUtils;

public class RatioMaskView extends View {
    /**
     * Height from the latest onSizeChanged; the bottom mask is measured up from it.
     */
    private int viewHeight;
    private int topMaskHeight;
    private int bottomMaskHeight;
    private int maskColor;
    private float ratio;
    private Paint paint;
    private RectF maskRect;
    private int fadeColor;
    /**
     * Overlay alpha from 0 to 255, or -1 when no overlay is drawn; fadeOutMask, onDraw and the
     * animateToRatio end listener all test for the negative value.
     */
    private int fadeAlpha;
    private OnRatioChangeListener ratioChangeListener;

    public interface OnRatioChangeListener {
        void onRatioChanged(float ratio);
    }

    public RatioMaskView(Context context) {
        this(context, null, 0);
    }

    public RatioMaskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        maskColor = Color.WHITE;
        fadeColor = Color.WHITE;
        // Starts with no overlay.
        fadeAlpha = -1;
    }

    /**
     * Only hands the ratio to CameraLayoutUtils; mask heights and drawing stay unchanged until
     * animateToRatio runs.
     */
    public void setViewRatio(float ratio) {
        CameraLayoutUtils.setRatio(ratio);
    }

    /**
     * Covers the gap between the masks with opaque black at once; a later fadeOutMask or the end
     * of animateToRatio removes it.
     */
    public void showMask() {
        fadeColor = Color.BLACK;
        fadeAlpha = 255;
        invalidate();
    }

    public void fadeOutMask() {
        // Nothing to fade when the overlay is already off.
        if (fadeAlpha < 0) {
            return;
        }
        // Runs alpha from 255 down to 0 over 200 ms in the current fadeColor; when onDraw sees 0
        // it turns the overlay off.
        ValueAnimator fadeOut = ValueAnimator.ofInt(255, 0);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        fadeOut.setDuration(200);
        fadeOut.start();
    }

    /**
     * Both mask heights animate together from their current values to CameraLayoutUtils' targets
     * over 250 ms. The listener is called at the end with the ratio field as it is then, so after
     * overlapping calls it reports the most recently requested ratio.
     */
    public void animateToRatio(float ratio) {
        // Stored before the animation starts so the end listener can report it.
        this.ratio = ratio;
        invalidate();
        int tmpT = CameraLayoutUtils.getTopEdge(ratio);
        // The bottom mask height is the distance from the bottom bound to
        // DisplayUtils.screenHeight, e.g. a screen height of 1920 and a bound of 1620 give a
        // 300-pixel mask.
        int tmpB = DisplayUtils.screenHeight - CameraLayoutUtils.getBottomBound(ratio);
        // Starts from the current height, so a call made mid-animation continues from where the
        // mask is rather than jumping.
        ValueAnimator topAnimator = ValueAnimator.ofInt(topMaskHeight, tmpT);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topMaskHeight = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator bottomAnimator = ValueAnimator.ofInt(bottomMaskHeight, tmpB);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bottomMaskHeight = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(topAnimator, bottomAnimator);
        set.setDuration(250);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Any overlay left on, such as one from showMask, is switched off once the masks
                // reach their new size.
                if (fadeAlpha >= 0) {
                    fadeAlpha = -1;
                    invalidate();
                }
                if (ratioChangeListener != null) {
                    ratioChangeListener.onRatioChanged(RatioMaskView.this.ratio);
                }
            }
        });
        set.start();
    }

    public int getTopMaskHeight() {
        return topMaskHeight;
    }

    public int getBottomMaskHeight() {
        return bottomMaskHeight;
    }

    /**
     * The top mask starts at y 0, so its bottom edge equals its height.
     */
    public int getTopMaskBottom() {
        return topMaskHeight;
    }

    public int getBottomMaskTop() {
        // e.g. a 1920-pixel view with a 300-pixel bottom mask gives 1620.
        return viewHeight - bottomMaskHeight;
    }

    public void fadeIn(int color, long delay, long duration) {
        fadeColor = color;
        // Alpha is set to 255 without invalidating, so the overlay shows fully opaque from the
        // next redraw and stays so through the start delay before fading linearly to 0.
        fadeAlpha = 255;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setStartDelay(delay);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        // Created once with the first width; onDraw only changes its top and bottom and relies on
        // it existing.
        if (maskRect == null) {
            maskRect = new RectF(0f, 0f, w, 0f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (topMaskHeight > 0) {
            maskRect.top = 0;
            maskRect.bottom = topMaskHeight;
            // Resetting clears any alpha the overlay set on this shared paint in an earlier draw.
            paint.reset();
            paint.setColor(maskColor);
            canvas.drawRect(maskRect, paint);
        }
        if (bottomMaskHeight > 0) {
            maskRect.top = viewHeight - bottomMaskHeight;
            maskRect.bottom = viewHeight;
            paint.reset();
            paint.setColor(maskColor);
            canvas.drawRect(maskRect, paint);
        }
        // fading overlay between the top and bottom masks
        if (fadeAlpha >= 0) {
            maskRect.top = topMaskHeight;
            maskRect.bottom = viewHeight - bottomMaskHeight;
            paint.reset();
            paint.setColor(fadeColor);
            paint.setAlpha(fadeAlpha);
            canvas.drawRect(maskRect, paint);
            // Once the fade reaches 0 the overlay is marked off, so later draws skip it and
            // fadeOutMask returns early.
            if (fadeAlpha == 0) {
                fadeAlpha = -1;
            }
        }
        canvas.restore();
    }

    public void setOnRatioChangeListener(OnRatioChangeListener ratioChangeListener) {
        this.ratioChangeListener = ratioChangeListener;
    }
}
