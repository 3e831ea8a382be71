/*
 * Pulses a scale factor over a 600-unit cycle of the time value. setIntensity computes the factor
 * from the cycle position, and onDrawStart uploads it to the scalePercent uniform.
 */
package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class ScalePulseFilter extends BaseFilter {
    private int scaleLocation;
    /**
     * Starts at 1, the value at the start of each cycle.
     */
    private float scale = 1.0F;

    public ScalePulseFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.stringIdUpperA);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Example: intensity 300 with extraValue 0 gives t 0.5, whose distance from the middle is
        // 0, so t becomes 0.5 and the scale is 2.6^0.5, about 1.61. At the start of a cycle t is 0
        // and the scale is 1.
        float t = (this.intensity - this.extraValue) / 600.0F;
        // Triangle wave peaking in the middle of each cycle.
        t = Math.abs(t - (float) ((int) t) - 0.5F);
        t = 0.5F - t;
        this.scale = (float) Math.pow(2.5999999046325684D, t);
        // For non-negative input the exponent lies in [0, 0.5], so the scale is already at least
        // 1. The clamp matters for negative input, where the truncated fraction can push the
        // exponent below 0.
        this.scale = Math.max(this.scale, 1.0F);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(this.scaleLocation, this.scale);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        this.scaleLocation = GLES20.glGetUniformLocation(this.program, "scalePercent");
    }
}
