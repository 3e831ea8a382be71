/*
 * Wraps a native face landmark engine from the mr_face library behind one shared instance. init
 * builds the engine from an asset model, keeps its handle and sizes one LandmarkResult to the
 * maximum face count. The detect methods pass that handle and the result arrays to native calls
 * that fill them. release frees the engine so init can run again. The result object is reused, so
 * each detection overwrites what the previous one returned.
 */
package com.elnenor.facedetect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.File;

public class LandmarkPredict {
    private boolean initialized;
    /**
     * Native engine id written by InitFaceEngineFromAsset; zero means no engine, and each wrapper
     * refuses to reach native code with it.
     */
    private long engineHandle;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LandmarkPredict instance;
    private LandmarkResult result;
    private static final String modelPath = "model" + File.separator + "mraction_face_gender.model";
    /**
     * Maximum face count from init's maxFace, used both as the native batch size and to size
     * result.
     */
    private static int inputSize = 1;

    public native boolean InitFaceEngineFromAsset(Context context, AssetManager mgr, String modelPath, int batchSize, long[] handle);

    public native int LandmarkDetectStillRotate(long id, Bitmap bitmap, int angle, float[] features, int[] flags,
                                                float[] points, int pointCount, float[] poses, float[] eyes, float[] scores, boolean both);
    public native int LandmarkDetectSequences(long id, byte[] yuvData, int height, int width, int format, int angle,
                                              float[] features, int[] flags, float[] rect, float[] points, int pointCount, float[] poses, float[] eyes, float[] scores, boolean both);
    public native boolean ResetTracker(long id);
    public native boolean releaseFaceEngine(long id);

    private LandmarkPredict() {
    }

    public static LandmarkPredict getInstance() {
        if (instance == null) {
            synchronized (LandmarkPredict.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new LandmarkPredict();
                }
            }
        }

        return instance;
    }

    static {
        // Runs when the class is initialized, so the native methods are bound before any instance
        // can call them.
        System.loadLibrary("mr_face");
    }

    public boolean init(Context context, int maxFace) {
        // A second init after success does nothing and keeps the first maxFace; after a failed
        // init the buffers are rebuilt and the native call is retried.
        if (!initialized) {
            inputSize = maxFace;
            result = new LandmarkResult(inputSize);
            // One-element array used as an out parameter for the native handle.
            long[] handle = new long[1];
            try {
                initialized = InitFaceEngineFromAsset(context, context.getAssets(), modelPath, inputSize, handle);
                if (initialized) engineHandle = handle[0];
            } catch (RuntimeException e) {
                e.printStackTrace();
                initialized = false;
                engineHandle = 0;
                return false;
            }
        }
        return initialized;
    }

    public int detectSequences(byte[] yuvData, int height, int width, int format, int angle,
                                   float[] features, int[] flags, float[] rect, float[] points, int pointCount, float[] poses, float[] eyes, float[] scores, boolean both) {
        // -1 signals that no engine is available; other return values come straight from the
        // native call.
        if (!initialized || engineHandle == 0) {
            return -1;
        }
        return LandmarkDetectSequences(engineHandle, yuvData, height, width, format, angle, features, flags, rect, points, pointCount, poses, eyes, scores, both);
    }

    public int detectStill(Bitmap bitmap, int angle, float[] features, int[] flags, float[] points, int pointCount, float[] poses, float[] eyes, float[] scores, boolean both) {
        if (!initialized || engineHandle == 0) {
            return -1;
        }
        return LandmarkDetectStillRotate(engineHandle, bitmap, angle, features, flags, points, pointCount, poses, eyes, scores, both);
    }

    public boolean resetTracking() {
        if (!initialized || engineHandle == 0) {
            return false;
        }
        return ResetTracker(engineHandle);
    }

    public boolean release() {
        if (!initialized || engineHandle == 0) {
            return false;
        }
        boolean ret = releaseFaceEngine(engineHandle);
        // Cleared even when the native release reports failure, so the handle is not passed to
        // native code again.
        engineHandle = 0;
        initialized = false;
        return ret;
    }

    /**
     * init must have run first, since result is created there; the native return code is not
     * passed on, only the filled arrays.
     */
    public LandmarkResult detectFrame(byte[] yuvData, int height, int width, int format, int angle, boolean both) {
        detectSequences(yuvData, height, width, format, angle, result.getFeatures(), result.getFlags(),
                result.getRects(), result.getPoints(), result.getPointCount(), result.getPoses(), result.getEyes(), result.getScores(),
                both);
        return result;
    }

    public LandmarkResult detectStillResult(Bitmap bitmap, int angle) {
        // Still images always pass false for both, and no rect buffer is filled on this path.
        detectStill(bitmap, angle, result.getFeatures(), result.getFlags(), result.getPoints(), result.getPointCount(), result.getPoses(), result.getEyes(), result.getScores(), false);
        return result;
    }
}
