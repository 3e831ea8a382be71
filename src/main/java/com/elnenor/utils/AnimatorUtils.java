/*
 * Builds ObjectAnimators on a view's alpha, translationY, or scaleX and scaleY from a two-value
 * array read as start then end. None of them is started or given a duration, so callers configure
 * and start them. Any array whose length is not two yields null. alphaAnimator wraps one alpha
 * animator per view in an AnimatorSet that plays them together.
 */
package com.elnenor.utils;

import android.animation.ObjectAnimator;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.view.View;

public class AnimatorUtils {
    @Nullable
    public static ObjectAnimator AlphaANIM(@NonNull View target, @FloatRange(from = 0.0D, to = 1.0D) @Size(2L) @NonNull float[] alpha) {
        // The size and range annotations are only hints, so the length is checked here. Alpha
        // values outside 0 to 1 are passed through unchecked.
        if(alpha.length != 2) {
            return null;
        }else {
            return ObjectAnimator.ofFloat(target, "alpha", alpha[0], alpha[1]);
        }
    }

    @Nullable
    public static ObjectAnimator TranslationY(@NonNull View target, @Size(2L) @NonNull float[] transY) {
        if(transY.length != 2) {
            return null;
        }else {
            return ObjectAnimator.ofFloat(target, "translationY", transY[0], transY[1]);
        }
    }

    @Nullable
    @Size(2L)
    public static ObjectAnimator[] ScaleXY(@NonNull View target, @Size(2L) @NonNull float[] scale) {
        if(scale.length != 2) {
            return null;
        }else {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", scale[0], scale[1]);
            // Both axes take the same pair, so scale {1f, 1.5f} grows the view uniformly to one
            // and a half times its size.
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", scale[0], scale[1]);
            return new ObjectAnimator[]{scaleX, scaleY};
        }
    }

    /** One set fading all views together; null when there is no view or alpha is not two values. */
    @Nullable
    public static android.animation.AnimatorSet alphaAnimator(@NonNull View[] targets, @Size(2L) @NonNull float[] alpha) {
        if (targets.length == 0 || alpha.length != 2) {
            return null;
        }
        android.animation.Animator[] animators = new android.animation.Animator[targets.length];
        for (int i = 0; i < targets.length; i++) {
            // alpha was already checked to hold two values, so no entry here is null.
            animators[i] = AlphaANIM(targets[i], alpha);
        }
        android.animation.AnimatorSet set = new android.animation.AnimatorSet();
        set.playTogether(animators);
        return set;
    }
}
