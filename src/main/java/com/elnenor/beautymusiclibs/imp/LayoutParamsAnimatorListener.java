/*
 * Holds a view and a target width and height. On both end and cancel it writes them into the
 * view's current layout params, so an animation that is cut short still leaves the final size.
 */
package com.elnenor.beautymusiclibs.imp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** At the end (or cancel) of a size animation, gives the view the layout size it should keep. */
public class LayoutParamsAnimatorListener extends AnimatorListenerAdapter {
    private final View view;
    private final int width;
    private final int height;

    public LayoutParamsAnimatorListener(View view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        apply();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Animator calls onAnimationEnd after a cancel as well, so apply runs twice. Writing the
        // same size twice does no harm.
        apply();
    }

    private void apply() {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view that has no layout params yet is left unchanged.
        if (lp == null) return;
        lp.width = width;
        lp.height = height;
        // Setting the params again makes the view lay itself out; changing the fields alone would
        // not.
        view.setLayoutParams(lp);
    }
}
