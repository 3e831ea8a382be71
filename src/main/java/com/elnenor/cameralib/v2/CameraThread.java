/*
 * Drives the legacy android.hardware.Camera API from its own looper thread. run prepares a Looper
 * and onLooperPrepared creates the handler and wakes waitUntilReady; later, delayed handler
 * messages pace the auto-focus loop and reset the flash after a capture. openCamera opens a
 * device, reads its capabilities in refreshParameters, chooses preview and picture sizes with
 * findOptimalSize, binds the CameraSurface and starts preview; the surface callbacks reopen or
 * release the camera. Per-camera rotation data is cached in SharedPreferences so later instances
 * skip the probe, and capture runs through takePictureByType, tryTakePicture and onPictureTaken,
 * gated by three integer state fields.
 */
package com.elnenor.cameralib.v2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.PreviewChangeCallback;
import com.elnenor.cameralib.v1.PreviewBufferQueue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implements the camera callback interfaces itself so that it can register itself as the preview,
 * error, auto-focus, shutter and JPEG callback, then forward each event to the registered
 * listeners. startPreview, stopPreview, releaseCamera and tryTakePicture are synchronized on this
 * instance, and every parameter change is made under the monitor of cachedParameters.
 */
public final class CameraThread extends Thread implements CameraAllCallback, ICamera {

    /**
     * Message codes sent through handler and switched on in handleInternalMsg; for
     * MSG_QUIT_MY_THREAD, arg1 == 1 asks to quit the looper and arg2 == 1 sets the surface's
     * release flag.
     */
    private static final int MSG_START_PREVIEW = 1;
    private static final int MSG_AUTO_FOCUS = 2;
    private static final int MSG_RESUME_AUTO_FOCUS = 3;
    private static final int MSG_SCHEDULE_AUTO_FOCUS = 4;
    private static final int MSG_INIT_ORIENTATION_LISTENER = 5;
    private static final int MSG_RELEASE_AFTER_CAPTURE = 6;
    private static final int MSG_QUIT_MY_THREAD = 16;
    //
    private static final int CAMERA_ERROR_INITIATE = 1;
    /**
     * Codes passed to onError from openCamera; 200 is also kept in errorCode, so that an open that
     * keeps failing is reported only once and not on every retry.
     */
    private static final int CAMERA_ERROR_NO_PERMISSION = 200;
    //
    private static final int STATE_TAKE_PICTURE_BEFORE = 1;
    /**
     * Values of captureState; only STATE_TAKE_PICTURE_BEFORE lets canTakePicture, switchCamera and
     * setCameraZoom proceed, and both onPictureTaken and releaseCamera end by setting it again.
     */
    private static final int STATE_TAKE_PICTURE_AFTER_START = 2;
    private static final int STATE_TAKE_PICTURE_AFTER_END = 3;
    private static final int STATE_TAKE_PICTURE_AFTER = 4;
    private static final int STATE_TAKE_PICTURE_AFTER_SKIP = 5;
    //
    private static final int STATE_CAMERA_INVALID = 11;//无效的
    /**
     * cameraState goes from INVALID to PREVIEWING in startPreview, to PREVIEWED on the first
     * preview frame, and back to INVALID through stopPreview or releaseCamera; ERROR marks a
     * failed open or a failed startPreview.
     */
    private static final int STATE_CAMERA_PREVIEWING = 12;//预览中
    private static final int STATE_CAMERA_PREVIEWED = 14;//已经回调过预览帧数据了（判定预览启动成功)
    private static final int STATE_CAMERA_ERROR = 15;//错误了
    private static final int STATE_CAMERA_RELEASED = 16;
    //
    /* 聚焦模式 */
    private static final int STATE_FOCUS_INITIAL = 21;
    /**
     * ING is a loop auto-focus in flight and ADJUSTING is a touch focus in flight; DONE is an
     * in-flight focus that tryTakePicture has seen, so that onAutoFocus calls tryTakePicture again
     * when it finishes. onAutoFocus resolves all three to SUCCESS or FAIL.
     */
    private static final int STATE_FOCUS_IDEL = 22;
    private static final int STATE_FOCUS_ING = 23;
    private static final int STATE_FOCUS_SUCCESS = 24;
    private static final int STATE_FOCUS_FAIL = 25;
    private static final int STATE_FOCUS_ADJUSTING = 27;
    private static final int STATE_FOCUS_DONE = 28;

    /**
     * The preference file that caches the camera probe; changing PREFS_VERSION makes
     * loadCameraInfo read the hardware again instead of trusting the stored values.
     */
    private final String PREFS_NAME = "camera_default_config";
    private final String PREFS_VERSION_KEY = "camera_default_config_ver";
    private final int PREFS_VERSION = 1;
    //
    private final String PREFS_CAMERACOUNT_KEY = "numberOfCameras";
    private final String PREFS_CURRENTCAMERA_KEY = "currentCameraId";
    /**
     * Per-camera keys are stored with the camera index prepended, so the picture orientation of
     * camera 1 lives under "1_camera_pic_orientation".
     */
    private final String PREFS_PREVIEWORIENTATION_KEY = "_camera_preview_orientation";
    private final String PREFS_PICTUREORIENTATION_KEY = "_camera_pic_orientation";
    private final String PREFS_PATCHDEGREE_KEY = "_camera_patch_degree";
    private final String PREFS_CANDISABLESOUND_KEY = "_camera_can_disable_sound";
    //
    private final String PREFS_RELEASETIMES_KEY = "releaseTimes";
    /**
     * releaseTimes counts samples up to 20, and releaseDuration keeps a running average in
     * milliseconds of the time from stopPreview to release; releaseCamera updates both.
     */
    private final String PREFS_RELEASEDURATION_KEY = "releaseDuration";
    /**
     * 默认预览旋转90度
     */
    private int previewRotation = 90;


    /**
     * Supported preview sizes keyed by width times height, so a frame can be matched to a size by
     * its pixel count; when two sizes share an area, the one placed later by sortSizes overwrites
     * the earlier one.
     */
    private Map<Integer, Camera.Size> previewSizesByArea;
    private List<Camera.Size> pictureSizes;
    private List<String> flashModes;
    private List<String> focusModes;

    /**
     * -1 means no error is remembered; openCamera and onError store 200 or
     * CAMERA_ERROR_SERVER_DIED here to avoid reporting or recovering from the same error twice in
     * a row.
     */
    private int errorCode = -1;
    private final int defaultCameraId = 0;
    private int currentCameraId = 0;
    private boolean cameraOpened;
    /**
     * Set when an open succeeds and never cleared, so onSurfaceViewCreate reopens the camera after
     * the surface has been destroyed and created again.
     */
    private boolean cameraWasOpened;
    /**
     * 如果连续调用openCamera(id)传递的id都是一样的就不执行，这个变量记录上次openCamera传递的id值
     */
    private int lastOpenedCameraId = -1;

    /**
     * Degrees from 0 to 359 handed to setDisplayOrientation; pictureOrientation is the value given
     * to Parameters.setRotation, and screenOrientation is the last pictureRotation from the
     * orientation listener.
     */
    private int previewOrientation;
    private int pictureOrientation;
    private int screenOrientation;
    /**
     * 原始比例
     */
    private float aspectRatio = 4f / 3f;
    /**
     * Requested sizes are stored longer side first; after openCamera they are overwritten with the
     * size findOptimalSize actually chose. Size types: 0 is an exact match, 1 the smallest size
     * larger than the target, 2 the largest size below it, 3 the largest, 4 the smallest, and for
     * pictures 100 or more caps the longer side.
     */
    private int previewWidth = 800;
    private int previewHeight = 600;
    private int previewSizeType = 3;
    private int pictureWidth = 960;
    private int pictureHeight = 720;
    private int pictureSizeType = 3;
    /**
     * 是否允许自动对焦
     */
    private boolean autoLoopFocus = true;
    /**
     * 自动对焦间隔时间
     */
    private long autoFocusInterval = 5000L;
    /**
     * 是否静音拍照
     */
    private boolean silenceOnTaken;
    /**
     * 是否使用外置缓存
     */
    private boolean previewWithBuffer;

    //
    private Context context;
    /**
     * Supplies either a SurfaceHolder or a SurfaceTexture; openCamera and onSurfaceViewCreate
     * throw NullPointerException when it is null.
     */
    private CameraSurface cameraSurface;
    private boolean surfaceCreated;
    /**
     * Display rotation in degrees (0, 90, 180 or 270), used once by loadCameraInfo to derive each
     * camera's preview rotation.
     */
    private int displayRotation;
    /**
     * When true, setPreviewOrientation always passes 0 to the camera and setPictureOrientation
     * adds no sensor offset.
     */
    private boolean landscape = false;

    private Camera camera;
    /**
     * parameters is read only in refreshParameters to probe capabilities; cachedParameters is
     * refreshed by getCameraParameters before each change and also serves as the lock that
     * setParameters calls are made under.
     */
    private Camera.Parameters parameters;
    private Camera.Parameters cachedParameters;
    private OrientationEventListener orientationListener;
    private boolean orientationEnabled = true;
    /**
     * Guards looperReady so that waitUntilReady can block until onLooperPrepared has created the
     * handler.
     */
    private Object lock = new Object();
    private boolean looperReady = false;

    private boolean flashSupported;
    /**
     * meteringSupported and focusAreaSupported decide whether setFocusAndMeteringArea builds the
     * metering and focus rectangles; focusAreaSupported also gates the whole auto-focus loop in
     * scheduleAutoFocus.
     */
    private boolean meteringSupported;
    private boolean autoWhiteBalanceLockSupported;
    private boolean autoWhiteBalanceLock;
    private boolean autoExposureLockSupported;
    private boolean autoExposureLock;
    private boolean zoomSupported;
    private boolean focusAreaSupported;
    /**
     * Set when the MSG_AUTO_FOCUS timeout fires before onAutoFocus; resumeAutoFocus then captures
     * instead of focusing again, and onAutoFocus clears it.
     */
    private boolean focusPending;
    private boolean canDisableShutterSound;

    /**
     * Zero when the camera reports fewer than three flash modes, in which case setFlashMode and
     * setFlashModeByIndex ignore every request.
     */
    private int flashModeCount;
    private int minExposureValue;
    private int maxExposureValue;
    private float exposureStep;
    private int exposureValue;
    private int maxMeteringAreas;
    private int maxZoom;
    private int currentZoom;
    private boolean zooming;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * 0 to 3, chosen by takePictureByType; onPictureTaken reads it to decide whether to restart
     * the preview, leave it stopped or release the camera.
     */
    private int takePictureType;
    /**
     * Set by takePictureByType and cleared by tryTakePicture once the capture actually starts.
     */
    private boolean takePicturePending;
    /**
     * 闪光灯对焦开关
     */
    private boolean focusFlashlight;
    /**
     * Records the force flag of the last setFlashMode call; the capture paths clear it right after
     * applying the flash.
     */
    private boolean flashPending;
    private long lastFocusTime;
    //
    private CameraAllCallback allCallback;
    /**
     * Optional listeners; releaseResources drops all of them when the looper quits.
     */
    private Camera.PreviewCallback previewCallback;
    private CameraCallback cameraCallback;
    private ScreenOrientationChangeListener orientationChangeListener;
    private PreviewChangeCallback previewChangeCallback;
    private Camera.ErrorCallback errorCallback;

    //
    private SharedPreferences preferences;
    //
    private int cameraCount;
    /**
     * One row per camera: preview rotation, sensor orientation, patched preview degree, and 1 or 0
     * for whether the shutter sound can be disabled.
     */
    private int[][] cameraInfos;
    private CameraHandler handler;
    private boolean hasSurface;
    private final int initialState = 0;
    private Camera.Size previewSize;
    private List<Camera.Size> previewSizes;

    /**
     * Supplies callback buffers when previewWithBuffer is set; created lazily by startPreview once
     * a frame size is known.
     */
    private PreviewBufferQueue previewBufferQueue;

    private int captureState = STATE_TAKE_PICTURE_BEFORE;
    private int cameraState = STATE_CAMERA_INVALID;
    private int focusState = STATE_FOCUS_INITIAL;
    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;

    private final boolean debugEnabled = false;
    /**
     * openCamera retries through reopenCamera while this is negative, counting up toward 0; at 0,
     * the first failed open reports CAMERA_ERROR_NO_PERMISSION.
     */
    private int openRetries;
    /**
     * 停止时间 = System.currentTimeMillis()-stopTime
     */
    private long stopTime;

    /**
     * 相机线程构造
     *
     * @param context       宿主Activity上下文对象
     * @param cameraSurface 相机预览视图，可为null
     */
    @SuppressLint("WrongConstant")
    public CameraThread(Context context, CameraSurface cameraSurface) {
        this.context = context;
        hasSurface = (cameraSurface != null);
        this.cameraSurface = cameraSurface;
        // Surface.ROTATION_* values run from 0 to 3, so multiplying by 90 gives degrees
        // (ROTATION_270, value 3, becomes 270); the cast requires the context to be an Activity.
        displayRotation = (((Activity) context).getWindowManager().getDefaultDisplay().getRotation() * 90) % 360;
        // Any orientation other than portrait or landscape leaves landscape false.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:// 1
                landscape = false;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:// 2
                landscape = true;
                break;
        }
        // Must run before openCamera, because cameraCount, currentCameraId and cameraInfos all
        // come from here.
        loadCameraInfo();
    }

    public CameraThread(Context context) {
        this(context, null);
    }

    /**
     * Loads each camera's rotation and shutter-sound data, probing the hardware only when nothing
     * is cached or the stored version differs, and then caching what it found.
     */
    private void loadCameraInfo() {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int configVersion = preferences.getInt(PREFS_VERSION_KEY, 0);
        cameraCount = preferences.getInt(PREFS_CAMERACOUNT_KEY, 0);
        // A stored count of 0 also forces a probe, so a device that reported no cameras is probed
        // again on every construction.
        if (cameraCount == 0 || configVersion != PREFS_VERSION) {
            cameraCount = Camera.getNumberOfCameras();
            cameraInfos = new int[cameraCount][4];
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                cameraInfos[i] = new int[4];
                try {
                    Camera.getCameraInfo(i, cameraInfo);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    if (i == 0) {
                        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
                        cameraInfo.orientation = 90;
                    } else if (i == 1) {
                        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        cameraInfo.orientation = 270;
                    }
                }
                // currentCameraId ends up as the last back-facing id in the loop. For a back
                // camera with sensor 90: display 0 gives (90 - 0 + 360) % 360 = 90, and display 90
                // gives 0.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    currentCameraId = i;
                    previewRotation = (cameraInfo.orientation - displayRotation + 360) % 360;
                } else {
                    // Front cameras are mirrored, so the rotation is taken the other way: sensor
                    // 270 with display 0 gives (360 - 270) % 360 = 90, and with display 90 it
                    // gives 0.
                    previewRotation = (360 - (cameraInfo.orientation + displayRotation) % 360) % 360;
                }
                cameraInfos[i][0] = previewRotation;
                cameraInfos[i][1] = cameraInfo.orientation;
                cameraInfos[i][2] = previewRotation;
                // CameraInfo.canDisableShutterSound only exists from API 17, so catching Throwable
                // covers the field being missing on older releases; the entry then stays 0.
                try {
                    cameraInfos[i][3] = cameraInfo.canDisableShutterSound ? 1 : 0;
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
            // previewRotation was only scratch space during the loop; the per-camera values now
            // live in cameraInfos.
            previewRotation = 0;
            savePreference(PREFS_VERSION_KEY, PREFS_VERSION);
            savePreference(PREFS_CAMERACOUNT_KEY, cameraCount);
            savePreference(PREFS_CURRENTCAMERA_KEY, currentCameraId);
            for (int i = 0; i < cameraCount; i++) {
                savePreference(i + PREFS_PREVIEWORIENTATION_KEY, cameraInfos[i][0]);
                savePreference(i + PREFS_PICTUREORIENTATION_KEY, cameraInfos[i][1]);
                savePreference(i + PREFS_PATCHDEGREE_KEY, cameraInfos[i][2]);
                savePreference(i + PREFS_CANDISABLESOUND_KEY, cameraInfos[i][3]);
            }
        } else {
            // Cached path: rebuilds cameraInfos from the per-index keys and restores the camera
            // that was last opened successfully.
            cameraInfos = new int[cameraCount][4];
            previewRotation = 0;
            currentCameraId = preferences.getInt(PREFS_CURRENTCAMERA_KEY, 0);
            for (int i = 0; i < cameraCount; i++) {
                cameraInfos[i] = new int[4];
                cameraInfos[i][0] = preferences.getInt(i + PREFS_PREVIEWORIENTATION_KEY, 0);
                cameraInfos[i][1] = preferences.getInt(i + PREFS_PICTUREORIENTATION_KEY, 0);
                cameraInfos[i][2] = preferences.getInt(i + PREFS_PATCHDEGREE_KEY, 0);
                cameraInfos[i][3] = preferences.getInt(i + PREFS_CANDISABLESOUND_KEY, 0);
            }
        }
    }

    /**
     * Lazily opens the same preference file in case it is needed before loadCameraInfo; apply()
     * writes asynchronously, so a failed write is not reported.
     */
    private void savePreference(String key, int val) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        preferences.edit().putInt(key, val).apply();
    }

    /**
     * Reads capabilities from the open camera into the fields that the rest of the class checks,
     * such as size lists, zoom, focus areas, flash, metering and exposure range; if getParameters
     * fails, every capability field keeps its old value.
     */
    private final void refreshParameters() {
        if (camera == null) {
            return;
        }
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            parameters = null;
        }
        if (parameters == null) {
            return;
        }
        // Sorted largest area first, which is the order findOptimalSize's size-type rules depend
        // on.
        previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes != null) {
            previewSizes = sortSizes(previewSizes, true);
            previewSizesByArea = new HashMap<>();
            for (int i = 0; i < previewSizes.size(); i++) {
                Camera.Size size = previewSizes.get(i);
                previewSizesByArea.put(size.width * size.height, size);
            }
        }
        // Picture sizes come from the raw "picture-size-values" string and are parsed with longer
        // side first, so a portrait-style entry still matches landscape targets.
        pictureSizes = parseSizeList(parameters.get("picture-size-values"));
        if (pictureSizes != null) {
            pictureSizes = sortSizes(pictureSizes, true);
        }
        zoomSupported = parameters.isZoomSupported();
        maxZoom = parameters.getMaxZoom();
        focusModes = parameters.getSupportedFocusModes();
        try {
            // Focus areas count only when the camera reports at least one and supports
            // FOCUS_MODE_AUTO; at API 15 and below the count is taken as 0.
            focusAreaSupported = (Build.VERSION.SDK_INT > 15 ? parameters.getMaxNumFocusAreas()
                    : 0) > 0 && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        flashModes = parameters.getSupportedFlashModes();
        // Fewer than three modes (for example only "off" and "torch") is treated as no usable
        // flash.
        if (flashModes == null || flashModes.size() < 3) {
            flashModeCount = 0;
            flashSupported = false;
        } else {
            flashModeCount = flashModes.size();
            flashSupported = true;
        }
        try {
            // If this throws, maxMeteringAreas keeps its previous value, and meteringSupported is
            // derived from that.
            maxMeteringAreas = parameters.getMaxNumMeteringAreas();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        meteringSupported = maxMeteringAreas > 0;
        try {
            autoWhiteBalanceLockSupported = parameters.isAutoWhiteBalanceLockSupported();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exposure values are read in one try block, so a failure part-way leaves the later fields
        // from the previous camera.
        try {
            autoExposureLockSupported = parameters.isAutoExposureLockSupported();
            if (autoExposureLockSupported) {
                autoExposureLock = parameters.getAutoExposureLock();
            }
            minExposureValue = parameters.getMinExposureCompensation();
            maxExposureValue = parameters.getMaxExposureCompensation();
            exposureStep = parameters.getExposureCompensationStep();
            exposureValue = parameters.getExposureCompensation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a comma-separated list such as "1920x1080,1280x720" into sizes; returns null for a
     * null string or when no entry parses, which refreshParameters treats as no picture sizes.
     */
    private ArrayList<Camera.Size> parseSizeList(String str) {
        if (str == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<Camera.Size> list = new ArrayList<>();
        while (tokenizer.hasMoreElements()) {
            Camera.Size num = parseSize(tokenizer.nextToken());
            if (num != null) {
                list.add(num);
            }
        }
        if (list.size() == 0) {
            return null;
        } else {
            return list;
        }
    }

    /**
     * Camera.Size is an inner class that needs a Camera instance, so nothing is built while camera
     * is null. "720x1280" becomes 1280x720, and a non-numeric part makes Integer.parseInt throw.
     */
    private Camera.Size parseSize(String str) {
        if (str == null || str.indexOf('x') == -1) {
            return null;
        }
        int xIndex = str.indexOf('x');
        int longer = Integer.parseInt(str.substring(0, xIndex));
        int shorter = Integer.parseInt(str.substring(xIndex + 1));
        if (camera != null) {
            return camera.new Size(longer > shorter ? longer : shorter, longer > shorter ? shorter : longer);
        }
        return null;
    }

    /**
     * The order matters: the Looper must exist before onLooperPrepared builds the handler, loop()
     * blocks until the looper quits, and only after that does onLooperQuited clean up.
     */
    @Override
    public void run() {
        Looper.prepare();
        onLooperPrepared();
        Looper.loop();
        onLooperQuited();
    }

    /**
     * 此方法运行于子线程，用于子线程资源初始化
     */
    public void onLooperPrepared() {
        handler = new CameraHandler(this);
        // Setting the flag under the lock and calling notify wakes a thread in waitUntilReady; the
        // flag also covers callers that arrive after the notify.
        synchronized (lock) {
            looperReady = true;
            lock.notify();
        }
    }

    /**
     * 此方法运行于子线程，用于子线程资源释放
     */
    public void onLooperQuited() {
        // Drops the surface and all listeners, then clears the handler and resets looperReady so
        // that waitUntilReady would block again.
        releaseResources();
        if (handler != null) {
            handler.clearAll();
        }
        handler = null;
        synchronized (lock) {
            looperReady = false;
        }
    }

    /**
     * 此方法运行于主线程，用于描述线程处于等待状态时直到子线程Looper完成资源初始化
     */
    public void waitUntilReady() {
        // Call after start() and before getHandler; until onLooperPrepared runs, handler is null.
        // Interrupts are swallowed and the wait continues.
        synchronized (lock) {
            while (!looperReady) {
                try {
                    lock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops and releases the camera first; Looper.myLooper() is the calling thread's looper, so
     * the quit reaches this thread's loop only when called on it, as the MSG_QUIT_MY_THREAD path
     * does.
     */
    public void quitThread(boolean quitMyThread) {
        onSurfaceViewDestroy();
        if (quitMyThread) {
            //停止当前线程
            Looper.myLooper().quit();
        }
    }

    public CameraHandler getHandler() {
        return handler;
    }

    /**
     * Acts on the MSG_* codes that this class sends through its handler.
     */
    @Override
    public void handleInternalMsg(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_QUIT_MY_THREAD:
                if (cameraSurface != null) {
                    cameraSurface.setNeedRelease(msg.arg2 == 1);
                }
                quitThread(msg.arg1 == 1);
                break;
            case MSG_START_PREVIEW:
                break;
            case MSG_SCHEDULE_AUTO_FOCUS:
                scheduleAutoFocus(autoLoopFocus);
                break;
            case MSG_RELEASE_AFTER_CAPTURE:
                // After a capture of type 0 or 2, the flash forced on for the shot is switched off
                // on the device, while flashMode keeps the user's on or auto choice for the next
                // capture.
                if (takePictureType == 0 || takePictureType == 2) {
                    if (!focusFlashlight && flashMode != null && (flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))) {
                        String tempM = flashMode;
                        setFlashMode(Camera.Parameters.FLASH_MODE_OFF, true);
                        flashMode = tempM;
                        flashPending = false;
                    }
                }
                break;
            // This is the timeout that autoFocus posts autoFocusInterval - 1000 ms ahead (4000 ms
            // by default); a successful onAutoFocus removes it, so reaching here means no success
            // arrived in time, and focus is treated as settled.
            case MSG_AUTO_FOCUS:
                if (focusState != STATE_FOCUS_SUCCESS) {
                    focusState = STATE_FOCUS_SUCCESS;
                    focusPending = true;
                }
                break;
            // One step of the focus loop: focus or capture as needed, then post the next step
            // autoFocusInterval later while autoLoopFocus is true.
            case MSG_RESUME_AUTO_FOCUS:
                resumeAutoFocus(true);
                scheduleAutoFocus(autoLoopFocus);
                break;
            case MSG_INIT_ORIENTATION_LISTENER:
                initOrientationListener();
                setOrientationEventListenerEnable(true);
                break;
        }
    }

    public void setCameraSurface(CameraSurface cameraSurface) {
        this.cameraSurface = cameraSurface;
    }

    public void setCameraCallback(CameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    public void setPreviewChangeCallback(PreviewChangeCallback previewChangeCallback) {
        this.previewChangeCallback = previewChangeCallback;
    }

    @Override
    public void openCamera() {
        openCamera(currentCameraId);
    }

    /**
     * Opens a camera and brings it all the way to preview: stop and release the old one, open the
     * new one, probe its capabilities, choose sizes, bind the surface, set the rotation and start
     * preview.
     */
    @Override
    public void openCamera(int forCameraId) {
        // Asking for the id that is already open does nothing; reopenCamera and
        // onSurfaceViewDestroy reset lastOpenedCameraId to -1 to allow it.
        if (cameraCount <= 0 || forCameraId < 0 || forCameraId == lastOpenedCameraId) {
            return;
        }
        stopPreview();
        releaseCamera();
        // The modulo lets switchCamera cycle through the ids: with 2 cameras, lastOpenedCameraId 1
        // plus 1 gives 2, which becomes 0.
        currentCameraId = forCameraId % cameraCount;
        try {
            camera = Camera.open(currentCameraId);
        } catch (Exception ex) {
            ex.printStackTrace();
            cameraState = STATE_CAMERA_ERROR;
            //奇怪，上次抢占发生错误已经报了，这次再发生就不要再次发生了，直接把错误清除以便close发生的时候可以再次通知
            if (errorCode == CAMERA_ERROR_NO_PERMISSION) {
                errorCode = -1;
            }
            //仅在第一次收到连接被占用时通知
            else if (openRetries == 0) {
                // On the first failure the error is remembered and reported; the next failure
                // clears it, so that a later failure is reported again.
                errorCode = CAMERA_ERROR_NO_PERMISSION;
                logMessage("openCamera error:" + errorCode + ", occupied or no permission, " + ex.getMessage());
                onError(CAMERA_ERROR_NO_PERMISSION, null);
            }
            camera = null;
        }
        // A failed open clears the retry counter and returns, leaving cameraState at ERROR.
        if (camera == null) {
            if (openRetries < 0) {
                openRetries++;
                reopenCamera();
            } else {
                openRetries = 0;
            }
            return;
        }
        // The check can fail even after Camera.open succeeded; the camera is released at once and
        // CAMERA_ERROR_NO_PERMISSION is reported.
        if (!hasCameraPermission(camera)) {
            errorCode = CAMERA_ERROR_NO_PERMISSION;
            logMessage("openCamera error:" + errorCode + ", no permission");
            camera.release();
            camera = null;
            onError(CAMERA_ERROR_NO_PERMISSION, null);
            return;
        }
        openRetries = 0;
        lastOpenedCameraId = currentCameraId;
        // Capabilities must be read before sizes are chosen; without parameters, openCamera treats
        // the device as unusable and reports CAMERA_ERROR_INITIATE.
        refreshParameters();
        if (parameters == null) {
            cameraState = STATE_CAMERA_ERROR;
            camera.release();
            camera = null;
            onError(CAMERA_ERROR_INITIATE, null);
            return;
        }
        cameraOpened = true;
        cameraState = STATE_CAMERA_INVALID;
        cameraWasOpened = true;
        captureState = STATE_TAKE_PICTURE_BEFORE;
        // Each newly opened camera starts with the flash off, whatever mode the previous camera
        // had.
        flashMode = Camera.Parameters.FLASH_MODE_OFF;
        savePreference(PREFS_CURRENTCAMERA_KEY, currentCameraId);
        // Uses the rotation cached for this camera, which patchPreviewDegree may have changed and
        // saved.
        previewOrientation = cameraInfos[currentCameraId][0];
        canDisableShutterSound = cameraInfos[currentCameraId][3] == 1;
        if (cameraCallback != null) {
            cameraCallback.onCameraOpen();
        }
        // Sizes must be applied while preview is stopped, so this runs before the surface is bound
        // and preview starts.
        updatePreviewSize(previewWidth, previewHeight);
        updatePictureSize(pictureWidth, pictureHeight);
        if (cameraSurface == null) {
            throw new NullPointerException("camera surface is null");
        }
        if (cameraSurface.getSurfaceHolder() != null) {
            bindPreviewHolder(cameraSurface.getSurfaceHolder());
        } else if (cameraSurface.getSurfaceTexture() != null) {
            bindPreviewTexture(cameraSurface.getSurfaceTexture());
        }
        // setPreviewOrientation needs camera to be non-null, which is why it comes only after the
        // open.
        setPreviewOrientation(previewOrientation);
        postStartPreview();
        startPreview();
    }

    /**
     * Only for device models whose lowercase name contains one particular string, this reads the
     * private boolean field mHasPermission from the Camera by reflection; on every other model,
     * and whenever that field is missing, it returns true.
     */
    private boolean hasCameraPermission(Camera cam) {
        boolean isOK = true;
        String product = Build.MODEL.toLowerCase();
        if (product.contains("vivo")) {
            if (cam == null) {
                isOK = false;
            } else {
                Field hasPermEnabled = null;
                try {
                    hasPermEnabled = cam.getClass().getDeclaredField("mHasPermission");
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                if (hasPermEnabled != null) {
                    hasPermEnabled.setAccessible(true);
                    try {
                        isOK = hasPermEnabled.getBoolean(cam);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isOK;
    }

    /**
     * Clearing lastOpenedCameraId defeats openCamera's same-id check, so the current camera is
     * fully closed and opened again.
     */
    @Override
    public void reopenCamera() {
        lastOpenedCameraId = -1;
        openCamera(currentCameraId);
    }

    /**
     * Ignored while a capture is in progress; otherwise it opens the next id, which openCamera
     * wraps around.
     */
    @Override
    public void switchCamera() {
        if (captureState != STATE_TAKE_PICTURE_BEFORE) {
            return;
        }
        openCamera(lastOpenedCameraId + 1);
    }

    /**
     * Any id other than 0 counts as front, because defaultCameraId is fixed at 0.
     */
    @Override
    public boolean isFront() {
        return currentCameraId != defaultCameraId;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    /**
     * Refreshes the cached copy while a camera is open; when none is open or getParameters throws,
     * it returns the last copy, which is null before the first open.
     */
    @Override
    public Camera.Parameters getCameraParameters() {
        if (camera != null && cameraOpened) {
            try {
                cachedParameters = camera.getParameters();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cachedParameters;
    }

    @Override
    public int getCurrentCameraId() {
        return currentCameraId;
    }

    /**
     * With lastOpenedCameraId at -1 this returns 0; a cameraCount of 0 makes the modulo throw
     * ArithmeticException.
     */
    @Override
    public int getNextCameraId() {
        return (lastOpenedCameraId + 1) % cameraCount;
    }

    @Override
    public Map<Integer, Camera.Size> getPreviewDataLenghts() {
        return previewSizesByArea;
    }

    /**
     * Sorts in place and returns the same list. With ascend true the largest area comes first, and
     * ties go first by longer side, then by shorter side: 640x480, 1920x1080, 1280x720 becomes
     * 1920x1080, 1280x720, 640x480.
     */
    private List<Camera.Size> sortSizes(List<Camera.Size> origin, final boolean ascend) {
        if (origin == null) {
            return origin;
        }
        Collections.sort(origin, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int areaA = a.height * a.width;
                int areaB = b.height * b.width;
                // compare area
                if (areaA > areaB) {
                    return ascend ? -1 : 1;
                } else if (areaB == areaA) {
                    // compare width
                    int widthA = Math.max(a.height, a.width);
                    int widthB = Math.max(b.height, b.width);
                    if (widthA > widthB) {
                        return ascend ? -1 : 1;
                    } else if (widthA == widthB) {
                        // compare height
                        int heightA = Math.min(a.height, a.width);
                        int heightB = Math.min(b.height, b.width);
                        if (heightA > heightB) {
                            return ascend ? -1 : 1;
                        } else if (heightA == heightB) {
                            return 0;
                        } else {
                            return ascend ? 1 : -1;
                        }
                    } else {
                        return ascend ? 1 : -1;
                    }
                } else {
                    return ascend ? 1 : -1;
                }
            }
        });
        return origin;
    }

    /**
     * Picks a size from sizes for a target such as 800x600. It first keeps sizes whose
     * width/height ratio equals the target ratio exactly and applies optimalSizeType to them; if
     * that yields nothing, it takes sizes within 0.1 of the ratio; failing that, it takes the size
     * whose height is closest to the target's shorter side.
     */
    private Camera.Size findOptimalSize(List<Camera.Size> sizes, int width, int height, float aspectRatio, int optimalSizeType) {
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double ratio;
        int longer;
        int shorter;
        if (width > height) {
            ratio = width / (double) height;
            longer = width;
            shorter = height;
        } else {
            ratio = height / (double) width;
            longer = height;
            shorter = width;
        }
        List<Camera.Size> validSizes = null;
        //遍历满足相同比例的尺寸
        for (Camera.Size size : sizes) {
            // The ratio is compared for exact double equality: an 800x600 target (1.333...)
            // matches 640x480 and 1280x960, but not a size whose ratio differs only by rounding.
            double sizeRatio = size.width / (double) size.height;
            if (sizeRatio == ratio) {
                if (validSizes == null) {
                    validSizes = new ArrayList<>();
                }
                validSizes.add(size);
            }
        }
        //已经有满足特定比例的尺寸
        if (validSizes != null && !validSizes.isEmpty()) {
            //再重新排序
            validSizes = sortSizes(validSizes, true);
            // Type 1 walks largest first and keeps moving to smaller sizes while their longer side
            // is still above the target. With 1920x1440, 1280x960 and 640x480 and a target longer
            // side of 800, it returns 1280x960; if none is larger, it returns the largest.
            if (optimalSizeType == 1) {
                for (Camera.Size newSize : validSizes) {
                    if (optimalSize != null) {
                        int newLonger = newSize.width > newSize.height ? newSize.width : newSize.height;
                        if (newLonger <= longer) {
                            break;
                        }
                        if (newLonger >= (optimalSize.width > optimalSize.height ? optimalSize.width : optimalSize.height)) {
                            continue;
                        }
                    }
                    optimalSize = newSize;
                }
            } else if (optimalSizeType == 2) {
                // Type 2 goes down past sizes at or above the target and stops at the first one
                // strictly below it: with the same list and a target of 1280, it returns 640x480.
                // If none is below, it ends on the smallest.
                for (Camera.Size size3 : validSizes) {
                    if (optimalSize != null) {
                        int newLonger = size3.width > size3.height ? size3.width : size3.height;
                        if (newLonger < longer) {
                            optimalSize = size3;
                            break;
                        }
                        if (newLonger >= (optimalSize.width > optimalSize.height ? optimalSize.width : optimalSize.height)) {
                            continue;
                        }
                    }
                    optimalSize = size3;
                }
            } else if (optimalSizeType == 3) {
                // Types 3 and 4 take the first or last entry, that is, the largest or smallest
                // matching size.
                optimalSize = validSizes.get(0);
            } else if (optimalSizeType == 4) {
                optimalSize = validSizes.get(validSizes.size() - 1);
            } else if (optimalSizeType >= 100) {
                //人工指定最大尺寸，仅限满足要求的比例
                Camera.Size newSize = null;
                // 100 or more is a cap on the longer side. For a target of 800 and a cap of 1500,
                // 1920x1440 is held and then 1280x960 is taken as the first size within the cap;
                // if the largest size is already below the target, nothing is chosen and the
                // tolerance search runs.
                for (Camera.Size size2 : validSizes) {
                    if (size2 != null) {
                        int max = Math.max(size2.width, size2.height);
                        if (max < longer) {
                            break;
                        }
                        if (max <= optimalSizeType) {
                            newSize = size2;
                            break;
                        }
                        newSize = size2;
                    }
                }
                optimalSize = newSize;
            }
        }
        //没有满足比例的画面
        if (optimalSize == null) {
            // Tolerance search: a size qualifies only if its ratio is within 0.1 of the target and
            // its height is strictly closer to the target's shorter side than the best so far;
            // because the list is largest first, the loop stops at a narrower size whose ratio is
            // not closer, or at an equal-width size that is not taller.
            final double ASPECT_TOLERANCE = 0.1;
            double targetRatio = ratio;
            int targetHeight = shorter;
            double minDiff = Double.MAX_VALUE;
            double minSupportedWidthRatio = Float.MAX_VALUE;
            // Try to find an size match aspect ratio and size
            for (Camera.Size size : sizes) {
                double sizeRatio = size.width / (double) size.height;
                //比例差值
                double diffRatio = sizeRatio - targetRatio;
                int sizeWidth = size.width;
                //10%以内，高度最符合的尺寸
                if (Math.abs(diffRatio) > ASPECT_TOLERANCE || Math.abs(size.height - targetHeight) >= minDiff) {
                    continue;
                }
                if (optimalSize != null) {
                    if (optimalSize.width > sizeWidth) {
                        if (Math.abs(diffRatio) >= Math.abs(minSupportedWidthRatio - targetRatio)) {
                            break;
                        }
                    } else if (optimalSize.width == sizeWidth && optimalSize.height >= size.height) {
                        break;
                    }
                }
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
                minSupportedWidthRatio = sizeRatio;
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Last resort, ignoring the ratio: the first size with the smallest height difference
            // wins, so on a tie the earlier, larger one is kept. For a non-empty list this always
            // returns a size.
            logMessage("optimalSize is null");
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - shorter) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - shorter);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Type 0 first looks for an exact longer-by-shorter match and falls back to type 1; other
     * types go straight to findOptimalSize. The chosen size replaces previewWidth and
     * previewHeight, and it is pushed to the camera when one is open.
     */
    private void updatePreviewSize(int forWidth, int forHeight) {
        if (previewSizes != null) {
            previewSize = null;
            if (previewSizeType == 0) {
                int longer = forWidth > forHeight ? forWidth : forHeight;
                int shorter = forWidth > forHeight ? forHeight : forWidth;
                for (Camera.Size size : previewSizes) {
                    if (size.width == longer && size.height == shorter) {
                        previewSize = size;
                    }
                }
                if (previewSize == null) {
                    previewSize = findOptimalSize(previewSizes, forWidth, forHeight, aspectRatio, 1);
                }
            }
            if (previewSize == null) {
                previewSize = findOptimalSize(previewSizes, forWidth, forHeight, aspectRatio, previewSizeType);
            }
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            // Applied under the monitor of cachedParameters; a rejected setParameters is only
            // printed, and the fields still hold the chosen size.
            if (camera != null) {
                getCameraParameters();
                if (cachedParameters != null) {
                    synchronized (cachedParameters) {
                        cachedParameters.setPreviewSize(previewWidth, previewHeight);
                        try {
                            camera.setParameters(cachedParameters);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as updatePreviewSize, but with pictureSizeType and no exact-match step; it does
     * nothing when no picture sizes were parsed.
     */
    private void updatePictureSize(int forWidth, int forHeight) {
        if (pictureSizes != null) {
            Camera.Size pictureSize = findOptimalSize(pictureSizes, forWidth, forHeight, aspectRatio, pictureSizeType);
            pictureWidth = pictureSize.width;
            pictureHeight = pictureSize.height;
            if (camera != null) {
                getCameraParameters();
                if (cachedParameters != null) {
                    synchronized (cachedParameters) {
                        cachedParameters.setPictureSize(pictureWidth, pictureHeight);
                        try {
                            camera.setParameters(cachedParameters);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only stores the target, normalized to longer side first, with types outside 0 to 4 mapped to
     * 0, so (600, 800, 7) becomes 800x600 with type 0; the camera sees it at the next openCamera.
     */
    @Override
    public void setPreviewSize(int width, int height, int sizeType) {
        logMessage("preview width:" + width + ", height:" + height + ", sizeType:" + sizeType);
        previewWidth = width > height ? width : height;
        previewHeight = width > height ? height : width;
        previewSizeType = (sizeType < 0 || sizeType > 4) ? 0 : sizeType;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        setPreviewSize(width, height, previewSizeType);
    }

    /**
     * Reads the size the camera currently reports, not the stored target, and returns it with the
     * longer side first; null when no camera or parameters are available.
     */
    @Override
    public Camera.Size getCurrentPreviewSize() {
        getCameraParameters();
        if (cachedParameters != null) {
            Camera.Size curSize = cachedParameters.getPreviewSize();
            if (curSize != null) {
                int currentWidth = (curSize.width > curSize.height ? curSize.width : curSize.height);
                int currentHeight = (curSize.width > curSize.height ? curSize.height : curSize.width);
                if (camera != null) {
                    return camera.new Size(currentWidth, currentHeight);
                }
            }
        }
        return null;
    }

    public int getPreviewSizeType() {
        return previewSizeType;
    }


    /**
     * Also accepts types of 100 or more as a cap on the longer side; values from 5 to 99, and
     * negative values, become 0.
     */
    public void setPictureSize(int width, int height, int sizeType) {
        pictureWidth = width > height ? width : height;
        pictureHeight = width > height ? height : width;
        pictureSizeType = (sizeType < 0 || (sizeType > 4 && sizeType < 100)) ? 0 : sizeType;
    }

    @Override
    public void setPictureSize(int width, int height) {
        // The two-argument form always chooses type 3, the largest size of matching ratio.
        setPictureSize(width, height, 3);
    }

    @Override
    public void setPreviewAndPictureSize(int previewWidth, int previewHeight) {
        setPreviewSize(previewWidth, previewHeight);
        setPictureSize(previewWidth, previewHeight);
    }

    private void postStartPreview() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_START_PREVIEW);
        }
    }

    /**
     * Rotates the preview a further 90 degrees (for example 270 becomes 0), writes it into the
     * cached row, and saves it under both per-camera keys so later instances start with it.
     */
    @Override
    public int patchPreviewDegree() {
        int degree = (previewOrientation + 90) % 360;
        if (currentCameraId < cameraInfos.length) {
            cameraInfos[currentCameraId][0] = degree;
            cameraInfos[currentCameraId][2] = degree;
        }
        setPreviewOrientation(degree);
        savePreference(currentCameraId + PREFS_PREVIEWORIENTATION_KEY, previewOrientation);
        savePreference(currentCameraId + PREFS_PATCHDEGREE_KEY, previewOrientation);
        return previewOrientation;
    }

    /**
     * The +90 passes through setPictureOrientation, which in portrait also adds the
     * preview-to-sensor offset; for a back camera whose offset is 0, an orientation of 0 becomes
     * 90.
     */
    @Override
    public int patchPictureDegree() {
        setPictureOrientation((pictureOrientation + 90) % 360);
        return pictureOrientation;
    }

    /**
     * patch preview degree along with picture degree from arrays
     **/
    @Override
    public void patchPreviewAndPictureDegree() {
        // Steps the preview rotation by 90 as patchPreviewDegree does, then hands the new preview
        // degree to setPictureOrientation, which may add the sensor offset on top.
        int degree = (previewOrientation + 90) % 360;
        cameraInfos[currentCameraId][0] = degree;
        cameraInfos[currentCameraId][2] = degree;
        setPreviewOrientation(degree);
        setPictureOrientation(previewOrientation);
        savePreference(currentCameraId + PREFS_PREVIEWORIENTATION_KEY, previewOrientation);
        savePreference(currentCameraId + PREFS_PATCHDEGREE_KEY, previewOrientation);
    }

    /**
     * -1 asks for a further 90-degree step; adding 360 and taking the remainder normalizes the
     * value, so 450 becomes 90 and -90 becomes 270. In landscape the camera always gets 0, but
     * previewOrientation still records the degree. Nothing changes while no camera is open.
     */
    @Override
    public void setPreviewOrientation(int degree) {
        if (camera != null) {
            if (degree == -1) {
                degree = previewOrientation + 90;
            }
            degree += 360;
            degree %= 360;
            previewOrientation = degree;
            try {
                if (landscape) {
                    camera.setDisplayOrientation(0);
                } else {
                    camera.setDisplayOrientation(previewOrientation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPictureOrientation(int degree) {
        if (camera != null) {
            // In portrait, the gap between the cached preview rotation and the sensor orientation
            // is added: a front camera with preview 90 and sensor 270 adds 180, so 0 becomes 180.
            // Because of this, the -1 step request below applies only when the gap is 0.
            degree += (landscape ? 0 : Math.abs(cameraInfos[currentCameraId][0] - cameraInfos[currentCameraId][1]));
            if (degree == -1) {
                degree = pictureOrientation + 90;
            }
            degree += 360;
            degree %= 360;
            pictureOrientation = degree;

            getCameraParameters();
            if (cachedParameters != null) {
                synchronized (cachedParameters) {
                    cachedParameters.setRotation(pictureOrientation);
                    try {
                        camera.setParameters(cachedParameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int getCurrentPreviewOrientation() {
        return previewOrientation;
    }

    @Override
    public int getCurrentPictureOrientation() {
        return pictureOrientation;
    }

    /**
     * A failure releases the camera, which clears cameraOpened, so the startPreview that follows
     * does nothing.
     */
    private void bindPreviewHolder(SurfaceHolder holder) {
        if (camera != null && cameraOpened) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("vvv CameraThread", "Exception caused by setPreviewDisplay()", ex);
                releaseCamera();
            }
        }
    }

    /**
     * Same as bindPreviewHolder, but for a TextureView-style SurfaceTexture.
     */
    @TargetApi(11)
    private void bindPreviewTexture(SurfaceTexture surface) {
        if (camera != null && cameraOpened) {
            try {
                camera.setPreviewTexture(surface);
            } catch (Exception ex) {
                ex.printStackTrace();
                releaseCamera();
            }
        }
    }

    /**
     * Read by startPreview, so it must be set before preview starts; releaseCamera also uses it to
     * decide which callback to clear.
     */
    @Override
    public void setPreviewWithBuffer(boolean withHook) {
        this.previewWithBuffer = withHook;
    }

    /**
     * Runs only from cameraState INVALID, so calling it again while preview runs does nothing; it
     * installs this object as the error and preview callback, starts preview and restarts the
     * focus loop.
     */
    private synchronized void startPreview() {
        if (camera != null && cameraOpened && cameraState == STATE_CAMERA_INVALID) {
            camera.setErrorCallback(this);
            // Buffer mode: one NV21 frame takes width*height*3/2 bytes, so 1280x720 needs
            // 1,382,400; with no known size the queue is never created and plain callbacks are
            // used.
            if (previewWithBuffer) {
                if (previewSize == null) {
                    if (cachedParameters == null) {
                        cachedParameters = getCameraParameters();
                    }
                    if (cachedParameters != null) {
                        previewSize = cachedParameters.getPreviewSize();
                    }
                }
                int previewBufSize = 0;
                if (previewSize != null) {
                    previewBufSize = previewSize.width * previewSize.height * 3 / 2;//yuv
                }
                if (previewBufSize > 0 && previewBufferQueue == null) {
                    previewBufferQueue = new PreviewBufferQueue();
                }
                if (previewBufferQueue == null) {
                    previewWithBuffer = false;
                } else {
                    // Only one buffer is handed over here; onPreviewFrame returns a buffer for
                    // each frame that arrives.
                    previewBufferQueue.reset();
                    camera.addCallbackBuffer(previewBufferQueue.getBuffer(previewBufSize));
                    camera.setPreviewCallbackWithBuffer(this);
                }
            }
            if (!previewWithBuffer) {
                camera.setPreviewCallback(this);
            }
            // onStartPreview(true) comes before the start and onStartPreview(false) after it, even
            // when startPreview throws and the state becomes ERROR.
            if (previewChangeCallback != null) {
                previewChangeCallback.onStartPreview(true);
            }
            try {
                camera.startPreview();
                cameraState = STATE_CAMERA_PREVIEWING;
            } catch (Exception ex) {
                ex.printStackTrace();
                cameraState = STATE_CAMERA_ERROR;
            }
            if (previewChangeCallback != null) {
                previewChangeCallback.onStartPreview(false);
            }
            scheduleAutoFocus(autoLoopFocus);
        }
    }

    /**
     * Does nothing unless preview is running or has failed; it cancels the focus loop, detaches
     * the error callback, stamps stopTime for releaseCamera, and returns the state to INVALID.
     */
    private synchronized void stopPreview() {
        if (camera != null && cameraOpened && cameraState != STATE_CAMERA_INVALID && cameraState != STATE_CAMERA_RELEASED) {
            cameraState = STATE_CAMERA_RELEASED;
            scheduleAutoFocus(false);
            camera.setErrorCallback(null);
            stopTime = System.currentTimeMillis();
            if (previewChangeCallback != null) {
                previewChangeCallback.onStopPreview(true);
            }
            camera.stopPreview();
            cameraState = STATE_CAMERA_INVALID;
            if (previewChangeCallback != null) {
                previewChangeCallback.onStopPreview(false);
            }
        }
    }

    /**
     * Clearing cameraOpened first makes later binds and preview starts do nothing; the preview
     * callback removed is the one that matches previewWithBuffer, and onCameraClose is called
     * before camera is set to null.
     */
    private synchronized void releaseCamera() {
        if (camera != null && cameraOpened) {
            cameraOpened = false;
            cameraState = STATE_CAMERA_INVALID;
            if (previewWithBuffer) {
                camera.setPreviewCallbackWithBuffer(null);
            } else {
                camera.setPreviewCallback(null);
            }
            camera.release();
            if (cameraCallback != null) {
                cameraCallback.onCameraClose();
            }
            camera = null;
            captureState = STATE_TAKE_PICTURE_BEFORE;
            focusState = STATE_FOCUS_INITIAL;
            // stopTime turns from the stopPreview timestamp into the milliseconds that passed
            // between stop and release.
            stopTime = System.currentTimeMillis() - stopTime;
            //
            int releaseTimes = 0;
            if (preferences != null) {
                releaseTimes = preferences.getInt(PREFS_RELEASETIMES_KEY, 0);
            }
            // Only the first 20 releases are sampled, and each new sample is averaged with the
            // stored value: stored 300 and new 500 give floor(800 / 2) = 400.
            if (releaseTimes < 20) {
                int releaseDuration = 0;
                if (preferences != null) {
                    releaseDuration = preferences.getInt(PREFS_RELEASEDURATION_KEY, 0);
                }
                releaseTimes += 1;
                if (releaseDuration > 0) {
                    releaseDuration = (int) Math.floor((releaseDuration + stopTime) / 2f);
                } else {
                    releaseDuration = (int) stopTime;
                }
                savePreference(PREFS_RELEASETIMES_KEY, releaseTimes);
                savePreference(PREFS_RELEASEDURATION_KEY, releaseDuration);
            }
        }
    }

    /**
     * Drops the surface and every listener reference, so a finished thread keeps none of them.
     */
    private void releaseResources() {
        if (cameraSurface != null) {
            cameraSurface.clearAll();
            cameraSurface = null;
        }
        cameraCallback = null;
        previewCallback = null;
        errorCallback = null;
        allCallback = null;
        orientationChangeListener = null;
        previewChangeCallback = null;
    }

    /**
     * Types are clamped to 0 to 3 and acted on in onPictureTaken: 0 restarts preview, 1 leaves it
     * stopped, 2 stops and restarts it, and 3 stops it and releases the camera.
     */
    @Override
    public void takePictureByType(int type) {
        if (type < 0) {
            type = 0;
        } else if (type > 3) {
            type = 3;
        }
        takePictureType = type;
        takePicturePending = true;
        //开闪光灯拍照，但是并未设定仅闪光灯自动对焦时，强制再设定一次闪光
        if (takePicturePending && !focusFlashlight && flashMode != null && (flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))) {
            // With the flash held back (on or auto without focusFlashlight), it is now forced onto
            // the device: on becomes torch so the light is lit before the shot, auto is re-sent as
            // auto, and flashMode then gets the user's value back.
            if (!flashPending) {
                String tempM = flashMode;
                if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    setFlashMode(Camera.Parameters.FLASH_MODE_AUTO, true);
                } else {
                    setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, true);
                }
                flashMode = tempM;
                flashPending = false;
            }
        }
        // Focus is treated as already settled, so tryTakePicture goes straight to capture whenever
        // canTakePicture allows it.
        focusState = STATE_FOCUS_SUCCESS;
        if (focusState != STATE_FOCUS_SUCCESS) {
            autoFocus(autoLoopFocus);
        }
        tryTakePicture();
    }

    /**
     * Captures when one is pending and the focus mode needs no focusing, or when focus has
     * finished either way; if a loop focus is still running, it marks DONE so that onAutoFocus
     * calls this again.
     */
    private synchronized void tryTakePicture() {
        if (takePicturePending && (Camera.Parameters.FOCUS_MODE_INFINITY.equals(focusMode) || Camera.Parameters.FOCUS_MODE_FIXED.equals(focusMode) || Camera.Parameters.FOCUS_MODE_EDOF.equals(focusMode) || focusState == STATE_FOCUS_SUCCESS || focusState == STATE_FOCUS_FAIL)) {
            takePicturePending = false;
            takePictureNow();
        } else if (focusState == STATE_FOCUS_ING) {
            // 对焦完成后再拍照
            focusState = STATE_FOCUS_DONE;
        }
    }

    /**
     * Requires at least one delivered preview frame (PREVIEWED) and no capture in progress, so a
     * capture requested right after startPreview is refused.
     */
    @Override
    public boolean canTakePicture() {
        return camera != null && captureState == STATE_TAKE_PICTURE_BEFORE && cameraState == STATE_CAMERA_PREVIEWED;
    }

    /**
     * If canTakePicture is false the request is dropped, because takePicturePending was already
     * cleared. The shutter callback is left out only when the device cannot disable the shutter
     * sound and silent capture is requested; the JPEG callback is always this object, and raw and
     * postview are null.
     */
    private void takePictureNow() {
        if (canTakePicture()) {
            try {
                captureState = STATE_TAKE_PICTURE_AFTER_START;
                camera.takePicture((!canDisableShutterSound && (canDisableShutterSound || silenceOnTaken)) ? null : this, null, null, this);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed takePicture restarts preview so the camera does not stay stuck in
                // capture state.
                stopPreview();
                startPreview();
            }
        }
    }

    /**
     * If a camera was opened earlier and preview is not running, it reopens the camera; otherwise
     * it rebinds the current surface. In both cases it then rebuilds the orientation listener and
     * restarts the focus loop.
     */
    @Override
    public void onSurfaceViewCreate() {
        surfaceCreated = true;
        if (cameraWasOpened && cameraState == STATE_CAMERA_INVALID) {
            reopenCamera();
        } else {
            setPreviewSize(previewWidth, previewHeight);
            if (cameraSurface == null) {
                throw new NullPointerException("camera surface is null");
            }
            if (cameraSurface.getSurfaceHolder() != null) {
                bindPreviewHolder(cameraSurface.getSurfaceHolder());
            } else if (cameraSurface.getSurfaceTexture() != null) {
                bindPreviewTexture(cameraSurface.getSurfaceTexture());
            } else {
                // A surface offering neither a holder nor a texture is rejected with an exception,
                // not ignored.
                throw new NullPointerException("SurfaceHolder or SurfaceTexture is null");
            }
            if (handler != null) {
                handler.sendEmptyMessage(MSG_START_PREVIEW);
            }
        }
        initOrientationListener();
        setOrientationEventListenerEnable(true);
        scheduleAutoFocus(autoLoopFocus);
    }

    /**
     * Acts only while preview is stopped; a non-positive stored target is replaced with the last
     * chosen preview size before the target is set again and preview started.
     */
    @Override
    public void onSurfaceViewChange() {
        if (cameraState != STATE_CAMERA_INVALID) {
            return;
        }
        if (previewSize != null && (previewWidth <= 0 || previewHeight <= 0)) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        }
        setPreviewSize(previewWidth, previewHeight);
        if (handler != null) {
            handler.sendEmptyMessage(MSG_START_PREVIEW);
        }
        startPreview();
    }

    /**
     * Stops focusing, orientation events and pending messages before stopping and releasing, so
     * that no delayed message touches the released camera; resetting lastOpenedCameraId lets
     * openCamera reopen the same id later.
     */
    @Override
    public void onSurfaceViewDestroy() {
        surfaceCreated = false;
        lastOpenedCameraId = -1;//可以让openCamera重新打开camera
        scheduleAutoFocus(false);
        setOrientationEventListenerEnable(false);
        if (handler != null) {
            handler.removeAllMsg();
        }
        stopPreview();
        releaseCamera();
    }

    @Override
    public int getNumberOfCameras() {
        return cameraCount;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Accepts only +1 or -1 as a single zoom step; any other value is ignored.
     */
    @Override
    public void setCameraZoomInOrOut(int zoom) {
        if (zoom == 1 || zoom == -1) {
            setCameraZoom(currentZoom + zoom);
        }
    }

    /**
     * Zoom changes only while preview frames flow, no capture is running and no focus is in
     * flight; the value is clamped to 0..maxZoom, so 40 with a maxZoom of 30 becomes 30. The focus
     * loop is paused during the change and resumed through MSG_SCHEDULE_AUTO_FOCUS.
     */
    @Override
    public void setCameraZoom(int zoom) {
        scheduleAutoFocus(false);
        handler.removeMessages(MSG_SCHEDULE_AUTO_FOCUS);
        if (zoomSupported && captureState == STATE_TAKE_PICTURE_BEFORE && cameraState == STATE_CAMERA_PREVIEWED && (focusState != STATE_FOCUS_ING && focusState != STATE_FOCUS_ADJUSTING)) {
            if (zoom > maxZoom) {
                zoom = maxZoom;
            } else if (zoom < 0) {
                zoom = 0;
            }
            if (zoom == currentZoom) {
                return;
            }
            zooming = true;
            currentZoom = zoom;
            getCameraParameters();
            if (cachedParameters != null) {
                synchronized (cachedParameters) {
                    cachedParameters.setZoom(zoom);
                    try {
                        camera.setParameters(cachedParameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        zooming = false;
        handler.sendEmptyMessage(MSG_SCHEDULE_AUTO_FOCUS);
    }

    @Override
    public int getCurrentZoom() {
        return currentZoom;
    }

    @Override
    public boolean isFocusAreaSupported() {
        return focusAreaSupported;
    }

    /**
     * Turning auto focus off marks focus as settled, so a pending capture does not wait for it.
     */
    @Override
    public void setAutoFocus(boolean isAuto) {
        scheduleAutoFocus(isAuto);
        if (!isAuto) {
            focusState = STATE_FOCUS_SUCCESS;
        }
    }

    /**
     * Turning the loop off only changes the flag; an already scheduled resume runs once more, and
     * then scheduleAutoFocus(false) ends the loop.
     */
    @Override
    public void setAutoLoopFocus(boolean autoLoopFocus) {
        this.autoLoopFocus = autoLoopFocus;
        if (this.autoLoopFocus) {
            setAutoFocus(true);
        }
    }

    /**
     * Passes the two strings unchanged as the "focus-areas" and "metering-areas" parameter values,
     * and only when the camera supports both.
     */
    @Deprecated
    public void setFocusAndMeteringArea(String mode, String metering) {
        getCameraParameters();
        if (focusAreaSupported && meteringSupported && cachedParameters != null) {
            synchronized (cachedParameters) {
                cachedParameters.set("focus-areas", mode);
                cachedParameters.set("metering-areas", metering);
                try {
                    camera.setParameters(cachedParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setFocusAndMeteringArea(float focusX, float focusY, float meteringX, float meteringY) {
        setFocusAndMeteringArea(focusX, focusY, meteringX, meteringY, 1.0f);
    }

    /**
     * Touch focus: maps the points to camera area rectangles, locks auto white balance, sets the
     * focus and metering areas and starts a one-off autoFocus in state ADJUSTING. It is skipped
     * while zooming or while another focus is in flight, and the loop is paused around it.
     */
    @Override
    public void setFocusAndMeteringArea(float focusX, float focusY, float meteringX, float meteringY, float scale) {
        if (!focusAreaSupported && !meteringSupported) {
            return;
        }
        if (zooming) {
            return;
        }
        scheduleAutoFocus(false);
        if (focusState != STATE_FOCUS_ING && focusState != STATE_FOCUS_ADJUSTING) {
            Rect focusRect = null;
            if (focusAreaSupported) {
                focusRect = computeFocusRect(focusX, focusY, 1.0f, scale);
            }
            // The metering rectangle uses a factor of 1.5, so it is 450 units wide instead of the
            // 300 used for focus.
            Rect meteringRect = computeFocusRect(meteringX, meteringY, 1.5f, scale);
            getCameraParameters();
            if (cachedParameters == null) {
                return;
            }
            synchronized (cachedParameters) {
                // White balance is locked on the first touch and stays locked, so colours stay put
                // after later touches.
                if (autoWhiteBalanceLockSupported && !autoWhiteBalanceLock) {
                    autoWhiteBalanceLock = cachedParameters.getAutoWhiteBalanceLock();
                    if (!autoWhiteBalanceLock) {
                        cachedParameters.setAutoWhiteBalanceLock(true);
                    }
                }
                // Any focus mode other than auto is switched to fixed before the areas are
                // applied.
                if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                    cachedParameters.setFocusMode(focusMode);
                }
                if (focusAreaSupported && focusRect != null) {
                    // For the back camera the rectangle is flipped vertically: top 100 and bottom
                    // 400 become top -400 and bottom -100.
                    if (currentCameraId == defaultCameraId) {
                        //后置
                        focusRect = new Rect(focusRect.left, -focusRect.bottom, focusRect.right, -focusRect.top);
                    }
                    List<Camera.Area> mFocusArea = new ArrayList<>(1);
                    mFocusArea.add(new Camera.Area(focusRect, 1000));
                    cachedParameters.setFocusAreas(mFocusArea);
                }
                if (meteringSupported && meteringRect != null) {
                    // The front camera's metering rectangle is mirrored on both axes, (l, t, r, b)
                    // becoming (-r, -b, -l, -t).
                    if (currentCameraId == defaultCameraId) {
                        //后置
                        meteringRect = new Rect(meteringRect.left, -meteringRect.bottom, meteringRect.right, -meteringRect.top);
                    } else {
                        //前置
                        meteringRect = new Rect(-meteringRect.right, -meteringRect.bottom, -meteringRect.left, -meteringRect.top);
                    }
                    List<Camera.Area> mMeteringArea = new ArrayList<>(1);
                    mMeteringArea.add(new Camera.Area(meteringRect, 1000));
                    cachedParameters.setMeteringAreas(mMeteringArea);
                }
                try {
                    // Any running focus is cancelled before the new areas are applied; the result
                    // comes back through onAutoFocus, which resumes the loop because the state is
                    // ADJUSTING. Without a focus rectangle only the metering change is applied.
                    if (focusRect != null) {
                        camera.cancelAutoFocus();
                        camera.setParameters(cachedParameters);
                        lastFocusTime = System.currentTimeMillis();
                        camera.autoFocus(this);
                        focusState = STATE_FOCUS_ADJUSTING;
                    } else {
                        camera.setParameters(cachedParameters);
                    }
                    scheduleAutoFocus(autoLoopFocus);
                } catch (Exception e) {
                    e.printStackTrace();
                    focusState = STATE_FOCUS_FAIL;
                    scheduleAutoFocus(autoLoopFocus);
                }
            }
        }
    }

    @Override
    public void setFocusOnTouch(MotionEvent event) {
        setFocusOnTouch(event, 1.0f);
    }

    @Override
    public void setFocusOnTouch(MotionEvent event, float scale) {
        setFocusAndMeteringArea(event.getX(), event.getY(), event.getX(), event.getY(), scale);
    }

    /**
     * Maps view coordinates into the camera area space of -1000..1000 with the axes swapped: y is
     * scaled by the preview width and x by the preview height. With a 1280x720 preview, touching
     * x=360, y=640 gives a centre of (0, 0) and the rectangle (-150, -150, 150, 150). Near an edge
     * the clamp shrinks the box, so a centre x of 1000 gives left 850 and right 1000.
     */
    private Rect computeFocusRect(float x, float y, float focusFactor, float scale) {
        if (previewSize == null) {
            return null;
        }
        if (x < 0 || y < 0) {
            return null;
        }
        int level = (int) (focusFactor * 300);
        if (scale <= 0) {
            scale = 1.0f;
        }
        int focusX = (int) (((y * scale) / previewSize.width * 2000) - 1000);
        int focusY = (int) (((x * scale) / previewSize.height * 2000) - 1000);
        int left = clamp(focusX - level / 2, -1000, 1000);
        int right = clamp(left + level, -1000, 1000);
        int top = clamp(focusY - level / 2, -1000, 1000);
        int bottom = clamp(top + level, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    /**
     * autofocus
     */
    @Override
    public void justDoFocus() {
        // Acts only when flash is on or auto and held back from focusing; it forces the flash mode
        // onto the device and then starts a forced focus.
        if (!focusFlashlight && (flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))) {
            setFlashMode(flashMode, true);
            autoFocus(true);
        }
    }

    /**
     * Decides the next step of the focus loop: without focus areas or with focusing off, focus
     * counts as settled; while a focus runs it does nothing; with a pending capture and settled
     * focus it captures; after a timed-out focus (focusPending) it captures; otherwise it starts a
     * new autoFocus.
     */
    private void resumeAutoFocus(boolean autoFocus) {
        if (focusMode == null) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        //自动对焦支持为空时
        if (!focusAreaSupported) {
            focusState = STATE_FOCUS_SUCCESS;
        }
        //off
        else if (!autoFocus) {
            focusState = STATE_FOCUS_SUCCESS;
        }
        //正在对焦中
        else if (focusState == STATE_FOCUS_ING) {
        }
        //自动对焦成功
        else if (focusState == STATE_FOCUS_SUCCESS && takePicturePending) {
            tryTakePicture();
        }
        //自动对焦
        else if (Camera.Parameters.FOCUS_MODE_INFINITY.equals(focusMode)) {
            //no action for infinite focus mode
        } else if (focusAreaSupported) {
            focusState = STATE_FOCUS_IDEL;
            if (focusPending) {
                focusState = STATE_FOCUS_SUCCESS;
                focusPending = false;
                tryTakePicture();
            } else {
                autoFocus(true);
            }
        } else {
            focusState = STATE_FOCUS_SUCCESS;
        }
    }

    /**
     * Runs only when canTakePicture holds. In auto focus mode it posts the MSG_AUTO_FOCUS timeout
     * and calls camera.autoFocus; in any other mode, or on failure, focus is simply marked
     * settled.
     */
    @Override
    public void autoFocus(boolean forceFocus) {
        if (canTakePicture()) {
            if (forceFocus && Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                try {
                    focusState = STATE_FOCUS_ING;
                    handler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, autoFocusInterval - 1000);
                    lastFocusTime = System.currentTimeMillis();
                    camera.autoFocus(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    focusState = STATE_FOCUS_SUCCESS;
                }
            } else {
                focusState = STATE_FOCUS_SUCCESS;
            }
        }
    }

    @Override
    public boolean isFlashSupported() {
        return flashSupported;
    }

    @Override
    public int getFlashSupportedModeNums() {
        return flashModeCount;
    }

    @Override
    public void setOnFocusFlashlight(boolean focusWithFlashlight) {
        focusFlashlight = focusWithFlashlight;
    }

    /**
     * Ignores empty modes, cameras without a usable flash, modes the camera does not list, and
     * repeats of the current mode unless force is set; otherwise it pauses the focus loop, applies
     * the mode and always resumes the loop in finally.
     */
    @Override
    public void setFlashMode(String mode, boolean force) {
        if (TextUtils.isEmpty(mode)) {
            return;
        }
        if (!flashSupported || (flashModeCount <= 0)) {
            return;
        }
        //不为空，但是不在闪光灯集合内，也不处理此次闪光灯的设定
        else if (flashModes != null && !flashModes.contains(mode)) {
            return;
        }
        //强制操作 或 闪光灯模式有变化 才处理
        else if (!(force || (flashMode == null || !flashMode.equals(mode)))) {
            return;
        }
        getCameraParameters();
        if (camera == null || cachedParameters == null) {
            return;
        }
        scheduleAutoFocus(false);
        try {
            flashMode = mode;
            flashPending = force;
            // When not forced and focusFlashlight is off, on or auto is recorded in flashMode but
            // the device gets off: setFlashMode("on") stores "on" and sends "off", and the flash
            // is applied only when takePictureByType forces it.
            if (!(force || focusFlashlight || !(mode.equals(Camera.Parameters.FLASH_MODE_ON) || mode.equals(Camera.Parameters.FLASH_MODE_AUTO)))) {
                mode = Camera.Parameters.FLASH_MODE_OFF;
            }
            synchronized (cachedParameters) {
                cachedParameters.setFlashMode(mode);
                camera.setParameters(cachedParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            scheduleAutoFocus(autoLoopFocus);
        }
    }

    @Override
    public void setFlashMode(String mode) {
        setFlashMode(mode, false);
    }

    /**
     * Indexes into the camera's flash mode list in the order reported, clamped to
     * 0..flashModeCount-1, so -3 selects the first mode.
     */
    @Deprecated
    private void setFlashModeByIndex(int modeIndex, boolean force) {
        if (!flashSupported || (flashModeCount <= 0)) {
            return;
        }
        if (modeIndex < 0) {
            modeIndex = 0;
        } else if (modeIndex > (flashModeCount - 1)) {
            modeIndex = flashModeCount - 1;
        }
        if (flashModes != null && modeIndex < flashModes.size()) {
            final String mode = flashModes.get(modeIndex);
            if (!force && flashMode != null && flashMode.equals(mode)) {
                return;
            }
            setFlashMode(mode, force);
        }
    }

    @Deprecated
    public void setFlashMode(int flashMode) {
        setFlashModeByIndex(flashMode, false);
    }

    @Override
    public String getCurrentFlashMode() {
        return flashMode;
    }

    @Override
    public boolean isMeteringSupported() {
        return meteringSupported;
    }

    @Override
    public int getMaxNumMeteringAreas() {
        return maxMeteringAreas;
    }

    @Override
    public boolean isAutoExposureLock() {
        return autoExposureLock;
    }

    @Override
    public int getMinExposureValue() {
        return minExposureValue;
    }

    @Override
    public int getMaxExposureValue() {
        return maxExposureValue;
    }

    @Override
    public float getExposureStep() {
        return exposureStep;
    }

    @Override
    public int getExposureValue() {
        return exposureValue;
    }

    /**
     * The field is updated only after setParameters succeeds, so a rejected change leaves
     * isAutoExposureLock reporting the old state.
     */
    @Override
    public void setAutoExposureLock(boolean isLock) {
        if (!autoExposureLockSupported) {
            return;
        }
        if (isLock == autoExposureLock) {
            return;
        }
        getCameraParameters();
        if (cachedParameters != null) {
            synchronized (cachedParameters) {
                cachedParameters.setAutoExposureLock(isLock);
                try {
                    camera.setParameters(cachedParameters);
                    autoExposureLock = isLock;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clamps to the camera's range (20 with a range of -12..12 becomes 12); returns true only when
     * the clamped value differs from the current one and the camera accepted it.
     */
    @Override
    public boolean setExposureValue(int value) {
        boolean flag = false;
        if (value < minExposureValue) {
            value = minExposureValue;
        }
        if (value > maxExposureValue) {
            value = maxExposureValue;
        }
        if (value != exposureValue) {
            getCameraParameters();
            if (cachedParameters != null) {
                synchronized (cachedParameters) {
                    cachedParameters.setExposureCompensation(value);
                    try {
                        camera.setParameters(cachedParameters);
                        exposureValue = value;
                        flag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }

    @Override
    public boolean isSilenceOnTaken() {
        return silenceOnTaken;
    }

    /**
     * From API 17 the shutter sound is toggled directly, but only when the cached row says it can
     * be disabled; otherwise the flag only affects which shutter callback takePictureNow passes.
     */
    @Override
    public void setSilenceOnTaken(boolean should) {
        silenceOnTaken = should;
        if (Build.VERSION.SDK_INT >= 17) {
            if (canDisableShutterSound && camera != null) {
                try {
                    camera.enableShutterSound(!silenceOnTaken);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }
    }

    /**
     * Disables and drops any previous listener first; the new one is not enabled until
     * setOrientationEventListenerEnable(true) is called.
     */
    private void initOrientationListener() {
        setOrientationEventListenerEnable(false);
        orientationListener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_UI) {
            // State of the last snapped angle and the last reported angle, kept between events so
            // that small jitter produces no callbacks.
            float lastRawAngle = -1, lastSnapAngle = -1;

            @Override
            public void onOrientationChanged(int rawAngle) {
                float snapped = snapOrientation(rawAngle, lastRawAngle);
                lastRawAngle = snapped;
                // The device angle is inverted into the screen rotation angle; a snapped 90
                // becomes 270.
                float angle = (360 - snapped) % 360;
                if (angle >= 0 && angle != lastSnapAngle) {
                    if (lastSnapAngle == -1) {
                        lastSnapAngle = 0;
                    }
                    //优化旋转角抖动
                    float adjustedAngle;
                    // Keeps the step to the nearest way round: going from 0 to 270, 0 - 270 <
                    // -180, so the target becomes -90 and the reported angle is -90 rather than
                    // 270.
                    if (lastSnapAngle - angle < -180) {
                        adjustedAngle = angle - 360;
                    } else {
                        adjustedAngle = angle;
                    }
                    float snapAngle = lastSnapAngle - adjustedAngle > 180 ? 360 - adjustedAngle : adjustedAngle;
                    // The picture rotation reported is the snapped angle plus 90, so a snapped 0
                    // is reported as 90.
                    CameraThread.this.onScreenOrientationChanged(rawAngle, (int) ((snapped + 90) % 360), lastSnapAngle, snapAngle);
                    lastSnapAngle = angle;
                }
            }
        };
    }

    /**
     * Disabling also sets the listener to null, so enabling again requires initOrientationListener
     * first.
     */
    @Override
    public void setOrientationEventListenerEnable(boolean enable) {
        if (orientationListener != null && orientationEnabled) {
            try {
                if (enable) {
                    orientationListener.enable();
                } else {
                    orientationListener.disable();
                    orientationListener = null;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * 把角度吸附到45度的倍数，在上次角度附近时保持上次角度
     */
    private static float snapOrientation(float orientation, float preOrientation) {
        // Both even and odd multiples of 45 end on a multiple of 90: 30 snaps to 0, 50 and 100 to
        // 90, 140 to 180.
        float absOrientation = Math.abs(orientation);
        if (absOrientation == 0) {
            return 0;
        }
        int n = (int) (absOrientation / 45);
        float snapOrientation = Math.abs(orientation / absOrientation * (n % 2 != 0 && absOrientation % 45 >= 0 ? n + 1 : n) * 45) % 360;
        if (snapOrientation != preOrientation) {
            // Coming from 0 or from the unknown value -1, raw angles above 300 or below 60 stay at
            // 0, so 55 returns 0 instead of 90.
            if ((preOrientation == -1 || preOrientation == 0) && (absOrientation > 300 || absOrientation < 60)) {
                //丢弃转动角
                return 0;
            }
            // Holds the previous angle within 60 degrees around it: with a previous angle of 90,
            // raw angles between 30 and 150 keep 90 even though 140 would snap to 180.
            if (absOrientation > ((300 + preOrientation) % 360) && absOrientation < ((420 + preOrientation) % 360)) {
                return preOrientation;
            }
        }
        return snapOrientation;
    }

    /**
     * Zero or negative intervals are ignored; the MSG_AUTO_FOCUS timeout is this value minus 1000
     * ms.
     */
    @Override
    public void setAutoFocusInterval(long milliseconds) {
        if (milliseconds > 0) {
            autoFocusInterval = milliseconds;
        }
    }

    /**
     * Removing before posting keeps at most one resume pending; without focus area support or a
     * handler it does nothing at all.
     */
    private void scheduleAutoFocus(boolean enabled) {
        if (focusAreaSupported && handler != null) {
            handler.removeMessages(MSG_RESUME_AUTO_FOCUS);
            if (enabled) {
                handler.sendEmptyMessageDelayed(MSG_RESUME_AUTO_FOCUS, autoFocusInterval);
            }
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void setScreenOrientationChangeListener(ScreenOrientationChangeListener listener) {
        this.orientationChangeListener = listener;
    }

    @Override
    public void setCameraAllCallback(CameraAllCallback allCallback) {
        this.allCallback = allCallback;
    }

    public void setCameraErrorCallback(Camera.ErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * Forwards the result first. A success removes the pending timeout; a failure leaves it to
     * fire. Only an in-flight state is resolved; afterward a touch focus resumes the loop, and a
     * focus that was marked DONE retries the capture.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (allCallback != null) {
            allCallback.onAutoFocus(success, camera);
        }
        focusPending = false;
        if (success && handler != null) {
            handler.removeMessages(MSG_AUTO_FOCUS);
        }
        if (focusState == STATE_FOCUS_ING || focusState == STATE_FOCUS_ADJUSTING || focusState == STATE_FOCUS_DONE) {
            int oldState = focusState;
            if (success) {
                focusState = STATE_FOCUS_SUCCESS;
            } else {
                focusState = STATE_FOCUS_FAIL;
            }
            if (oldState == STATE_FOCUS_ADJUSTING) {
                scheduleAutoFocus(autoLoopFocus);
            }
            if (oldState == STATE_FOCUS_DONE) {
                tryTakePicture();
            }
        }
    }

    /**
     * The first CAMERA_ERROR_SERVER_DIED triggers a reopen and is remembered in errorCode, so a
     * second one in a row goes to the listeners instead; all other errors, including the codes
     * openCamera passes with a null camera, are forwarded.
     */
    @Override
    public void onError(int error, Camera camera2) {
        logMessage("onError:" + error);
        captureState = STATE_TAKE_PICTURE_BEFORE;
        if (error == Camera.CAMERA_ERROR_SERVER_DIED && error != errorCode) {
            errorCode = error;
            logMessage("onError: CAMERA ERROR SERVER DIED ->" + error);
            reopenCamera();
        } else {
            if (errorCallback != null) {
                errorCallback.onError(error, camera2);
            }
            if (allCallback != null) {
                allCallback.onError(error, camera2);
            }
        }
    }

    /**
     * Camera.takePicture stops preview by itself, so this decides what comes next from
     * takePictureType. captureState passes through AFTER or SKIP only for the callbacks and is
     * back at BEFORE before this returns.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        captureState = STATE_TAKE_PICTURE_AFTER_END;
        if (takePictureType == 1 || takePictureType == 2 || takePictureType == 3) {
            stopPreview();
        }
        // Types 0 and 2 keep using the camera, so the flash forced on for the shot is turned off
        // later through MSG_RELEASE_AFTER_CAPTURE.
        if (takePictureType == 0 || takePictureType == 2) {
            if (!focusFlashlight && flashMode != null && (flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))) {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_RELEASE_AFTER_CAPTURE);
                }
            }
        }
        if (data != null && data.length > 0) {
            captureState = STATE_TAKE_PICTURE_AFTER;
            if (allCallback != null) {
                allCallback.onPictureTaken(data, camera);
            }
        } else {
            captureState = STATE_TAKE_PICTURE_AFTER_SKIP;
        }
        captureState = STATE_TAKE_PICTURE_BEFORE;
        if (takePictureType == 1) {
            // do nothing
        } else if (takePictureType == 2) {
            startPreview();
        } else if (takePictureType == 3) {
            releaseCamera();
        } else {
            // Type 0 did not call stopPreview, so the state is reset by hand to let startPreview
            // run again.
            cameraState = STATE_CAMERA_INVALID;
            startPreview();
        }
    }

    /**
     * In buffer mode a buffer is handed back on each frame, sized from the frame or from the
     * preview size when the data is empty; the first frame marks preview as PREVIEWED, which
     * enables capture, zoom and focus.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewWithBuffer) {
            int dataLength = 0;
            if (data != null && data.length > 0) {
                dataLength = data.length;
            }
            if (dataLength == 0 && previewSize != null) {
                dataLength = previewSize.width * previewSize.height * 3 / 2;
            }
            if (previewBufferQueue != null) {
                camera.addCallbackBuffer(previewBufferQueue.getBuffer(dataLength));
            } else {
                camera.addCallbackBuffer(data);
            }
        }
        if (cameraState != STATE_CAMERA_PREVIEWED) {
            cameraState = STATE_CAMERA_PREVIEWED;
        }
        if (previewCallback != null && data != null) {
            previewCallback.onPreviewFrame(data, camera);
        }
        if (allCallback != null && data != null) {
            allCallback.onPreviewFrame(data, camera);
        }
    }

    /**
     * Resets the focus state, so after the shot no in-flight state can trigger another capture.
     */
    @Override
    public void onShutter() {
        focusState = STATE_FOCUS_INITIAL;
        if (allCallback != null) {
            allCallback.onShutter();
        }
    }

    /**
     * Keeps the picture rotation and passes all four values to both listeners unchanged.
     */
    @Override
    public void onScreenOrientationChanged(int curCameraRotation, int pictureRotation, float lastOrientation, float orientation) {
        screenOrientation = pictureRotation;
        if (orientationChangeListener != null) {
            orientationChangeListener.onScreenOrientationChanged(curCameraRotation, pictureRotation, lastOrientation, orientation);
        }
        if (allCallback != null) {
            allCallback.onScreenOrientationChanged(curCameraRotation, pictureRotation, lastOrientation, orientation);
        }
    }

    /**
     * Decodes a JPEG, flips it vertically and/or horizontally (both flips together turn it 180
     * degrees) and re-encodes it at quality 100; returns the input unchanged for empty data or
     * when decoding fails.
     */
    public byte[] mirrorConver(byte[] data, boolean vertical, boolean horizontal) {
        if (data == null || data.length == 0) {
            return data;
        }
        getCameraParameters();
        cachedParameters.getPictureSize();
        Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (mBitmap == null) {
            return data;
        }
        Matrix mMatrix = new Matrix();
        // 竖直翻转
        if (vertical) {
            mMatrix.postScale(1, -1);
        }
        // 水平反转
        if (horizontal) {
            mMatrix.postScale(-1, 1);
        }
        Bitmap roundedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true);
        // createBitmap can return the source itself when nothing is transformed, so the source is
        // recycled only when a new bitmap was made.
        if (roundedBitmap != mBitmap) {
            mBitmap.recycle();
        }
        if (roundedBitmap == null) {
            return data;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        roundedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Limits x to [min, max]; computeFocusRect uses it to keep rectangles inside -1000..1000.
     */
    private int clamp(int x, int min, int max) {
        if (x < min) {
            return min;
        }
        if (x > max) {
            return max;
        }
        return x;
    }


    private void logMessage(String msg) {
        // 日志输出已关闭
    }
}
