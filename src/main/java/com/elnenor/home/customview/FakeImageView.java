/*
 * Cross-fades between bitmaps, each drawn stretched over the view's full bounds. setImageBmp makes
 * the new bitmap current, moves the old current bitmap to previous, and recycles whatever was
 * previous before. When there is a previous bitmap, the animator runs from 0 to 1, raising the
 * current paint's alpha and lowering the previous paint's. Each update invalidates the view, and
 * onDraw paints previous first and current on top. The view takes ownership of every bitmap it is
 * given, since later calls and clearAllBmp recycle them.
 */
package com.elnenor.home.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FakeImageView extends View {

    private Bitmap currentBitmap;
    private Bitmap previousBitmap;
    private ValueAnimator animator;
    private Paint currentPaint;
    private Paint previousPaint;
    private Rect bounds = new Rect();
    /**
     * Fade length in milliseconds; setAnimTime changes the duration of the same animator, so it
     * applies to the next fade.
     */
    private int animTime = 500;

    public FakeImageView(Context context) {
        this(context,null);
    }

    public FakeImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FakeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    private void initAnimator() {
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previousPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animator = ValueAnimator.ofFloat(0,1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha is scaled to 0..255, so the two paints always add up to about full
                // opacity; at 0.5 each gets (int)127.5 = 127.
                float animatedValue = (Float) animation.getAnimatedValue();
                currentPaint.setAlpha((int)(animatedValue * 255));
                previousPaint.setAlpha((int)((1 - animatedValue) * 255));
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final alphas so the previous bitmap, still held and drawn, stays fully
                // transparent until the next change.
                currentPaint.setAlpha(255);
                previousPaint.setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(animTime);
    }

    public void setAnimTime(int animTime) {
        this.animTime = animTime;
        if (animator != null) {
            animator.setDuration(this.animTime);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bounds is the destination for both bitmaps, so each is scaled to fill w by h without
        // keeping its aspect ratio.
        bounds.set(0,0,w,h);
    }

    public void setImageBmp(Bitmap bmp){
        // A null argument is ignored and the view keeps what it shows.
        if (bmp != null){
            // This bitmap is about to lose its last reference here. A bitmap passed in becomes
            // previous on the next call and is recycled on the call after that, or by clearAllBmp.
            if (previousBitmap != null) {
                previousBitmap.recycle();
                previousBitmap = null;
            }
            previousBitmap = currentBitmap;
            currentBitmap = bmp;
            // With nothing to fade from, the first bitmap is just drawn with currentPaint's
            // present alpha.
            if (previousBitmap != null)
                startAnimation();
            else{
                invalidate();
            }
        }
    }

    /**
     * Recycles both bitmaps; the view shows nothing until the next setImageBmp.
     */
    public void clearAllBmp(){
        if (animator != null) {
            // Cancelling first stops the update listener from invalidating and drawing bitmaps
            // that are recycled just below; ValueAnimator also calls the end listener on cancel,
            // which resets the alphas to 255 and 0.
            animator.cancel();
        }
        if (previousBitmap != null) {
            previousBitmap.recycle();
            previousBitmap = null;
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        invalidate();
    }

    private void startAnimation(){
        if (animator != null){
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Previous is drawn first so the fading-in current bitmap covers it.
        if (previousBitmap != null) {
            canvas.drawBitmap(previousBitmap,null,bounds,previousPaint);
        }
        if (currentBitmap != null){
            canvas.drawBitmap(currentBitmap,null,bounds,currentPaint);
        }
    }
}
