/*
 * Gives its own resource-loaded fragment shader the same time feed as the other seconds-based
 * filters. iTime is located once the program is linked and set to intensity / 1000 on each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeSpeedFilter extends BaseFilter {
    private int timeLocation;

    public TimeSpeedFilter(Context context) {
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
                ResStringIds.timeSpeedFragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Example: intensity 750 becomes iTime 0.75, and no factor beyond 1/1000 is applied here.
        GLES20.glUniform1f(timeLocation, intensity / 1000f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // If the shader has no iTime, this returns -1 and the upload in onDrawStart is ignored.
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }
}
