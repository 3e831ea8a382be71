/*
 * Contract a render client implements: state and size notifications, an enabled flag, per-frame
 * drawing with texture matrices and flip type, and clearing.
 */
package com.elnenor.render;

/**
 * 渲染回调
 */
public interface RenderCallback<RENDER_MANAGER extends RenderManager> {

    void onStateChanged(int state);

    void onSizeChanged(int width, int height);

    boolean isEnabled();

    boolean onDrawFrame(RENDER_MANAGER smanager, float[] textureMatrix, int flipType, float[] matrix);

    void clearAll();
}
