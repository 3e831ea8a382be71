/*
 * Builds OnTouchListener instances that animate a view's scale and alpha as press feedback: on
 * ACTION_DOWN the view shrinks to the given scale and fades, and on up, cancel or outside it
 * animates back to 1.0. The listeners return false, so they never consume the touch and the view's
 * own click or long-press handling still runs. createConfigurableTouchListener takes a separate
 * alpha factor and lets the release step skip restoring scale or alpha.
 */
package com.elnenor.socialitylib.chat.friendscall.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;

import java.util.ArrayList;
import java.util.List;

/**
 * 按压触摸反馈工具类
 * 提供按压和释放时的缩放、透明度动画效果
 */
public class TouchFeedback {

    /**
     * 创建一个按压触摸监听器，实现缩放和透明度动画效果
     * 按压时缩小并降低透明度，释放时恢复原状
     *
     * @param scale 按压时的缩放比例（0.0-1.0），例如 0.9 表示缩小到原来的 90%
     * @return OnTouchListener 触摸监听器
     */
    public static View.OnTouchListener createPressScaleListener(@FloatRange(from = 0.0f, to = 1.0f) float scale) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press animation always starts from 1.0 rather than the current
                        // value, so pressing again during the release animation jumps back to full
                        // size first.
                        AnimatorSet set = new AnimatorSet();
                        // 组合三个属性动画：缩放X、缩放Y、透明度
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "scaleX", 1, scale);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "scaleY", 1, scale);
                        // Pressed alpha is two thirds of scale, e.g. scale 0.9 gives alpha 0.6 and
                        // scale 0.75 gives 0.5.
                        ObjectAnimator animator3 = ObjectAnimator.ofFloat(v, "alpha", 1, scale * 2 / 3);
                        set.play(animator1).with(animator2).with(animator3);
                        set.setDuration(100);
                        set.start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        AnimatorSet set2 = new AnimatorSet();
                        // 恢复原始状态：缩放X、缩放Y、透明度都恢复到1.0
                        ObjectAnimator animator4 = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1.0f);
                        ObjectAnimator animator5 = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1.0f);
                        ObjectAnimator animator6 = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1.0f);
                        set2.play(animator4).with(animator5).with(animator6);
                        set2.setDuration(200);
                        set2.start();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view still handles it and
                // performs its own click.
                return false;
            }
        };
    }

    /**
     * 创建一个可配置的触摸反馈监听器，可以单独控制释放时的缩放和透明度恢复效果
     *
     * @param scale        按压时的缩放比例（0.0-1.0），例如 0.9 表示缩小到原来的 90%
     * @param alpha        按压时的透明度系数（0.0-1.0），按压时透明度为 alpha * 2 / 3
     * @param enableScale  释放时是否播放缩放恢复动画
     * @param enableAlpha  释放时是否播放透明度恢复动画
     * @return OnTouchListener 触摸监听器
     */
    public static View.OnTouchListener createConfigurableTouchListener(
            @FloatRange(from = 0.0f, to = 1.0f) float scale,
            @FloatRange(from = 0.0f, to = 1.0f) float alpha,
            final boolean enableScale, final boolean enableAlpha) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        AnimatorSet set = new AnimatorSet();
                        // 按压时总是同时播放缩放和透明度动画
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "scaleX", 1, scale);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "scaleY", 1, scale);
                        // Pressed alpha here comes from the alpha argument, not scale, e.g. alpha
                        // 0.9 gives 0.6.
                        ObjectAnimator animator3 = ObjectAnimator.ofFloat(v, "alpha", 1, alpha * 2 / 3);
                        set.play(animator1).with(animator2).with(animator3);
                        set.setDuration(100);
                        set.start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        List<Animator> animatorList = new ArrayList<>();
                        // 根据配置添加相应的动画效果
                        if (enableScale) {
                            ObjectAnimator animator4 = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1.0f);
                            ObjectAnimator animator5 = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1.0f);
                            animatorList.add(animator4);
                            animatorList.add(animator5);
                        }
                        if (enableAlpha) {
                            ObjectAnimator animator6 = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1.0f);
                            animatorList.add(animator6);
                        }
                        // With both flags false the list is empty and no animation is started.
                        if (animatorList.size() > 0) {
                            AnimatorSet set2 = new AnimatorSet();
                            set2.playTogether(animatorList);
                            set2.setDuration(200);
                            set2.start();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }
}
