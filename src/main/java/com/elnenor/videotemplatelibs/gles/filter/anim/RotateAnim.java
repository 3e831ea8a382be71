/*
 * Rotates the caller's matrix by the track's value in degrees about a pivot. Each update takes the
 * axis and pivot from the active keyframe; transform then builds translate-to-pivot, aspect scale,
 * rotate, inverse aspect scale and translate-back into the scratch matrix and premultiplies it
 * into the caller's matrix.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

import android.opengl.Matrix;

public class RotateAnim extends AnimTrack {
    private int axis;
    private float pivotX;
    private float pivotY;
    private float pivotZ;

    public RotateAnim() {
        // With no keyframes the bounds keyframe runs from 0 to 0, so the angle stays 0 instead of
        // following time.
        this.bounds.setTo(0.0f);
    }

    @Override
    public void transform(float[] matrix, int target) {
        super.transform(matrix, target);
        float offX;
        float offY;
        float offZ;
        // Any target other than 1 or 2 is treated as 1.
        if (target != 1) {
            if (target != 2) {
                target = 1;
            }
        }
        // For target 1 the pivot is first mapped into the incoming matrix's space with
        // computeOffset, so it follows any scale and translation already applied; for target 2 it
        // is used as given.
        if (target == 1) {
            offX = computeOffset(matrix, 0, this.pivotX);
            offY = computeOffset(matrix, 1, this.pivotY);
            offZ = computeOffset(matrix, 2, this.pivotZ);
        } else {
            offX = this.pivotX;
            offY = this.pivotY;
            offZ = this.pivotZ;
        }
        Matrix.translateM(this.matrix, 0, offX, offY, offZ);
        // Axis 1 rotates about X, 2 about Y and any other value about Z; the aspect scale around
        // each rotation keeps the Y axis undistorted when aspect is not 1.
        if (this.axis == 1) {
            Matrix.scaleM(this.matrix, 0, 1.0f, this.aspect, 1.0f);
            Matrix.rotateM(this.matrix, 0, this.value, 1.0f, 0.0f, 0.0f);
            Matrix.scaleM(this.matrix, 0, 1.0f, 1.0f / this.aspect, 1.0f);
        } else if (this.axis == 2) {
            Matrix.scaleM(this.matrix, 0, 1.0f, this.aspect, 1.0f);
            Matrix.rotateM(this.matrix, 0, this.value, 0.0f, 1.0f, 0.0f);
            Matrix.scaleM(this.matrix, 0, 1.0f, 1.0f / this.aspect, 1.0f);
        } else {
            Matrix.scaleM(this.matrix, 0, 1.0f, this.aspect, 1.0f);
            Matrix.rotateM(this.matrix, 0, this.value, 0.0f, 0.0f, 1.0f);
            Matrix.scaleM(this.matrix, 0, 1.0f, 1.0f / this.aspect, 1.0f);
        }
        // Undoing the pivot translation last makes the rotation turn around the pivot instead of
        // the origin.
        Matrix.translateM(this.matrix, 0, -offX, -offY, -offZ);
        premultiply(matrix);
    }

    @Override
    protected void updateValue(Keyframe keyframe, float time, float clampedTime) {
        super.updateValue(keyframe, time, clampedTime);
        if (keyframe != null) {
            // The AnimGroup parser stores the axis key in the interpolation field, which is read
            // back here.
            this.axis = keyframe.getInterpolation();
            this.pivotX = keyframe.getPivotX();
            this.pivotY = keyframe.getPivotY();
            this.pivotZ = keyframe.getPivotZ();
            return;
        }
        this.axis = 0;
        this.pivotX = 0.0f;
        this.pivotY = 0.0f;
        this.pivotZ = 0.0f;
    }

    @Override
    protected String getName() {
        return "Rotate";
    }
}
