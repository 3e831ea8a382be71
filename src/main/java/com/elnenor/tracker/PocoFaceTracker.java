/*
 * Routes face detection to two back ends: a primary tracker that serves camera and video frames,
 * and an image detector that serves bitmaps. Each back end comes from its own getInstance and is
 * held by one lazily created, process-wide instance of this class. The constructor selects only
 * the primary tracker, so the image detector exists only after initTracker runs for the Image
 * type. Byte-array calls load the frame into one reused TrackData, hand it to the primary tracker
 * and clear it. Bitmap calls reinitialise the image detector before every detection. A back end
 * that has been released stays null until initTracker selects it again.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFace;
import cn.garmevio.image.PocoFaceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 统一的人脸检测器：
 * 追踪器：MRTracker(美人追踪器)
 * 检测器：MRImageDetector(美人检测器)
 */
public class PocoFaceTracker {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile PocoFaceTracker instance;
    /**
     * Holds the value from the most recent initTracker call (1 until then). trackFacesToList
     * passes it to arrayToList.
     */
    private int maxFaceNum = 1;
    /**
     * Serves both Camera (0) and Video (1). selectTracker sets it and releaseTracker nulls it.
     */
    private AbsTracker primaryTracker;
    /**
     * Serves Image (2) only. It stays null until initTracker selects the Image type.
     */
    private AbsTracker imageDetector;
    private boolean senseTrackerEnabled;
    /**
     * Created on the first byte-array call and reused afterwards. Every TrackData overload clears
     * it after tracking, so a frame never carries over to the next call.
     */
    private TrackData trackData;

    private PocoFaceTracker() {
        selectTracker(DetectType.Camera);
    }

    public static PocoFaceTracker getInstance() {
        if (instance == null) {
            synchronized (PocoFaceTracker.class) {
                // The second check runs under the lock, so two threads that both saw null still
                // create only one instance.
                if (instance == null) {
                    instance = new PocoFaceTracker();
                }
            }
        }
        return instance;
    }

    public boolean checkSdkIsValid(long now) {
        if (primaryTracker == null) {
            return false;
        } else {
            // A zero or negative time means "now".
            if (now <= 0L) {
                now = System.currentTimeMillis();
            }

            // Any Throwable from the tracker is reported as false and is not propagated.
            try {
                return this.primaryTracker.checkSdkIsValid(now);
            } catch (Throwable throwable) {
                return false;
            }
        }
    }

    public boolean checkSdkIsValid() {
        return this.checkSdkIsValid(System.currentTimeMillis());
    }

    private void ensureTrackData() {
        if (trackData == null) {
            trackData = new TrackData();
        }
    }

    public long getSdkDeadLine() {
        // Stays -2 when there is no primary tracker or its call throws. Otherwise the tracker's
        // value is returned.
        long ret = -2L;
        if (primaryTracker != null) {
            try {
                ret = primaryTracker.getSdkDeadLine();
            } catch (Throwable throwable) {
            }
        }
        return ret;
    }

    public AbsTracker getTracker(int detectType) {
        if (detectType == 0 || detectType == 1) {
            // 0+1都返回primaryTracker
            return primaryTracker;
        } else if (detectType == 2) {
            return imageDetector;
        }
        // Any other type, -1 included, yields null.
        return null;
    }

    public int getTrackerType() {
        if (primaryTracker != null) {
            return primaryTracker.getTrackerType();
        }
        return 0;
    }

    /**
     * Creates a back end only when it is missing and never replaces an existing one. Values other
     * than 0, 1 and 2 do nothing.
     */
    private void selectTracker(@DetectType int detectType) {
        //选择性创建tracker;
        if (detectType == 0 || detectType == 1) {
            if (null == primaryTracker) {
                primaryTracker = MRTracker.getInstance();
            }
        } else if (detectType == 2) {
            if (null == imageDetector) {
                imageDetector = MRImageDetector.getInstance();
            }
        }
    }

    public int getMaxFaceNum() {
        return maxFaceNum;
    }

    /**
     * Both back ends receive the same maxFaceNum. A RuntimeException in the camera init is
     * swallowed, so the image init still runs.
     */
    public void initTracker(Context context, int maxFaceNum) {
        this.initTracker(DetectType.Camera, context, maxFaceNum);
        // 默认是两个一起生成
        this.initTracker(DetectType.Image, context, maxFaceNum);
    }

    public void initTracker(@DetectType int detectType, Context context, int maxFaceNum) {
        // Stored before selection and init, so the new value holds even when init fails.
        this.maxFaceNum = maxFaceNum;
        //初始化之前先选择下
        selectTracker(detectType);
        if (detectType == 0 || detectType == 1) {
            if (primaryTracker != null) {
                // A RuntimeException is printed and swallowed. Other Throwables propagate to the
                // caller.
                try {
                    primaryTracker.initTracker(context, maxFaceNum);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        }

        if (detectType == 2) {
            if (imageDetector != null) {
                try {
                    imageDetector.initTracker(context, maxFaceNum);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        }
    }

    public void releaseTracker() {
        this.releaseTracker(-1);
    }

    /**
     * -1 releases both back ends, 0 the primary tracker and 2 the image detector. Other values, 1
     * included, release nothing. Nulling after release makes a second call a no-op.
     */
    public void releaseTracker(@DetectType int detectType) {
        if (detectType == -1 || detectType == 0) {
            if (primaryTracker != null) {
                primaryTracker.release();
                primaryTracker = null;
            }
        }

        if (detectType == -1 || detectType == 2) {
            if (imageDetector != null) {
                imageDetector.release();
                imageDetector = null;
            }
        }
    }

    public void resetTracker(int width, int height) {
        this.resetTracker(DetectType.Camera, width, height);
    }

    /**
     * Only 0 and 2 reach a back end. Any other value, Video included, resets nothing.
     */
    public void resetTracker(@DetectType int detectType, int width, int height) {
        if (detectType == 0 && primaryTracker != null) {
            primaryTracker.reset(width, height);
        }

        if (detectType == 2 && imageDetector != null) {
            imageDetector.reset(width, height);
        }

    }

    public void setSenseTrackerEnable(boolean enable) {
        this.senseTrackerEnabled = enable;
    }

    /**
     * Returns null without touching the shared buffer when there is no primary tracker. Otherwise
     * it fills the shared TrackData and delegates to the TrackData overload, which clears it.
     */
    public PocoFace[] trackFaceForVideo(byte[] data, int width, int height, int pitch, boolean mirror, int orientation, int storageType) {
        if (primaryTracker != null) {
            ensureTrackData();
            trackData.set(data, width, height, pitch, mirror, orientation, storageType);
            return trackFaceForVideo(trackData);
        }

        return null;
    }

    /**
     * Same path as trackFaceForVideo, but it ends in the tracker's trackFaces.
     */
    public PocoFace[] trackFaces(byte[] data, int width, int height, int pitch, boolean mirror, int orientation, int storageType) {
        if (primaryTracker != null) {
            ensureTrackData();
            trackData.set(data, width, height, pitch, mirror, orientation, storageType);
            return trackFaces(trackData);
        }

        return null;
    }

    /**
     * Same path, but the result comes back from the tracker as a list.
     */
    public ArrayList<PocoFace> trackFaces2(byte[] data, int width, int height, int pitch, boolean mirror, int orientation, int storageType) {
        if (primaryTracker != null) {
            ensureTrackData();
            trackData.set(data, width, height, pitch, mirror, orientation, storageType);
            return trackFaces2(trackData);
        }

        return null;
    }

    public ArrayList<PocoFace> trackFacesForVideo2(byte[] data, int width, int height, int pitch, boolean mirror, int orientation, int storageType) {
        if (primaryTracker != null) {
            ensureTrackData();
            trackData.set(data, width, height, pitch, mirror, orientation, storageType);
            return trackFacesForVideo2(trackData);
        }

        return null;
    }

    /**
     * Also accepts a caller-owned TrackData. That object is cleared after tracking, so the caller
     * must set it again before reusing it.
     */
    public PocoFace[] trackFaceForVideo(TrackData trackData) {
        PocoFace[] result = null;
        if (trackData != null && primaryTracker != null) {
            result = primaryTracker.trackFacesForVideo(trackData);
            trackData.clear();
        }

        return result;
    }

    public PocoFace[] trackFaces(TrackData trackData) {
        PocoFace[] result = null;
        if (trackData != null && primaryTracker != null) {
            result = primaryTracker.trackFaces(trackData);
            trackData.clear();
        }

        return result;
    }

    public ArrayList<PocoFace> trackFaces2(TrackData trackData) {
        ArrayList<PocoFace> result = null;
        if (trackData != null && primaryTracker != null) {
            result = primaryTracker.trackFaces2(trackData);
            trackData.clear();
        }

        return result;
    }

    public ArrayList<PocoFace> trackFacesForVideo2(TrackData trackData) {
        ArrayList<PocoFace> result = null;
        if (trackData != null && primaryTracker != null) {
            result = primaryTracker.trackFacesForVideo2(trackData);
            trackData.clear();
        }

        return result;
    }

    /**
     * initTrackerAgain runs before every bitmap detection. Without an image detector the result is
     * false.
     */
    public boolean trackFacesForSocial(Bitmap bmp) {
        if (imageDetector != null) {
            this.imageDetector.initTrackerAgain();
            return this.imageDetector.trackFacesForSocial(bmp);
        }
        return false;
    }

    /**
     * Both flags default to false.
     */
    public PocoFace[] trackFaces(Bitmap bmp, int landmarkLevel) {
        return this.trackFaces(bmp, landmarkLevel, false, false);
    }

    public PocoFaceInfo[] trackFaces2(Bitmap bmp) {
        return this.trackFaces2(bmp, 0, false);
    }

    /**
     * Returns null when no image detector exists. Otherwise the detector's array is returned as it
     * stands.
     */
    public PocoFace[] trackFaces(Bitmap bmp, int landmarkLevel, boolean fromVideo, boolean compress) {
        if (imageDetector != null) {
            this.imageDetector.initTrackerAgain();
            return this.imageDetector.trackFaces(bmp, landmarkLevel, fromVideo);
        }
        return null;
    }

    public PocoFaceInfo[] trackFaces2(Bitmap bmp, int landmarkLevel) {
        return this.trackFaces2(bmp, landmarkLevel, false);
    }

    /**
     * Maps each detected face to its faceInfo in the same order, so 3 faces give 3 infos. A null
     * or empty result becomes null, not an empty array.
     */
    public PocoFaceInfo[] trackFaces2(Bitmap bmp, int landmarkLevel, boolean fromVideo) {
        if (imageDetector != null) {
            this.imageDetector.initTrackerAgain();
            PocoFace[] faces = imageDetector.trackFaces(bmp, landmarkLevel, fromVideo);
            if (faces != null && faces.length > 0) {
                PocoFaceInfo[] infos = new PocoFaceInfo[faces.length];
                for (int i = 0; i < infos.length; i++) {
                    infos[i] = faces[i].faceInfo;
                }
                return infos;
            }
        }
        return null;
    }

    public ArrayList<PocoFace> trackFacesToList(Bitmap bmp, int landmarkLevel) {
        PocoFace[] faces = this.trackFaces(bmp, landmarkLevel);
        // imageDetector is dereferenced only when faces is non-null, and trackFaces returns
        // non-null only when imageDetector exists.
        return faces != null ? this.imageDetector.arrayToList(faces, maxFaceNum) : null;
    }

    public ArrayList<PocoFace> trackFacesToList(Bitmap bmp, int landmarkLevel, boolean fromVideo, boolean compress) {
        PocoFace[] faces;
        faces = this.trackFaces(bmp, landmarkLevel, fromVideo, compress);
        return faces != null ? this.imageDetector.arrayToList(faces, maxFaceNum) : null;
    }

    /**
     * SOURCE retention means the annotation only checks int arguments in source and is dropped at
     * compile time. The -1 accepted by releaseTracker is not one of its constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetectType {
        int Camera = 0;
        int Video = 1;
        int Image = 2;
    }
}
