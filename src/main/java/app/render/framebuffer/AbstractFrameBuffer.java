/*
 * Wraps a GL frame buffer around a ring of colour buffers. Each bindNext saves GL's current
 * viewport and framebuffer binding, advances currentIndex round the ring, lets the subclass bind,
 * and sets the viewport to this buffer's size; unbind restores what was saved. GL objects are made
 * lazily on the first bind, so calls must run on a thread with a current GL context. Most setters
 * are thin aliases that write GL state at once rather than storing it for later.
 */
package app.render.framebuffer;

import android.opengl.GLES20;

/**
 * A frame buffer object with bufferSize colour buffers used in turn (ping-pong). Subclasses
 * allocate the GL objects for one GL ES version; this class keeps the sizes, the current index,
 * the mask and clear state, and the bind / unbind / clear calls the filters use.
 */
public abstract class AbstractFrameBuffer {
    protected volatile int width;
    protected volatile int height;
    protected volatile int bufferSize;
    protected final boolean hasColor;
    protected final boolean hasDepth;
    protected final boolean hasStencil;
    protected volatile boolean initialized;
    /**
     * Index of the buffer in use, kept in 0..bufferSize-1 by normalizeIndex; it starts at 0, so
     * the first bindNext moves it to 1, or leaves it at 0 with one buffer.
     */
    protected volatile int currentIndex;

    private final float[] clearColor = new float[]{0f, 0f, 0f, 0f};
    /**
     * Filled at bindNext and read by unbind; there is one slot each, so a second bindNext before
     * unbind overwrites the first saved values.
     */
    private final int[] savedViewport = new int[4];
    private final int[] savedFramebuffer = new int[1];
    private boolean colorEnabled = true, depthEnabled, stencilEnabled;

    protected AbstractFrameBuffer(int width, int height, int bufferSize, boolean color, boolean depth, boolean stencil) {
        this.width = width;
        this.height = height;
        // Clamped so that a zero or negative count still gives one buffer and the index modulo
        // never divides by zero.
        this.bufferSize = Math.max(1, bufferSize);
        this.hasColor = color;
        this.hasDepth = depth;
        this.hasStencil = stencil;
    }

    public abstract boolean bindExternalTexture(int externalTexture);

    public abstract int getCurrentTexture();

    public abstract int getNextTexture();

    protected abstract void allocate(int width, int height, int bufferSize,
                                     boolean hasColorAttr, boolean has24DepthAtt, boolean has8StencilAtt);

    public abstract void resize(int bufferSize, int width, int height);

    protected void ensureAllocated() {
        // Allocation waits for a positive size: with width or height 0 nothing happens,
        // initialized stays false, and each later bind tries again.
        if (!initialized && width > 0 && height > 0) {
            allocate(width, height, bufferSize, hasColor, hasDepth, hasStencil);
            initialized = true;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected int normalizeIndex(int index) {
        int n = Math.max(1, bufferSize);
        // Adds n back after the first modulo so negative indices wrap too: with bufferSize 2,
        // index -1 gives ((-1 % 2) + 2) % 2 = 1, and index 2 gives 0.
        return ((index % n) + n) % n;
    }

    protected int getNextIndex(int index) {
        return normalizeIndex(index + 1);
    }

    protected void updateColorState(boolean enabled, boolean r, boolean g, boolean b, boolean a) {
        colorEnabled = enabled;
        GLES20.glColorMask(r, g, b, a);
    }

    protected void updateDepthState(boolean enabled, boolean write) {
        // The depth test is enabled only when the buffer has a depth attachment, but the write
        // mask is applied either way.
        depthEnabled = enabled && hasDepth;
        if (depthEnabled) GLES20.glEnable(GLES20.GL_DEPTH_TEST); else GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(write);
    }

    protected void updateStencilState(boolean enabled, boolean write) {
        stencilEnabled = enabled && hasStencil;
        if (stencilEnabled) GLES20.glEnable(GLES20.GL_STENCIL_TEST); else GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glStencilMask(write ? 0xff : 0);
    }

    /** Binds the next colour buffer as the draw target (the last one stays readable). */
    public boolean bindNext() {
        ensureAllocated();
        // State is saved before the index moves and the subclass binds, so unbind returns to the
        // framebuffer and viewport that were active before this call.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0);
        currentIndex = getNextIndex(currentIndex);
        boolean ok = bindExternalTexture(0);
        GLES20.glViewport(0, 0, width, height);
        return ok;
    }

    public boolean bind() {
        return bindNext();
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0]);
        // A zero saved size, as when unbind runs before any bindNext, keeps the current viewport;
        // the framebuffer then goes back to binding 0, the saved slot's initial value.
        if (savedViewport[2] > 0 && savedViewport[3] > 0) {
            GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
        }
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    /** Clears the chosen buffers of the bound target. */
    public void clear(boolean enable, boolean color, boolean depth, boolean stencil, boolean all) {
        if (!enable) return;
        int mask = 0;
        if (color || all) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            mask |= GLES20.GL_COLOR_BUFFER_BIT;
        }
        // Depth and stencil bits are added only for attachments the buffer has. For example,
        // clear(true, false, true, false, false) on a colour-only buffer leaves mask at 0 and
        // skips glClear.
        if ((depth || all) && hasDepth) mask |= GLES20.GL_DEPTH_BUFFER_BIT;
        if ((stencil || all) && hasStencil) mask |= GLES20.GL_STENCIL_BUFFER_BIT;
        if (mask != 0) GLES20.glClear(mask);
    }

    public void clearBuffers(boolean enable, boolean color, boolean depth, boolean stencil, boolean all) {
        clear(enable, color, depth, stencil, all);
    }

    public void setColorMask(boolean enabled, boolean r, boolean g, boolean b, boolean a) {
        updateColorState(enabled, r, g, b, a);
    }

    public void setRenderFlags(boolean enabled, boolean r, boolean g, boolean b, boolean a) {
        updateColorState(enabled, r, g, b, a);
    }

    public void setDepthFlags(boolean enabled, boolean write) {
        updateDepthState(enabled, write);
    }

    public void setStencilFlags(boolean enabled, boolean write) {
        updateStencilState(enabled, write);
    }

    /** Pixel format, type and internal format of the colour textures. */
    public int getFormat() {
        return GLES20.GL_RGBA;
    }

    public int getType() {
        return GLES20.GL_UNSIGNED_BYTE;
    }

    public int getInternalFormat() {
        return GLES20.GL_RGBA;
    }

    public void setDepthTest(boolean enabled, boolean write) {
        updateDepthState(enabled, write);
    }

    public void setDepthMask(boolean enabled, boolean write) {
        updateDepthState(enabled, write);
    }

    public void setDepthState(boolean enabled, boolean write) {
        updateDepthState(enabled, write);
    }

    public void setStencilMask(boolean enabled, boolean write) {
        updateStencilState(enabled, write);
    }

    /** Premultiplied "over" blending on or off. */
    public void setBlend(boolean enabled, boolean premultiplied) {
        if (enabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Premultiplied colours already carry alpha, so the source factor is ONE; straight
            // colours use SRC_ALPHA instead.
            if (premultiplied) GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            else GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public void setBlendState(boolean enabled, boolean premultiplied) {
        setBlend(enabled, premultiplied);
    }

    /** Texture of the buffer drawn last. */
    public int getTextureId() {
        return getCurrentTexture();
    }

    public int getTexture() {
        return getCurrentTexture();
    }

    public int getColorTexture() {
        return getCurrentTexture();
    }

    public int getOutputTexture() {
        return getCurrentTexture();
    }

    public int getPreviousTextureId() {
        // With two buffers the next index, (current + 1) mod 2, is the one drawn before the
        // current one.
        return getNextTexture();
    }

    public int getFramebufferId() {
        int[] id = new int[1];
        // Reads whatever GL has bound at call time, not a stored id, so the result depends on
        // where it is called relative to bindNext and unbind.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, id, 0);
        return id[0];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void resize(int width, int height) {
        resize(bufferSize, width, height);
    }

    public void setSize(int width, int height) {
        resize(bufferSize, width, height);
    }

    public void releaseBuffers() {
        release();
    }

    public void release() {
        // Only the flag and index are reset here, so the next bindNext runs allocate again.
        initialized = false;
        currentIndex = 0;
    }
}
