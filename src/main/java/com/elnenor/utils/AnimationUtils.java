package com.elnenor.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.Animation;

/** Animations from resources, and int value animations. */
public class AnimationUtils {

    public static Animation loadAnimation(Context context, int animRes) {
        return android.view.animation.AnimationUtils.loadAnimation(context, animRes);
    }

    /** Runs an int from start to end over duration ms (started); the listener gets every step. */
    public static ValueAnimator valueAnimaInt(int start, int end, long duration, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator a = ValueAnimator.ofInt(start, end);
        a.setDuration(duration);
        if (listener != null) {
            a.addUpdateListener(listener);
        }
        a.start();
        return a;
    }
}
