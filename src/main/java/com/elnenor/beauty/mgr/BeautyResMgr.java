/*
 * Shared manager whose list lives in beauty_info.data. GetLocalInfoRes builds one default info
 * with id 1. GetResArrByInfoFilter is not overridden, so an empty saved list is returned as it is.
 */
package com.elnenor.beauty.mgr;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnenor.beauty.data.BeautyInfo;

import java.util.ArrayList;

/** The user's beauty settings (skin, whitening ...) kept on the device; one default when none. */
public class BeautyResMgr extends BaseShapeResMgr<BeautyInfo> {
    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final BeautyResMgr sInstance = new BeautyResMgr();

    public static BeautyResMgr getInstance() {
        return sInstance;
    }

    @Override
    protected String getFileName() {
        return "beauty_info.data";
    }

    @NonNull
    @Override
    public ArrayList<BeautyInfo> GetLocalInfoRes(Context context) {
        // Builds a new list and info on each call, so a caller's changes don't carry into later
        // calls.
        ArrayList<BeautyInfo> list = new ArrayList<>();
        BeautyInfo info = new BeautyInfo();
        info.setId(1);
        info.setDefaultData(true);
        list.add(info);
        return list;
    }
}
