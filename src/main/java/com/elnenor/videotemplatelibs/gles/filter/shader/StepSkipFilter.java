/*
 * Runs the factor fragment shader with a sawtooth time value. setIntensity turns intensity into a
 * repeating 0..60 ramp stored in timeVal. onDrawStart uploads it with vFactor fixed at 3, and
 * renderFrame can bypass the shader entirely through isShow.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;

public class StepSkipFilter extends BaseFilter {
    private int timeLocation, factorLocation;
    private float timeVal, factor = 3.0f;
    /**
     * s and e bound the ramp within each cycle. mSpeed sets the cycle length as mSpeed × 1000
     * intensity units, which is 6000 here.
     */
    private float s = 0, e = 1f, mSpeed = 6;
    private boolean isCir = true, isShow;

    public StepSkipFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                        "}",
                ResStringIds.factorFragmentShader);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        float val = (this.intensity - extraValue) / (mSpeed * 1000);
        int value = (int) val;
        // Example: intensity − extraValue of 9000 gives val 1.5, value 1, pval 0.5 and timeVal 30.
        // The int cast truncates toward zero, so -1500 gives val -0.25, value 0 and timeVal -15.
        float pval = s + (e - s) * (val - value);
        timeVal = 60.0f * pval;
        isShow = true;
        // isCir is true as set here, so isShow stays true. If isCir were false, the filter would
        // be hidden after the first cycle.
        if (!isCir && value > 0) {
            isShow = false;
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeLocation, timeVal);
        GLES20.glUniform1f(factorLocation, factor);
    }

    @Override
    public int renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textCoordinatesBuffer, float[] mvpMatrix, float[] texMatrix) {
        // when hidden, the input texture is passed through unchanged
        if (!isShow) return textureId;
        return super.renderFrame(textureId, vertexBuffer, textCoordinatesBuffer, mvpMatrix, texMatrix);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        factorLocation = GLES20.glGetUniformLocation(program, "vFactor");
    }
}
