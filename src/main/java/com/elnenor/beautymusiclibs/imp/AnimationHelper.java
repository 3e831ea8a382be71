/*
 * Builds height animations for RecyclerView rows that grow to their natural height.
 * createExpandAnimator measures the row's current height and its wrap-content height at the
 * current width, then animates layoutParams.height between the two through HeightUpdateListener.
 * While it runs, RecyclableAnimatorListener keeps the holder from being recycled, and the row is
 * also handed to LayoutParamsAnimatorListener with MATCH_PARENT and WRAP_CONTENT. The two public
 * expand helpers make a target view visible either before or after measuring, so it is either
 * counted in the end height or left out of it, and they start the animation at once.
 */
package com.elnenor.beautymusiclibs.imp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 动画帮助类
 */
public class AnimationHelper {
    /**
     * 创建高度动画
     */
    public static Animator createHeightAnimator(View target, int start, int end) {
        // Each frame writes the int value into the target's layout height; for example, start 0
        // and end 240 gives heights rising from 0 to 240 px.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new HeightUpdateListener(target));
        return animator;
    }

    /**
     * 创建展开动画
     */
    public static Animator createExpandAnimator(RecyclerView.ViewHolder holder) {
        // start is the last measured height, read before the re-measure below overwrites it.
        final int start = holder.itemView.getMeasuredHeight();
        // Measuring with the exact current width and an unspecified height gives the height the
        // row needs for its content, which becomes the end value.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(holder.itemView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int end = holder.itemView.getMeasuredHeight();
        Animator animator = AnimationHelper.createHeightAnimator(holder.itemView, start, end);
        animator.addListener(new RecyclableAnimatorListener(holder));
        animator.addListener(new LayoutParamsAnimatorListener(holder.itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return animator;
    }

    /**
     * 展开并且渐显
     */
    public static void expandAndFadeIn(@NonNull final BaseViewHolder holder,
                                       final int position,
                                       final View targetView,
                                       final AnimatorListenerAdapter listener) {
        // The target is made visible before measuring, so its height is part of the end height;
        // listener is attached to the alpha fade, which starts only after the height animation
        // ends.
        targetView.setVisibility(View.VISIBLE);
        Animator animator = createExpandAnimator(holder);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(targetView, View.ALPHA, 1f);
                objectAnimator.addListener(listener);
                objectAnimator.start();
            }
        });
        animator.start();
    }

    /**
     * 展开
     */
    public static void expandWithListener(@NonNull final BaseViewHolder holder,
                                          final int position,
                                          final View targetView,
                                          final AnimatorListenerAdapter listener) {
        // The target is hidden during measuring so the end height leaves it out, then shown again;
        // listener is attached to the height animation itself.
        targetView.setVisibility(View.GONE);
        Animator animator = createExpandAnimator(holder);
        targetView.setVisibility(View.VISIBLE);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * 高度更新监听
     */
    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * 目标VIew
         */
        private final View targetView;

        /**
         * 构造方法
         */
        public HeightUpdateListener(View targetView) {
            this.targetView = targetView;
        }

        /**
         * 当动画更新时
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The target must already have layout params, and the cast relies on the animator
            // being built with ofInt so that the value is an Integer.
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            targetView.setLayoutParams(layoutParams);
        }
    }
}
