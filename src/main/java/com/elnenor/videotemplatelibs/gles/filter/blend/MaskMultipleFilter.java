/*
 * Blends a mask texture and a lookup texture into the input, using a fixed multiple of 1.3.
 * Because the mask uniform is located, DualTextureFilter binds the mask to unit 1 and the lookup
 * texture to unit 2.
 */
package com.elnenor.videotemplatelibs.gles.filter.blend;

import android.content.Context;
import android.opengl.GLES20;

import lib.gl.shader.ShaderRes;

/**
 * MaskMultipleFilter
 * 使用蒙版纹理和查找纹理
 */
public class MaskMultipleFilter extends DualTextureFilter {
    private int multipleLocation;

    public MaskMultipleFilter(Context context) {
        super(context, ShaderRes.mask_multiple_fragment, ShaderRes.mask_multiple_vertex);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(multipleLocation, 1.3f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        locateMaskUniform("maskImageTexture");
        locateTextureUniform("lookupImageTexture");
        multipleLocation = GLES20.glGetUniformLocation(program, "multiple");
    }
}
