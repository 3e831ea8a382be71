/*
 * A text view for a bubble tip that pops in and out with a scale animation around a chosen pivot.
 * scaleIn makes the view visible and grows it from zero. scaleOut and hide shrink it to zero over
 * 300 ms, then set it GONE and call the optional OnHideListener. Pivot values are fractions of the
 * view's own width and height.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 气泡提示view
 */

public class TipsAniView extends AppCompatTextView {
    public TipsAniView(Context context) {
        this(context, null);
    }

    public TipsAniView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsAniView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 隐藏气泡
     */
    public void hide(final OnHideListener listener) {
        // Pivot 0,0 shrinks the bubble toward its top-left corner.
        scaleOut(0, 0, listener);
    }

    /**
     * 缩小效果
     */
    public void scaleOut(@FloatRange(from = 0.0, to = 1.0) float pivotX,
                         @FloatRange(from = 0.0, to = 1.0) float pivotY,
                         final OnHideListener listener) {
        // Because the pivots are RELATIVE_TO_SELF, 0.5 and 0.5 scale around the centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation.setDuration(300);
        this.startAnimation(scaleAnimation);

        // The animation only begins on the next draw, so a listener attached after startAnimation
        // still gets the end callback.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the view would snap back to full size when the animation ends,
                // so it is hidden here instead.
                setVisibility(View.GONE);
                if (null != listener) {
                    listener.onHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 放大效果
     */
    public void scaleIn(@FloatRange(from = 0.0, to = 1.0) float pivotX,
                        @FloatRange(from = 0.0, to = 1.0) float pivotY) {
        // The view is made visible first so the grow animation can be drawn.
        setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation.setDuration(300);
        this.startAnimation(scaleAnimation);
    }

    public interface OnHideListener {
        void onHidden();
    }
}
