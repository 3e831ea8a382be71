package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFace;
import cn.garmevio.image.PocoFaceInfo;

import java.util.ArrayList;

/**
 * 人脸跟踪器基类：初始化在后台线程进行，三个标志(线程结束、初始化成功、SDK 有效)都为真时才检测。
 * SDK 有效 = 激活码检查通过且未过期
 */
public abstract class AbsTracker {
    /** Serializes init and release of every tracker. */
    public static final Object THREAD_LOCK = new Object();

    protected Context mContext;
    protected int mMaxFaceNum = 1;
    protected volatile boolean mInitSuccess;
    protected volatile boolean mThreadIsFinish;
    protected volatile boolean mSdkIsValid;

    /** Last valid day of the SDK licence in ms; 0 when there is none. */
    public abstract long getSdkDeadLine();

    /** Non-null when the licence/activation check passed. */
    public abstract String getActivationKey();

    public abstract int getTrackerType();

    public abstract void initTracker(Context context, int maxFaceNum);

    public abstract void reset(int width, int height);

    public abstract void release();

    /** Valid only with an activation key and before the licence deadline. */
    public boolean checkSdkIsValid(long now) {
        if (getActivationKey() == null) {
            return false;
        }
        long deadline = getSdkDeadLine();
        return deadline > 0 && now <= deadline;
    }

    /** Starts init again with the last context and face limit when the first one failed. */
    public void initTrackerAgain() {
        if (!mInitSuccess && mContext != null) {
            initTracker(mContext, mMaxFaceNum);
        }
    }

    public PocoFace[] trackFaces(TrackData data) {
        return null;
    }

    public PocoFace[] trackFacesForVideo(TrackData data) {
        return null;
    }

    public ArrayList<PocoFace> trackFaces2(TrackData data) {
        return arrayToList(trackFaces(data), mMaxFaceNum);
    }

    public ArrayList<PocoFace> trackFacesForVideo2(TrackData data) {
        return arrayToList(trackFacesForVideo(data), mMaxFaceNum);
    }

    public PocoFace[] trackFaces(byte[] data, int width, int height, int mode, boolean mirror, int orientation) {
        return null;
    }

    public PocoFace[] trackFaces(Bitmap bitmap) {
        return null;
    }

    public PocoFaceInfo[] trackFaces2(Bitmap bitmap) {
        return null;
    }

    public PocoFace[] trackFaces(Bitmap bitmap, int orientation, boolean detectGender) {
        return null;
    }

    public boolean trackFacesForSocial(Bitmap bitmap) {
        return false;
    }

    /** Background init body for trackers that run it themselves. */
    public void run() {
    }

    /** The non-null faces of the array, at most maxNum of them; null for a null array. */
    public ArrayList<PocoFace> arrayToList(PocoFace[] faces, int maxNum) {
        if (faces == null) {
            return null;
        }
        ArrayList<PocoFace> list = new ArrayList<>();
        for (PocoFace face : faces) {
            if (face != null && (maxNum <= 0 || list.size() < maxNum)) {
                list.add(face);
            }
        }
        return list;
    }
}
