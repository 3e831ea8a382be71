/*
 * Renders a bitmap through an offscreen EGL surface and copies the result back into the same
 * bitmap. The constructor creates the surface and makes it current. Each onDraw builds a fresh
 * GLBgRenderManger from the render info, uploads the bitmap as a texture, draws one frame and
 * reads the pixels back. GL calls act on the context current on the calling thread, so onDraw
 * belongs on the thread that built the object, before release.
 */
package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.render.core.BgEglHelper;

import java.nio.ByteBuffer;

public class GLBgThread
{

    private GLBgRenderManger renderManager;
    private float[] drawMatrix = new float[16];
    private Context context;
    private BgEglHelper eglHelper;
    private int surfaceWidth;

    public GLBgThread(Context context, int svWidth, int svHeight)
    {
        this.context = context;
        initEgl(svWidth, svHeight);
    }

    private int surfaceHeight;

    private void initEgl(int surfaceWidth, int surfaceHeight)
    {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        eglHelper = new BgEglHelper();
        eglHelper.initSurface(this.surfaceWidth, this.surfaceHeight);
        eglHelper.makeCurrent();
    }

    /**
     * Returns bm unchanged for null or non-ARGB_8888 input, or when setup or drawing throws.
     * Otherwise it overwrites bm's pixels with the rendered frame.
     */
    public Bitmap onDraw(Bitmap bm, GLBgRenderInfo renderInfo) {
        if (bm == null || bm.getConfig() != Bitmap.Config.ARGB_8888) {
            return bm;
        }
        try
        {
            //初始化 GL 并绘制
            if (renderManager != null) {
                renderManager.release();
                renderManager = null;
            }
            renderManager = new GLBgRenderManger( context, renderInfo);
            if (renderManager != null) {
                int textureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, bm);
                GLES20.glClearColor(0f,0f,0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                renderManager.setSurfaceSize(surfaceWidth,surfaceHeight);
                renderManager.initGLFramebuffer(surfaceWidth, surfaceHeight);
                renderManager.setTextureFlipBuffer(0);
                renderManager.drawFrame(textureId, drawMatrix);
                // glFinish waits for drawing to complete before the source texture is deleted and
                // the pixels are read.
                GLES20.glFinish();
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
        }catch (Throwable el) {
            el.printStackTrace();
            return bm;
        }

        int w = bm.getWidth();
        int h = bm.getHeight();
        // Reads a w by h RGBA block from the framebuffer origin, 4 bytes per pixel, so the buffer
        // holds exactly w * h * 4 bytes. This readback happens outside the try block.
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        bm.copyPixelsFromBuffer(buffer);
        return bm;
    }

    /**
     * Exceptions during teardown are printed and swallowed, and the context reference is cleared
     * either way.
     */
    public void release() {
        try
        {
            if (eglHelper != null)
            {
                eglHelper.release();
                eglHelper = null;
            }
            if (renderManager != null) {
                renderManager.release();
                renderManager = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        context = null;
    }
}
