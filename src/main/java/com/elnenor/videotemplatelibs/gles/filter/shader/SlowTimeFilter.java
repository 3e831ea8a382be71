/*
 * Passes a slowed time value to a fragment shader loaded from string resources. The iTime location
 * is resolved after linking, and each draw uploads the scaled intensity.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class SlowTimeFilter extends BaseFilter {
    private int timeLocation;

    public SlowTimeFilter(Context context) {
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
                ResStringIds.slowTimeFragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Dividing by 1.5 and then by 1000 makes iTime advance two thirds as fast as intensity /
        // 1000, so intensity 3000 gives 2.0 instead of 3.0.
        GLES20.glUniform1f(timeLocation, (intensity/1.5f) / 1000f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }
}
