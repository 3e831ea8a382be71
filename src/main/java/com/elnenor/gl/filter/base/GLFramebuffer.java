package com.elnenor.gl.filter.base;

import android.opengl.GLES20;

/**
 * 帧缓冲环：count 个同尺寸的 FBO+纹理，bindNext 依次切换，上一个的纹理作为下一次绘制的输入
 */
public class GLFramebuffer {

    private final int width;
    private final int height;
    private final int[] framebufferIds;
    private final int[] textureIds;
    private int current = -1;
    private int previous = -1;
    private boolean hasBind;

    public GLFramebuffer(int width, int height) {
        this(1, width, height);
    }

    public GLFramebuffer(int count, int width, int height) {
        this(count, width, height, GLES20.GL_RGBA);
    }

    /** format is the texture's pixel format (GL_RGBA, GL_RGB ...). */
    public GLFramebuffer(int count, int width, int height, int format) {
        this.width = width;
        this.height = height;
        count = Math.max(1, count);
        framebufferIds = new int[count];
        textureIds = new int[count];
        GLES20.glGenFramebuffers(count, framebufferIds, 0);
        GLES20.glGenTextures(count, textureIds, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Binds the first buffer. */
    public boolean bind(boolean clear) {
        current = 0;
        return bindCurrent(clear);
    }

    /** Binds the buffer after the current one; the current one becomes the previous. */
    public boolean bindNext(boolean clear) {
        if (!hasBind) {
            previous = current;
            current = (current + 1) % framebufferIds.length;
        }
        return bindCurrent(clear);
    }

    /** Binds the current buffer again. */
    public boolean rebind(boolean clear) {
        if (current < 0) current = 0;
        return bindCurrent(clear);
    }

    private boolean bindCurrent(boolean clear) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[current]);
        GLES20.glViewport(0, 0, width, height);
        if (clear) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        hasBind = false;
        return true;
    }

    /** With true the next bindNext stays on the current buffer. */
    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureId() {
        return textureIds[0];
    }

    public int getCurrentTextureId() {
        return current < 0 ? 0 : textureIds[current];
    }

    public int getPreviousTextureId() {
        return previous < 0 ? 0 : textureIds[previous];
    }

    /** Starts the ring again; no buffer is bound. */
    public void reset() {
        current = -1;
        previous = -1;
        hasBind = false;
    }

    public void destroy() {
        GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        reset();
    }

    /** The framebuffer object currently bound by this ring (0 before the first bind). */
    public int getCurrentBufferId() {
        return current < 0 ? 0 : framebufferIds[current];
    }

    public boolean isDifferentSize(int width, int height) {
        return this.width != width || this.height != height;
    }

    public int getBufferIdByIndex(int index) {
        return framebufferIds[index];
    }

    public int getTextureIdByIndex(int index) {
        return textureIds[index];
    }
}
