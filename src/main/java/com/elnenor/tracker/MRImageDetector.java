/*
 * Detects faces in still bitmaps, reusing MRTracker's initialisation and its readiness flags.
 * trackFaces shrinks large images and calls detectBitmapFaces, which runs the engine's still-image
 * detection under THREAD_LOCK and converts the landmark arrays into PocoFace objects.
 * trackFacesForSocial only asks whether any face exists, retrying with different orientations
 * until one matches. Scaled copies are recycled after use; the caller's bitmap is left alone. A
 * lazily built singleton supplies the instance.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.garmevio.image.PocoFace;
import cn.garmevio.image.FaceConverter;

import com.elnenor.facedetect.LandmarkPredict;
import com.elnenor.facedetect.LandmarkResult;

public class MRImageDetector extends MRTracker {

    /**
     * Kept apart from MRTracker's own singleton field. It is volatile for the double-checked lock
     * in getInstance.
     */
    private static volatile MRImageDetector instance2;

    private MRImageDetector() {

    }

    @Override
    public void initTracker(Context mContext, int mMaxFaceNum) {
        super.initTracker(mContext, mMaxFaceNum);
    }

    /**
     * For the engine call, orientation 1 becomes 3 and 3 becomes 1, while 0 and 2 pass through.
     * FaceConverter still gets the unswapped value, plus this bitmap's width and height.
     */
    private PocoFace[] detectBitmapFaces(Bitmap bitmap, int orientation, boolean detectGender) {
        if (bitmap == null)
            return null;

        // 静态图检测时方向值 1 与 3 互换
        int orientation1 = orientation;
        if (orientation == 1) {
            orientation1 = 3;
        } else if (orientation == 3) {
            orientation1 = 1;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LandmarkResult landmarkResult = null;
        // Runs under the same lock as init and release. The flags are checked inside the lock
        // because release clears them under it.
        synchronized (AbsTracker.THREAD_LOCK) {
            if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
                landmarkResult = LandmarkPredict.getInstance().detectStillResult(bitmap, orientation1);
            }
        }
        if (landmarkResult != null) {
            // The first flag entry is the face count. A zero count or a null result resets
            // FaceConverter and returns null.
            int mFacesNum = landmarkResult.getFlags()[0];
            if (mFacesNum > 0) {
                return FaceConverter.toPocoFaces(2, landmarkResult.getPoints(), mFacesNum, false, width, height, orientation, 0, landmarkResult.getPoses(),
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

    /**
     * True only when at least one face was converted. Gender detection is not requested.
     */
    private boolean hasFaces(Bitmap bitmap, int orientation) {
        if (bitmap == null)
            return false;
        PocoFace[] pocoFaces = detectBitmapFaces(bitmap, orientation, false);
        return (pocoFaces != null && pocoFaces.length > 0);
    }

    @Override
    public PocoFace[] trackFaces(Bitmap bitmap, int orientation, boolean detectGender) {
        PocoFace[] pocoFaces = null;
        if (bitmap == null) {
            return pocoFaces;
        }
        // A quick check without the lock; detectBitmapFaces repeats it under the lock.
        if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // When the shorter side exceeds 720, both sides are scaled so that side becomes 720.
            // For example, 1080x1920 gives a ratio of 0.6667 and a 720x1280 copy; a 720x720 or
            // smaller bitmap is used as is.
            int minRect = Math.min(width, height);
            if (minRect > 720) {
                float scaleRatio = 720f / minRect; //缩放系数
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(scaleRatio, scaleRatio);
                Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, scaleMatrix, true);
                // Detection runs on the scaled copy, so FaceConverter receives the copy's
                // dimensions, not the original's. The copy is recycled right after.
                if (scaleBitmap != null) {
                    pocoFaces = detectBitmapFaces(scaleBitmap, orientation, detectGender);
                    scaleBitmap.recycle();
                }
            } else {
                pocoFaces = detectBitmapFaces(bitmap, orientation, detectGender);
            }
        }
        return pocoFaces;
    }

    @Override
    public boolean trackFacesForSocial(Bitmap bitmap) {
        boolean hasFaces = false;
        // Recycled bitmaps are also rejected here, which trackFaces does not check.
        if (bitmap == null || bitmap.isRecycled()) {
            return hasFaces;
        }
        if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int minRect = Math.min(width, height);
            if (minRect > 720) {
                float scaleRatio = 720f / minRect; //缩放系数
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(scaleRatio, scaleRatio);
                Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, scaleMatrix, true);
                if (scaleBitmap != null) {
                    // Tries orientations 0, 3, 1, 2 and stops at the first hit, so a bitmap with
                    // no face costs four detections.
                    hasFaces = hasFaces(scaleBitmap, 0);
                    if (!hasFaces)
                        hasFaces = hasFaces(scaleBitmap, 3);
                    if (!hasFaces)
                        hasFaces = hasFaces(scaleBitmap, 1);
                    if (!hasFaces)
                        hasFaces = hasFaces(scaleBitmap, 2);
                    scaleBitmap.recycle();
                }
            } else {
                hasFaces = hasFaces(bitmap, 0);
                if (!hasFaces)
                    hasFaces = hasFaces(bitmap, 3);
                if (!hasFaces)
                    hasFaces = hasFaces(bitmap, 1);
                if (!hasFaces)
                    hasFaces = hasFaces(bitmap, 2);
            }
        }
        return hasFaces;
    }

    /**
     * Double-checked locking: the unlocked null check avoids taking the class lock once the
     * instance exists.
     */
    public static MRImageDetector getInstance() {
        if (instance2 == null) {
            synchronized (MRImageDetector.class) {
                if (instance2 == null) {
                    instance2 = new MRImageDetector();
                }
            }
        }
        return instance2;
    }
}
