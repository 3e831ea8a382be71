/*
 * Draws the input with the pass-through fragment shader and the shared vertex shader; it adds no
 * uniforms or state, and each override only calls the base method.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.overlay;

import android.content.Context;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/**
 * 透传覆盖滤镜
 */
public class PassThroughOverlayFilter extends BaseFilter {

    public PassThroughOverlayFilter(Context context) {
        // The vertex shader multiplies positions by uMVPMatrix and texture coordinates by
        // uTexMatrix, the same source used by the other overlay filters.
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ResStringIds.passThroughFragmentShader);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
    }

}
