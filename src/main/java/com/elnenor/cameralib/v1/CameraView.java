/*
 * Shows the camera preview directly on a SurfaceView. A CameraManager gets this view's
 * SurfaceHolder through a PreviewHost that offers no SurfaceTexture. Surface callbacks drive the
 * camera: they open it on creation, start preview on each change, and release it delayDestroyTime
 * ms after destruction unless a new surface cancels that release first. The filter-related setters
 * do nothing here.
 */
package com.elnenor.cameralib.v1;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraView.class.getName();
    private int viewWidth, viewHeight;
    private float previewRatio;
    private boolean surfaceReady = false;
    private int delayDestroyTime = 0;

    private CameraManager camera;
    private SurfaceHolder holder;
    private Runnable pendingRelease;

    public CameraView(Context context) {
        super(context);
        init();
    }

    private void init() {
        previewRatio = 4.0f / 3.0f;
        holder = getHolder();
        holder.addCallback(this);
        // Older platform versions need push buffers for camera preview surfaces; newer ones ignore
        // this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        camera = new CameraManager(getContext(), new CameraManager.PreviewHost() {
            @Override
            public void onRequestLayout() {
                // Layout requests from the camera are dropped until a surface exists.
                if (surfaceReady) {
                    requestLayout();
                }
            }

            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }

            @Override
            public SurfaceTexture getSurfaceTexture() {
                return null;
            }
        });
    }

    public CameraManager getCamera() {
        return camera;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view size is recorded only until the surface is ready.
        if (!surfaceReady) {
            int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            if (width != viewWidth || height != viewHeight) {
                viewWidth = width;
                viewHeight = height;
            }
        }

    }

    public void setDelayDestroyTime(int delayDestroyTime) {
        this.delayDestroyTime = delayDestroyTime;
    }

    public void setPreviewRatio(float previewRatio) {
        this.previewRatio = previewRatio;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every surface change, including the first one after surfaceCreated, so preview
        // starts only once the surface has a size.
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A release still pending from the last surface would close the camera opened here.
        removeCallbacks(pendingRelease);
        surfaceReady = true;
        camera.openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Kept in pendingRelease so the next surfaceCreated can cancel it. Even with the default
        // delay of 0, the release runs on a later turn of the message loop, not inline.
        postDelayed(pendingRelease = new Runnable() {
            @Override
            public void run() {
                if (null != camera) {
                    camera.releaseCamera();
                }
            }
        }, delayDestroyTime);

    }

    /**
     * This view has no filter, so this setter and the ones after it ignore their arguments.
     */
    public void setBeautyEnable(boolean enable) {

    }

    public void setFaceData(Object... data) {

    }

    public void setFilterEnable(boolean enable) {

    }

    public void setFilterId(int filterId) {

    }

    public void setPatchMode(boolean patchMode) {

    }

    public void setPreviewDegree(int previewDegree) {
    }
}
