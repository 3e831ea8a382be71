/*
 * Drives a resource-loaded fragment shader with a time value and a constant offset.
 * onInitLocations resolves iTime and vOffset once the program is linked, and onDrawStart writes
 * both on every draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeOffsetFilter extends BaseFilter {
    private int timeLocation, offsetLocation;

    public TimeOffsetFilter(Context context) {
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
                ResStringIds.timeOffsetFragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Intensity is divided by 1000, so 2500 becomes 2.5, while vOffset stays 0.04 whatever the
        // intensity.
        GLES20.glUniform1f(timeLocation, intensity / 1000f);
        GLES20.glUniform1f(offsetLocation,0.04f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        offsetLocation = GLES20.glGetUniformLocation(program, "vOffset");
    }
}
