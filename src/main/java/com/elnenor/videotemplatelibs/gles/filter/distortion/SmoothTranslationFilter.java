/*
 * Slides the image in one of four directions by moving a progress value between 0 and 1. It sends
 * progress, a fixed scale of 1.2 and a 0 or 1 translation_x flag to the shader. setDirection picks
 * the start value and the flag for a GPUEffectFilterType. On each call with a new time value,
 * setIntensity steps progress up for left and bottom or down for right and top. Going back in time
 * re-runs setDirection, which restarts from that direction's start value.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class SmoothTranslationFilter extends BaseFilter {
    private int progressLocation;
    private int scaleLocation;
    private int translationLocation;
    private final int defaultDuration = 8;
    /**
     * Only the four SMOOTH_TRANSLATION types are kept; setDirection maps any other type to LEFT.
     */
    private GPUEffectFilterType direction;
    /**
     * Sent as translation_x: true for LEFT and RIGHT, false for BTM and TOP.
     */
    private boolean forward;
    /**
     * Default of 1/240, so a full slide takes about 240 changed calls, which is 30 per unit of the
     * default duration 8.
     */
    private float step;
    private float progress;
    private boolean changed;

    public SmoothTranslationFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.stringIdLowerYAlt);
        this.direction = GPUEffectFilterType.SMOOTH_TRANSLATION_LEFT;
        this.forward = true;
        this.step = 0.004166667F;
        this.progress = 0.0F;
    }

    @Override
    public void setIntensity(float intensity) {
        // Compared before the base setter runs, so it tests against the previous value.
        this.changed = this.intensity != intensity;
        // Going back in time resets the progress for the current direction.
        if (this.intensity > intensity) {
            // The reset happens in the same call as the step below. Right after a rewind with
            // direction LEFT, progress is therefore 1/240 rather than 0.
            this.setDirection(this.direction);
        }

        super.setIntensity(intensity);
        if (this.changed) {
            // LEFT and BTM count up and clamp at 1; RIGHT and TOP count down and clamp at 0.
            if (GPUEffectFilterType.SMOOTH_TRANSLATION_LEFT != this.direction && GPUEffectFilterType.SMOOTH_TRANSLATION_BTM != this.direction) {
                if (GPUEffectFilterType.SMOOTH_TRANSLATION_RIGHT == this.direction || GPUEffectFilterType.SMOOTH_TRANSLATION_TOP == this.direction) {
                    this.progress -= this.step;
                    if (this.progress < 0.0F) {
                        this.progress = 0.0F;
                    }
                }
            } else {
                this.progress += this.step;
                if (this.progress > 1.0F) {
                    this.progress = 1.0F;
                }
            }
        }

    }

    public void setDuration(int duration) {
        // A duration of exactly 8 returns early and keeps the current step. Zero or negative
        // becomes 8, giving 1/240. Example: duration 4 gives 1/120.
        if (8 != duration) {
            if (duration <= 0) {
                duration = 8;
            }

            this.step = 1.0F / (30.0F * (float) duration);
        }

    }

    /**
     * Returns this so the call can be chained. The type must not be null, because a switch on a
     * null enum throws NullPointerException.
     */
    public SmoothTranslationFilter setDirection(GPUEffectFilterType type) {
        this.direction = type;
        switch (type) {
            case SMOOTH_TRANSLATION_RIGHT:
                this.progress = 1.0F;
                this.forward = true;
                break;
            case SMOOTH_TRANSLATION_LEFT:
                this.progress = 0.0F;
                this.forward = true;
                break;
            case SMOOTH_TRANSLATION_BTM:
                this.progress = 0.0F;
                this.forward = false;
                break;
            case SMOOTH_TRANSLATION_TOP:
                this.progress = 1.0F;
                this.forward = false;
                break;
            default:
                this.direction = GPUEffectFilterType.SMOOTH_TRANSLATION_LEFT;
                this.progress = 0.0F;
                this.forward = true;
        }

        return this;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(this.progressLocation, this.progress);
        GLES20.glUniform1f(this.scaleLocation, 1.2F);
        GLES20.glUniform1f(this.translationLocation, this.forward ? 1.0F : 0.0F);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        this.progressLocation = GLES20.glGetUniformLocation(this.program, "progress");
        this.scaleLocation = GLES20.glGetUniformLocation(this.program, "scale");
        this.translationLocation = GLES20.glGetUniformLocation(this.program, "translation_x");
    }
}
