/*
 * Runs a mirror fragment shader with two uniforms: the raw intensity as "iTime" and an on/off flag
 * as "mirror_x". setMirror stores the flag, which is read at draw time, so it may be changed
 * between frames.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class MirrorXFilter extends BaseFilter {
    private int timeHandle;
    private int mirrorXHandle;
    /**
     * Sent as 0 until setMirror(true) is called.
     */
    private boolean mirrorEnabled = false;

    public MirrorXFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.MIRROR_X_FRAGMENT_SHADER);
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public MirrorXFilter setMirror(boolean mirror) {
        this.mirrorEnabled = mirror;
        return this;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // The intensity goes in unscaled here, unlike FlickerMirrorFilter, which divides by 1000
        // first.
        GLES20.glUniform1f(timeHandle, intensity);
        // The flag is sent as an int through glUniform1i, which is how GLES 2.0 sets boolean or
        // int uniforms.
        GLES20.glUniform1i(mirrorXHandle, mirrorEnabled ? 1 : 0);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeHandle = GLES20.glGetUniformLocation(program, "iTime");
        mirrorXHandle = GLES20.glGetUniformLocation(program, "mirror_x");
    }
}
