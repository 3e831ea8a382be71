/*
 * Counts a progress value down from 1 to 0 by a fixed step on each setIntensity call, and sends it
 * to the shader with a fixed scale of 1.3. A time value lower than the last one restarts the count
 * at 1. setDuration sets the step so the countdown takes 30 calls per unit of duration.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class DecayProgressFilter extends BaseFilter {
    private int progressLocation;
    private int scaleLocation;
    private boolean changed;
    private final int steps = 10;
    private float progress = 1.0F;
    private float decayStep = 0.0033333334F;
    private final float scaleValue = 1.3F;

    public DecayProgressFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.stringIdLowerXAlt);
    }

    @Override
    public void setIntensity(float intensity) {
        // Going back in time restarts the decay.
        if (this.intensity > intensity) {
            this.progress = 1.0F;
        }

        // changed is stored, but the decay below runs on every call, even when the value repeats.
        this.changed = this.intensity != intensity;
        super.setIntensity(intensity);
        // Example with the default step of 1/300: after 150 calls progress is about 0.5, and it
        // stays at 0 from about the 300th call on.
        this.progress -= this.decayStep;
        if (this.progress < 0.0F) {
            this.progress = 0.0F;
        }

    }

    public void setDuration(int duration) {
        // A duration of exactly 10 returns early and keeps the current step. Zero or negative
        // becomes 10, giving 1/300. Example: duration 5 gives 1/150.
        if (10 != duration) {
            if (duration <= 0) {
                duration = 10;
            }

            this.decayStep = 1.0F / (30.0F * (float) duration);
        }

    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(this.progressLocation, this.progress);
        GLES20.glUniform1f(this.scaleLocation, 1.3F);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        this.progressLocation = GLES20.glGetUniformLocation(this.program, "progress");
        this.scaleLocation = GLES20.glGetUniformLocation(this.program, "scale");
    }
}
