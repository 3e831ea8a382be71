/*
 * Wraps the native human-action detector behind a license check. The check result is cached in a
 * static flag that every instance shares. A failed check is retried by the next constructor.
 * Without a valid license mDetector stays null, and every method then returns null or false or
 * does nothing. The native calls report success with a return code of 0.
 */
package com.sensetime.stmobile;

import android.content.Context;

import com.sensetime.stmobile.model.STHumanAction;

public class STHumanActionDetetor {

    STMobileHumanActionNative mDetector = null;

    private static boolean ischeckLicenseSuccess = false;
    private Context mContext;

    public STHumanActionDetetor(Context context, int maxFaceCount) {
        this.mContext = context;
        if (!ischeckLicenseSuccess) {
            // The flag only ever moves from false to true, so once one instance passes the check,
            // later instances skip it.
            ischeckLicenseSuccess = STLicenseUtils.checkLicense(context);
        }
        if (ischeckLicenseSuccess) {
            mDetector = new STMobileHumanActionNative();
            setFaceMaxNum(maxFaceCount);
        }
    }

    public STHumanAction detect(byte[] data, int format, long action, int width, int height, int rotate) {
        if (mDetector != null) {
            return mDetector.humanActionDetect(data, format, action, width, height, rotate);
        }
        return null;
    }

    public boolean setFaceMaxNum(int i) {
        if (mDetector == null) return false;
        // 3: 最大跟踪人脸数参数
        int res = mDetector.setParam(3, i);
        return res == 0;
    }


    public boolean loadModel(String path, int action) {
        if (mDetector == null) return false;
        int res = mDetector.createInstance(path, action);
        return res == 0;
    }

    public boolean loadModelFromAssets(String path, int i) {
        if (mDetector == null) return false;
        int res = mDetector.createInstanceFromAssetFile(path, i, mContext.getAssets());
        return res == 0;
    }

    public boolean AddSubModelFromAssets(String path) {
        if (mDetector == null) return false;
        int res = mDetector.addSubModelFromAssetFile(path, mContext.getAssets());
        return res == 0;
    }

    public void reset() {
        if (mDetector != null) {
            mDetector.reset();
        }
    }


    public void releaseMemory() {
        if (mDetector != null) {
            // mDetector remains non-null after destroyInstance, so later calls still reach the
            // native object rather than taking the null path.
            mDetector.destroyInstance();
        }
    }


}
