/*
 * Tracks faces in live camera or video frames through the landmark engine, as a lazily built
 * singleton. initTracker starts a background thread that, under THREAD_LOCK, checks SDK validity,
 * initialises the engine and then sets mThreadIsFinish, mInitSuccess and mSdkIsValid. Every
 * detection path requires all three flags. trackFaces and trackFacesForVideo validate the
 * TrackData and call detectFaces, which remaps orientation by camera facing, runs frame detection
 * under the lock and converts the results to PocoFace arrays. release clears the flags, frees the
 * engine and drops the singleton so getInstance builds a new one.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFace;
import cn.garmevio.image.FaceConverter;

import com.elnenor.facedetect.LandmarkPredict;
import com.elnenor.facedetect.LandmarkResult;

public class MRTracker extends AbsTracker {

    private static volatile MRTracker instance;

    protected MRTracker() {

    }

    @Override
    public String getActivationKey() {
        return "valid";
    }

    @Override
    public long getSdkDeadLine() {
        return 9999999999999L;
    }

    @Override
    public int getTrackerType() {
        return 5;
    }

    /**
     * The bitmap paths do nothing here; MRImageDetector overrides them.
     */
    @Override
    public PocoFace[] trackFaces(Bitmap bitmap, int orientation, boolean detectGender) {
        return null;
    }

    @Override
    public boolean trackFacesForSocial(Bitmap bitmap) {
        return false;
    }

    /**
     * The orientation sent to the engine for the latest frame. FaceConverter still gets the
     * original data.orientation.
     */
    private int mappedOrientation;

    /**
     * Front camera maps 0→1, 1→3, 2→2, 3→0; back camera maps 0→2, 1→0, 2→1, 3→3. Any other value
     * passes through unchanged. For example, a front frame at orientation 1 is sent to the engine
     * as 3.
     */
    private PocoFace[] detectFaces(TrackData data, int trackerType) {
        mappedOrientation = data.orientation;
        if (data.isFront) {
            if (data.orientation == 0) {
                mappedOrientation = 1;
            } else if (data.orientation == 1) {
                mappedOrientation = 3;
            } else if (data.orientation == 2) {
                mappedOrientation = 2;
            } else if (data.orientation == 3) {
                mappedOrientation = 0;
            }
        } else {
            if (data.orientation == 0) {
                mappedOrientation = 2;
            } else if (data.orientation == 1) {
                mappedOrientation = 0;
            } else if (data.orientation == 2) {
                mappedOrientation = 1;
            } else if (data.orientation == 3) {
                mappedOrientation = 3;
            }
        }

        LandmarkResult landmarkResult;
        synchronized (AbsTracker.THREAD_LOCK) {
            // The flags are checked inside the lock, so a release that ran after the caller's
            // check yields null instead of calling a freed engine.
            if (!(mThreadIsFinish && mInitSuccess && mSdkIsValid)) {
                return null;
            }
            // The engine takes camera facing as 1 for front and 0 for back.
            landmarkResult = LandmarkPredict.getInstance().detectFrame(data.data, data.width, data.height, data.isFront ? 1 : 0, mappedOrientation, data.genderEnable);
        }
        if (landmarkResult != null) {
            // The first flag entry is the face count. No faces or no result resets FaceConverter.
            int mFacesNum = landmarkResult.getFlags()[0];
            if (mFacesNum > 0) {
                return FaceConverter.toPocoFaces(trackerType, landmarkResult.getPoints(), mFacesNum, data.isFront, data.width, data.height, data.orientation, data.angle, landmarkResult.getPoses(),
                        landmarkResult.getEyes(), landmarkResult.getRects());

            } else {
                //重置tracker
                FaceConverter.reset(true);
            }
        } else {
            //重置tracker
            FaceConverter.reset(true);
        }

        return null;
    }

    public static MRTracker getInstance() {
        if (instance == null) {
            synchronized (MRTracker.class) {
                if (instance == null) {
                    instance = new MRTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public void initTracker(final Context mContext, final int mMaxFaceNum) {
        // Context and face limit are stored even when already initialised, but the engine is not
        // re-initialised with them.
        this.mContext = mContext;
        this.mMaxFaceNum = mMaxFaceNum;

        // Once init has succeeded, no thread starts. After a failure, calling again retries.
        if (mInitSuccess) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is held for the whole check and init, so detection and release wait
                // until they finish.
                synchronized (AbsTracker.THREAD_LOCK) {
                    if (!mInitSuccess) {
                        boolean checkResult = false;
                        try {
                            checkResult = checkSdkIsValid(System.currentTimeMillis());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            mThreadIsFinish = true;
                        }
                        if (checkResult) {
                            try {
                                mInitSuccess = LandmarkPredict.getInstance().init(MRTracker.this.mContext, MRTracker.this.mMaxFaceNum);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                mInitSuccess = false;
                            }
                        }
                        // mSdkIsValid mirrors mInitSuccess. mThreadIsFinish becomes true on every
                        // path, marking that init has ended.
                        mSdkIsValid = mInitSuccess;
                        mThreadIsFinish = true;
                    }
                }
            }
        }, "initSTTracker").start();
    }


    @Override
    public void reset(int width, int height) {
        // Resets engine tracking only when ready; this check takes no lock.
        if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
            LandmarkPredict.getInstance().resetTracking();
        }
    }

    @Override
    public void release() {
        // Takes the same lock as the init thread and detection, so the engine is never freed
        // mid-call. Clearing instance makes getInstance build a fresh object.
        synchronized (AbsTracker.THREAD_LOCK) {
            mThreadIsFinish = false;
            mInitSuccess = false;
            mSdkIsValid = false;
            LandmarkPredict.getInstance().release();
            mContext = null;
            instance = null;
        }
    }

    @Override
    public PocoFace[] trackFaces(TrackData data) {
        PocoFace[] pocoFaces = null;
        if (data != null && data.isValidData()) {
            if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
                // Passes converter type 0. trackFacesForVideo follows the same path with type 1.
                pocoFaces = detectFaces(data, 0);
            }
        }
        return pocoFaces;
    }

    @Override
    public PocoFace[] trackFacesForVideo(TrackData data) {
        PocoFace[] pocoFaces = null;
        if (data != null && data.isValidData()) {
            if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
                pocoFaces = detectFaces(data, 1);
            }
        }
        return pocoFaces;
    }
}
