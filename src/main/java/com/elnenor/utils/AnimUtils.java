/*
 * Static helpers that build, and mostly start, Android animations. The view-animation helpers
 * (alpha, translate, scale, rotate, sets) call startAnimation only when the view is non-null, and
 * always return the animation, so a null view gets an unstarted object to use elsewhere. The
 * property-animation helpers (pageANM, the value animators) start before returning, while
 * fadeAnimator returns its animator unstarted. Most public methods are aliases that pass their
 * arguments unchanged to one core method per kind, so a behaviour change belongs in that core
 * method.
 */
package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The small animations of the pages: fading, sliding bars in and out, pressing and popping
 * buttons, spinning loaders, and plain value animations. Durations and offsets are in ms;
 * translations of the view animations are relative to the view's own size (translate) or in
 * px (scaleTranslate, fadeSlide and the other property animations).
 */
public class AnimUtils {

    // ---------------------------------------------------------------- alpha (view animation)

    /** Fades from one alpha to another after the offset; fillAfter keeps the end state. */
    public static AlphaAnimation alphaAnim(View view, long duration, long offset, float from, float to,
                                           boolean fillAfter, Animation.AnimationListener listener) {
        // Listener and fillAfter go onto the animation before it starts, so a listener set here
        // hears onAnimationStart.
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(duration);
        a.setStartOffset(offset);
        a.setFillAfter(fillAfter);
        a.setAnimationListener(listener);
        if (view != null) {
            // Clearing first cancels any view animation still running, so a fade that interrupts
            // another fade starts from its own from value.
            view.clearAnimation();
            view.startAnimation(a);
        }
        return a;
    }

    /**
     * The same seven arguments as alphaAnim. This overload of animate is told apart from the
     * AnimatorSet one by its long duration, the offset and the Animation listener.
     */
    public static AlphaAnimation animate(View view, long duration, long offset, float from, float to,
                                         boolean fillAfter, Animation.AnimationListener listener) {
        return alphaAnim(view, duration, offset, from, to, fillAfter, listener);
    }

    public static AlphaAnimation fade(View view, long duration, long offset, float from, float to,
                                      boolean fillAfter, Animation.AnimationListener listener) {
        return alphaAnim(view, duration, offset, from, to, fillAfter, listener);
    }

    public static AlphaAnimation fadeView(View view, long duration, long offset, float from, float to,
                                          boolean fillAfter, Animation.AnimationListener listener) {
        return alphaAnim(view, duration, offset, from, to, fillAfter, listener);
    }

    public static AlphaAnimation startAlphaAnimation(View view, long duration, long offset, float from, float to,
                                                     boolean fillAfter, Animation.AnimationListener listener) {
        return alphaAnim(view, duration, offset, from, to, fillAfter, listener);
    }

    public static AlphaAnimation alphaANIM(View view, long duration, long offset, float from, float to,
                                           boolean fillAfter, Animation.AnimationListener listener) {
        return alphaAnim(view, duration, offset, from, to, fillAfter, listener);
    }

    /**
     * Unlike the other alpha helpers, this returns a property animator built by
     * AnimatorUtils.AlphaANIM from the alpha keyframes given.
     */
    public static ObjectAnimator AlphaANIM(View view, float[] alpha) {
        return AnimatorUtils.AlphaANIM(view, alpha);
    }

    // ---------------------------------------------------------------- bars in and out (property animation)

    /** Fades and slides the view vertically (px) at once; the listener hears the end. */
    public static AnimatorSet pageANM(View view, long duration, float alphaFrom, float alphaTo,
                                      float yFrom, float yTo, Animator.AnimatorListener listener) {
        // Property animations change the view's real alpha and translationY, so the view keeps its
        // end state and takes touches where it ends. yFrom and yTo are in px.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, alphaFrom, alphaTo),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, yFrom, yTo));
        // One duration on the set applies to both child animators.
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        // The set starts before it is returned; keep it to cancel or end it.
        set.start();
        return set;
    }

    /**
     * The int duration widens to long, so this behaves exactly like pageANM.
     */
    public static AnimatorSet animate(View view, int duration, float alphaFrom, float alphaTo,
                                      float yFrom, float yTo, Animator.AnimatorListener listener) {
        return pageANM(view, duration, alphaFrom, alphaTo, yFrom, yTo, listener);
    }

    public static AnimatorSet alphaTranslateY(View view, long duration, float alphaFrom, float alphaTo,
                                              float yFrom, float yTo, Animator.AnimatorListener listener) {
        return pageANM(view, duration, alphaFrom, alphaTo, yFrom, yTo, listener);
    }

    public static AnimatorSet fadeTranslateY(View view, long duration, float alphaFrom, float alphaTo,
                                             float yFrom, float yTo, Animator.AnimatorListener listener) {
        return pageANM(view, duration, alphaFrom, alphaTo, yFrom, yTo, listener);
    }

    public static AnimatorSet animateAlphaTranslate(View view, long duration, float alphaFrom, float alphaTo,
                                                    float yFrom, float yTo, Animator.AnimatorListener listener) {
        return pageANM(view, duration, alphaFrom, alphaTo, yFrom, yTo, listener);
    }

    public static AnimatorSet fadeSlide(View view, long duration, float alphaFrom, float alphaTo,
                                        float yFrom, float yTo, Animator.AnimatorListener listener) {
        return pageANM(view, duration, alphaFrom, alphaTo, yFrom, yTo, listener);
    }

    public static AnimatorSet translateY(View view, long duration, float alphaFrom, float alphaTo,
                                         float yFrom, float yTo, Animator.AnimatorListener listener) {
        return pageANM(view, duration, alphaFrom, alphaTo, yFrom, yTo, listener);
    }

    /** Fades the view in (show) or out; the animator is returned unstarted. */
    public static Animator fadeAnimator(View view, boolean show) {
        // show picks the direction: true goes 0 to 1, false goes 1 to 0, both in 200 ms. Left
        // unstarted so callers can start it or put it in their own AnimatorSet.
        ObjectAnimator a = ObjectAnimator.ofFloat(view, View.ALPHA, show ? 0f : 1f, show ? 1f : 0f);
        a.setDuration(200);
        return a;
    }

    // ---------------------------------------------------------------- sliding (view animation)

    /** Slides by fractions of the view's own size. */
    public static TranslateAnimation translateANIM(View view, long duration, float fromX, float toX, float fromY, float toY,
                                                   boolean fillAfter, Animation.AnimationListener listener) {
        // RELATIVE_TO_SELF counts in the view's own width and height: fromY 1 and toY 0 slides the
        // view in from one own height below to where it is laid out.
        TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(duration);
        a.setFillAfter(fillAfter);
        a.setAnimationListener(listener);
        // Unlike alphaAnim, no clearAnimation runs first; startAnimation puts this animation in
        // place of the view's current one.
        if (view != null) {
            view.startAnimation(a);
        }
        return a;
    }

    public static TranslateAnimation translate(View view, long duration, float fromX, float toX, float fromY, float toY,
                                               boolean fillAfter, Animation.AnimationListener listener) {
        return translateANIM(view, duration, fromX, toX, fromY, toY, fillAfter, listener);
    }

    public static TranslateAnimation translateAnim(View view, long duration, float fromX, float toX, float fromY, float toY,
                                                   boolean fillAfter, Animation.AnimationListener listener) {
        return translateANIM(view, duration, fromX, toX, fromY, toY, fillAfter, listener);
    }

    public static TranslateAnimation animateView(View view, long duration, float fromX, float toX, float fromY, float toY,
                                                 boolean fillAfter, Animation.AnimationListener listener) {
        return translateANIM(view, duration, fromX, toX, fromY, toY, fillAfter, listener);
    }

    // ---------------------------------------------------------------- scaling (view animation)

    /** Scales around the view's centre. */
    public static ScaleAnimation scaleANIM(View view, float from, float to, long duration, boolean fillAfter,
                                           Animation.AnimationListener listener) {
        // A pivot of 0.5 of the view's own size on both axes makes the centre the fixed point.
        ScaleAnimation a = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        return startScale(view, a, duration, fillAfter, listener);
    }

    /** Scales around the pivot (px in the view). */
    public static ScaleAnimation scale(View view, float from, float to, float pivotX, float pivotY, long duration,
                                       boolean fillAfter, Animation.AnimationListener listener) {
        // This constructor takes the pivot in absolute px from the view's left and top, so 0, 0
        // scales from the top-left corner.
        ScaleAnimation a = new ScaleAnimation(from, to, from, to, pivotX, pivotY);
        return startScale(view, a, duration, fillAfter, listener);
    }

    public static ScaleAnimation scaleANIMV2(View view, float from, float to, float pivotX, float pivotY, long duration,
                                             boolean fillAfter, Animation.AnimationListener listener) {
        return scale(view, from, to, pivotX, pivotY, duration, fillAfter, listener);
    }

    /**
     * Shared tail of both scale builders: it sets timing and listener and starts only on a
     * non-null view.
     */
    private static ScaleAnimation startScale(View view, ScaleAnimation a, long duration, boolean fillAfter,
                                             Animation.AnimationListener listener) {
        a.setDuration(duration);
        a.setFillAfter(fillAfter);
        a.setAnimationListener(listener);
        if (view != null) {
            view.startAnimation(a);
        }
        return a;
    }

    /**
     * Overload without pivots, so it scales around the centre like scaleANIM.
     */
    public static ScaleAnimation scale(View view, float from, float to, long duration, boolean fillAfter,
                                       Animation.AnimationListener listener) {
        return scaleANIM(view, from, to, duration, fillAfter, listener);
    }

    public static ScaleAnimation scaleView(View view, float from, float to, long duration, boolean fillAfter,
                                           Animation.AnimationListener listener) {
        return scaleANIM(view, from, to, duration, fillAfter, listener);
    }

    public static ScaleAnimation startScaleAnim(View view, float from, float to, long duration, boolean fillAfter,
                                                Animation.AnimationListener listener) {
        return scaleANIM(view, from, to, duration, fillAfter, listener);
    }

    /**
     * Scales in (scaleDuration, from -> to, around the centre), then after fadeOffset fades
     * (fadeDuration, alphaFrom -> alphaTo): the way the filter name shows and goes.
     */
    public static AnimationSet showToast(View view, long scaleDuration, float from, float to, long fadeDuration,
                                         long fadeOffset, float alphaFrom, float alphaTo,
                                         Animation.AnimationListener listener) {
        // false lets each child keep its own interpolator. No duration is set on the set, so the
        // scale and the fade keep their own times: scaleDuration 200, fadeOffset 1000 and
        // fadeDuration 300 grow the view for 200 ms, hold it, then fade it from 1000 to 1300 ms.
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation s = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        s.setDuration(scaleDuration);
        AlphaAnimation a = new AlphaAnimation(alphaFrom, alphaTo);
        a.setDuration(fadeDuration);
        a.setStartOffset(fadeOffset);
        set.addAnimation(s);
        set.addAnimation(a);
        // fillAfter on the set keeps the faded end state, so the view does not jump back to full
        // alpha when the set ends.
        set.setFillAfter(true);
        set.setAnimationListener(listener);
        if (view != null) {
            view.startAnimation(set);
        }
        return set;
    }

    public static AnimationSet scaleAndFade(View view, long scaleDuration, float from, float to, long fadeDuration,
                                            long fadeOffset, float alphaFrom, float alphaTo,
                                            Animation.AnimationListener listener) {
        return showToast(view, scaleDuration, from, to, fadeDuration, fadeOffset, alphaFrom, alphaTo, listener);
    }

    public static AnimationSet scaleInFadeOut(View view, long scaleDuration, float from, float to, long fadeDuration,
                                              long fadeOffset, float alphaFrom, float alphaTo,
                                              Animation.AnimationListener listener) {
        return showToast(view, scaleDuration, from, to, fadeDuration, fadeOffset, alphaFrom, alphaTo, listener);
    }

    /**
     * Scales (around pivots relative to the view), turns (degrees), moves (px) and fades at once:
     * the taken photo flying into the album button.
     */
    public static AnimationSet showANIM(View view, long duration, float scaleFrom, float scaleTo, float pivotX,
                                        float pivotY, float rotateFrom, float rotateTo, float fromX, float toX,
                                        float fromY, float toY, float alphaFrom, float alphaTo, boolean fillAfter,
                                        Animation.AnimationListener listener) {
        // true makes every child share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        // Pivots are fractions of the view's own size here, so pivotX 0.5 and pivotY 0.5 is the
        // centre; the doc comment's relative pivots mean this.
        set.addAnimation(new ScaleAnimation(scaleFrom, scaleTo, scaleFrom, scaleTo, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY));
        // Rotation is added only when the angles differ, so equal angles leave the set with scale,
        // move and fade only.
        if (rotateFrom != rotateTo) {
            set.addAnimation(new RotateAnimation(rotateFrom, rotateTo, Animation.RELATIVE_TO_SELF, pivotX,
                    Animation.RELATIVE_TO_SELF, pivotY));
        }
        // This constructor takes absolute px offsets from where the view is laid out, unlike
        // translateANIM's fractions.
        set.addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
        set.addAnimation(new AlphaAnimation(alphaFrom, alphaTo));
        // The set's duration is applied to every child, so all four parts start and end together.
        set.setDuration(duration);
        set.setFillAfter(fillAfter);
        set.setAnimationListener(listener);
        if (view != null) {
            view.startAnimation(set);
        }
        return set;
    }

    public static AnimationSet scaleTranslate(View view, long duration, float scaleFrom, float scaleTo, float pivotX,
                                              float pivotY, float rotateFrom, float rotateTo, float fromX, float toX,
                                              float fromY, float toY, float alphaFrom, float alphaTo, boolean fillAfter,
                                              Animation.AnimationListener listener) {
        return showANIM(view, duration, scaleFrom, scaleTo, pivotX, pivotY, rotateFrom, rotateTo, fromX, toX, fromY, toY,
                alphaFrom, alphaTo, fillAfter, listener);
    }

    // ---------------------------------------------------------------- pops and shakes

    /** A short jump up and back (a button that got something new). */
    public static void jumpANIM(View view, Animation.AnimationListener listener) {
        // Grows to 1.2 around the centre for 150 ms. One reverse repeat brings it back, so the
        // whole jump takes 300 ms and ends at normal size.
        ScaleAnimation a = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(150);
        a.setRepeatCount(1);
        a.setRepeatMode(Animation.REVERSE);
        a.setAnimationListener(listener);
        if (view != null) {
            view.startAnimation(a);
        }
    }

    public static void jumpANIM(View view) {
        jumpANIM(view, null);
    }

    public static void bounce(View view) {
        jumpANIM(view, null);
    }

    public static void playClickAnim(View view, Animation.AnimationListener listener) {
        jumpANIM(view, listener);
    }

    public static void startAnimation(View view, Animation.AnimationListener listener) {
        jumpANIM(view, listener);
    }

    /** Pops the view in from nothing, overshooting a little. */
    public static void startShowAnim(View view) {
        // Unlike the other view helpers, nothing is built for a null view.
        if (view == null) {
            return;
        }
        // Starts at zero size. The overshoot interpolator carries it a little past full size
        // before it settles at 1 after 300 ms.
        ScaleAnimation a = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(300);
        a.setInterpolator(new OvershootInterpolator());
        view.startAnimation(a);
    }

    /** A short sideways shake (a wrong entry). */
    public static Animation shakeAnim(Context context) {
        // 10 dp turned into px with the screen density. CycleInterpolator(4) swings between the
        // two ends four times within 500 ms. Only the animation is returned; the caller starts it
        // on a view.
        TranslateAnimation a = new TranslateAnimation(0, 10 * densityOf(context), 0, 0);
        a.setDuration(500);
        a.setInterpolator(new CycleInterpolator(4));
        return a;
    }

    public static Animation createShakeAnimation(Context context) {
        return shakeAnim(context);
    }

    /**
     * Without a context the density counts as 1, so the shake is 10 px.
     */
    private static float densityOf(Context context) {
        return context != null ? context.getResources().getDisplayMetrics().density : 1f;
    }

    /** Spins the view for as long as it shows (a loading icon). */
    public static void startLoadingAnim(View view) {
        if (view == null) {
            return;
        }
        // One turn per second around the centre, repeated without end at constant speed; it stops
        // only when the view's animation is cleared or replaced.
        RotateAnimation a = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(1000);
        a.setRepeatCount(Animation.INFINITE);
        a.setInterpolator(new LinearInterpolator());
        view.startAnimation(a);
    }

    public static void startLoadingAnimation(View view) {
        startLoadingAnim(view);
    }

    public static void startRotation(View view) {
        startLoadingAnim(view);
    }

    // ---------------------------------------------------------------- values

    /** Runs a float from one value to another; the listener gets every step. */
    public static ValueAnimator valueAnimaFloat(long duration, float from, float to,
                                                ValueAnimator.AnimatorUpdateListener listener) {
        // ValueAnimator only produces numbers; the update listener must read getAnimatedValue and
        // apply it. A null listener is skipped, and the animator still runs.
        ValueAnimator a = ValueAnimator.ofFloat(from, to);
        a.setDuration(duration);
        if (listener != null) {
            a.addUpdateListener(listener);
        }
        // Started before it is returned, so the first update can come before the caller holds the
        // animator.
        a.start();
        return a;
    }

    /**
     * animateFloat, playValueAnimation and startValueAnimator pass their arguments unchanged to
     * valueAnimaFloat.
     */
    public static ValueAnimator animateFloat(long duration, float from, float to,
                                             ValueAnimator.AnimatorUpdateListener listener) {
        return valueAnimaFloat(duration, from, to, listener);
    }

    public static ValueAnimator playValueAnimation(long duration, float from, float to,
                                                   ValueAnimator.AnimatorUpdateListener listener) {
        return valueAnimaFloat(duration, from, to, listener);
    }

    public static ValueAnimator startValueAnimator(long duration, float from, float to,
                                                   ValueAnimator.AnimatorUpdateListener listener) {
        return valueAnimaFloat(duration, from, to, listener);
    }
}
