/*
 * Sends the raw intensity as the "iTime" uniform of its fragment shader on every draw. The handle
 * comes from onInitLocations, which has to run before the first draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeDriverFilter extends BaseFilter {
    private int timeHandle;

    public TimeDriverFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.TIME_DRIVER_FRAGMENT_SHADER);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // The intensity goes in unscaled, so the shader's time unit is whatever unit the caller
        // uses for intensity.
        GLES20.glUniform1f(timeHandle, intensity);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // If the shader lacks iTime, the handle is -1 and the glUniform1f call is ignored.
        timeHandle = GLES20.glGetUniformLocation(program, "iTime");
    }
}
