/*
 * Runs a legacy android.hardware.Camera on a dedicated Looper thread. run creates the handler,
 * callers on other threads wait in waitUntilReady, and handleMessage reacts to the codes the class
 * posts for periodic focus checks, focus timeouts, delayed captures and flash reset. openCamera
 * releases any previous device, reads capabilities in loadParameters, picks preview and picture
 * sizes through chooseSize, attaches the SourceProvider's surface and starts the preview.
 * Per-camera orientation data is computed once by loadCameraInfo and cached in SharedPreferences.
 * Device callbacks update the shared cameraState, previewState and focusState fields, which gate
 * isReady, takePicture, autoFocus and setFocusPoint.
 */
package app.camera.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import app.camera.callback.CameraCallback;
import app.camera.callback.CameraErrorListener;
import app.camera.callback.CameraOpenListener;
import app.camera.callback.OrientationListener;
import app.camera.callback.PreviewFrameListener;
import app.camera.callback.PreviewStateListener;

import com.elnenor.cameralib.v1.BytePool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implements the camera's focus, shutter, error, preview and picture callbacks itself, along with
 * the orientation listener. The device, the orientation sensor and the handler therefore all
 * report back into this one instance and share its state fields. Only releaseCamera, startPreview,
 * stopPreview and resetFocusIfNeeded are synchronized on the instance.
 */
public final class CameraThread extends Thread implements device_info<android.hardware.Camera, Camera.Parameters>, android.hardware.Camera.AutoFocusCallback, android.hardware.Camera.ShutterCallback, android.hardware.Camera.ErrorCallback, android.hardware.Camera.PreviewCallback, android.hardware.Camera.PictureCallback, OrientationListener
{
    /**
     * cameraState starts at STATE_IDLE. onPictureTaken briefly writes the raw values 3, 4 and 5
     * before returning it to STATE_IDLE. takePicture (through isReady) and switchCamera act only
     * while it is STATE_IDLE.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_CAPTURING = 2;

    /**
     * previewState is set to PREVIEW_STATE_DATA only in onPreviewFrame, and isReady requires that
     * value, so focusing and capturing do nothing until the first frame after startPreview.
     * PREVIEW_STATE_STOPPING keeps stopPreview from re-entering while the device call runs.
     */
    private static final int PREVIEW_STATE_STOPPED = 11;
    private static final int PREVIEW_STATE_STARTED = 12;
    private static final int PREVIEW_STATE_DATA = 14;
    private static final int PREVIEW_STATE_ERROR = 15;
    private static final int PREVIEW_STATE_STOPPING = 16;

    /**
     * FOCUS_STATE_FOCUSING_RESET marks an autofocus still running while a capture waits, so
     * onAutoFocus calls resetFocusIfNeeded to take the picture. FOCUS_STATE_MANUAL marks a
     * tap-to-focus in flight and makes setFocusPoint return until onAutoFocus reports.
     */
    private static final int FOCUS_STATE_IDLE = 21;
    private static final int FOCUS_STATE_START = 22;
    private static final int FOCUS_STATE_FOCUSING = 23;
    private static final int FOCUS_STATE_FOCUSED = 24;
    private static final int FOCUS_STATE_FAILED = 25;
    private static final int FOCUS_STATE_MANUAL = 27;
    private static final int FOCUS_STATE_FOCUSING_RESET = 28;

    private Camera.Parameters parameters;
    private SourceProvider sourceProvider;
    private CameraCallback callbackListener;
    private CameraOpenListener previewListener;
    private PreviewFrameListener frameListener;
    private PreviewStateListener stateListener;
    private OrientationListener callView;
    private CameraErrorListener errorListener;
    private Context context;
    private final boolean logEnabled;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private BytePool bufferPool;
    private OrientationSensor orientationListener;
    private boolean flashRequested;
    private int displayOrientation;
    private int displayRotation;
    /**
     * Five ints per camera index: [0] preview display orientation, [1] raw sensor orientation from
     * CameraInfo, [2] a copy of [0] that rotatePreview updates with it, [3] 1 when the shutter
     * sound can be disabled, [4] the extra rotation returned by getPictureRotation.
     */
    private int[][] cameraOrientations;
    /**
     * When false and more than two cameras exist, openCamera maps every requested id modulo 2.
     */
    private boolean useTwoCameraSwap;
    private boolean hasSource;
    private int shotMode;
    /**
     * Set by takePhoto and cleared by resetFocusIfNeeded when it captures; while set, a settled
     * focus triggers the capture.
     */
    private boolean pendingFocusReset;
    private boolean torchPending;
    /**
     * True when the last setFlashMode call was manual; takePhoto arms the flash only while it is
     * false.
     */
    private boolean flashSetManually;
    private boolean cameraSwitched;
    private boolean shutterSoundDisabled;
    /**
     * Copied from column 3 of cameraOrientations for the camera that openCamera just opened.
     */
    private boolean shutterSoundCanDisable;
    private boolean landscape;
    private Camera.Parameters cachedParameters;
    private List<RenderSize> previewSizes;
    private List<RenderSize> pictureSizes;
    /**
     * Keyed by each preview size's area from getArea, and filled in loadParameters from the sorted
     * preview list.
     */
    private Map<Integer, RenderSize> previewSizeMap;
    private List<String> focusModes;
    private List<String> flashModes;
    private RenderSource handler;
    private int cameraState;
    private int previewState;
    private int focusState;
    private android.hardware.Camera camera;
    /**
     * lock and ready form the handshake between initHandler on this thread, which sets ready, and
     * waitUntilReady on callers' threads.
     */
    private Object lock;
    private boolean ready;
    private int openRetryCount;
    private boolean cameraOpened;
    private boolean zoomSupported;
    private int maxZoom;
    private boolean awbLockSupported;
    private boolean aeLockSupported;
    private boolean useBufferedPreview;
    private boolean focusBusy;
    /**
     * stopPreview stores a timestamp here, and releaseCamera then turns it into the milliseconds
     * elapsed since that stop.
     */
    private long previewDuration;
    /**
     * Delay between periodic focus checks (message 3). autoFocus posts its timeout (message 2)
     * 1000 ms sooner, so with the default 5000 the timeout fires after 4000 ms.
     */
    private long autoFocusTimeout;
    private String focusMode;
    /**
     * Preference file and key names. Per-camera keys are the camera index followed by a suffix, so
     * camera 1's preview orientation is stored under "1_camera_preview_orientation".
     */
    private final String prefsName;
    private final String prefsVersionKey;
    private final String cameraCountKey;
    private final String currentCameraIdKey;
    private final String previewOrientationSuffix;
    private final String picOrientationSuffix;
    private final String patchDegreeSuffix;
    private final String canDisableSoundSuffix;
    private final String previewPicturePatchSuffix;
    private final String releaseTimesKey;
    private final String releaseDurationKey;

    /**
     * Leaves the source provider null, so openCamera throws after opening a device unless
     * setSourceProvider is called first.
     */
    public CameraThread(Context ctx)
    {
        this(ctx, null);
    }

    /**
     * Sets the default requests: preview 800x600 and picture 960x720, both with size mode 3, which
     * picks the largest size of matching ratio. Also sets focus mode "auto" and flash "off".
     * cameraId and cameraRotation are overwritten by loadCameraInfo at the end.
     */
    @SuppressLint("WrongConstant")
    public CameraThread(Context ctx, SourceProvider provider)
    {
        logEnabled = false;
        landscape = false;
        lock = new Object();
        ready = false;
        configVersion = 4;
        prefsName = "camera_default_config";
        prefsVersionKey = "camera_default_config_ver";
        cameraCountKey = "numberOfCameras";
        currentCameraIdKey = "currentCameraId";
        previewOrientationSuffix = "_camera_preview_orientation";
        picOrientationSuffix = "_camera_pic_orientation";
        patchDegreeSuffix = "_camera_patch_degree";
        canDisableSoundSuffix = "_camera_can_disable_sound";
        previewPicturePatchSuffix = "_preview_picture_patch_degree";
        cameraRotation = 90;
        releaseTimesKey = "releaseTimes";
        releaseDurationKey = "releaseDuration";
        orientationEnabled = true;
        defaultState = 0;
        lastError = -1;
        defaultFacing = 0;
        cameraId = 0;
        lastCameraId = -1;
        previewRatio = 1.3333334f;
        previewWidth = 800;
        previewHeight = 600;
        previewSizeMode = 3;
        pictureWidth = 960;
        pictureHeight = 720;
        pictureSizeMode = 3;
        cameraState = STATE_IDLE;
        previewState = PREVIEW_STATE_STOPPED;
        focusState = FOCUS_STATE_IDLE;
        focusMode = "auto";
        continuousFocus = true;
        autoFocusTimeout = 5000L;
        flashMode = "off";
        context = ctx;

        if (provider == null)
        {
            hasSource = false;
        }
        else
        {
            hasSource = true;
        }

        sourceProvider = provider;
        // The context must be an Activity, because the display rotation comes from its window
        // manager. getRotation returns 0 to 3, so multiplying by 90 gives degrees (1 becomes 90).
        // loadCameraInfo runs last because it reads displayRotation.
        Activity activity = (Activity) ctx;
        displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90 % 360;
        // landscape later makes applyDisplayOrientation pass 0 to the device whatever orientation
        // is stored.
        int o = ctx.getResources().getConfiguration().orientation;

        if (o == Configuration.ORIENTATION_LANDSCAPE)
        {
            landscape = true;
        }
        else if (o == Configuration.ORIENTATION_PORTRAIT)
        {
            landscape = false;
        }

        loadCameraInfo();
    }

    /**
     * apply writes asynchronously. Clearing the editor makes the next putPref open a fresh one, so
     * a batch of putPref calls is written by a single commitPrefs.
     */
    private void commitPrefs()
    {
        if (prefsEditor != null)
        {
            prefsEditor.apply();
            prefsEditor = null;
        }
    }

    /**
     * Cancels any pending periodic focus check (message 3). When continuous is true it schedules
     * the next one autoFocusTimeout ms later. handleMessage calls back here after each check,
     * which makes a repeating timer. Returns at once when focus areas are unsupported, so such
     * devices get no periodic checks.
     */
    private void rescheduleFocusCheck(boolean continuous)
    {
        if (!focusAreaSupported)
        {
            return;
        }

        if (handler != null)
        {
            handler.removeMessages(3);

            if (continuous)
            {
                handler.sendEmptyMessageDelayed(3, autoFocusTimeout);
            }
        }
    }

    /**
     * Maps a touch point in view pixels to a Camera.Area rect in the -1000..1000 space. The side
     * length is focusRatio * a: 300 for focus, 450 for metering. y is scaled by the preview width
     * and x by the preview height, and the rect is then flipped per camera. Example: preview
     * 800x600, x 150, y 400 and factor 1 give l 0 and t -500, then l -150, r 150, t -650, b -350,
     * and camera 0 yields Rect(-150, 350, 150, 650). Returns null when no preview size is known or
     * either coordinate is negative.
     */
    private Rect computeFocusRect(boolean focus, float focusRatio, float a, float x, float y, float factor)
    {
        Rect result = null;

        if (previewSize != null && !(x < 0) && !(y < 0))
        {
            int skin = ((int) (focusRatio * a));

            // A non-positive scale factor is treated as 1 so the mapping still produces a rect.
            if (factor <= 0)
            {
                factor = 1.0f;
            }

            int l = (int) ((y * factor) / ((float) previewSize.getWidth()) * 2000 - 1000);
            int t = (int) ((x * factor) / ((float) previewSize.getHeight()) * 2000 - 1000);

            // Right and bottom are derived from the already clamped left and top. A point near
            // -1000 therefore keeps the full side length, while one near +1000 gets a rect cut off
            // at the boundary: l 750 gives r 1000, not 1050.
            l = clamp(l - skin / 2, -1000, 1000);

            int r = clamp(l + skin, -1000, 1000);
            t = clamp(t - skin / 2, -1000, 1000);

            int b = clamp(t + skin, -1000, 1000);

            // Camera 0 negates and swaps the vertical bounds. Other cameras keep the focus rect as
            // computed but mirror both axes for metering.
            if (cameraId == 0)// rear camera
            {
                result = new Rect(l, -b, r, -t);
            }
            else
            {
                if (focus)
                {
                    result = new Rect(l, t, r, b);
                }
                else
                {
                    result = new Rect(-r, -b, -l, -t);
                }
            }
        }

        return result;
    }

    /**
     * Takes the waiting picture once focusing has settled, meaning the focus mode does not
     * autofocus or the last result is FOCUSED or FAILED. A focus run still in progress is marked
     * FOCUSING_RESET instead, so onAutoFocus calls back here and the capture happens on its
     * result. pendingFocusReset is cleared before takePicture so a later call cannot capture
     * again.
     */
    private synchronized void resetFocusIfNeeded()
    {
        if (pendingFocusReset)
        {
            if ("infinity".equals(focusMode) ||
                "fixed".equals(focusMode) ||
                "edof".equals(focusMode) ||
                focusState == FOCUS_STATE_FOCUSED ||
                focusState == FOCUS_STATE_FAILED)
            {
                pendingFocusReset = false;
                takePicture();
                return;
            }
        }

        if (focusState == FOCUS_STATE_FOCUSING)
        {
            focusState = FOCUS_STATE_FOCUSING_RESET;
        }
    }

    /**
     * Snaps a raw sensor angle to a multiple of 90, with hysteresis around the previous output cl.
     * tmp counts 45-degree steps and odd counts are bumped up, so 45..134 becomes 90, 135..224
     * becomes 180 and 315..359 wraps to 0. When the snapped value differs from cl, angles within
     * 60 degrees of cl return cl instead. For cl 90 that window is 30..150, so 140 stays 90 while
     * 155 becomes 180. cl -1 means no previous value and behaves like 0.
     */
    private static float smoothOrientation(float r, float cl)
    {
        float res = Math.abs(r);
        if (res == 0)
        {
            return 0;
        }

        int tmp = (int) (res / 45);
        if ((tmp % 2 != 0) && res % 45 >= 0)
        {
            tmp++;
        }

        float rounded = (r / Math.abs(r) * ((float) tmp) * 45.0f);
        rounded = Math.abs(rounded) % 360;

        // the thresholds below compare the unrounded angle
        if (rounded != cl)
        {
            if ((cl == -1 || cl == 0) && (res > 300 || res < 60))
            {
                return 0;
            }
            else if (res > (cl + 300) % 360 && res < (cl + 420) % 360)
            {
                return cl;
            }
        }

        return rounded;
    }

    /**
     * Applies only when Build.MODEL contains one particular vendor token. On such devices it reads
     * the camera object's private mHasPermission field by reflection, and a null camera counts as
     * denied there. Any other device, or a missing field, counts as permitted.
     */
    private boolean hasPermission(Camera camera)
    {
        boolean hasPermission = true;

        if (Build.MODEL.toLowerCase().contains("vivo"))
        {
            if (camera == null)
            {
                return false;
            }

            Field mHasPermission = null;

            try
            {
                mHasPermission = camera.getClass().getDeclaredField("mHasPermission");
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }

            if (mHasPermission == null)
            {
                return true;
            }

            mHasPermission.setAccessible(true);

            try
            {
                hasPermission = mHasPermission.getBoolean(camera);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        return hasPermission;
    }

    /**
     * Called from quitHandler after the looper has stopped. Releases the source provider, disables
     * and drops the orientation listener, and nulls the cached capability lists, preference
     * handles, context and listeners so the thread stops referencing them.
     */
    private void releaseResources()
    {
        if (sourceProvider != null)
        {
            sourceProvider.release();
            sourceProvider = null;
        }

        stopOrientationListener(false);
        prefsEditor = null;
        preferences = null;
        cameraOrientations = null;
        parameters = null;
        cachedParameters = null;
        previewSizes = null;
        previewSizeMap = null;
        previewSize = null;
        pictureSizes = null;
        bufferPool = null;
        focusModes = null;
        focusMode = null;
        flashModes = null;
        flashMode = null;
        context = null;
        previewListener = null;
        frameListener = null;
        errorListener = null;
        callbackListener = null;
        callView = null;
        stateListener = null;
    }

    /**
     * Returns null rather than an empty list for missing or empty input, and loadParameters tests
     * for that null.
     */
    private List<RenderSize> wrapSizes(List<Camera.Size> sl)
    {
        if (sl == null || sl.isEmpty())
        {
            return null;
        }

        List<RenderSize> l = new ArrayList<>(sl.size());

        for (Camera.Size s : sl)
        {
            RenderSize s_ = new RenderSize(s);
            l.add(s_);
        }

        return l;
    }

    /**
     * Called by the periodic focus check with start true. Leaves a running autofocus alone.
     * Captures through resetFocusIfNeeded when a picture is pending and focus has settled.
     * Otherwise starts a new autofocus unless the mode is infinity. If the timeout (message 2)
     * fired since the last run, autoFocusPending is set, so the state is treated as focused
     * instead of starting another run.
     */
    private void updateFocus(boolean start)
    {
        if (focusMode == null)
        {
            focusMode = "auto";
        }

        if (!focusAreaSupported)
        {
            focusState = FOCUS_STATE_FOCUSED;
            return;
        }

        if (start)
        {
            if (focusState == FOCUS_STATE_FOCUSING)
            {
                return;
            }

            if (focusState == FOCUS_STATE_FOCUSED && pendingFocusReset)
            {
                resetFocusIfNeeded();
                return;
            }

            if (!"infinity".equals(focusMode))
            {
                if (focusAreaSupported)
                {
                    focusState = FOCUS_STATE_START;

                    if (autoFocusPending)
                    {
                        focusState = FOCUS_STATE_FOCUSED;
                        autoFocusPending = false;
                        resetFocusIfNeeded();
                    }
                    else
                    {
                        autoFocus(true);
                    }
                }
                else
                {
                    focusState = FOCUS_STATE_FOCUSED;
                }
            }
        }
        else
        {
            focusState = FOCUS_STATE_FOCUSED;
            return;
        }
    }

    /**
     * Reads the capabilities of the newly opened device into fields used by the rest of the class.
     * openCamera treats parameters still being null afterwards as a failed open. The focus-area,
     * metering, white-balance-lock and exposure blocks catch their own exceptions, so one failing
     * query leaves its field unchanged without stopping the others.
     */
    private final void loadParameters()
    {
        if (camera == null)
        {
            return;
        }

        try
        {
            parameters = camera.getParameters();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            parameters = null;
        }

        if (parameters == null)
        {
            return;
        }

        {
            // Preview sizes are sorted largest area first and also indexed by area in
            // previewSizeMap.
            previewSizes = wrapSizes(parameters.getSupportedPreviewSizes());

            if (previewSizes != null)
            {
                previewSizes = sortSizes(previewSizes, true);

                if (previewSizes != null)
                {
                    previewSizeMap = new IdentityHashMap<>(previewSizes.size());
                    RenderSize s;

                    for (int i = 0; i < previewSizes.size(); i++)
                    {
                        s = previewSizes.get(i);
                        previewSizeMap.put(s.getArea(), s);
                    }
                }
            }
        }

        {
            ArrayList<RenderSize> s;
            // Picture sizes are parsed from the flattened parameter string, a comma-separated list
            // of WxH entries, through parseSizeList.
            s = parseSizeList(parameters.get("picture-size-values"));
            pictureSizes = s;

            if (s != null)
            {
                pictureSizes = sortSizes(s, true);
            }
        }

        {
            zoomSupported = parameters.isZoomSupported();
            maxZoom = parameters.getMaxZoom();
        }

        {
            focusModes = parameters.getSupportedFocusModes();

            try
            {
                int maxFocusCount = 0;

                // On API 15 and below maxFocusCount stays 0, so focus areas count as unsupported.
                // Otherwise at least one focus area and the "auto" focus mode are both required.
                if (Build.VERSION.SDK_INT > 15)
                {
                    maxFocusCount = parameters.getMaxNumFocusAreas();
                }

                focusAreaSupported = (maxFocusCount > 0 && focusModes != null && focusModes.contains("auto"));
            }
            catch (NumberFormatException e1)
            {
                e1.printStackTrace();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

        {
            flashModes = parameters.getSupportedFlashModes();

            if (flashModes == null || flashModes.size() < 3)// fewer than three modes: flash treated as unsupported
            {
                flashModeCount = 0;
                flashSupported = false;
            }
            else
            {
                flashModeCount = flashModes.size();
                flashSupported = true;
            }
        }

        {
            try
            {
                // If the query throws, maxMeteringAreas keeps its earlier value, 0 on the first
                // open, and metering is reported as unsupported.
                maxMeteringAreas = parameters.getMaxNumMeteringAreas();
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodError e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            meteringSupported = (maxMeteringAreas > 0);
        }

        {
            try
            {
                awbLockSupported = parameters.isAutoWhiteBalanceLockSupported();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        {
            try
            {
                aeLockSupported = parameters.isAutoExposureLockSupported();

                // The current AE lock state is read only when locking is supported. The exposure
                // compensation range and step are kept for the getters.
                if (aeLockSupported)
                {
                    aeLocked = parameters.getAutoExposureLock();
                }

                minExposureCompensation = parameters.getMinExposureCompensation();
                maxExposureCompensation = parameters.getMaxExposureCompensation();
                exposureStep = parameters.getExposureCompensationStep();
                exposureCompensation = parameters.getExposureCompensation();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills cameraOrientations either from the system camera info or from SharedPreferences. The
     * system is queried when no camera count is stored or the stored config version differs from
     * configVersion (4), and the results are then written back in one batch. Otherwise the stored
     * table is loaded and cameraId is restored from the last opened camera.
     */
    private void loadCameraInfo()
    {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int prefsVersion = preferences.getInt(prefsVersionKey, 0);
        cameraCount = preferences.getInt(cameraCountKey, 0);

        if (cameraCount == 0 || prefsVersion != configVersion)
        {
            cameraCount = Camera.getNumberOfCameras();
            cameraOrientations = new int[cameraCount][5];
            Camera.CameraInfo info = new Camera.CameraInfo();

            for (int i = 0; i < cameraCount; ++i)
            {
                cameraOrientations[i] = new int[5];

                try
                {
                    Camera.getCameraInfo(i, info);
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();

                    // When getCameraInfo throws, index 0 is treated as a back camera at 90 and
                    // index 1 as a front camera at 270. Other indices keep whatever the reused
                    // info object already holds.
                    if (i == 0)
                    {
                        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
                        info.orientation = 90;
                    }
                    else if (i == 1)
                    {
                        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        info.orientation = 270;
                    }
                }

                // Back camera: rotation = (sensor - display + 360) % 360, so sensor 90 on display
                // 0 gives 90. Front camera: rotation = (360 - (sensor + display) % 360) % 360, so
                // sensor 270 on display 0 gives 90. cameraId ends up as the last back-facing
                // index.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    cameraId = i;
                    cameraRotation = (info.orientation - displayRotation + 360) % 360;
                }
                else
                {
                    cameraRotation = (360 - ((info.orientation + displayRotation) % 360)) % 360;
                }

                cameraOrientations[i][0] = cameraRotation;
                cameraOrientations[i][1] = info.orientation;
                cameraOrientations[i][2] = cameraRotation;

                try
                {
                    if (Build.VERSION.SDK_INT >= 17)
                    {
                        cameraOrientations[i][3] = info.canDisableShutterSound ? 1 : 0;
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                // Column 4 is the offset from 90 for camera 0 or from 270 for camera 1; a back
                // sensor mounted at 270 gives -180. Other indices keep 0.
                if (i == 0)
                {
                    cameraOrientations[i][4] = 90 - cameraOrientations[i][1];
                }
                else if (i == 1)
                {
                    cameraOrientations[i][4] = 270 - cameraOrientations[i][1];
                }
            }

            // cameraRotation serves only as scratch inside the loop and is zeroed before the table
            // is persisted.
            cameraRotation = 0;
            putPref(prefsVersionKey, configVersion);
            putPref(cameraCountKey, cameraCount);
            putPref(currentCameraIdKey, cameraId);

            for (int i = 0; i < cameraCount; ++i)
            {
                putPref(i + previewOrientationSuffix, cameraOrientations[i][0]);
                putPref(i + picOrientationSuffix, cameraOrientations[i][1]);
                putPref(i + patchDegreeSuffix, cameraOrientations[i][2]);
                putPref(i + canDisableSoundSuffix, cameraOrientations[i][3]);
                putPref(i + previewPicturePatchSuffix, cameraOrientations[i][4]);
            }

            commitPrefs();
        }
        else
        {
            cameraOrientations = new int[cameraCount][5];
            cameraRotation = 0;
            cameraId = preferences.getInt(currentCameraIdKey, 0);//取上一次启动时最后打开的摄像头朝向

            for (int i = 0; i < cameraCount; ++i)
            {
                cameraOrientations[i] = new int[5];
                cameraOrientations[i][0] = preferences.getInt(i + previewOrientationSuffix, 0);
                cameraOrientations[i][1] = preferences.getInt(i + picOrientationSuffix, 0);
                cameraOrientations[i][2] = preferences.getInt(i + patchDegreeSuffix, 0);
                cameraOrientations[i][3] = preferences.getInt(i + canDisableSoundSuffix, 0);
                cameraOrientations[i][4] = preferences.getInt(i + previewPicturePatchSuffix, 0);
            }
        }
    }

    /**
     * Picks a size for the requested width and height in three passes. First it collects sizes
     * whose ratio is within 0.005 of r, the request's long-to-short ratio, and chooses among them
     * by mode; 800x600 gives 1.3333, which matches 1280x960 but not 1280x720. If that chooses
     * nothing, it takes the height nearest the requested short side among ratios within 0.1.
     * Finally it takes the nearest height regardless of ratio. Returns null only for a null list.
     */
    private RenderSize chooseSize(List<RenderSize> sizeList, int ow, int oh, float mr, int mode)
    {
        if (sizeList == null)
        {
            return null;
        }

        float ra = 0.005f;//最大屏幕与画幅比例差
        double r = ow > oh ? (double) ow / (double) oh : (double) oh / (double) ow;
        double cr = Float.MAX_VALUE;
        int sw = ow > oh ? oh : ow;
        RenderSize bs = null;

        //有没符合比例的
        List<RenderSize> l = null;

        for (RenderSize s : sizeList)
        {
            if (Math.abs(s.getRatio() - r) < ra)
            {
                if (l == null)
                {
                    l = new ArrayList<>();
                }

                l.add(s);
            }
        }

        if (l != null && !l.isEmpty())
        {
            // The matching list is sorted largest area first, so index 0 is the biggest size.
            l = sortSizes(l, true);

            // Mode 1 walks down from the largest and stops at the first size whose long side is at
            // most the requested long side, keeping the last one above it. With long sides 1920,
            // 1280, 960, 800, 640 and a request of 800 it returns 960. If even the largest is not
            // above the request, the largest is kept.
            if (mode == 1)
            {
                int mw = ow > oh ? ow : oh;

                for (RenderSize a : l)
                {
                    if (bs != null)
                    {
                        if (a.getLongSide() <= mw)
                        {
                            break;
                        }

                        if (a.getLongSide() < bs.getLongSide())
                        {
                            bs = a;
                        }
                    }
                    else
                    {
                        bs = a;
                    }
                }
            }
            else if (mode == 2)
            {
                int mw = ow > oh ? ow : oh;

                for (RenderSize a : l)
                {
                    if (bs != null)
                    {
                        if (a.getLongSide() < mw)
                        {
                            bs = a;
                            break;
                        }

                        if (a.getLongSide() < bs.getLongSide())
                        {
                            bs = a;
                        }
                    }
                    else
                    {
                        bs = a;
                    }
                }
            }
            else if (mode == 3)
            {
                bs = l.get(0);
            }
            else if (mode == 4)
            {
                bs = l.get(l.size() - 1);
            }
            else if (mode >= 100)//预览尺寸限制
            {
                int mw2 = ow > oh ? ow : oh;

                for (RenderSize a : l)
                {
                    if (a != null)
                    {
                        if (a.getLongSide() < mw2)
                        {
                            break;
                        }
                        else
                        {
                            bs = a;

                            if (a.getLongSide() <= mode)
                            {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Fallback over the full list in its given order, limited to ratios within 0.1 of r. Each
        // size whose height is closer to the short side sw replaces the best so far. The loop
        // stops early when a candidate is narrower and not closer in ratio, or equally wide and
        // not taller.
        if (bs == null)
        {
            double cd = Double.MAX_VALUE;

            for (RenderSize a : sizeList)
            {
                double ta = a.getRatio();

                if (Math.abs(ta - r) <= 0.1)
                {
                    if (Math.abs(a.getHeight() - sw) < cd)
                    {
                        if (bs != null)
                        {
                            if (bs.getWidth() > a.getWidth())
                            {
                                if (Math.abs(ta - r) >= Math.abs(cr - r))
                                {
                                    break;
                                }
                            }
                            else if (bs.getWidth() == a.getWidth())
                            {
                                if (bs.getHeight() >= a.getHeight())
                                {
                                    break;
                                }
                            }
                        }

                        cd = Math.abs(a.getHeight() - sw);
                        bs = a;
                        cr = ta;
                    }
                }
            }
        }

        // Last resort: the size whose height is closest to sw regardless of ratio. Because the
        // comparison is strict, the earlier entry wins a tie. This pass returns a size for any
        // non-empty list.
        if (bs == null)
        {
            double cd = Double.MAX_VALUE;

            for (RenderSize a : sizeList)
            {
                if (Math.abs(a.getHeight() - sw) < cd)
                {
                    cd = Math.abs(a.getHeight() - sw);
                    bs = a;
                }
            }
        }

        return bs;
    }

    /**
     * Replaces any previous listener with a new sensor-backed one; handleMessage case 5 enables it
     * right after building it. Each reading is snapped by smoothOrientation. When the
     * screen-facing angle rr changes, it is forwarded with the previous angle and a target
     * adjusted to turn the short way: from 0 to 270 the target becomes -90, and from 270 to 0 it
     * becomes 360.
     */
    private void initOrientationListener()
    {
        stopOrientationListener(false);
        orientationListener = new OrientationSensor(context, SensorManager.SENSOR_DELAY_UI)
        {
            // cl is the last snapped sensor angle, fed back into smoothOrientation. co is the last
            // reported screen angle. Both start at -1, meaning no value yet.
            float cl = -1;
            float co = -1;

            @Override
            public void onOrientationUpdate(int orientation)
            {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                {
                    return;
                }

                float res;
                res = smoothOrientation(orientation, cl);
                cl = res;
                float rr = (360 - res) % 360;

                if (rr >= 0 && rr != co)
                {
                    float origRr = rr;

                    // The first report animates from 0.
                    if (co == -1)
                    {
                        co = 0.0f;
                    }

                    final float ax = co;

                    if ((co - rr) < -180)
                    {
                        rr = -360 + rr;
                    }

                    if ((co - rr) > 180)
                    {
                        rr = 360 - rr;
                    }

                    // The second argument is the snapped angle plus 90, so 270 becomes 0. co
                    // stores the unadjusted rr so the next comparison uses a 0..359 value.
                    CameraThread.this.onOrientationChanged(orientation, (int) ((res + 90) % 360), ax, rr);
                    co = origRr;
                }
            }
        };
    }

    /**
     * Releases the device and resets per-device state; the cameraOpened check makes a repeated
     * call return at once. The preview callback is detached before release. It then records how
     * long the preview had been stopped and keeps a running average over the first 20 releases: a
     * stored 40 and a new 60 give 50, and a stored value of 0 is replaced by the new one.
     */
    private synchronized void releaseCamera()
    {
        if (camera == null || !cameraOpened)
        {
            return;
        }

        cameraOpened = false;
        previewState = PREVIEW_STATE_STOPPED;

        if (useBufferedPreview)
        {
            camera.setPreviewCallbackWithBuffer(null);
        }
        else
        {
            camera.setPreviewCallback(null);
        }

        camera.release();

        if (previewListener != null)
        {
            previewListener.onCameraClosed();
        }

        camera = null;
        cachedParameters = null;
        cameraState = STATE_IDLE;
        focusState = FOCUS_STATE_IDLE;
        previewDuration = System.currentTimeMillis() - previewDuration;

        int releaseTimes = 0;

        if (preferences != null)
        {
            releaseTimes = preferences.getInt(releaseTimesKey, 0);
        }

        if (releaseTimes < 20)
        {
            int ad = 0;

            if (preferences != null)
            {
                ad = preferences.getInt(releaseDurationKey, 0);
            }

            releaseTimes++;

            if (ad > 0)
            {
                ad = (int) Math.floor((ad + previewDuration) / 2.0f);
            }
            else
            {
                ad = (int) previewDuration;
            }

            putPref(releaseTimesKey, releaseTimes);
            putPref(releaseDurationKey, ad);
            commitPrefs();
        }
    }

    private void postPreviewReady()
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Opens the preferences and an editor on first use, so callers can batch several putPref calls
     * before one commitPrefs.
     */
    private void putPref(String key, int value)
    {
        if (preferences == null)
        {
            preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        if (preferences != null && prefsEditor == null)
        {
            prefsEditor = preferences.edit();
        }

        if (prefsEditor != null)
        {
            prefsEditor.putInt(key, value);
        }
    }

    /**
     * Chooses a picture size with pictureSizeMode and writes it into the cached parameters.
     * pictureWidth and pictureHeight are replaced by the chosen size, so the next open starts from
     * it. A failing setParameters is logged, and the chosen size stays in the fields.
     */
    private void setPictureSize(int pw, int ph)
    {
        if (pictureSizes == null)
        {
            return;
        }

        RenderSize ps = chooseSize(pictureSizes, pw, ph, previewRatio, pictureSizeMode);
        pictureWidth = ps.getWidth();
        pictureHeight = ps.getHeight();

        if (camera != null)
        {
            refreshParameters();

            if (cachedParameters != null)
            {
                synchronized (cachedParameters)
                {
                    cachedParameters.setPictureSize(pictureWidth, pictureHeight);

                    try
                    {
                        camera.setParameters(cachedParameters);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Mode 0 first looks for an exact match with the long side as width, so a request of either
     * 1280x720 or 720x1280 matches a listed 1280x720. Without a match it falls back to chooseSize
     * mode 1. Other modes go straight to chooseSize. The chosen size replaces previewWidth and
     * previewHeight.
     */
    private void setPreviewSize(int pw, int ph)
    {
        if (previewSizes == null)
        {
            return;
        }

        previewSize = null;

        if (previewSizeMode == 0)
        {
            int w2 = pw > ph ? pw : ph;
            int h2 = pw > ph ? ph : pw;

            for (RenderSize l : previewSizes)
            {
                if (l.getWidth() == w2 && l.getHeight() == h2)
                {
                    previewSize = l;
                }
            }

            if (previewSize == null)
            {
                previewSize = chooseSize(previewSizes, pw, ph, previewRatio, 1);
            }
        }

        if (previewSize == null)
        {
            previewSize = chooseSize(previewSizes, pw, ph, previewRatio, previewSizeMode);
        }

        previewWidth = previewSize.getWidth();
        previewHeight = previewSize.getHeight();

        if (camera != null)
        {
            refreshParameters();

            if (cachedParameters != null)
            {
                synchronized (cachedParameters)
                {
                    cachedParameters.setPreviewSize(previewWidth, previewHeight);

                    try
                    {
                        camera.setParameters(cachedParameters);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * If attaching the surface texture throws, the camera is released, so the following
     * startPreview returns early.
     */
    @TargetApi(11)
    private void setPreviewTexture(SurfaceTexture surfaceTexture)
    {
        if (camera == null || !cameraOpened)
        {
            return;
        }

        try
        {
            camera.setPreviewTexture(surfaceTexture);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * Same as setPreviewTexture but for a SurfaceHolder; a failure is logged and releases the
     * camera.
     */
    private void setPreviewDisplay2(SurfaceHolder surfaceHolder)
    {
        if (camera == null || !cameraOpened)
        {
            return;
        }

        try
        {
            camera.setPreviewDisplay(surfaceHolder);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("vvvCameraThread", "Exception caused by setPreviewDisplay()", e);
            releaseCamera();
        }
    }

    private final int defaultState;
    private int lastError;
    private final int defaultFacing;
    private int cameraId;
    /**
     * -1 means no camera counts as open, so any id passes openCamera's same-id check.
     */
    private int lastCameraId;
    private int cameraRotation;
    private int cameraCount;

    /**
     * Sorts in place and returns the same list. With asc true the comparator returns -1 when the
     * left side is bigger, so larger areas come first, ties going to the longer long side and then
     * the longer short side. asc false reverses the order.
     */
    private List<RenderSize> sortSizes(List<RenderSize> sl, final boolean asc)
    {
        if (sl == null)
        {
            return sl;
        }

        Collections.sort(sl, new Comparator<RenderSize>()
        {
            @Override
            public int compare(RenderSize lhs, RenderSize rhs)
            {
                int a = lhs.getArea();
                int b = rhs.getArea();

                if (a > b)
                {
                    return !asc ? 1 : -1;
                }
                else if (b == a)
                {
                    a = lhs.getLongSide();
                    b = rhs.getLongSide();

                    if (a > b)
                    {
                        return !asc ? 1 : -1;
                    }
                    else if (a == b)
                    {
                        a = lhs.getShortSide();
                        b = rhs.getShortSide();

                        if (a > b)
                        {
                            return !asc ? 1 : -1;
                        }
                        else if (a == b)
                        {
                            return 0;
                        }

                        return asc ? 1 : -1;
                    }

                    return asc ? 1 : -1;
                }

                return asc ? 1 : -1;
            }
        });

        return sl;
    }

    /**
     * Splits on commas and parses each token with parseSize. Returns null for a null string or
     * when no token parsed, so callers test a single value.
     */
    private ArrayList<RenderSize> parseSizeList(String sl)
    {
        if (sl != null)
        {
            StringTokenizer tokenizer = new StringTokenizer(sl, ",");
            ArrayList<RenderSize> sizeList = new ArrayList<>();
            RenderSize size;

            while (tokenizer.hasMoreElements())
            {
                size = parseSize(tokenizer.nextToken());

                if (size != null)
                {
                    sizeList.add(size);
                }
            }

            if (sizeList.size() == 0)
            {
                sizeList = null;
            }

            return sizeList;
        }
        else
        {
            return null;
        }
    }

    /**
     * Starts the preview only from the stopped state. In buffered mode it sizes one NV21 buffer
     * from the preview size (800x600 needs 720000 bytes) and registers it. If no size can be found
     * and no pool exists yet, it switches to the plain preview callback.
     */
    private synchronized void startPreview()
    {
        if (camera == null || !cameraOpened || previewState != PREVIEW_STATE_STOPPED)
        {
            return;
        }

        camera.setErrorCallback(this);

        if (useBufferedPreview)
        {
            if (previewSize == null && cachedParameters == null)
            {
                cachedParameters = refreshParameters();
            }

            if (previewSize == null && cachedParameters != null)
            {
                previewSize = new RenderSize(cachedParameters.getPreviewSize());
            }

            // NV21 frame: width * height * 3 / 2 bytes
            int bufferSize = previewSize != null ? previewSize.getArea() * 3 / 2 : 0;

            if (bufferSize > 0)
            {
                if (bufferPool == null)
                {
                    bufferPool = new BytePool();
                }
            }

            if (bufferPool == null)
            {
                useBufferedPreview = false;
            }
            else
            {
                bufferPool.reset();
                camera.addCallbackBuffer(bufferPool.obtain(bufferSize));
                camera.setPreviewCallbackWithBuffer(this);
            }
        }

        if (!useBufferedPreview)
        {
            camera.setPreviewCallback(this);
        }

        // The state listener hears true before and false after the device call, even when
        // startPreview fails and the state becomes ERROR.
        if (stateListener != null)
        {
            stateListener.onStartPreview(true);
        }

        try
        {
            camera.startPreview();
            previewState = PREVIEW_STATE_STARTED;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            previewState = PREVIEW_STATE_ERROR;
        }

        if (stateListener != null)
        {
            stateListener.onStartPreview(false);
        }

        // Re-arms the periodic focus check that stopPreview cancelled.
        rescheduleFocusCheck(continuousFocus);
    }

    /**
     * Runs only when isReady holds. Switching to CAPTURING first makes the delayed trigger
     * (message 7), resetFocusIfNeeded and updateFocus return without a second capture, and any
     * pending message 7 is removed. The shutter callback is null only when the sound cannot be
     * disabled through the API and disabling was requested.
     */
    private void takePicture()
    {
        if (!isReady())
        {
            return;
        }

        try
        {
            if (cameraState == STATE_IDLE)
            {
                cameraState = STATE_CAPTURING;

                if (handler != null)
                {
                    handler.removeMessages(7);
                }

                // For flash "on", takePhoto lit the torch. Here the capture waits 80 ms, turns the
                // hardware flash off while keeping the flashMode field, and then shoots.
                if (torchPending && handler != null)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                String fm = flashMode;
                                setFlashMode("off", true);
                                flashMode = fm;
                                camera.takePicture(!shutterSoundCanDisable && (shutterSoundCanDisable || shutterSoundDisabled) ? null : CameraThread.this,
                                                   null, null, CameraThread.this);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                cameraState = STATE_IDLE;
                            }
                        }
                    }, 80);
                }
                else
                {
                    camera.takePicture(!shutterSoundCanDisable && (shutterSoundCanDisable || shutterSoundDisabled) ? null : this,
                                       null, null, this);
                }

                torchPending = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            cameraState = STATE_IDLE;
            stopPreview();
            startPreview();
        }
    }

    /**
     * Marks STOPPING before the device call so a re-entrant call returns early. The focus timer
     * and error callback are removed first, and the stop time is stamped for releaseCamera's
     * duration statistic.
     */
    private synchronized void stopPreview()
    {
        if (camera == null || !cameraOpened || previewState == PREVIEW_STATE_STOPPED || previewState == PREVIEW_STATE_STOPPING)
        {
            return;
        }

        previewState = PREVIEW_STATE_STOPPING;
        rescheduleFocusCheck(false);
        camera.setErrorCallback(null);
        previewDuration = System.currentTimeMillis();

        if (stateListener != null)
        {
            stateListener.onStopPreview(true);
        }

        camera.stopPreview();
        previewState = PREVIEW_STATE_STOPPED;

        if (stateListener != null)
        {
            stateListener.onStopPreview(false);
        }
    }

    /**
     * Accepts "WxH" and stores the larger value as width, so "720x1280" becomes 1280x720. A token
     * without 'x' yields null, while a non-numeric part throws NumberFormatException.
     */
    private RenderSize parseSize(String s)
    {
        RenderSize size = null;

        if (s != null)
        {
            int index = s.indexOf('x');

            if (index != -1)
            {
                int w = Integer.parseInt(s.substring(0, index));
                int h = Integer.parseInt(s.substring(index + 1));

                size = new RenderSize(w > h ? w : h, w > h ? h : w);
            }
        }

        return size;
    }

    /**
     * Starts a real autofocus only when forced and the mode is "auto"; every other case just marks
     * focus as done. The timeout message 2 fires autoFocusTimeout - 1000 ms later, and if no
     * result has come, the next updateFocus treats focus as finished.
     */
    public void autoFocus(boolean forced)
    {
        if (!isReady())
        {
            return;
        }

        if (forced && "auto".equals(focusMode))
        {
            try
            {
                focusState = FOCUS_STATE_FOCUSING;
                handler.sendEmptyMessageDelayed(2, autoFocusTimeout - 1000);
                lastFocusStart = System.currentTimeMillis();
                camera.autoFocus(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                focusState = FOCUS_STATE_FOCUSED;
            }
        }
        else
        {
            focusState = FOCUS_STATE_FOCUSED;
        }
    }

    /**
     * Reloads cachedParameters from the device while it is open. Otherwise it returns the last
     * cached copy, which is null after releaseCamera.
     */
    public Camera.Parameters refreshParameters()
    {
        if (camera != null && cameraOpened)
        {
            try
            {
                cachedParameters = camera.getParameters();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return cachedParameters;
    }

    public int getMaxExposureCompensation()
    {
        return maxExposureCompensation;
    }

    public int getMinExposureCompensation()
    {
        return minExposureCompensation;
    }

    /**
     * Returns the preview size selection mode stored by configurePreviewSize.
     */
    public int getCaptureFormat()
    {
        return previewSizeMode;
    }

    private float previewRatio;
    private final int configVersion;
    private int previewWidth;
    private int previewHeight;
    private int previewSizeMode;
    private int pictureWidth;
    private int pictureHeight;
    private int pictureSizeMode;
    private RenderSize previewSize;

    @Override
    public void setFrameListener(PreviewFrameListener _listener)
    {
        frameListener = _listener;
    }

    /**
     * Whether the periodic focus check re-arms itself after each run; true by default.
     */
    private boolean continuousFocus;

    /**
     * Enabling schedules a focus check at once through setFocusCheck. Disabling only stops the
     * re-arming: a pending check still runs once, then re-arms with false, which cancels it.
     */
    @Override
    public void setContinuousFocus(boolean continuous)
    {
        continuousFocus = continuous;

        if (continuous)
        {
            setFocusCheck(true);
        }
    }

    /**
     * Any id other than 0 counts as front-facing here, matching the camera 0 test in
     * computeFocusRect.
     */
    public boolean isFrontCamera()
    {
        return cameraId != 0;
    }

    /**
     * Only stores the request, long side first; modes outside 0..4 become 0, the exact-match mode.
     * The camera picks it up through setPreviewSize on the next openCamera.
     */
    @Override
    public void configurePreviewSize(int w, int h, int mode)
    {
        previewWidth = w > h ? w : h;
        previewHeight = w > h ? h : w;
        previewSizeMode = mode < 0 || mode > 4 ? 0 : mode;
    }

    /**
     * Runs on this thread inside run. notify wakes a thread blocked in waitUntilReady once the
     * handler exists.
     */
    public void initHandler()
    {
        handler = new RenderSource(this);

        synchronized (lock)
        {
            ready = true;
            lock.notify();
        }
    }

    /**
     * Mode 3 picks the largest supported picture size with the request's aspect ratio.
     */
    @Override
    public void requestPictureSize(int length, int height)
    {
        configurePictureSize(length, height, 3);
    }

    /**
     * Runs after the looper has quit. It drops the handler's pending callbacks and messages and
     * clears ready, so a later waitUntilReady would block.
     */
    public void quitHandler()
    {
        releaseResources();

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler.release();
        }

        handler = null;

        synchronized (lock)
        {
            ready = false;
        }
    }

    @Override
    public Map<Integer, RenderSize> getPreviewSizeMap()
    {
        return previewSizeMap;
    }

    /**
     * Clearing lastCameraId lets a later openCamera reopen the same id instead of returning early.
     * Timers and pending handler work are cancelled before the preview is stopped and the camera
     * released.
     */
    public void stopAll()
    {
        isActive = false;
        lastCameraId = -1;
        rescheduleFocusCheck(false);
        stopOrientationListener(false);

        if (handler != null)
        {
            handler.cancelPending();
        }

        stopPreview();
        releaseCamera();
    }

    private int lastOrientation;

    /**
     * Stores the snapped angle and forwards the event unchanged to both the view listener and the
     * camera callback.
     */
    @Override
    public void onOrientationChanged(int originOrientation, int fixedOrientation, float lastOrientation, float deltaOrientation)
    {
        this.lastOrientation = fixedOrientation;

        if (callView != null)
        {
            callView.onOrientationChanged(originOrientation, fixedOrientation, lastOrientation, deltaOrientation);
        }

        if (callbackListener != null)
        {
            callbackListener.onOrientationChanged(originOrientation, fixedOrientation, lastOrientation, deltaOrientation);
        }
    }

    /**
     * Looper.myLooper returns the calling thread's looper, so quitting must happen on the camera
     * thread, as it does from handleMessage case 16.
     */
    public void quitLooper(boolean quit)
    {
        stopAll();

        if (quit)
        {
            Looper.myLooper().quit();
        }
    }

    @Override
    public boolean isMeteringSupported()
    {
        return meteringSupported;
    }

    @Override
    public RenderSource getHandler()
    {
        return handler;
    }

    /**
     * True by default; when false, stopOrientationListener returns without touching the listener.
     */
    private boolean orientationEnabled;

    /**
     * Stopping also marks focus as FOCUSED, so a capture waiting in resetFocusIfNeeded can
     * proceed.
     */
    @Override
    public void setFocusCheck(boolean start)
    {
        rescheduleFocusCheck(start);

        if (!start)
        {
            focusState = FOCUS_STATE_FOCUSED;
        }
    }

    /**
     * When set, setFlashMode passes "on" and "auto" straight to the hardware, and both takePhoto's
     * flash arming and the flash-off after a shot are skipped.
     */
    private boolean flashLocked;
    private String flashMode;
    private boolean flashSupported;
    private int flashModeCount;

    /**
     * Empty, unsupported or unlisted modes are ignored, and a non-manual request equal to the
     * current mode does nothing. For a non-manual "on" or "auto", the field records the mode but
     * the hardware gets "off" unless flashLocked is set; takePhoto reapplies it manually around
     * the shot. The periodic focus check is paused around the parameter write and re-armed in
     * finally.
     */
    @Override
    public void setFlashMode(final String mode, boolean isManual)//mode为闪光灯的模式,isManual为判断是否手动触发
    {
        if (TextUtils.isEmpty(mode) || !flashSupported || flashModeCount <= 0 || flashModes != null && !flashModes.contains(mode))
        {
            return;
        }

        if (!isManual && flashMode != null && flashMode.equals(mode))
        {
            return;
        }

        refreshParameters();

        if (camera != null && cachedParameters != null)
        {
            rescheduleFocusCheck(false);

            try
            {
                flashMode = mode;
                flashSetManually = isManual;
                String flash = mode;

                if (!isManual && !flashLocked && (mode.equals("on") || mode.equals("auto")))
                {
                    flash = "off";
                }

                synchronized (cachedParameters)
                {
                    cachedParameters.setFlashMode(flash);
                    camera.setParameters(cachedParameters);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                rescheduleFocusCheck(continuousFocus);
            }
        }
    }

    @Override
    public int getCameraId()
    {
        return cameraId;
    }

    public void setCameraCallback(CameraCallback l)
    {
        callbackListener = l;
    }

    private boolean isActive;

    @Override
    public void setPreviewStateListener(PreviewStateListener l)
    {
        stateListener = l;
    }

    public void setOpenListener(CameraOpenListener l)
    {
        previewListener = l;
    }

    /**
     * Requires an open camera, an idle capture state and at least one preview frame since the
     * preview started.
     */
    @Override
    public boolean isReady()
    {
        return camera != null && cameraState == STATE_IDLE && previewState == PREVIEW_STATE_DATA;
    }

    public void setErrorListener(CameraErrorListener l)
    {
        errorListener = l;
    }

    /**
     * Asks for the id after the open one, and openCamera wraps it modulo the camera count, or
     * modulo 2 with more than two cameras. After stopAll lastCameraId is -1, so this opens camera
     * 0.
     */
    @Override
    public void switchCamera()
    {
        if (cameraState == STATE_IDLE)
        {
            openCamera(lastCameraId + 1);
        }
    }

    /**
     * Blocks the caller until initHandler has run on the camera thread. An interrupted wait is
     * logged and the wait continues.
     */
    @Override
    public void waitUntilReady()
    {
        synchronized (lock)
        {
            while (!ready)
            {
                try
                {
                    lock.wait();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean meteringSupported;

    /**
     * Tap to focus and meter. Rects come from computeFocusRect with side 300 for focus and 450 for
     * metering, scaled by w. A coordinate below -1 clears the matching areas, while one from -1 up
     * to 0 yields no rect and leaves the current areas as they are. Any mode other than "auto" is
     * switched to "fixed". With a focus rect, the running autofocus is cancelled and the
     * parameters applied; in "auto" mode a new autofocus starts, and focusState MANUAL blocks
     * further taps until onAutoFocus.
     */
    @Override
    public void setFocusPoint(float focusX, float focusY, float exposureX, float exposureY, float w)
    {
        if ((!focusAreaSupported && !meteringSupported) || focusBusy)
        {
            return;
        }

        // The periodic check is cancelled first so it cannot start an autofocus while the areas
        // change.
        rescheduleFocusCheck(false);

        if (focusState == FOCUS_STATE_FOCUSING || focusState == FOCUS_STATE_MANUAL)
        {
            return;
        }

        Rect skin = null;

        if (focusAreaSupported)
        {
            skin = computeFocusRect(true, 300.0f, 1.0f, focusX, focusY, w);
        }

        Rect exp = computeFocusRect(false, 300.0f, 1.5f, exposureX, exposureY, w);
        Camera.Parameters p = refreshParameters();

        if (p == null)
        {
            return;
        }

        synchronized (cachedParameters)
        {
            if (!"auto".equals(focusMode))
            {
                focusMode = "fixed";
                cachedParameters.setFocusMode("fixed");
            }

            if (focusAreaSupported)
            {
                if (skin != null || focusX < -1.0f || focusY < -1.0f)
                {
                    if (skin != null)
                    {
                        List<Camera.Area> areaList = new ArrayList<Camera.Area>(1);
                        areaList.add(new Camera.Area(skin, 1000));
                        cachedParameters.setFocusAreas(areaList);
                    }
                    else
                    {
                        cachedParameters.setFocusAreas(null);
                    }
                }
            }

            if (meteringSupported)
            {
                if (exp != null || exposureX < -1.0f || exposureY < -1.0f)
                {
                    if (exp != null)
                    {
                        List<Camera.Area> areaList = new ArrayList<Camera.Area>(1);
                        areaList.add(new Camera.Area(exp, 1000));
                        cachedParameters.setMeteringAreas(areaList);
                    }
                    else
                    {
                        cachedParameters.setMeteringAreas(null);
                    }
                }
            }

            try
            {
                if (skin != null)
                {
                    camera.cancelAutoFocus();
                    camera.setParameters(cachedParameters);
                    lastFocusStart = System.currentTimeMillis();

                    if (!"infinity".equals(focusMode) && !"fixed".equals(focusMode))
                    {
                        camera.autoFocus(this);
                    }

                    focusState = FOCUS_STATE_MANUAL;
                }
                else
                {
                    camera.setParameters(cachedParameters);
                }

                rescheduleFocusCheck(continuousFocus);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                focusState = FOCUS_STATE_FAILED;
                rescheduleFocusCheck(continuousFocus);
            }
        }
    }

    /**
     * Reacts to codes posted by this class: 3 from rescheduleFocusCheck, 2 from autoFocus, 7 from
     * takePhoto and 6 from onPictureTaken.
     */
    @Override
    public void handleMessage(Message msg)
    {
        if (msg == null)
        {
            return;
        }

        switch (msg.what)
        {
            // arg2 == 1 is passed to the source provider's onQuit, and arg1 == 1 also ends the
            // looper; with any other arg1 the camera is stopped but the thread keeps running.
            case 16:// quit
                if (sourceProvider != null)
                {
                    sourceProvider.onQuit(msg.arg2 == 1);
                }

                quitLooper(msg.arg1 == 1);
                break;

            case 4:
                rescheduleFocusCheck(continuousFocus);
                break;

            case 3:// periodic focus check
                updateFocus(true);
                rescheduleFocusCheck(continuousFocus);
                break;

            // Affects only an unfinished focus: it is marked done, and autoFocusPending tells the
            // next updateFocus to skip a new run.
            case 2:// focus timeout
                if (focusState != FOCUS_STATE_FOCUSED)
                {
                    focusState = FOCUS_STATE_FOCUSED;
                    autoFocusPending = true;
                }

                break;

            // Delayed capture from takePhoto, a fallback for when focus has not settled within 500
            // ms. takePicture ignores it once a capture has started, because isReady then fails.
            case 7:
                takePicture();
                break;

            // Turns the hardware flash off but restores the flashMode field and clears
            // flashSetManually, so the next takePhoto arms the flash again.
            case 6:// turn the flash off after the shot
                if ((shotMode == 0 || shotMode == 2)
                    && !flashLocked && flashMode != null && (flashMode.equals("on") || flashMode.equals("auto")))
                {
                    String fm = flashMode;
                    setFlashMode("off", true);
                    flashMode = fm;
                    flashSetManually = false;
                }

                break;

            // Builds the orientation listener and then enables it, since
            // stopOrientationListener(true) calls enableSensor.
            case 5:
                initOrientationListener();
                stopOrientationListener(true);
                break;

            default:
                break;
         }
    }

    private boolean autoFocusPending;

    /**
     * true enables the sensor and keeps the listener; false disables it and drops the reference.
     * Nothing happens without a listener or when orientation tracking is off, and sensor errors
     * are logged.
     */
    public void stopOrientationListener(boolean immediate)
    {
        if (orientationListener == null || !orientationEnabled)
        {
            return;
        }

        try
        {
            if (immediate)
            {
                orientationListener.enableSensor();
            }
            else
            {
                orientationListener.disableSensor();
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (!immediate)
            {
                orientationListener = null;
            }
        }
    }

    private long lastFocusStart;

    /**
     * Reports the result, clears the timeout flag and, on success, removes the timeout message.
     * Only the states used for a running autofocus are updated. A manual tap re-arms the periodic
     * check, and a run marked FOCUSING_RESET hands over to resetFocusIfNeeded to take the waiting
     * picture.
     */
    @Override
    public void onAutoFocus(boolean successful, Camera camera)
    {
        if (callbackListener != null)
        {
            callbackListener.onFocusResult(successful);
        }

        autoFocusPending = false;

        if (successful && handler != null)
        {
            handler.removeMessages(2);
        }

        int old = focusState;

        if (old == FOCUS_STATE_FOCUSING || old == FOCUS_STATE_MANUAL || old == FOCUS_STATE_FOCUSING_RESET)
        {
            if (successful)
            {
                focusState = FOCUS_STATE_FOCUSED;//focus success
            }
            else
            {
                focusState = FOCUS_STATE_FAILED;//focus fail
            }

            if (old == FOCUS_STATE_MANUAL)
            {
                rescheduleFocusCheck(continuousFocus);
            }

            if (old == FOCUS_STATE_FOCUSING_RESET)
            {
                resetFocusIfNeeded();
            }
        }
    }

    /**
     * Codes above 1000 are ignored. Code 100, Camera.CAMERA_ERROR_SERVER_DIED, triggers a reopen;
     * lastError stays 100, so a repeat goes to the listeners instead. Other codes, including the
     * 200 and 1 that openCamera raises, go to both listeners.
     */
    @Override
    public void onError(int error, Camera camera)
    {
        if (error > 1000)
        {
            return;
        }

        cameraState = STATE_IDLE;

        if (error == 100 && error != lastError)
        {
            lastError = error;
            reopenCamera();
            return;
        }

        if (errorListener != null)
        {
            errorListener.onCameraError(error);
        }

        if (callbackListener != null)
        {
            callbackListener.onCameraError(error);
        }
    }

    /**
     * Handling depends on shotMode, which takePhoto clamps to 0..3. Modes 1 to 3 stop the preview,
     * and modes 0 and 2 post message 6 to turn off a flash that fired. After the data is
     * delivered, modes 0 and 2 restart the preview, mode 3 releases the camera and mode 1 leaves
     * the preview stopped. Mode 0 resets previewState first, because startPreview returns unless
     * it reads STOPPED and the device stops its own preview on capture.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        cameraState = 3;//capture end

        if (shotMode == 1 || shotMode == 2 || shotMode == 3)
        {
            stopPreview();
        }

        if ((shotMode == 0 || shotMode == 2) && !flashLocked && flashMode != null && (flashMode.equals("on") || flashMode.equals("auto")))
        {
            if (handler != null)
            {
                handler.sendEmptyMessage(6);
            }
        }

        if (data != null && data.length > 0)
        {
            cameraState = 4;//callback start

            if (callbackListener != null)
            {
                // Camera 1 reports 90 plus its column 4 offset with flag 1, so a sensor at 270
                // gives 90. Every other id reports a fixed 270 with flag 0.
                if (cameraId == 1)
                {
                    callbackListener.onPictureData(data, 90 + getPictureRotation(), 1);
                }
                else
                {
                    callbackListener.onPictureData(data, 270, 0);
                }
            }
        }
        else
        {
            cameraState = 5;//take failed
        }

        cameraState = STATE_IDLE;//camera idle

        if (shotMode != 1)
        {
            if (shotMode == 2)
            {
                startPreview();
            }
            else if (shotMode == 3)
            {
                releaseCamera();
            }
            else
            {
                previewState = PREVIEW_STATE_STOPPED;
                startPreview();
            }
        }
    }

    /**
     * In buffered mode each frame hands a buffer back to the camera before the listeners run. That
     * buffer is a pool buffer of the same length, one sized from the preview when the frame is
     * empty, or the frame itself when there is no pool. The first frame moves previewState to
     * DATA, which isReady needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (useBufferedPreview)
        {
            int nextLength = 0;
            int dataLength = data != null && data.length > 0 ? data.length : 0;

            if (dataLength == 0)
            {
                nextLength = previewSize != null ? previewSize.getArea() * 3 / 2 : 0;
            }
            else
            {
                nextLength = dataLength;
            }

            if (bufferPool != null)
            {
                byte[] b = bufferPool.obtain(nextLength);
                camera.addCallbackBuffer(b);
            }
            else
            {
                camera.addCallbackBuffer(data);
            }
        }

        if (previewState != PREVIEW_STATE_DATA)
        {
            previewState = PREVIEW_STATE_DATA;
        }

        if (frameListener != null && data != null)
        {
            frameListener.onPreviewData(data);
        }

        if (callbackListener != null && data != null)
        {
            callbackListener.onPreviewData(data);
        }
    }

    private boolean focusAreaSupported;
    private int maxMeteringAreas;

    /**
     * A shot resets focusState to IDLE so the next focus check starts over.
     */
    @Override
    public void onShutter()
    {
        focusState = FOCUS_STATE_IDLE;

        if (callbackListener != null)
        {
            callbackListener.onShutter();
        }
    }

    /**
     * Column 4 of the current camera, or 0 when the table is missing or the id is out of range.
     */
    @Override
    public int getPictureRotation()
    {
        return cameraOrientations != null
               && cameraId >= 0
               && cameraId < cameraOrientations.length ?
               cameraOrientations[cameraId][4] : 0;
    }

    private int exposureCompensation;
    private int minExposureCompensation;
    private int maxExposureCompensation;
    private float exposureStep;

    @Override
    public void setOrientationListener(OrientationListener callView)
    {
        this.callView = callView;
    }

    private boolean aeLocked;

    @Override
    public boolean isFocusAreaSupported()
    {
        return focusAreaSupported;
    }

    /**
     * ORIENTATION_UNKNOWN (-1) is replaced by the current orientation plus 90, and any value is
     * then normalized into 0..359, so -90 becomes 270. The value is stored even in landscape,
     * where the device is given 0.
     */
    public void applyDisplayOrientation(int orientation)
    {
        if (camera == null)
        {
            return;
        }

        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
        {
            orientation = displayOrientation + 90;
        }

        orientation = (orientation + 360) % 360;
        displayOrientation = orientation;

        try
        {
            camera.setDisplayOrientation(landscape ? 0 : orientation);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Thread body: the looper is prepared before the handler is created, loop blocks until
     * quitLooper ends it, and resources are released on the way out.
     */
    @Override
    public void run()
    {
        Looper.prepare();
        initHandler();
        Looper.loop();
        quitHandler();
    }

    /**
     * Stores a new preview request with the current mode; it takes effect at the next openCamera.
     */
    public void resizePreview(int width, int height)
    {
        configurePreviewSize(width, height, previewSizeMode);
    }

    @Override
    public void setSourceProvider(SourceProvider provider)
    {
        sourceProvider = provider;
    }

    /**
     * Clearing lastCameraId bypasses openCamera's same-id check, so the current camera is closed
     * and opened again.
     */
    @Override
    public void reopenCamera()
    {
        lastCameraId = -1;
        openCamera(cameraId);
    }

    /**
     * Starts a capture, and pendingFocusReset makes resetFocusIfNeeded shoot once focus settles.
     * Flash "auto" is applied manually; flash "on" requests the torch, and torchPending tells
     * takePicture to turn it off 80 ms before shooting. Without a flash request focusState is
     * FOCUSED, so the final resetFocusIfNeeded shoots at once unless an autofocus started. In that
     * case the run is marked FOCUSING_RESET, onAutoFocus shoots, and message 7 after 500 ms serves
     * as a fallback.
     */
    @Override
    public void takePhoto(int mode)
    {
        if (mode < 0)
        {
            mode = 0;
        }
        else if (mode > 3)
        {
            mode = 3;
        }

        shotMode = mode;
        pendingFocusReset = true;
        torchPending = false;

        boolean delayedTorch = false;

        if (!flashLocked && flashMode != null && ("on".equals(flashMode) || "auto".equals(flashMode)) && !flashSetManually)
        {
            if ("auto".equals(flashMode))
            {
                setFlashMode("auto", true);
                delayedTorch = true;
            }
            else
            {
                String old = flashMode;
                setFlashMode("torch", true);
                flashMode = old;
                torchPending = true;
            }

            flashSetManually = false;
        }

        if (flashRequested && !flashLocked)
        {
            if (flashMode != null && ("on".equals(flashMode) || "auto".equals(flashMode)))
            {
                setFlashMode("auto", true);
                flashSetManually = false;
            }

            // A flash request forces FAILED so the branch below starts a forced autofocus.
            focusState = FOCUS_STATE_FAILED;
        }
        else
        {
            focusState = FOCUS_STATE_FOCUSED;
        }

        if (focusState != FOCUS_STATE_FOCUSED)
        {
            if (flashRequested || delayedTorch)
            {
                autoFocus(true);

                if (handler != null)
                {
                    handler.sendEmptyMessageDelayed(7, 500);
                }
            }
            else
            {
                autoFocus(continuousFocus);

                if (continuousFocus && handler != null)
                {
                    handler.sendEmptyMessageDelayed(7, 500);
                }
            }
        }
        else
        {
            if (flashRequested || delayedTorch)
            {
                autoFocus(true);

                if (handler != null)
                {
                    handler.sendEmptyMessageDelayed(7, 500);
                }
            }
        }

        resetFocusIfNeeded();
    }

    /**
     * Returns at once when there are no cameras, the id is negative or that camera is already
     * open. The previous camera is stopped and released first. With more than two cameras and
     * useTwoCameraSwap unset the id is taken modulo 2, so 2 becomes 0; otherwise it is taken
     * modulo the count. After opening it checks permission, loads capabilities, restores the
     * cached orientation and sound flags, applies the stored size requests, attaches the
     * provider's SurfaceHolder (preferred) or SurfaceTexture, sets the display orientation and
     * starts the preview.
     */
    @Override
    public void openCamera(int cameraId)
    {
        if (cameraCount <= 0 || cameraId < 0)
        {
            return;
        }

        if (cameraId == lastCameraId)
        {
            return;
        }

        stopPreview();
        releaseCamera();

        if (cameraCount > 2 && !useTwoCameraSwap)
        {
            this.cameraId = cameraId % 2;
        }
        else
        {
            this.cameraId = cameraId % cameraCount;
        }

        try
        {
            camera = Camera.open(this.cameraId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Error 200 is reported only when openRetryCount is 0 and lastError is not already
            // 200. In that case lastError is reset to -1 without reporting, so a second
            // consecutive failure stays silent.
            previewState = PREVIEW_STATE_ERROR;

            if (lastError == 200)
            {
                lastError = -1;
            }
            else
            {
                if (openRetryCount == 0)
                {
                    lastError = 200;
                    onError(200, null);
                }
            }

            camera = null;
        }

        if (camera == null)
        {
            if (openRetryCount < 0)
            {
                openRetryCount++;
                reopenCamera();
            }
            else
            {
                openRetryCount = 0;
            }
        }
        else
        {
            if (!hasPermission(camera))
            {
                camera.release();
                camera = null;
                lastError = 200;
                onError(200, null);
                return;
            }

            openRetryCount = 0;
            // lastCameraId is set before loadParameters and rolled back when no parameters could
            // be read, so the same id can be tried again.
            lastCameraId = this.cameraId;
            loadParameters();

            if (parameters == null)
            {
                camera.release();
                camera = null;
                lastCameraId = -1;
                previewState = PREVIEW_STATE_ERROR;
                onError(1, null);
                return;
            }

            cameraOpened = true;
            cameraSwitched = true;
            cameraState = STATE_IDLE;
            // flashMode is reset only as a field; no flash parameter is written here.
            flashMode = "off";
            putPref(currentCameraIdKey, this.cameraId);
            commitPrefs();
            displayOrientation = cameraOrientations[this.cameraId][0];
            shutterSoundCanDisable = cameraOrientations[this.cameraId][3] == 1;

            if (previewListener != null)
            {
                previewListener.onCameraOpened();
            }

            // The stored requests are re-applied. setPreviewSize and setPictureSize overwrite them
            // with the chosen sizes, so a reopen uses the last chosen sizes as its requests.
            setPreviewSize(previewWidth, previewHeight);
            setPictureSize(pictureWidth, pictureHeight);

            if (sourceProvider == null)
            {
                throw new NullPointerException("camera surface is null");
            }

            if (sourceProvider.getSurfaceHolder() != null)
            {
                setPreviewDisplay2(sourceProvider.getSurfaceHolder());
            }
            else if (sourceProvider.getSurfaceTexture() != null)
            {
                setPreviewTexture(sourceProvider.getSurfaceTexture());
            }

            applyDisplayOrientation(displayOrientation);
            postPreviewReady();
            startPreview();
        }
    }

    /**
     * Stores the request long side first. Modes below 0 or from 5 to 99 become 0, while 100 and
     * above are kept as a long-side cap for chooseSize.
     */
    @Override
    public void configurePictureSize(int width, int height, int mode)
    {
        pictureWidth = width > height ? width : height;
        pictureHeight = width > height ? height : width;
        pictureSizeMode = mode < 0 || (mode > 4 && mode < 100) ? 0 : mode;
    }

    /**
     * Turns the preview a further 90 degrees per call (90 becomes 180, 270 becomes 0). It updates
     * columns 0 and 2 for the current camera and persists both, so the next launch starts from the
     * new value.
     */
    @Override
    public int rotatePreview()
    {
        int orientation = (displayOrientation + 90) % 360;

        if (cameraId < cameraOrientations.length)
        {
            cameraOrientations[cameraId][0] = orientation;
            cameraOrientations[cameraId][2] = orientation;
        }

        applyDisplayOrientation(orientation);

        putPref(cameraId + previewOrientationSuffix, displayOrientation);
        putPref(cameraId + patchDegreeSuffix, displayOrientation);
        commitPrefs();

        return displayOrientation;
    }

    /**
     * The flag is stored even when it cannot be applied, because takePicture reads it to decide
     * whether to pass a shutter callback. enableShutterSound needs API 17 and works only when
     * CameraInfo reported canDisableShutterSound.
     */
    @Override
    public void setShutterSoundDisabled(boolean disabled)
    {
        shutterSoundDisabled = disabled;

        if (Build.VERSION.SDK_INT >= 17 && shutterSoundCanDisable && camera != null)
        {
            try
            {
                camera.enableShutterSound(!disabled);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bounds value to the inclusive range [min, max]; computeFocusRect uses it to keep Camera.Area
     * coordinates within -1000..1000.
     */
    private int clamp(int value, int min, int max)
    {
        if (value < min)
        {
            return min;
        }

        if (value > max)
        {
            return max;
        }

        return value;
    }
}
