package com.elnenor.render.core;

import com.elnenor.render.egl.EglHelper;

/**
 * 后台渲染用的离屏 EGL 环境(pbuffer 表面)
 */
public class BgEglHelper {
    private EglHelper egl;
    private int width;
    private int height;

    /** Creates the context and an offscreen surface of the given size. */
    public void initSurface(int width, int height) {
        this.width = width;
        this.height = height;
        if (egl == null) {
            egl = new EglHelper(false, true);
        }
    }

    /** Makes the offscreen surface current on this thread. */
    public void makeCurrent() {
        if (egl != null) {
            egl.setSize(width, height);
        }
    }

    public void release() {
        if (egl != null) {
            egl.unbind();
            egl.destroy();
            egl = null;
        }
    }
}
