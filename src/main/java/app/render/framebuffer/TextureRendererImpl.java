package app.render.framebuffer;

import android.content.Context;
import android.opengl.GLES20;

/**
 * The frame buffer the filters draw into: colour textures only (GL ES 2.0), bufferSize of them,
 * allocated on first use on the GL thread.
 */
public class TextureRendererImpl extends Gles2FrameBuffer {
    private final boolean clearOnBind;

    public TextureRendererImpl(Context context, int width, int height, int bufferSize,
                               boolean color, boolean depth, boolean stencil, boolean clean) {
        super(width, height, bufferSize, true, false, false);
        this.clearOnBind = clean;
    }

    public TextureRendererImpl(Context context, int width, int height, int bufferSize,
                               boolean external, boolean useMipmap, boolean init, boolean clean, boolean enabled) {
        super(width, height, bufferSize, true, false, false);
        this.clearOnBind = clean;
        if (init) ensureAllocated();
    }

    /** A cache of another frame buffer's picture, in the same pixel format (RGBA here). */
    public TextureRendererImpl(Context context, int width, int height, int sourceFramebuffer,
                               int format, int type, int internalFormat, boolean clean) {
        super(width, height, 1, true, false, false);
        this.clearOnBind = clean;
    }

    @Override
    public boolean bindNext() {
        boolean ok = super.bindNext();
        if (clearOnBind) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        return ok;
    }

    /** Takes the size of the given frame buffer's target. */
    public void update(int framebufferId, int width, int height) {
        resize(bufferSize, width, height);
    }
}
