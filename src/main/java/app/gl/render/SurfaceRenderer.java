/*
 * Draws a GlSurface's texture to the current GL target on each frame, driven by the host's surface
 * callbacks. When a FrameListener is set, the frame is drawn into an offscreen GLFramebuffer
 * instead, and that buffer's texture goes to the listener. The TextureRenderer is built on the
 * first frame, once the surface can say whether its texture is external.
 */
package app.gl.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.surface.GlSurface;

import com.elnenor.gl.filter.base.GLFramebuffer;

/**
 * OpenGL2.0表面渲染
 */
public class SurfaceRenderer implements GlSurfaceHost.SurfaceCallback {

    private Context context;
    private TextureRenderer textureRenderer;
    private GlSurface surface;
    /**
     * Combined with the surface's MVP matrix on every draw; it starts as identity, so drawing
     * before setTransform adds no transform.
     */
    private float[] modelMatrix = new float[16];
    private float[] texMatrix = new float[16];
    private FrameListener frameListener;
    private GLFramebuffer frameBuffer;
    private int viewWidth, viewHeight;

    public SurfaceRenderer(Context context) {
        this.context = context;
        Matrix.setIdentityM(modelMatrix, 0);
    }

    @Override
    public void onSurfaceCreated() {
        GLES20.glClearColor(0, 0, 0, 1);
        surface = new GlSurface();
        if (frameListener != null) {
            frameListener.create();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        if (frameListener != null) {
            // The framebuffer is built once, at the first size seen; later size changes only
            // update the viewport size and notify the listener.
            if (frameBuffer == null) {
                frameBuffer = new GLFramebuffer(width, height);
            }
            frameListener.resize(width, height);
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        if (textureRenderer != null) {
            textureRenderer.release();
            textureRenderer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (frameListener != null) {
            if (frameBuffer != null) {
                frameBuffer.destroy();
                frameBuffer = null;
            }
            frameListener.release();
            // The listener is cleared as well, so after the surface is recreated setFrameListener
            // must be called again to keep receiving frames.
            frameListener = null;
        }
    }

    @Override
    public void onDrawFrame() {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        surface.getTransformMatrix(texMatrix);

        if (textureRenderer == null) {
            textureRenderer = new TextureRenderer(context, surface.isExternalTexture());
        }
        if (frameListener == null) {
            textureRenderer.draw(surface.getTextureId(), surface.getMvpMatrix(modelMatrix), texMatrix);
        } else {
            // A listener set after onSurfaceChanged has no framebuffer yet, so it is created and
            // sized here before the first offscreen draw.
            if (frameBuffer == null) {
                frameListener.create();
                onSurfaceChanged(viewWidth, viewHeight);
            }
            frameBuffer.bind(false);
            textureRenderer.draw(surface.getTextureId(), surface.getMvpMatrix(modelMatrix), texMatrix);
            frameBuffer.unbind();
            frameListener.drawTexture(frameBuffer.getTextureId());
        }
    }

    @Override
    public void setTransform(float tx, float ty, float sx, float sy, float angle) {
        // Matrix post-multiplies, so a vertex is rotated, then scaled, then translated: with angle
        // 90, sx and sy 2, tx 0.5, ty 0, the point (1, 0) becomes (0, 1), then (0, 2), then (0.5,
        // 2).
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, tx, ty, 0);
        Matrix.scaleM(modelMatrix, 0, sx, sy, 1);
        Matrix.rotateM(modelMatrix, 0, angle, 0, 0, 1);
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    @Override
    public GlSurface getSurface() {
        return surface;
    }
}
