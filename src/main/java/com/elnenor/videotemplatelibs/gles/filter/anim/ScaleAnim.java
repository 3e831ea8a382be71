/*
 * Scales the caller's matrix uniformly in X and Y by the track's value around a pivot taken from
 * the active keyframe; Z is left at 1. Without keyframes the bounds run from 0 to 1, so the scale
 * equals the clamped time.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

import android.opengl.Matrix;

public class ScaleAnim extends AnimTrack {
    private float pivotX;
    private float pivotY;

    @Override
    public void transform(float[] matrix, int target) {
        super.transform(matrix, target);
        float offY;
        // Any target other than 1 or 2 is treated as 1; for target 1 the pivot is mapped through
        // the incoming matrix with computeOffset, otherwise it is used as given.
        if (target != 1) {
            if (target != 2) {
                target = 1;
            }
        }
        float offX;
        if (target == 1) {
            offX = computeOffset(matrix, 0, this.pivotX);
            offY = computeOffset(matrix, 1, this.pivotY);
        } else {
            offX = this.pivotX;
            offY = this.pivotY;
        }
        Matrix.translateM(this.matrix, 0, offX, offY, 0.0f);
        // A value of 0 collapses X and Y to the pivot, and a negative value mirrors both.
        Matrix.scaleM(this.matrix, 0, this.value, this.value, 1.0f);
        Matrix.translateM(this.matrix, 0, -offX, -offY, 0.0f);
        premultiply(matrix);
    }

    @Override
    protected void updateValue(Keyframe keyframe, float time, float clampedTime) {
        super.updateValue(keyframe, time, clampedTime);
        if (keyframe != null) {
            this.pivotX = keyframe.getPivotX();
            this.pivotY = keyframe.getPivotY();
            return;
        }
        this.pivotX = 0.0f;
        this.pivotY = 0.0f;
    }

    @Override
    protected String getName() {
        return "Scale";
    }
}
