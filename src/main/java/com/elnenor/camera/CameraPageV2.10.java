package com.elnenor.camera;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.OrientationCallback;
import com.elnenor.cameralib.camera.CameraHandler;
import com.elnenor.cameralib.camera.CameraThread;
import com.elnenor.cameralib.render.FaceTrackCallback;
import com.elnenor.cameralib.render.FrameCaptureCallback;
import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.CameraDrawer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.home.config.HomeStrings;
import com.elnenor.image.EffectParams;
import com.elnenor.image.ImageInfo;
import com.elnenor.render.BaseDrawer;
import com.elnenor.render.DrawerTask;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.ToastUtils;

import java.net.URLEncoder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage
        implements CameraPageListener,
                   CameraCallback,
                   OrientationCallback,
                   FaceTrackCallback<IFace>,
                   FrameCaptureCallback {

    /**
     * These static fields are shared by every instance of this page.
     */
    protected static int sCameraId;
    protected static int sRenderMode = 1;
    protected static String flashMode2 = "off";

    protected int previewWidth;
    protected int previewHeight;
    protected int bottomOffset;
    protected int layoutTop;
    protected int mPreviewState;
    protected int previewOffsetX;
    protected int mTakeMode;
    protected int mOrientationOffset;

    protected FrameLayout rootLayout;
    protected MyCameraRenderView renderView;
    protected ImageView focusImage;
    protected ImageView bottomImage;
    protected BrightnessBar brightnessBar;
    protected CameraPermissionTip permissionTip;
    protected float aspectRatio;
    private int faceTrackRotation;

    protected CameraMaskController maskController;
    protected FilterRes2 currentFilter;
    protected boolean hasFilterEffect;
    private boolean mPreviewStarted;
    private boolean autoAdvance;
    private int beautyShapeState = -1;

    protected int aspectMode = 1;
    protected int rotationDegrees = 90;
    protected int displayRotation = 90;

    protected boolean capturing = false;
    protected boolean isCameraReady = false;
    protected volatile boolean isCapturing = false;

    /** Set once the first preview frame has arrived. */
    protected AtomicBoolean busyFlag = new AtomicBoolean(false);

    protected boolean cameraPaused = false;

    protected AtomicBoolean canRecord = new AtomicBoolean(true);

    protected boolean focusPending = false;
    /** Set to grab the next preview frame as a picture. */
    protected AtomicBoolean capturing2 = new AtomicBoolean(false);
    protected AtomicBoolean isFinishing = new AtomicBoolean(false);
    protected boolean hasTakePicture = false;

    protected boolean hasTeachLine = false;
    protected boolean hasMusic = false;
    protected boolean isTakingPhoto = false;
    private boolean hasRecording = false;
    protected int lastPendingMode = -1;
    private int mErrorCount = 0;
    private int mPicturePatchDegree = 0;
    private boolean mFlashEnabled = false;
    private boolean isThemeLoaded = false;
    protected int cameraIndex = 0;

    protected int maxRecordSeconds = 10;
    protected int videoSection = 4;

    private boolean mIsFront = false;
    private int focusState = -1;

    @Override
    public void startCamera() {
        rotationDegrees = getPreviewPatchDegree();

        if (renderView != null) {
            renderView.runOnGLThread((DrawerTask<CameraDrawer>) (thread, drawer) -> applyRenderOrientation(thread, drawer));
        }

        CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            CameraThread cameraThread = getCameraThread();
            if (cameraThread != null) {
                cameraThread.setCameraCallback((CameraCallback) this);
            }

            cameraHandler.setOpenFromWeb(fromWebOpenApp);
            cameraHandler.setAutoFocus(false);
            cameraHandler.setContinuousFocus(false);

            // Message 34 is sent 1.5 s after the camera handler is configured.
            sendHandlerMessage(34, 1500L);
        }

        // This device's front camera delivers frames rotated by 180 degrees for face tracking
        faceTrackRotation = 0;
        if (isLandscape && "NEXUS 6P".equals(deviceModel)) {
            faceTrackRotation = 180;
        }

        bindFilterRenderTask();
        canRecord.set(true);

        // The test runs before isCapturing is set below. Because of that, the delayed switch to a
        // non-zero camera index is sent only while isCapturing is still false.
        if (!isCapturing && cameraIndex != 0) {
            sendHandlerMessage(19, 0, 0, cameraIndex, 300L);
        }

        isCapturing = true;
        mPreviewStarted = true;
    }

    /**
     * Orientation mode 1 is used only for the rear camera when sRenderMode is 1. The front camera,
     * or any other render mode, gets mode 0.
     */
    private void applyRenderOrientation(RenderThread renderThread, CameraDrawer drawer) {
        if (drawer != null) {
            if (!isFrontCamera && sRenderMode == 1) {
                drawer.setOrientationMode(1);
            } else {
                drawer.setOrientationMode(0);
            }
        }
    }

    @Override
    public void resetPreviewState() {
        this.capturing = false;
        this.cameraPaused = false;
    }

    private void scheduleDeferredInit() {
        postHandlerTask(this::initBeautyShape, 0L);
    }

    @Override
    public void onOrientationChanged(int cameraId, int degrees, float offsetX, float offsetY) {
        // Adding 360 keeps the value non-negative for degrees up to 450. For example, degrees 0
        // gives 450 % 360 / 90 = 1, degrees 90 gives 0, and degrees 180 gives 3.
        int angleOffset = 90 - degrees + 360;
        displayRotation = degrees;
        previewOffsetX = angleOffset % 360 / 90;

        int angle = (int) offsetY;
        // Normalises offsetY into 0..359, so an offsetY of -90 becomes 270.
        int rotation = (angle + 360) % 360;

        if (hasTeachLine && maskController.maskView != null) {
            // A square frame (aspectMode 2) follows any rotation. In 4:3 mode the rear camera only
            // takes 0 or 180, and the front camera maps 270 to 180.
            if (aspectMode == 2) {
                maskController.maskView.setRotation(rotation);
            } else if (aspectMode == 1) {
                if (!mIsFront && rotation % 180 == 0) {
                    maskController.maskView.setRotation(rotation);
                } else if (mIsFront && rotation != 0 && rotation % 270 == 0) {
                    maskController.maskView.setRotation(180);
                } else {
                    maskController.maskView.setRotation(0);
                }
            }
        }

        bindRenderCallback();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // focusState drops to 0 on every result, but focusPending is cleared only on success.
        focusState = 0;
        if (success) {
            focusPending = false;
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        // Codes 1, 2 and 200 show the permission tip, and 3 shows a failure toast. Any other code
        // leaves capturing unchanged.
        switch (error) {
            case 1:
            case 2:
                capturing = false;
                postHandlerTask(this::showPermissionTip, 0L);
                break;
            case 3:
                capturing = false;
                postHandlerTask(this::showPreviewFailToast, 0L);
                break;
            case 200:
                capturing = false;
                postHandlerTask(this::showPermissionTip, 0L);
                break;
        }
    }

    private void showPreviewFailToast() {
        ToastUtils.show(getContext(), getResources().getString(com.elnenor.camera21.R.string.camera_open_preview_fail), 1);
    }

    private void showPermissionTip() {
        // Only one tip view is ever added. Repeated errors reuse the existing one.
        if (permissionTip == null) {
            permissionTip = new CameraPermissionTip(getContext());
            permissionTip.setCameraPermissionCallback(this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            rootLayout.addView(permissionTip, params);
        }
    }

    private void hidePermissionTip() {
        // The callback is cleared and the field nulled, so the next showPermissionTip builds a
        // fresh view.
        if (permissionTip != null) {
            rootLayout.removeView(permissionTip);
            permissionTip.setCameraPermissionCallback(null);
            permissionTip = null;
        }
    }

    @Override
    public void onBackRequested() {
        onBack();
    }

    @Override
    public void onShowClicked() {
        if (layoutMode != null) {
            HashMap<String, Object> params = new HashMap<>();
            String showUrl = HomeStrings.SHOW_URL;
            // If encoding fails the URL is opened without the fingerprint suffix.
            try {
                showUrl += URLEncoder.encode(Build.FINGERPRINT, "UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            params.put("key_show_url", showUrl);
            layoutMode.openWebPage(getContext(), params);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        hasTakePicture = true;

        // With no music and no patch mode, the picture bytes are processed only when saveDirect is
        // set and are otherwise discarded. The other modes encode off the main thread.
        if (!hasMusic && !isPatchMode()) {
            LogUtils.d("onTakenPicture");
            if (saveDirect) {
                processFrame(data, 0, getCameraPictureSize());
            }
            return;
        }

        new Thread(() -> encodePicture(data)).start();
    }

    /**
     * This runs on its own thread. The result is passed back through the handler rather than
     * touching views here.
     */
    private void encodePicture(byte[] data) {
        int rotation = getPictureDegree();
        int jpgSize = 1024;
        int quality = 100;
        // The encoded result is handed back as message 32 with a 1024 size and quality 100.
        sendHandlerMessage(32, 0, 0,
                ImageEncoder.encode(data, isLandscape, rotation, aspectRatio, 0.0F, jpgSize, quality), 0L);
    }

    private BitmapCallback createPhotoCallback() {
        return new BitmapCallback() {
            @Override
            public void onStart() {
                putCameraPreviewParams();
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) return;

                // While photo taking is active the file write happens on a new thread, and the
                // follow-up page is opened back on the handler thread.
                if (isPhotoTakingActive()) {
                    new Thread(() -> saveBitmap(bitmap)).start();
                } else {
                    isFinishing.set(false);
                    showPicture(bitmap, false);
                }
            }

            private void saveBitmap(Bitmap bitmap) {
                // The millisecond timestamp in the file name keeps successive shots from
                // overwriting each other.
                String path = PathUtils.getPath("camera_21_" + System.currentTimeMillis() + ".jpg");
                String savedPath = NetworkUtils.saveBitmap(getContext(), bitmap, path, 100, false);
                postHandlerTask(() -> onImageSaved(savedPath), 0L);
            }

            private void onImageSaved(String path) {
                isFinishing.set(false);
                if (isAlbumMode || isEditMode) {
                    openBeautyPage(path, false);
                } else if (hasPendingPicture()) {
                    openSinglePictureEdit(path);
                }
            }
        };
    }

    private void processFrame(@NonNull byte[] data, int dataType, @NonNull Point size) {
        processFrameWithCallback(data, dataType, size, createPhotoCallback());
    }

    /**
     * Renders a copy of the frame on the render thread and reports the result to the callback.
     */
    private void processFrameWithCallback(@NonNull byte[] data, int dataType, @NonNull Point size, BitmapCallback callback) {
        // The render task runs later on the GL thread. Copying keeps it independent of the
        // caller's array, which may be reused once this call returns.
        byte[] dataCopy = new byte[data.length];
        System.arraycopy(data, 0, dataCopy, 0, dataCopy.length);

        if (!saveDirect) {
            postHandlerTask(this::disableFlashOnPreview, 500L);
        }

        // The longer side is capped at the configured maximum picture size. If that maximum were
        // 3000, a 4000x3000 frame would get maxSize 3000, and smaller frames keep their own longer
        // side.
        int maxSize = Math.max(size.x, size.y);
        int limitedSize = maxSize > com.elnenor.camera.CameraConfig.getMaxPictureSize()
                ? com.elnenor.camera.CameraConfig.getMaxPictureSize() : maxSize;
        ImageInfo imageInfo = createImageInfo(dataType, dataCopy, size);
        imageInfo.maxSize = limitedSize;
        DrawerTask<CameraDrawer> renderTask = (DrawerTask<CameraDrawer>) (thread, drawer) ->
                renderAndTrackFrame(callback, imageInfo, size, thread, drawer);

        RenderThread renderThread = getRenderThread();
        // When there is no render thread or GL handler the frame is dropped, and neither callback
        // method runs.
        if (renderThread != null && renderThread.getGLHandler() != null) {
            renderThread.getGLHandler().post(renderTask);
        }
    }

    private void disableFlashOnPreview() {
        setCameraFlashOnPreviewTaken(false);
    }

    /**
     * This is a two-pass render. The first pass builds an upright base bitmap with no effects,
     * faces are tracked on that bitmap, and the second pass applies filter and face effects using
     * those faces.
     */
    private void renderAndTrackFrame(BitmapCallback callback, ImageInfo source,
                                    Point previewSize, RenderThread renderThread, CameraDrawer drawer) {
        // onStart is posted before any decoding, so it reaches the callback even when a later step
        // returns early.
        postHandlerTask(() -> notifyStart(callback), 0L);

        renderThread.setPriority(1);

        ImageInfo imageParams = new ImageInfo();
        long t1 = System.currentTimeMillis();
        // Format 0 is an encoded image decoded here, which takes its size from the decoded bitmap.
        // Any other format is raw bytes sized by previewSize.
        if (source.format == 0) {
            Bitmap sourceBitmap = BitmapFactory.decodeByteArray(source.bytes, 0, source.bytes.length);
            // Returning here posts no result. The callback has already been sent onStart.
            if (sourceBitmap == null) return;
            imageParams.data = sourceBitmap;
            imageParams.width = sourceBitmap.getWidth();
            imageParams.height = sourceBitmap.getHeight();
        } else {
            imageParams.data = source.bytes;
            imageParams.width = previewSize.x;
            imageParams.height = previewSize.y;
        }
        long t2 = System.currentTimeMillis();

        imageParams.rotation = 0;
        imageParams.format = source.format;
        imageParams.type = 0;
        imageParams.mirror = source.mirror;
        imageParams.flip = source.flip;
        imageParams.maxSize = source.maxSize;
        imageParams.screenRotation = source.screenRotation;

        LogUtils.i("vvv CameraPageV2", "run: maxSize:" + imageParams.maxSize + ", ratio:" + imageParams.ratio
                + ", t:" + (t2 - t1));

        Bitmap orgBitmap = drawer.processImage(renderThread.getGLContext(), imageParams, null);
        long t3 = System.currentTimeMillis();
        LogUtils.i("vvv CameraPageV2", "run: process org img finish t:" + (t3 - t2)
                + ", all:" + (t3 - t1));

        if (orgBitmap == null) return;

        ImageInfo effectParams = new ImageInfo();
        effectParams.type = 1;
        effectParams.format = 0;
        effectParams.data = orgBitmap;
        effectParams.width = orgBitmap.getWidth();
        effectParams.height = orgBitmap.getHeight();
        effectParams.ratio = source.ratio;
        effectParams.offsetY = source.offsetY;
        effectParams.rotation = source.rotation;
        effectParams.screenRotation = source.screenRotation;
        effectParams.maxSize = source.maxSize;

        // A rotation in degrees becomes quarter turns for the tracker, so 270 gives 3.
        int rotation = source.rotation % 360 / 90;
        ArrayList faceData = PocoFaceTracker.getInstance().trackFacesToList(orgBitmap, rotation);
        long t4 = System.currentTimeMillis();
        LogUtils.i("vvv CameraPageV2", "run: face track t3:" + (t4 - t3) + ", "
                + effectParams.width + "x" + effectParams.height + ", orientation:" + rotation);

        EffectParams env = new EffectParams();
        env.faces = faceData;
        // currentFilter is read on the GL thread when this pass runs, not when the frame was
        // captured.
        env.filter = currentFilter;
        Bitmap effectBitmap = drawer.processImage(renderThread.getGLContext(), effectParams, env);
        long t5 = System.currentTimeMillis();
        LogUtils.i("vvv CameraPageV2", "run: process effect img finish,  w:" + effectBitmap.getWidth() + ", h:" + effectBitmap.getHeight()
                + ", t:" + (t5 - t4) + ", all:" + (t5 - t3) + ", total:" + (t5 - t1));

        postHandlerTask(() -> notifyResult(callback, effectBitmap), 0L);
    }

    private static void notifyStart(BitmapCallback callback) {
        if (callback != null) callback.onStart();
    }

    private static void notifyResult(BitmapCallback callback, Bitmap bitmap) {
        if (callback != null) callback.onBitmapReady(bitmap);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        capturing = true;

        // This runs only for the first frame that finds busyFlag false. Later frames skip this
        // one-time setup.
        if (busyFlag.compareAndSet(false, true)) {
            scheduleDeferredInit();

            if (!autoAdvance) {
                postHandlerTask(this::applyFilterName, 1000L);
            }

            postHandlerTask(this::markPreviewFrameArrived, 1000L);
            sendHandlerMessage(17, 0L);
            postHandlerTask(this::finishPreviewStart, 0L);
        }

        // canRecord is reset to true in startCamera, so this block runs once per camera start, on
        // the first frame after it.
        if (canRecord.compareAndSet(true, false)) {
            cameraPaused = true;
            sendHandlerMessage(33, 200L);
            postHandlerTask(new Runnable() {
                @Override
                public void run() {
                    maskController.maskRenderer.start();
                }
            }, 0L);
        }

        // Photo capture from the preview frame
        if (capturing2.compareAndSet(true, false)) {
            // isFinishing is cleared again by the photo callbacks once a bitmap is shown or saved.
            isFinishing.set(true);
            Point size = getCameraPreviewSize();

            if (saveDirect) {
                // dataType 1 marks raw preview bytes, which are paired with the preview size
                // rather than the picture size.
                processFrame(data, 1, size);
            } else {
                processFrameWithCallback(data, 1, size, new BitmapCallback() {
                    @Override
                    public void onStart() {
                        putCameraPreviewParams();
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (bitmap == null || bitmap.isRecycled()) return;

                        if (hasPendingPicture()) {
                            String path = NetworkUtils.saveBitmap(getContext(), bitmap,
                                    FileCacheMgr.GetLinePath(getContext()) + ".jpg", 100, false);
                            openSinglePictureEdit(path);
                        } else if (!isAlbumMode && !isEditMode) {
                            showPicture(bitmap, true);
                        } else {
                            String path = NetworkUtils.saveBitmap(getContext(), bitmap,
                                    FileCacheMgr.GetLinePath(getContext()) + ".jpg", 100, false);
                            openBeautyPage(path, true);
                        }
                    }
                });
            }
        }
    }

    private void applyFilterName() {
        if (currentFilter != null) {
            showFilterName(currentFilter.m_name);
        }
    }

    private void markPreviewFrameArrived() {
        isCameraReady = true;
    }

    private void finishPreviewStart() {
        hidePermissionTip();

        // The patch state is reset only when no mode is pending (lastPendingMode == -1).
        if ((hasRecording || hasMusic) && lastPendingMode == -1) {
            hasRecording = false;
            resetPatchState();
        }
    }

    @NonNull
    private Point getCameraPreviewSize() {
        CameraThread cameraThread = getCameraThread();
        Point size = null;
        if (cameraThread != null) {
            Camera.Size s = null;
            Camera.Parameters parameters = cameraThread.getParameters();
            if (parameters != null) {
                s = parameters.getPreviewSize();
            }
            if (s != null) {
                size = new Point(s.width, s.height);
            }
        }
        // A size is always returned. When camera parameters are unavailable it falls back to the
        // stored preview dimensions.
        if (size == null) {
            size = new Point(previewWidth, previewHeight);
        }
        return size;
    }

    @NonNull
    private Point getCameraPictureSize() {
        CameraThread cameraThread = getCameraThread();
        Point size = null;
        if (cameraThread != null) {
            Camera.Size s = null;
            Camera.Parameters p = cameraThread.getParameters();
            if (p != null) {
                s = p.getPictureSize();
            }
            if (s != null) {
                size = new Point(s.width, s.height);
            }
        }
        // This uses the same fallback as the preview size, so a missing picture size yields the
        // preview dimensions.
        if (size == null) {
            size = new Point(previewWidth, previewHeight);
        }
        return size;
    }

    /**
     * aspectMode 2 gives 1.0 and 1 gives 4:3 (about 1.333). Mode 0 gives 16:9, or the real screen
     * height over width in full screen, for example 2340/1080 ≈ 2.167. Any other mode gives 0.
     */
    private float getPictureRatio() {
        if (aspectMode == 2) {
            return 1.0f;
        } else if (aspectMode == 1) {
            return 4.0f / 3;
        } else if (aspectMode == 0) {
            if (isFullScreen) {
                return ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth;
            }
            return 16.0f / 9;
        } else {
            return 0;
        }
    }

    /**
     * With a patch degree of 90, landscape gives (90 + 90) % 360 = 180. Portrait gives (270 - 90 +
     * 360) % 360 = 180, and a patch degree of 0 in portrait gives 270.
     */
    private int getPictureRotate() {
        if (isLandscape) {
            return (getPicturePatchDegree() + 90) % 360;
        } else {
            return (270 - getPicturePatchDegree() + 360) % 360;
        }
    }

    private int getPictureFlip() {
        // Flipping applies only to the front camera in landscape.
        return isFrontCamera && isLandscape ? 1 : 0;
    }

    private float getPictureOffsetY() {
        // The division is in float, so a previewHeight of 0 yields Infinity or NaN rather than an
        // exception. For example, 100 / 1600 = 0.0625.
        return bottomOffset * 1.0f / previewHeight;
    }

    private int getPictureScreenRotate() {
        // * and % bind left to right, so previewOffsetX 1 gives (360 - 90) % 360 = 270. In
        // landscape with the rear camera, an odd quarter turn gains another 180, so 270 becomes
        // 90.
        int offset = (360 - previewOffsetX * 90 % 360) % 360;
        if (isLandscape && !isFrontCamera && offset % 180 != 0) {
            offset = (offset + 180) % 360;
        }
        return offset;
    }

    @Override
    public void resetFaceTracker(int width, int height) {
        PocoFaceTracker.getInstance().resetTracker(width, height);
    }

    @Override
    public ArrayList trackFaces(byte[] data, int width, int height, int format, boolean mirror, int orientation) {
        // No tracking is done while music is on, a photo is being taken or a mode is pending. In
        // those cases null is returned.
        if (!hasMusic && !isTakingPhoto && lastPendingMode == -1) {
            return PocoFaceTracker.getInstance().trackFaces2(data, width, height, format, mirror, orientation, faceTrackRotation);
        }
        return null;
    }

    @Override
    public void onFrameBuffer(final IntBuffer buffer, final int width, final int height) {
        // Empty buffers and zero-sized frames are ignored.
        if (buffer != null && width != 0 && height != 0) {
            postHandlerTask(() -> saveFrameBuffer(buffer, width, height), 0L);
        }
    }

    private void saveFrameBuffer(IntBuffer buffer, int width, int height) {
        Bitmap bitmap = createBitmapFromBuffer(buffer, width, height);
        if (bitmap == null || bitmap.isRecycled()) return;

        putCameraPreviewParams();

        // Branch order matters. The filter tip takes precedence over a pending picture, then album
        // mode, then the plain preview.
        if (canShowFilterTip()) {
            sendCameraFlashMode(flashMode2, true);
            showCapturedBitmap(bitmap);
        } else if (hasPendingPicture()) {
            String path = FileCacheMgr.GetLinePath(getContext()) + ".jpg";
            ImageUtils.WriteJpg(bitmap, 100, path);
            openSinglePictureEdit(path);
        } else if (isAlbumMode) {
            String path = FileCacheMgr.GetLinePath(getContext()) + ".jpg";
            openBeautyPage(NetworkUtils.saveBitmap(getContext(), bitmap, path, 100, false), true);
        } else {
            showPicture(bitmap, true);
        }
    }

    /**
     * Both methods are invoked through postHandlerTask, never directly from the GL thread.
     */
    private interface BitmapCallback {
        @MainThread
        void onStart();

        @MainThread
        void onBitmapReady(Bitmap bitmap);
    }

    private interface IndexListener extends CameraEventListener {
        void onIndexChanged(int index);
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    private static abstract class RenderTask implements DrawerTask<CameraDrawer> {
    }

    /** Applies color filter + optional blur. */
    private static class FilterRenderTask extends RenderTask {
        public IColorFilterRes colorFilter;

        @Override
        public void run(RenderThread renderThread, BaseDrawer task) {
            applyFilter(renderThread, (CameraDrawer) task);
        }

        public void applyFilter(RenderThread renderThread, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setColorFilter(colorFilter);
                // Blur is enabled only for an IFilterRes that reports blur. A null filter fails
                // the instanceof check and turns blur off.
                drawer.setBlurEnabled(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
            }
        }

        /**
         * The render order values are distinct across these tasks: 1 for filter, 2 for intensity,
         * 3 for beauty, 4 for shape and 10 for alpha.
         */
        public int getRenderOrder() {
            return 1;
        }
    }

    /** Applies filter intensity (0–100). */
    protected static class IntensityRenderTask extends RenderTask {
        @IntRange(from = 0, to = 100) public int intensity;

        @Override
        public void run(RenderThread renderThread, BaseDrawer task) {
            applyIntensity(renderThread, (CameraDrawer) task);
        }

        public void applyIntensity(RenderThread renderThread, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setFilterIntensity(intensity);
            }
        }

        public int getRenderOrder() {
            return 2;
        }
    }

    /** Applies beauty data. */
    private static final class BeautyRenderTask extends RenderTask {
        IBeautyData beautyData;

        @Override
        public void run(RenderThread renderThread, BaseDrawer task) {
            applyBeauty(renderThread, (CameraDrawer) task);
        }

        public void applyBeauty(RenderThread renderThread, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        public int getRenderOrder() {
            return 3;
        }
    }

    /** Applies shape data. */
    private static final class ShapeRenderTask extends RenderTask {
        IShapeData shapeData;

        @Override
        public void run(RenderThread renderThread, BaseDrawer task) {
            applyShape(renderThread, (CameraDrawer) task);
        }

        public void applyShape(RenderThread renderThread, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        public int getRenderOrder() {
            return 4;
        }
    }

    private static class AlphaTask extends RenderTask {
        /**
         * This field is volatile because it can be written on one thread and read on the GL thread
         * when the task runs.
         */
        public volatile float alpha;

        @Override
        public void run(RenderThread renderThread, BaseDrawer task) {
            applyAlpha(renderThread, (CameraDrawer) task);
        }

        public void applyAlpha(RenderThread renderThread, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setAlpha(alpha);
            }
        }

        public int getRenderOrder() {
            return 10;
        }
    }
}
