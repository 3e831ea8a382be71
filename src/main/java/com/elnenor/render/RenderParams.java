package com.elnenor.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import app.camera.engine.CameraThread;
import app.camera.engine.RenderSource;
import app.camera.engine.SourceProvider;

/**
 * 相机预览视图的渲染助手：持有渲染线程与相机线程，并保存当前帧的参数(预览尺寸、方向、缩放……)。
 * 视图的 Surface 回调转到这里；渲染线程通过 {@link RenderThread.RenderCallback#getRenderParams()}
 * 读写这些参数
 */
public class RenderParams<V extends RenderParams.Callback> {

    /** What the view supplies to the render thread. */
    public interface Callback extends RenderThread.RenderCallback {
    }

    // Frame parameters, written by the render thread.
    public int cameraId = -1;
    public int frameLength;
    public long frameBytes;
    public int previewWidth;
    public int previewHeight;
    public float aspect;
    public int format;
    public boolean frontCamera;
    public int pictureRotation;
    public int displayOrientation = 90;
    public int rotation;
    public int inverseRotation;
    public int flip;
    public float scale = 1f;
    public int surfaceWidth;
    public int surfaceHeight;
    public boolean needsUpdate = true;
    public boolean paused;
    /** Longest picture side the page asked for (CameraLayout sets it with the picture size). */
    public int pictureSizeLimit;

    private final V view;
    private final Context context;
    private RenderThread<?> renderThread;
    private CameraThread cameraThread;
    private int requestedWidth;
    private int requestedHeight;
    private int requestedMode;

    public RenderParams(V view) {
        this.view = view;
        this.context = view instanceof View ? ((View) view).getContext() : null;
    }

    public RenderThread<?> getRenderThread() {
        return renderThread;
    }

    public CameraThread getCameraThread() {
        return cameraThread;
    }

    /** The camera thread's message handler, or null before startRendering. */
    public RenderSource getCameraHandler() {
        return cameraThread != null ? cameraThread.getHandler() : null;
    }

    /** Same as getCameraHandler; the render thread feeds the camera preview through it. */
    public RenderSource getSource() {
        return getCameraHandler();
    }

    /** Starts the camera thread (the camera itself is opened by its owner). */
    public void startRendering() {
        if (cameraThread == null && context != null) {
            cameraThread = new CameraThread(context);
            cameraThread.start();
            cameraThread.waitUntilReady();
            if (requestedWidth > 0 && requestedHeight > 0) {
                cameraThread.configurePreviewSize(requestedWidth, requestedHeight, requestedMode);
            }
        }
    }

    /** Stops the camera thread. */
    public void stopRendering() {
        if (cameraThread != null) {
            cameraThread.stopAll();
            cameraThread.quitLooper(true);
            cameraThread = null;
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setPreviewSize(int width, int height, int mode) {
        requestedWidth = width;
        requestedHeight = height;
        requestedMode = mode;
        needsUpdate = true;
        if (cameraThread != null) {
            cameraThread.configurePreviewSize(width, height, mode);
        }
    }

    /** Queues a task on the render thread; index is the task slot, -1 for none. */
    public void postTask(int index, RenderTask task) {
        RenderThread<?> t = renderThread;
        if (t != null && t.getRenderWorker() != null && task != null) {
            t.getRenderWorker().postTask(task);
        }
    }

    private void startRenderThread(Object surface) {
        if (renderThread != null || context == null) {
            return;
        }
        RenderThread<?> t = new RenderThread<>(context, new SourceProvider<>(surface));
        t.setRenderCallback(view);
        t.start();
        t.waitReady();
        renderThread = t;
        if (t.getRenderWorker() != null) {
            t.getRenderWorker().requestDraw();
        }
    }

    private void resize(int width, int height) {
        RenderThread<?> t = renderThread;
        if (t != null && t.getRenderWorker() != null) {
            t.getRenderWorker().requestResize(width, height);
        }
    }

    private void stopRenderThread() {
        RenderThread<?> t = renderThread;
        renderThread = null;
        if (t != null && t.getRenderWorker() != null) {
            t.getRenderWorker().requestStart();
        }
    }

    public void onSurfaceCreated(SurfaceHolder holder) {
        startRenderThread(holder);
    }

    public void onSurfaceCreated(SurfaceTexture texture) {
        startRenderThread(texture);
    }

    public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
        resize(width, height);
    }

    public void onSurfaceChanged(SurfaceTexture texture, int width, int height) {
        resize(width, height);
    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {
        stopRenderThread();
    }

    public void onSurfaceDestroyed(SurfaceTexture texture) {
        stopRenderThread();
    }

    public void release() {
        stopRenderThread();
        stopRendering();
    }
}
