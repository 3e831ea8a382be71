package com.elnenor.render.egl;

/**
 * 离屏 pbuffer 表面：与给定上下文共享纹理，在当前线程上绑定
 */
public class OffscreenSurface {

    private final EglHelper helper;

    public OffscreenSurface(EglContext sharedContext) {
        helper = new EglHelper(sharedContext);
    }

    public void createSurface(int width, int height) {
        helper.setSize(width, height);
    }

    public void makeCurrent() {
        helper.bindSurface(helper.getSurface());
    }

    public void release() {
        helper.destroy();
    }
}
