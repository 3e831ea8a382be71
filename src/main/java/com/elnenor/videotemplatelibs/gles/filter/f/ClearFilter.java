/*
 * Runs the mask-blend pipeline with the clear fragment shader, but overrides drawToTexture so the
 * renderer's target is wiped to opaque black before the frame is drawn into it, and returns the
 * renderer's texture.
 */
package com.elnenor.videotemplatelibs.gles.filter.f;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.MaskBlendFilter;

public class ClearFilter extends MaskBlendFilter {
    public ClearFilter(Context context) {
        super(context, ResStringIds.mask_blend_vertex, ResStringIds.clear_fragment);
    }

    @Override
    public int drawToTexture(int texture, int frameIndex) {
        // With no renderer, or no linked program, the input texture passes through unchanged.
        if (this.renderer == null || !GLES20.glIsProgram(getProgram())) {
            return texture;
        }

        renderer.bind();
        renderer.setRenderFlags(true, true, true, true, true);
        renderer.setDepthFlags(true, true);
        renderer.setStencilFlags(true, true);
        // The clear comes after bind, so it wipes the renderer's own target and not whatever was
        // bound before.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        drawFrame(texture, frameIndex, true);
        renderer.unbind();
        return renderer.getTextureId();
    }
}
