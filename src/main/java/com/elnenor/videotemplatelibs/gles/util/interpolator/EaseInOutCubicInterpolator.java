/*
 * Maps linear progress t in [0,1] onto an ease-in-out cubic curve that is slow at both ends; for
 * example, t=0.25 gives 0.5·0.5³ = 0.0625.
 */
package com.elnenor.videotemplatelibs.gles.util.interpolator;

import android.view.animation.Interpolator;

public class EaseInOutCubicInterpolator implements Interpolator {
    public EaseInOutCubicInterpolator() {
    }


    public float getInterpolation(float t) {
        return 0.5F * (t < 0.5F ? this.cube(t * 2.0F) : this.cube(t * 2.0F - 2.0F) + 2.0F);
    }

    private float cube(float t) {
        return t * t * t;
    }
}
