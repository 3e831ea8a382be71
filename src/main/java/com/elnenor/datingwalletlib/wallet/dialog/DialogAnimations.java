/*
 * Builds the view animations the dialogs play on their content container. createShowSet and
 * createHideSet choose their parts from the current theme, and the other factories each return one
 * translate, scale or alpha animation. Slide distances equal the display height in pixels, so
 * slides start or end a full screen away. Each AnimationSet is created with shareInterpolator
 * true, so its children use the set's interpolator.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class DialogAnimations {

    /**
     * Display height in pixels. Every slide animation here uses it as its travel distance.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Moves from one screen height below to the resting position in 200 ms. fillAfter keeps the
     * final position once it ends.
     */
    public static Animation createSlideUpAnimation(Context context) {
        Animation anim = new TranslateAnimation(0.0f, 0.0f, (float) getScreenHeight(context), 0.0f);
        anim.setFillAfter(true);
        anim.setDuration(200);
        anim.setRepeatMode(Animation.RESTART);
        return anim;
    }

    /**
     * Starts one screen height above, for example at a y offset of -1920 on a 1920-pixel display,
     * and settles at 0 over 400 ms.
     */
    public static Animation createSlideDownAnimation(Context context) {
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, (float) (-getScreenHeight(context)), 0.0f);
        anim.setFillAfter(true);
        anim.setDuration(400);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setRepeatMode(Animation.INFINITE);
        return anim;
    }

    /**
     * Interpolator theme: shrinks to 60% about the centre while fading out, over 200 ms. Every
     * other theme, including the Camhomme branch, slides down off the screen over 400 ms.
     */
    public static AnimationSet createHideSet(Context context) {
        AnimationSet set = new AnimationSet(true);
        if (ThemeApplier.isInterphotoTheme()) {
            set.addAnimation(createShrinkAnimation(context));
            set.addAnimation(createAlphaAnimation(1f, 0.0f));
        } else if (ThemeApplier.isCamhommeTheme()) {
            set.addAnimation(createSlideOutAnimation(context));
        } else {
            set.addAnimation(createSlideOutAnimation(context));
        }
        return set;
    }

    /**
     * Interpolator theme: grows from 30% while fading in. Camhomme: slides up from below. Any
     * other theme: slides down from above.
     */
    public static AnimationSet createShowSet(Context context) {
        AnimationSet set = new AnimationSet(true);
        if (ThemeApplier.isInterphotoTheme()) {
            set.addAnimation(createGrowAnimation(context));
            set.addAnimation(createAlphaAnimation(0.0f, 1f));
        } else if (ThemeApplier.isCamhommeTheme()) {
            set.addAnimation(createSlideUpAnimation(context));
        } else {
            set.addAnimation(createSlideDownAnimation(context));
        }
        return set;
    }

    /**
     * Travels from 0 to one screen height down over 400 ms, and fillAfter leaves the view off
     * screen afterwards.
     */
    public static Animation createSlideOutAnimation(Context context) {
        Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) getScreenHeight(context));
        anim.setFillAfter(true);
        anim.setDuration(400);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setRepeatMode(0);
        return anim;
    }

    public static Animation createShrinkAnimation(Context context) {
        // RELATIVE_TO_SELF with 0.5 on both axes puts the pivot at the view's centre.
        ScaleAnimation anim = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(200);
        anim.setRepeatMode(Animation.INFINITE);
        return anim;
    }

    public static Animation createGrowAnimation(Context context) {
        // Scales from 30% to full size about the centre over 200 ms.
        ScaleAnimation anim = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(200);
        anim.setRepeatMode(Animation.INFINITE);
        return anim;
    }

    /**
     * Lasts 200 ms, the same as the scale animations it is paired with, so both finish together in
     * a set.
     */
    public static Animation createAlphaAnimation(float fromAlpha, float toAlpha) {
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(200);
        return anim;
    }
}
