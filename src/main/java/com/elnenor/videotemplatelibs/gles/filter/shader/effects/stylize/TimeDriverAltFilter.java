/*
 * Sends the raw intensity as the "iTime" uniform of its fragment shader on every draw.
 * onInitLocations must run first so that the handle is valid.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeDriverAltFilter extends BaseFilter {
    private int timeHandle;

    public TimeDriverAltFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.TIME_DRIVER_ALT_FRAGMENT_SHADER);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // No scaling or offset is applied. The shader receives exactly the current intensity.
        GLES20.glUniform1f(timeHandle, intensity);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // A -1 handle, returned when the shader has no iTime, makes the upload a no-op.
        timeHandle = GLES20.glGetUniformLocation(program, "iTime");
    }
}
