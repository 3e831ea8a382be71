/*
 * Callbacks a SurfaceRenderer makes to hand off each rendered frame's texture.
 */
package app.gl.render;

/**
 * 监听渲染帧
 */

public interface FrameListener {

    void create();

    void resize(int width, int height);

    void drawTexture(int texture);

    void release();
}
