package core.media.render.gl.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/** The window surface a render thread draws into, on the context of its {@link EglCore}. */
public class EglSurface {
    private final EglCore core;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public EglSurface(EglCore core) {
        this.core = core;
    }

    /** False when the window surface can't be made (e.g. the view's surface is gone). */
    public boolean createSurface(Surface window) {
        destroySurface();
        if (window == null || !window.isValid() || core.display == EGL14.EGL_NO_DISPLAY) return false;
        surface = EGL14.eglCreateWindowSurface(core.display, core.config, window, new int[]{EGL14.EGL_NONE}, 0);
        return surface != null && surface != EGL14.EGL_NO_SURFACE && makeCurrent();
    }

    public boolean makeCurrent() {
        return core.makeCurrent(surface);
    }

    /** Shows the drawn frame; returns EGL_SUCCESS or the EGL error of the swap. */
    public int getError() {
        if (surface == EGL14.EGL_NO_SURFACE) return EGL14.EGL_BAD_SURFACE;
        return EGL14.eglSwapBuffers(core.display, surface) ? EGL14.EGL_SUCCESS : EGL14.eglGetError();
    }

    public void destroySurface() {
        if (surface != EGL14.EGL_NO_SURFACE && core.display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(core.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, core.context);
            EGL14.eglDestroySurface(core.display, surface);
        }
        surface = EGL14.EGL_NO_SURFACE;
    }
}
