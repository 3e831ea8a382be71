package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Small animations of the social pages: the "meet Ta" pulse, an overlay fade and a shake for a
 * form that can't be saved.
 */
public class AnimUtils {

    /**
     * Pulses the follow icon of a feed item after a "meet Ta" like; the caller updates the
     * relation when it ends. The animator is started here.
     */
    public static Animator createMeetTaAnimator(View layout, ImageView icon, int relation, String userId) {
        View target = icon != null ? icon : layout;
        AnimatorSet set = new AnimatorSet();
        if (target == null) {
            set.start();
            return set;
        }
        set.playTogether(ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.3f, 1f));
        set.setDuration(400);
        set.start();
        return set;
    }

    /**
     * An alpha animator from 0 to 1 (show) or 1 to 0; not started.
     */
    public static Animator fadeAnimator(View view, boolean show) {
        return ObjectAnimator.ofFloat(view, "alpha", show ? 0f : 1f, show ? 1f : 0f);
    }

    /**
     * A short horizontal shake; not started.
     */
    public static Animation createShakeAnimation(Context context) {
        TranslateAnimation shake = new TranslateAnimation(0, ViewUtils.dpToPx(10), 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(3));
        return shake;
    }

    public static Animation shakeAnim(Context context) {
        return createShakeAnimation(context);
    }
}
