/*
 * Connects a SurfaceView to a RenderParams render helper. The three-argument constructor registers
 * the view as its own SurfaceHolder callback and creates a helper bound to this view. Surface
 * lifecycle events, start/stop, pause/resume, preview size and task posting are all forwarded to
 * that helper, which is the only state held here. finalize releases the helper and clears the
 * field. Start, stop, task posting and surface destruction check the field for null before
 * forwarding.
 */
package com.elnenor.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, RenderParams.Callback {
    private RenderParams renderHelper;

    public CameraSurfaceView(Context context) {
        this(context, null, 0);
    }

    protected void startRendering() {
        RenderParams helper = this.renderHelper;
        if (helper != null) {
            helper.startRendering();
        }
    }

    public void stopRendering() {
        RenderParams helper = this.renderHelper;
        if (helper != null) {
            helper.stopRendering();
        }
    }

    public void pause() {
        this.renderHelper.pause();
    }

    public void resume() {
        this.renderHelper.resume();
    }

    @Override
    protected void finalize() throws Throwable {
        // Exceptions from release are only printed, so super.finalize in the finally block still
        // runs; nulling the field makes the null-checked methods skip the helper afterwards.
        try {
            if (this.renderHelper != null) {
                this.renderHelper.release();
                this.renderHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    public void postTaskAt(int index, RenderTask task) {
        RenderParams helper = this.renderHelper;
        if (helper != null) {
            helper.postTask(index, task);
        }
    }

    public RenderParams getRenderHelper() {
        return this.renderHelper;
    }

    public void postTask(RenderTask task) {
        // Forwards with index -1; postTaskAt hands the index unchanged to RenderParams.postTask.
        postTaskAt(-1, task);
    }

    public void setPreviewSize(int width, int height, int rotation) {
        this.renderHelper.setPreviewSize(width, height, rotation);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.renderHelper.onSurfaceChanged(surfaceHolder, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.renderHelper.onSurfaceCreated(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        RenderParams helper = this.renderHelper;
        if (helper != null) {
            helper.onSurfaceDestroyed(surfaceHolder);
        }
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public RenderInfo getRenderInfo() {
        return null;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view registers itself here, and its surface callbacks forward straight to
        // renderHelper, which is assigned on the next line.
        getHolder().addCallback(this);
        this.renderHelper = new RenderParams<>(this);
    }
}
