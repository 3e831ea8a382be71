package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;

/** Animators over several views at once. */
public class AnimatorHelper {

    /** Fades all the views together (unstarted); null when there is no view. */
    public static AnimatorSet createAlphaAnimator(View[] views, float[] values) {
        if (views == null || views.length == 0) {
            return null;
        }
        ArrayList<Animator> list = new ArrayList<>();
        for (View v : views) {
            if (v != null) {
                list.add(ObjectAnimator.ofFloat(v, View.ALPHA, values));
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(list);
        return set;
    }
}
