package com.elnenor.cameralib.v1;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Camera1 封装：打开前置(没有时后置)摄像头，把预览输出到宿主给出的 SurfaceHolder 或 SurfaceTexture
 */
public class CameraManager {

    /** Where the preview goes, and how the view is asked to lay out again. */
    public interface PreviewHost {
        void onRequestLayout();

        SurfaceHolder getSurfaceHolder();

        SurfaceTexture getSurfaceTexture();
    }

    private final Context context;
    private final PreviewHost host;
    private Camera camera;
    private int cameraId = -1;
    private int previewDegree;
    private boolean previewing;

    public CameraManager(Context context, PreviewHost host) {
        this.context = context;
        this.host = host;
    }

    /** Opens the front camera, or the first one when there is no front camera. */
    public void openCamera() {
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            return;
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            cameraId = id;
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            cameraId = -1;
        }
        if (host != null) {
            host.onRequestLayout();
        }
    }

    /** Binds the host's surface and starts the preview; does nothing without an open camera. */
    public void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            SurfaceTexture texture = host != null ? host.getSurfaceTexture() : null;
            if (texture != null) {
                camera.setPreviewTexture(texture);
            } else if (host != null && host.getSurfaceHolder() != null) {
                camera.setPreviewDisplay(host.getSurfaceHolder());
            }
            camera.setDisplayOrientation(previewDegree);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                if (previewing) {
                    camera.stopPreview();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
        previewing = false;
        cameraId = -1;
    }

    public Camera.Size getPreviewSize() {
        if (camera == null) {
            return null;
        }
        try {
            return camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void setPreviewDegree(int degree) {
        previewDegree = degree;
        if (camera != null) {
            try {
                camera.setDisplayOrientation(degree);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Takes a still picture with the previewing camera; the JPEG goes to callback. */
    public void takePicture(Camera.PictureCallback callback) {
        if (camera == null || !previewing) {
            return;
        }
        previewing = false;
        camera.takePicture(null, null, callback);
    }

    /** Sensor orientation of the open camera, 0 when none is open. */
    public int getCameraRotation() {
        if (cameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }
}
