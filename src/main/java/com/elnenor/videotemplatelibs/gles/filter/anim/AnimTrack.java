/*
 * Base for one animated property: holds a linked chain of keyframes, maps a normalized time to a
 * current value, and turns that value into a 4×4 matrix. setKeyframes sets the chain and the
 * bounds keyframe from its first and last entries. update clamps the time, picks the active
 * keyframe with findKeyframe and lets updateValue compute value. Subclass transform methods first
 * call this transform to reset the scratch matrix to identity, build their own transform into it
 * and then call premultiply to fold it into the caller's matrix.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

import android.opengl.Matrix;

public abstract class AnimTrack {
    /**
     * Spans the first keyframe's start values to the last keyframe's end values; update uses it
     * when there is no chain, so with the defaults 0 to 1 the value simply equals the clamped
     * time.
     */
    protected Keyframe bounds = new Keyframe();
    protected Keyframe keyframes;
    protected float[] matrix;
    protected float value;
    /**
     * Y scale applied around rotations by RotateAnim; at 1 the scale pair cancels out.
     */
    protected float aspect = 1.0f;
    protected float timeScale = 1.0f;
    protected float valueScale = 1.0f;
    private final float[] product = new float[16];

    protected abstract String getName();

    public AnimTrack() {
    }

    public void applyY(float[] matrix) {
        transform(matrix, 1);
    }

    /**
     * Allocates the scratch matrix on first use and resets it to identity; subclasses must call
     * this before adding their own steps.
     */
    public void transform(float[] matrix, int target) {
        if (this.matrix == null) {
            this.matrix = new float[16];
        }
        Matrix.setIdentityM(this.matrix, 0);
    }

    /**
     * matrix becomes this.matrix times matrix. multiplyMM needs a result apart from its operands,
     * so the product is built in a scratch array and copied back.
     */
    protected void premultiply(float[] matrix) {
        Matrix.multiplyMM(product, 0, this.matrix, 0, matrix, 0);
        System.arraycopy(product, 0, matrix, 0, 16);
    }

    public void applyZ(float[] matrix) {
        transform(matrix, 2);
    }

    public void reset() {
        this.bounds.reset();
    }

    /**
     * Keyframe-local time comes from mapTime and is then interpolated between the keyframe's from
     * and to; the raw time argument is not used here.
     */
    protected void updateValue(Keyframe keyframe, float time, float clampedTime) {
        if (keyframe != null) {
            this.value = keyframe.interpolateX(keyframe.mapTime(clampedTime, this.timeScale), this.valueScale);
        } else {
            this.value = clampedTime;
        }
    }

    // Returns the first keyframe whose end time is not before the given time, else the last one
    protected Keyframe findKeyframe(Keyframe def, Keyframe head, float time) {
        if (head != null) {
            Keyframe last = head;
            while (head != null && !(time <= head.getEndTime())) {
                Keyframe last2 = head;
                head = head.getNext();
                last = last2;
            }
            if (head != null) {
                last = head;
            }
            if (last != null) {
                def = last;
            }
        }
        return def;
    }

    /**
     * Turns an offset in the object's unit space into a coordinate in the space of the
     * column-major matrix along axis target (0 X, 1 Y, 2 Z); returns 0 for a null array or one
     * whose length is not 16.
     */
    public float computeOffset(float[] matrix, int target, float offset) {
        float sign;
        float diagonal;
        float osign;
        float ovalue;
        if (matrix == null || matrix.length != 16) {
            return 0.0f;
        }
        // A zero offset yields only the translation entry of that axis, indices 12, 13 and 14.
        if (offset == 0.0f || offset == -0.0f) {
            if (target == 1) {
                return matrix[13];
            }
            if (target == 2) {
                return matrix[14];
            }
            return matrix[12];
        }
        // The length of the first two entries of the axis's column gives that axis's scale, and
        // the sign turns negative when either entry is negative.
        if (target == 1) {
            sign = (matrix[5] < 0.0f || matrix[4] < 0.0f) ? -1.0f : 1.0f;
            diagonal = (float) Math.sqrt((double) ((matrix[5] * matrix[5]) + (matrix[4] * matrix[4])));
            osign = sign;
            ovalue = matrix[13];
        } else if (target == 2) {
            sign = (matrix[10] < 0.0f || matrix[8] < 0.0f) ? -1.0f : 1.0f;
            diagonal = (float) Math.sqrt((double) ((matrix[10] * matrix[10]) + (matrix[8] * matrix[8])));
            osign = sign;
            ovalue = matrix[14];
        } else {
            sign = (matrix[0] < 0.0f || matrix[1] < 0.0f) ? -1.0f : 1.0f;
            diagonal = (float) Math.sqrt((double) ((matrix[0] * matrix[0]) + (matrix[1] * matrix[1])));
            osign = sign;
            ovalue = matrix[12];
        }
        // Example: matrix[0] 2, matrix[1] 0, matrix[12] 0.5 and offset 0.25 give 0.5 + 2 × 0.25 =
        // 1.0 for X.
        return ovalue + ((osign * diagonal) * offset);
    }

    public float getValue() {
        return this.value;
    }

    /**
     * A null head clears the chain and leaves bounds and value as they were.
     */
    public void setKeyframes(Keyframe head) {
        this.keyframes = head;
        if (head != null) {
            // The walk starts at the second keyframe, so tail stays null for a single keyframe and
            // the else branch reuses the head's end values.
            Keyframe tail = head.getNext();
            while (tail != null && tail.getNext() != null) {
                tail = tail.getNext();
            }
            this.bounds.setFrom(this.keyframes.getFrom());
            this.bounds.setFromY(this.keyframes.getFromY());
            if (tail != null) {
                this.bounds.setTo(tail.getTo());
                this.bounds.setToY(tail.getToY());
            } else {
                this.bounds.setTo(this.keyframes.getTo());
                this.bounds.setToY(this.keyframes.getToY());
            }
            // Starts the value at the first keyframe's from until update runs.
            this.value = this.bounds.getFrom();
        }
    }

    public void update(float time) {
        // NaN passes through clamp unchanged, since both comparisons are false for it.
        float clampedTime = clamp(time);
        updateValue(findKeyframe(this.bounds, this.keyframes, clampedTime), time, clampedTime);
    }

    protected float clamp(float time) {
        if (time < 0.0f) {
            return 0.0f;
        }
        if (time > 1.0f) {
            return 1.0f;
        }
        return time;
    }
}
