/*
 * Feeds a resource-loaded fragment shader two timing values. iTime comes from the full intensity
 * divided by 1000. iRgbBeat is a 0..1 phase recomputed whenever intensity is set and stored in a
 * field, so onDrawStart only uploads it.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class RgbBeatFilter extends BaseFilter {
    private int timeLocation,rgbBeatLocation;
    private float rgbBeat;

    public RgbBeatFilter(Context context) {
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
                ResStringIds.rgbBeatFragmentShader);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // fractional part of the elapsed seconds
        rgbBeat=(this.intensity-extraValue)/1000f%1f;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Unlike the phase, iTime is not offset by extraValue.
        GLES20.glUniform1f(timeLocation, intensity / 1000f);
        GLES20.glUniform1f(rgbBeatLocation, rgbBeat);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        rgbBeatLocation = GLES20.glGetUniformLocation(program, "iRgbBeat");
    }
}
