package com.elnenor.render.egl;

import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * 一个 EGL 上下文及其 display 与 config，供另一个 EglHelper 共享
 */
public class EglContext {
    public final EGLDisplay display;
    public final EGLContext context;
    public final EGLConfig config;

    public EglContext(EGLDisplay display, EGLContext context, EGLConfig config) {
        this.display = display;
        this.context = context;
        this.config = config;
    }
}
