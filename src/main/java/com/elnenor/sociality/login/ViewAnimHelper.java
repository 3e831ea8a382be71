package com.elnenor.sociality.login;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.garmevio.tianutils.DisplayUtils;

/**
 * Static helpers that start ObjectAnimator animations on a view's translation or alpha. A null
 * view is ignored.
 */
public class ViewAnimHelper {
    /**
     * 滑动进入 + 淡入效果
     *
     * @param view       需要进行动画的view
     * @param horizontal 是否水平方向
     * @param start      起点 距离
     * @param end        终点 距离
     * @param duration   动画时间
     * @param delay      延时时间
     */
    public static void slideInWithFade(View view, boolean horizontal, int start, int end, int duration, int delay) {
        if (view == null) {
            return;
        }
        // start and end are absolute translation values, not offsets from the view's current
        // position.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, horizontal ? "translationX" : "translationY", start, end);
        // Alpha always runs from 0 to 1, whatever the view's current alpha is.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideIn).with(fadeIn);
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * 水平抖动
     */
    public static void shakeHorizontally(View view, int duration, int delay) {
        if (view == null) {
            return;
        }
        // Two swings to the right by 20 scaled px, each returning to 0. The view never moves left
        // of its origin. With a linear interpolator each leg takes a quarter of the duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0,
                DisplayUtils.scalePx(20f), 0, DisplayUtils.scalePx(20f), 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.start();
    }


    /**
     * 滑动进入
     *
     * @param view       需要进行动画的view
     * @param horizontal 是否水平方向
     * @param start      起点 距离
     * @param end        终点 距离
     * @param duration   动画时间
     * @param delay      延时时间
     */
    public static void slideIn(View view, boolean horizontal, int start, int end, int duration, int delay) {
        if (view == null) {
            return;
        }
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, horizontal ? "translationX" : "translationY", start, end);
        slideIn.setStartDelay(delay);
        slideIn.setInterpolator(new LinearInterpolator());
        slideIn.setDuration(duration).start();
    }

}
