package com.elnenor.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/** Property animators of a view (unstarted; callers set the duration and start them). */
public class ViewAnimHelper {

    public static ObjectAnimator translationY(View view, float[] values) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values);
    }

    public static ObjectAnimator alpha(View view, float[] values) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, values);
    }
}
