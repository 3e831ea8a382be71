/*
 * Moves the caller's matrix in X and Y by values interpolated from the active keyframe, which the
 * AnimGroup parser has already turned into centered coordinates. Each update sets value for X and
 * translateY for Y from the same eased time; transform builds the translation into the scratch
 * matrix and premultiplies it.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

import android.opengl.Matrix;

public class TranslateAnim extends AnimTrack {
    private float translateY;
    /**
     * Scale used for the Y interpolation, kept apart from the X scale valueScale.
     */
    private float yScale = 1.0f;

    public TranslateAnim() {
        // Zeroing both end values makes the bounds keyframe interpolate 0 to 0, so the track does
        // not move without keyframes.
        this.bounds.setTo(0.0f);
        this.bounds.setToY(0.0f);
    }

    @Override
    public void transform(float[] matrix, int target) {
        super.transform(matrix, target);
        // Any target other than 1 or 2 is treated as 1.
        if (target != 1) {
            if (target != 2) {
                target = 1;
            }
        }
        // Offsets are multiplied by the target, so target 2 doubles them: value 0.25 becomes a
        // shift of 0.5.
        Matrix.translateM(this.matrix, 0, this.value * ((float) target), this.translateY * ((float) target), 0.0f);
        premultiply(matrix);
    }

    @Override
    protected void updateValue(Keyframe keyframe, float time, float clampedTime) {
        if (keyframe != null) {
            float newTime = keyframe.mapTime(clampedTime, this.timeScale);
            this.value = keyframe.interpolateX(newTime, this.valueScale);
            this.translateY = keyframe.interpolateY(newTime, this.yScale);
            return;
        }
        // Without a keyframe, both axes stay 0.
        this.value = 0.0f;
        this.translateY = 0.0f;
    }

    @Override
    public void setKeyframes(Keyframe head) {
        super.setKeyframes(head);
        if (this.bounds != null) {
            // Starts the Y offset at the first keyframe's fromY, just as the base class starts
            // value at its from.
            this.translateY = this.bounds.getFromY();
        }
    }

    @Override
    protected String getName() {
        return "Translate";
    }
}
