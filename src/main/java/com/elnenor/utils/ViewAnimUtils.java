package com.elnenor.utils;

/** The view animations of {@link AnimUtils}, under the name the camera layout uses. */
public class ViewAnimUtils extends AnimUtils {

    /** Fades the view (after the offset) from one alpha to another. */
    public static android.view.animation.AlphaAnimation fadeOut(android.view.View view, long duration, long offset,
            float from, float to, boolean fillAfter, android.view.animation.Animation.AnimationListener listener) {
        return alphaAnim(view, duration, offset, from, to, fillAfter, listener);
    }
}
