/*
 * Draws a fixed-size circular trash-can button straight onto the canvas. setDelete switches
 * between a white circle with a black icon and a red circle with a white icon. setVisibilityAnim
 * fades the view in or out over 100 ms by animating alpha. The icons are decoded once in the
 * constructor and scaled into a centred square on each draw. Starting a new fade cancels the one
 * in progress, and a shared field records which animator is current, so a superseded fade-out
 * cannot hide the view after a fade-in has begun.
 */
package com.elnenor.vlog.previewedit.view.videoselecteditview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

public class VideoSelectDeleteBn extends View {

    private boolean isDelete = false;
    /**
     * The size is fixed at construction. onMeasure reports these values whatever the parent
     * allows, and both the circle and the icon box are computed from them.
     */
    private int height = DisplayUtils.scaleSize(140);
    private int width = DisplayUtils.scaleSize(140);
    private int deleteColor = 0XFFF02828;
    private int normalColor = 0XFFFFFFFF;
    private float iconSize = DisplayUtils.scaleSize(48);
    private Paint paint = new Paint();
    private Bitmap trashWhiteBitmap = null;
    private Bitmap trashBlackBitmap = null;
    /**
     * Built from the white bitmap's size but also used as the source for the black icon, so the
     * black icon is drawn whole only if both drawables have the same pixel size.
     */
    private Rect srcRect;
    private RectF dstRect;
    private ValueAnimator visibilityAnimator = null;

    public VideoSelectDeleteBn(Context context) {
        super(context);
        trashWhiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_trash_can_white);
        trashBlackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_21_preview_edit_trash_can_black);
        srcRect = new Rect(0, 0, trashWhiteBitmap.getWidth(), trashWhiteBitmap.getHeight());
        // Centres an iconSize square inside the view; for example, if scaleSize returned 140 and
        // 48 unchanged, the box would span 46 to 94 on both axes.
        dstRect = new RectF(width / 2f - iconSize / 2f, height / 2f - iconSize / 2f, width / 2f + iconSize / 2f, height / 2f + iconSize / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isDelete) {
            // reset clears the paint state left by the previous draw before the flag and colour
            // are set again. The radius is half the smaller side, so the circle fills the square
            // view.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(deleteColor);
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width,height)  / 2f, paint);
            canvas.drawBitmap(trashWhiteBitmap, srcRect, dstRect, paint);
        } else {
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(normalColor);
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width,height)  / 2f, paint);
            canvas.drawBitmap(trashBlackBitmap, srcRect, dstRect, paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size that super measured, so layout params such as WRAP_CONTENT or
        // MATCH_PARENT do not change this view's size.
        setMeasuredDimension(width, height);
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
        // Schedules onDraw so the colour switch shows on the next frame.
        invalidate();
    }

    public void setVisibilityAnim(int value) {
        // The field is cleared before cancel because cancel also triggers onAnimationEnd; with the
        // field already null, the old fade-out's end check fails and it does not set GONE.
        ValueAnimator previousAnimator = visibilityAnimator;
        visibilityAnimator = null;
        if (previousAnimator != null) {
            previousAnimator.cancel();
        }
        if (value == View.GONE) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0f);
            visibilityAnimator = valueAnimator;
            valueAnimator.setDuration(100);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setAlpha(value);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the animator still stored as current may hide the view, so a cancelled
                    // or replaced fade-out leaves visibility alone.
                    if (animation == visibilityAnimator) {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        } else if (value == VISIBLE) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
            visibilityAnimator = valueAnimator;
            valueAnimator.setDuration(100);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setAlpha(value);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility is turned on at the start so the alpha ramp from 0 can be seen;
                    // it stays VISIBLE even if this fade is cancelled later.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        } else {
            // Other values such as INVISIBLE apply at once without a fade, after any running fade
            // was cancelled above, and alpha stays where that fade left it.
            super.setVisibility(value);
        }
    }

}
