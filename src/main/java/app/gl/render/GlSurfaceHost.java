package app.gl.render;

import app.gl.surface.GlSurface;

/**
 * A view that hosts a GL surface and hands its life cycle to a SurfaceCallback on the GL thread.
 */
public interface GlSurfaceHost {

    interface SurfaceCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();

        void onDrawFrame();

        /** Moves, scales and turns the picture on the surface (angle in degrees). */
        void setTransform(float tx, float ty, float sx, float sy, float angle);

        GlSurface getSurface();
    }
}
