/*
 * Keeps a ViewHolder from being recycled while an animation runs: it marks the holder
 * non-recyclable when the animation starts and recyclable again when it is cancelled or ends.
 */
package com.elnenor.beautymusiclibs.imp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 可回收动画监听
 */
public class RecyclableAnimatorListener extends AnimatorListenerAdapter {
    /**
     * ViewHolder
     */
    private final RecyclerView.ViewHolder viewHolder;

    /**
     * 构造方法
     */
    public RecyclableAnimatorListener(RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * 当动画取消（终止）时
     * @param animation 动画
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        viewHolder.setIsRecyclable(true);
    }

    /**
     * 当动画结束时
     * @param animation 动画
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        viewHolder.setIsRecyclable(true);
    }

    /**
     * 当动画开始时
     * @param animation 动画
     */
    @Override
    public void onAnimationStart(Animator animation) {
        // This is applied when the animator starts, not when it is created, so an animator that is
        // never started leaves the holder's recyclability unchanged.
        viewHolder.setIsRecyclable(false);
    }
}
