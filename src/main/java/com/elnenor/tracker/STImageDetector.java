/*
 * Detects faces in single still Bitmaps. It inherits STTracker's native wrapper, lock and
 * readiness flags but loads a picture model. initTracker loads that model once on a background
 * thread while holding THREAD_LOCK. trackFaces2 calls trackFaces, which shrinks large images and
 * hands them to detectFaces. detectFaces copies out the pixels, runs detection under the same lock
 * and converts the result to PocoFace objects. Calls made before the load has succeeded return
 * null.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.garmevio.image.FaceDataUtils;
import cn.garmevio.image.PocoFace;
import cn.garmevio.image.PocoFaceInfo;

import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;

import java.nio.ByteBuffer;
import java.util.Date;

public class STImageDetector extends STTracker {

    private static long detectFlags = 1L;
    /**
     * Both values are static, so every detector uses the same per-call flags and the same
     * configuration for creating the native instance.
     */
    private static int detectConfig = 327744;
    private static volatile STImageDetector instance;

    public static STImageDetector getInstance()
    {
        if(instance == null)
        {
            // Locks on STTracker.class, the same monitor STTracker.getInstance uses, and instance
            // is volatile so the double check never sees a half-built object.
            synchronized(STTracker.class)
            {
                if(instance == null)
                {
                    instance = new STImageDetector();
                }
            }
        }
        return instance;
    }

    private STImageDetector()
    {

    }

    @Override
    public void initTracker(final Context context, final int maxFaceNum)
    {
        mContext = context;
        mMaxFaceNum = maxFaceNum;
        // Unlike STTracker, an already initialised detector returns here without re-applying
        // maxFaceNum, although the new value is still stored in mMaxFaceNum.
        if(mInitSuccess)
        {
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
                        if(sdkIsValid && mTracker == null)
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
                                String modelFileName = "M_SenseME_Face_Picture_5.3.3.model";

                                boolean b = loadModelFromAssets(modelFileName, detectConfig);
                                if(b)
                                {
                                    mInitSuccess = true;
                                    setMaxFaceNum(maxFaceNum);
                                }
                            }
                            // Set once a creation attempt has run, even if the native object or
                            // the model failed, so callers rely on mInitSuccess for the outcome.
                            mThreadIsFinish = true;
                        }
                    }
                }
            }
        }, "initSTImageTracker");
        t.start();
    }

    private PocoFace[] detectFaces(Bitmap bitmap)
    {
        if(bitmap == null)
        {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        PocoFace[] r = null;
        // The buffer holds exactly the rowBytes*height bytes that copyPixelsToBuffer writes, so
        // array() returns the raw pixel rows including any row padding.
        ByteBuffer bb = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(bb);
        byte[] data = bb.array();
        boolean sdkIsValid = false;
        if(mThreadIsFinish && mInitSuccess && mTracker != null)
        {
            sdkIsValid = checkSdkIsValid(new Date().getTime());
        }
        // As STTracker.trackFaces: the lock only for a detector that was ready above.
        if(sdkIsValid)
        {
            synchronized (THREAD_LOCK)
            {
                if(mThreadIsFinish && mInitSuccess && mTracker != null)
                {
                    STHumanAction humanAction = detect(data, 6, detectFlags, 0, width, height);
                    if (humanAction != null && humanAction.faceCount > 0) {
                        r = FaceDataUtils.STconvert2PocoFace(humanAction, false, width, height, 1);
                    }
                    // The native instance is reset after every image so that nothing from one call
                    // carries into the next.
                    mTracker.reset();
                }
            }
        }
        return r;
    }

    @Override
    public PocoFace[] trackFaces(Bitmap bitmap)
    {
        if(bitmap == null)
        {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // maxEdge holds the shorter side: a 1080x1920 bitmap gives 1080, scale 720/1080 ≈ 0.667
        // and a 720x1280 copy, while 600x2000 is passed through unscaled.
        int maxEdge = Math.min(width, height);
        PocoFace[] r = null;
        if(maxEdge > 720)
        {
            float scale = 720f/maxEdge;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if(tmp != null)
            {
                r =  detectFaces(tmp);
                // The scaled copy is used only for this call and is recycled here; the caller's
                // bitmap is left untouched.
                tmp.recycle();
            }
        }
        else
        {
            r =  detectFaces(bitmap);
        }
        return r;
    }

    @Override
    public PocoFaceInfo[] trackFaces2(Bitmap bitmap)
    {
        if(bitmap == null)
        {
            return null;
        }
        PocoFaceInfo[] r = null;
        PocoFace[] faces = trackFaces(bitmap);
        // Returns null rather than an empty array when no face is found; otherwise one
        // PocoFaceInfo is built from each face's faceInfo, in the same order.
        if(faces != null && faces.length > 0)
        {
            r = new PocoFaceInfo[faces.length];
            for(int i = 0; i < r.length; i++)
            {
                r[i] = new PocoFaceInfo(faces[i].faceInfo);
            }
        }
        return r;
    }
}
