/*
 * Filter that mirrors its first framebuffer and texture ids into CRenderHelper framebuffer and
 * texture structs, then in renderFrame hands the incoming texture to drawTexture2 and returns its
 * own first texture in place of it. renderFrame returns the input id untouched when framebuffers
 * are missing, the filter isn't initialized, or the input is -1.
 */
package com.elnenor.videotemplatelibs.gles.filter.framebuffer;

import android.content.Context;

import cn.garmevio.pgles.CRenderHelper;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;

public class FramebufferFilter extends BaseFilter {

    protected long lastTime;
    protected float timeOffset;
    protected CRenderHelper.PORSCGLFramebuffer framebuffer = new CRenderHelper.PORSCGLFramebuffer();
    protected CRenderHelper.PORSCGLTexture texture = new CRenderHelper.PORSCGLTexture();

    public FramebufferFilter(Context context) {
        super(context);
    }

    private void drawTexture2(int textureId) {
        texture.textureid = textureId;
        texture.width = getOutputWidth();
        texture.height = getOutputHeight();

        timeOffset+= 33f;

        throw new IllegalStateException("not implement draw");
    }

    @Override
    public void initFramebuffer(int width, int height) {
        super.initFramebuffer(width, height);
        // Copies the ids the base class just created, so initFramebuffer must run before
        // renderFrame; width and height fill both the texture size and the full view size.
        framebuffer.bufferid = framebuffers[0];
        framebuffer.texture.width = framebuffer.full_view_width = width;
        framebuffer.texture.height = framebuffer.full_view_height = height;
        framebuffer.texture.textureid = textures[0];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(lastTime!=0L){
            lastTime = 0L;
        }
    }


    @Override
    public int renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float[] matrix, float[] surfaceTransformMatrix) {
        int result = textureId;

        if (framebuffers != null && initialized && result!=-1) {
            drawTexture2(result);
            result = textures[0];
        }

        return result;
    }


}
