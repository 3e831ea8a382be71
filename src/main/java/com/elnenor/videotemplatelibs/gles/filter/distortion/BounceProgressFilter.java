/*
 * Moves a progress value back and forth between 0 and 1 by a fixed step each time the time value
 * changes, and sends it to the shader with a fixed scale of 1.3. Motion counts calls that bring a
 * new value, not elapsed time, so its speed depends on how often setIntensity is called with
 * changing input.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class BounceProgressFilter extends BaseFilter {
    private int progressLocation;
    private int scaleLocation;
    private final int steps = 10;
    private float progress;
    private boolean forward = true;
    /**
     * Step per changed call, 1/300, so a sweep from 0 to 1 takes about 300 such calls.
     */
    private float progressStep = 0.0033333334F;
    private boolean changed;
    private final float scaleValue = 1.3F;

    public BounceProgressFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.stringIdLowerXAlt);
    }

    @Override
    public void setIntensity(float intensity) {
        // Compared before the base setter runs, so it tests against the previous value. A call
        // with the same value leaves progress where it is.
        this.changed = this.intensity != intensity;
        super.setIntensity(intensity);
        // Progress bounces between 0 and 1 while the value keeps changing.
        if (this.changed) {
            if (this.forward) {
                this.progress += this.progressStep;
                // Overshoot is clamped to 1 and the direction flips, so 1 is held for one call
                // before the value moves back down.
                if (this.progress > 1.0F) {
                    this.progress = 1.0F;
                    this.forward = false;
                }
            } else {
                this.progress -= this.progressStep;
                if (this.progress < 0.0F) {
                    this.progress = 0.0F;
                    this.forward = true;
                }
            }
        }

    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(this.progressLocation, this.progress);
        // Uploads the literal 1.3, the same value as scaleValue.
        GLES20.glUniform1f(this.scaleLocation, 1.3F);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        this.progressLocation = GLES20.glGetUniformLocation(this.program, "progress");
        this.scaleLocation = GLES20.glGetUniformLocation(this.program, "scale");
    }
}
