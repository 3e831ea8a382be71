/*
 * Runs the alternate time fragment shader as one pass, looking up its iTime uniform once the
 * program is built and then writing the filter's current intensity into it before each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import res.shader.glsl.ShaderStrings;

public class AltTimeFilter extends BaseFilter {
    private int timeLocation;

    public AltTimeFilter(Context context) {
        super(context, ShaderStrings.VERTEX_SHADER, ShaderStrings.ALT_TIME_FRAGMENT);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // glUniform1f targets the program currently in use, so this write relies on the program
        // being active by this point. If the shader has no active iTime, the location is -1 and
        // the write is ignored.
        GLES20.glUniform1f(timeLocation, intensity);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }
}
