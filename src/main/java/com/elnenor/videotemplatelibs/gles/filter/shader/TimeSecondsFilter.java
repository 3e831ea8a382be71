/*
 * Sends intensity divided by 1000 as iTime to a fragment shader loaded from string resources. The
 * uniform location is fetched after linking, and the value is refreshed at the start of every
 * draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeSecondsFilter extends BaseFilter {
    private int timeLocation;

    public TimeSecondsFilter(Context context) {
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
                ResStringIds.timeSecondsFragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // glUniform1f writes into whichever program is current, so this call depends on running
        // while this filter's program is in use. An intensity of 4200 arrives as 4.2.
        GLES20.glUniform1f(timeLocation, intensity / 1000f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }
}
