/*
 * Builds two looping-free scale animations for a view, a bounce and a softer pulse. Each public
 * method asks its private helper for one ObjectAnimator per axis, SCALE_X and SCALE_Y, both built
 * from the same keyframe list, and joins them in an AnimatorSet so the view scales uniformly. No
 * state is kept between calls. The returned set is not started, so the caller must call start() on
 * it.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

public class StyleFlagAnimUtils {

    /**
     * 弹跳动画
     */
    public static AnimatorSet scaleAnim(View view) {
        // X and Y get identical keyframes, so the width and height of the view always change by
        // the same factor.
        ObjectAnimator animX = createBounceAnimator(view, View.SCALE_X);
        ObjectAnimator animY = createBounceAnimator(view, View.SCALE_Y);

        AnimatorSet animSet = new AnimatorSet();
        // playTogether starts both axes at the same moment. The set is handed back unstarted.
        animSet.playTogether(animX, animY);
        return animSet;
    }

    private static ObjectAnimator createBounceAnimator(View view, Property property) {
        // Eight evenly spaced fractions from 0 to 1. A keyframe fraction is a share of the
        // duration, so with 1000 ms each step lasts about 143 ms.
        float[] valueTime = {0, 1.0f * 1 / 7, 1.0f * 2 / 7, 1.0f * 3 / 7, 1.0f * 4 / 7
                , 1.0f * 5 / 7, 1.0f * 6 / 7, 1.0f};
        // Scale climbs 1 → 1.2 → 1.4 by 2/7 (about 286 ms), falls back to 1 at 4/7, dips to 0.8 at
        // 6/7 and ends at 1. The view therefore finishes at its normal size.
        PropertyValuesHolder pvhSx = PropertyValuesHolder.ofKeyframe(property,
                Keyframe.ofFloat(valueTime[0], 1),//缩放默认值1
                Keyframe.ofFloat(valueTime[1], 1.2f),
                Keyframe.ofFloat(valueTime[2], 1.4f),//缩放到1.4
                Keyframe.ofFloat(valueTime[3], 1.2f),
                Keyframe.ofFloat(valueTime[4], 1),
                Keyframe.ofFloat(valueTime[5], 0.9f),
                Keyframe.ofFloat(valueTime[6], 0.8f),
                Keyframe.ofFloat(valueTime[7], 1f));

        ObjectAnimator oq = ObjectAnimator.ofPropertyValuesHolder(view, pvhSx)
                .setDuration(1000);
        return oq;
    }

    /**
     * 心跳动画
     */
    public static AnimatorSet scaleAnim2(View view) {
        ObjectAnimator animX = createPulseAnimator(view, View.SCALE_X);
        ObjectAnimator animY = createPulseAnimator(view, View.SCALE_Y);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animX, animY);
        return animSet;
    }

    private static ObjectAnimator createPulseAnimator(View view, Property property) {
        // Twenty-one fractions in steps of 1/20. At the 600 ms duration set below, each step lasts
        // 30 ms.
        float[] valueTime = {0, 1.0f * 1 / 20, 2.0f * 1 / 20, 3.0f * 1 / 20, 4.0f * 1 / 20,
                5.0f * 1 / 20, 6.0f * 1 / 20, 7.0f * 1 / 20, 8.0f * 1 / 20, 9.0f * 1 / 20,
                10.0f * 1 / 20, 11.0f * 1 / 20, 12.0f * 1 / 20, 13.0f * 1 / 20, 14.0f * 1 / 20,
                15.0f * 1 / 20, 16.0f * 1 / 20, 17.0f * 1 / 20, 18.0f * 1 / 20, 19.0f * 1 / 20,
                1};
        // Scale drops 0.01 per step to 0.9 at fraction 10/20 (300 ms), then rises by the same
        // steps back to 1.0. This gives a symmetric shrink-and-return that ends at normal size.
        PropertyValuesHolder pvhSx = PropertyValuesHolder.ofKeyframe(property,
                Keyframe.ofFloat(valueTime[0], 1),//缩放默认值1
                Keyframe.ofFloat(valueTime[1], 0.99f)
                , Keyframe.ofFloat(valueTime[2], 0.98f)
                , Keyframe.ofFloat(valueTime[3], 0.97f)
                , Keyframe.ofFloat(valueTime[4], 0.96f)
                ,
                Keyframe.ofFloat(valueTime[5], 0.95f)
                , Keyframe.ofFloat(valueTime[6], 0.94f)
                , Keyframe.ofFloat(valueTime[7], 0.93f)
                , Keyframe.ofFloat(valueTime[8], 0.92f)
                , Keyframe.ofFloat(valueTime[9], 0.91f)
                ,
                Keyframe.ofFloat(valueTime[10], 0.90f)//缩放到0.9
                , Keyframe.ofFloat(valueTime[11], 0.91f)
                , Keyframe.ofFloat(valueTime[12], 0.92f)
                , Keyframe.ofFloat(valueTime[13], 0.93f)
                , Keyframe.ofFloat(valueTime[14], 0.94f)
                ,
                Keyframe.ofFloat(valueTime[15], 0.95f)
                , Keyframe.ofFloat(valueTime[16], 0.96f)
                , Keyframe.ofFloat(valueTime[17], 0.97f)
                , Keyframe.ofFloat(valueTime[18], 0.98f)
                , Keyframe.ofFloat(valueTime[19], 0.99f)
                ,
                Keyframe.ofFloat(valueTime[20], 1.0f));

        ObjectAnimator oq = ObjectAnimator.ofPropertyValuesHolder(view, pvhSx)
                .setDuration(600);
        return oq;
    }
}
