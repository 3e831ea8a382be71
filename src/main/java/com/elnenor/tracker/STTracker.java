/*
 * Tracks faces frame by frame in camera byte arrays through one native human-action instance
 * loaded with a video model, exposed as a lazily created singleton. initTracker loads the model on
 * a background thread while holding THREAD_LOCK. trackFaces checks the readiness flags and the SDK
 * validity, then runs detection under the same lock, so it never overlaps loading or release.
 * release destroys the native object and drops the singleton, after which getInstance builds a new
 * tracker. The Bitmap entry points return null here and are overridden in STImageDetector.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.FaceDataUtils;
import cn.garmevio.image.PocoFace;
import cn.garmevio.image.PocoFaceInfo;

import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;

import java.util.Date;

public class STTracker extends AbsTracker {

    /**
     * These are the configuration for creating the native instance, the flags for each detection
     * and the rotation last passed to detection; detectMode is rewritten on every frame.
     */
    private int modelConfig = 131152;
    private long detectFlags = 1L;
    private int detectMode = 0;

    /**
     * Null until init creates it, and again after release or a failed creation; every helper below
     * checks it and reports failure instead of calling into native code.
     */
    protected STMobileHumanActionNative mTracker;
    private static volatile STTracker instance;
    public static STTracker getInstance()
    {
        if(instance == null)
        {
            synchronized(STTracker.class)
            {
                if(instance == null)
                {
                    instance = new STTracker();
                }
            }
        }
        return instance;
    }

    protected STTracker()
    {

    }

    @Override
    public long getSdkDeadLine() {
        return STLicenseCheck.getLicenseDeadLine(mContext);
    }

    @Override
    public String getActivationKey() {
        boolean valid = STLicenseCheck.checkLicense(mContext);
        // Callers never see the native result itself, only the fixed text valid when the check
        // passes or null when it fails.
        return valid ? "valid" : null;
    }

    @Override
    public void initTracker(final Context context, final int maxFaceNum)
    {
        mContext = context;
        mMaxFaceNum = maxFaceNum;
        // When the tracker is already initialised, only the face limit is re-applied, under the
        // lock so it cannot overlap a running detection.
        if(mInitSuccess)
        {
            synchronized (THREAD_LOCK)
            {
                setMaxFaceNum(maxFaceNum);
            }
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (THREAD_LOCK)
                {
                    if(mInitSuccess == false)
                    {
                        boolean sdkIsValid = checkSdkIsValid(new Date().getTime());
                        if (sdkIsValid && mTracker == null)
                        {
                            try
                            {
                                mTracker = new STMobileHumanActionNative();
                            }
                            catch (RuntimeException ex)
                            {
                                ex.printStackTrace();
                                mTracker = null;
                            }
                            if (mTracker != null)
                            {
                                String modelFileName = "M_SenseME_Face_Video_5.3.3.model";

                                boolean b = loadModelFromAssets(modelFileName, modelConfig);
                                if(b)
                                {
                                    mInitSuccess = true;
                                    setMaxFaceNum(maxFaceNum);
                                    // Smoothing is set once, right after the video model loads
                                    // successfully.
                                    setPointsSmooth(1f);
                                }
                            }
                            mThreadIsFinish = true;
                        }
                    }
                }
            }
        }, "initSTTracker");
        t.start();
    }

    /**
     * 设置最大检测人脸数量
     */
    public boolean setMaxFaceNum(int maxFaceNum)
    {
        if(mTracker != null)
        {
            int code = mTracker.setParam(3, maxFaceNum);
            // Each setter and loader maps the native return code to a boolean: 0 is success, while
            // any other code or a missing native object gives false.
            return code == 0 ? true : false;
        }
        return false;
    }

    /**
     * 设置人脸关键点平滑系数
     */
    public boolean setPointsSmooth(float smooth)
    {
        if(mTracker != null)
        {
            int code = mTracker.setParam(5, smooth);
            return code == 0 ? true : false;
        }
        return false;
    }

    public boolean loadModel(String trackModelPath, int model)
    {
        if(mTracker != null)
        {
            int code = mTracker.createInstance(trackModelPath, model);
            return code == 0 ? true : false;
        }
        return false;
    }

    public boolean loadModelFromAssets(String modelFileName, int model)
    {
        if(mTracker != null)
        {
            // Needs mContext set, which initTracker does before it starts the loader thread.
            int code = mTracker.createInstanceFromAssetFile(modelFileName, model, mContext.getAssets());
            return code == 0 ? true : false;
        }
        return false;
    }

    public boolean AddModelFromAssets(String modelFileName)
    {
        if(mTracker != null)
        {
            int code = mTracker.addSubModelFromAssetFile(modelFileName, mContext.getAssets());
            return code == 0 ? true : false;
        }
        return false;
    }

    @Override
    public void reset(int w, int h)
    {
        if(mTracker != null)
        {
            mTracker.reset();
        }
    }

    /**
     * Returns whatever the native call yields, possibly null, and also null when no native object
     * exists.
     */
    protected STHumanAction detect(byte[] imageData, int format, long config, int rotate, int imageWidth, int imageHeight)
    {
        STHumanAction r = null;
        if(mTracker != null)
        {
            r = mTracker.humanActionDetect(imageData, format, config, rotate, imageWidth, imageHeight);
            return r;
        }
        return null;
    }

    private PocoFace[] detectFacesInBytes(final byte[] bytes, final int w, final int h, final int mode, boolean mirror)
    {
        // Modes 1 and 3 pass through unchanged; with mirror false, mode 2 is sent as 0 and mode 0
        // as 2.
        detectMode = mode;
        // without mirroring, rotation modes 0 and 2 are swapped
        if (!mirror)
        {
            if(detectMode == 2)
            {
                detectMode = 0;
            }
            else if(detectMode == 0)
            {
                detectMode = 2;
            }
        }

        STHumanAction humanAction = detect(bytes, 3, detectFlags, detectMode, w, h);
        if(humanAction != null)
        {
            if(humanAction.faceCount > 0)
            {
                // Face data is converted only when at least one face is found; an empty or null
                // result instead resets the shared face-action state and returns null.
                return FaceDataUtils.STconvert2PocoFace(humanAction, mirror, w, h, 0);
            }
            else
            {
                FaceDataUtils.resetFaceAction(true);
            }
        }
        else
        {
            FaceDataUtils.resetFaceAction(true);
        }
        return null;

    }

    @Override
    public PocoFace[] trackFaces(final byte[] bytes, final int w, final int h, final int mode, boolean mirror, int orientation)
    {
        // The frame must hold exactly w*h*1.5 bytes, so 640x480 needs 460800; when w*h is odd the
        // product has a fractional part, no length matches and the frame is rejected.
        if(bytes == null || bytes.length != w*h*1.5f)
        {
            return null;
        }
        PocoFace[] r = null;
        boolean sdkIsValid = false;
        if(mThreadIsFinish && mInitSuccess && mTracker != null)
        {
            sdkIsValid = checkSdkIsValid(new Date().getTime());
        }
        // The lock, which an init holds while its model loads, is taken only for a tracker that
        // was ready above; release may still have come between, hence the check inside it.
        if(sdkIsValid)
        {
            synchronized (THREAD_LOCK)
            {
                if(mThreadIsFinish && mInitSuccess && mTracker != null)
                {
                    r = detectFacesInBytes(bytes, w, h, mode, mirror);
                }
            }
        }
        return r;
    }

    @Override
    public void release()
    {
        synchronized (THREAD_LOCK)
        {
            // The flags are cleared under the lock, so a trackFaces call waiting on it finds them
            // false and returns null instead of touching the destroyed object.
            mThreadIsFinish = false;
            mInitSuccess = false;
            if (mTracker != null)
            {
                mTracker.destroyInstance();
            }
            mTracker = null;
            mContext = null;
            // Dropping the singleton makes the next getInstance build a fresh tracker; this
            // released object stays unusable until initTracker is called on it again.
            instance = null;
        }
    }

    @Override
    public PocoFace[] trackFaces(Bitmap bitmap) {
        return null;
    }

    @Override
    public PocoFaceInfo[] trackFaces2(Bitmap bitmap) {
        return null;
    }

    @Override
    public int getTrackerType() {
        return 1;
    }
}
