/*
 * Static helpers that build an ObjectAnimator on a view's alpha or translationX property, set its
 * duration in milliseconds, start it at once and return it so the caller can add listeners or
 * cancel it.
 */
package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.animation.ObjectAnimator;
import android.view.View;

public class SwipeAnimations {

    public static ObjectAnimator animateAlpha(View view, float start, float end, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", start, end);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    public static ObjectAnimator animateTranslationX(View view, int start, int end, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", start, end);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }
}
