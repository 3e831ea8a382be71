// Stand-in for the SenseTime STMobile SDK: the native human-action detector. No native library here: instances create nothing and detect no face.
package com.sensetime.stmobile;

import android.content.res.AssetManager;

import com.sensetime.stmobile.model.STHumanAction;

public class STMobileHumanActionNative {
    /** Error code the SDK returns when no instance exists. */
    public static final int ST_E_HANDLE = -2;

    private boolean created;

    public int createInstance(String modelPath, int config) {
        return ST_E_HANDLE;
    }

    public int createInstanceFromAssetFile(String assetName, int config, AssetManager assets) {
        return ST_E_HANDLE;
    }

    public int addSubModelFromAssetFile(String assetName, AssetManager assets) {
        return ST_E_HANDLE;
    }

    public int setParam(int type, float value) {
        return created ? 0 : ST_E_HANDLE;
    }

    public STHumanAction humanActionDetect(byte[] image, int format, long config, int rotate, int width, int height) {
        return null;
    }

    public void reset() {
    }

    public void destroyInstance() {
        created = false;
    }
}
