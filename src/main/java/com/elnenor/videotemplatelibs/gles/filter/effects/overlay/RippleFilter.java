/*
 * Applies a ripple fragment shader whose only per-instance input is time, derived from the
 * intensity. setIntensity turns the intensity into a time step and keeps it. onInitLocations looks
 * up the uniform handles once the program exists. onDrawStart then sends fixed ripple settings,
 * the output size and that stored time on every draw, so setIntensity must run before a frame for
 * the new time to show.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.overlay;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class RippleFilter extends BaseFilter {
    private int centerXHandle;
    private int centerYHandle;
    private int rippleCountHandle;
    private int rippleHeightHandle;
    private int maxWidthHandle;
    private int videoWidthHandle;
    private int videoHeightHandle;
    private int timeHandle;

    /**
     * Time value sent as the shader's "time" uniform; it stays 0 until setIntensity is first
     * called.
     */
    private float timeStep;

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Reads this.intensity after the base call, so it uses whatever the base class stored. For
        // example, an intensity of 800 with an extraValue of 0 gives 4 * 800 / 1600 = 2.
        timeStep = 4f * (this.intensity - extraValue) / 1600f;
    }

    public RippleFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ResStringIds.RIPPLE_FRAGMENT_SHADER);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Centre, ripple count, ripple height and maximum width are the same on every frame; only
        // the output size and time vary.
        GLES20.glUniform1f(centerXHandle, 0.5f);
        GLES20.glUniform1f(centerYHandle, 0.35f);
        GLES20.glUniform1f(rippleCountHandle, 5f);
        GLES20.glUniform1f(rippleHeightHandle, 14f);
        GLES20.glUniform1f(maxWidthHandle, 1000f);
        GLES20.glUniform1f(videoWidthHandle, outputWidth);
        GLES20.glUniform1f(videoHeightHandle, outputHeight);
        GLES20.glUniform1f(timeHandle, timeStep);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // Handles for names the linked shader lacks come back as -1, and glUniform calls on -1 are
        // silently ignored.
        centerXHandle = GLES20.glGetUniformLocation(program, "centerX");
        centerYHandle = GLES20.glGetUniformLocation(program, "centerY");
        rippleCountHandle = GLES20.glGetUniformLocation(program, "rippleCount");
        rippleHeightHandle = GLES20.glGetUniformLocation(program, "rippleHeight");
        maxWidthHandle = GLES20.glGetUniformLocation(program, "maxWidth");
        videoWidthHandle = GLES20.glGetUniformLocation(program, "videoWidth");
        videoHeightHandle = GLES20.glGetUniformLocation(program, "videoHeight");
        timeHandle = GLES20.glGetUniformLocation(program, "time");
    }
}
