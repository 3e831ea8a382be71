/*
 * Feeds the raw intensity, unscaled, into the iTime uniform of a fragment shader loaded from
 * string resources. The location is looked up after the program links, and the value is uploaded
 * at the start of each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeBasicFilter extends BaseFilter {
    private int timeLocation;

    public TimeBasicFilter(Context context) {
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
                ResStringIds.timeBasicFragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // There is no division here, so intensity 1500 arrives as 1500, not the 1.5 that the
        // filters dividing by 1000 send.
        GLES20.glUniform1f(timeLocation, intensity);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }
}
