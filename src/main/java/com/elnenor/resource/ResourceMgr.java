/*
 * Holds three shared lock objects and drives startup loading. AsyncInit first loads SD-card arrays
 * for the beauty and shape managers, then initializes the local data of the theme, filter and
 * teach-line managers, all under LOCAL_THREAD_LOCK. Afterwards, under CLOUD_THREAD_LOCK, it
 * fetches the teach-line server data, so cloud work waits behind any other holder of that lock.
 * PreInit does nothing. DATABASE_THREAD_LOCK is the lock LightEffectResMgr2.GetLightEffect holds
 * around its query.
 */
package com.elnenor.resource;

import android.content.Context;

import com.elnenor.beauty.mgr.BeautyResMgr;
import com.elnenor.beauty.mgr.ShapeResMgr;
import com.elnenor.beauty.mgr.ShapeSyncResMgr;

public class ResourceMgr {

    public static final Object DATABASE_THREAD_LOCK = new Object();
    public static final Object LOCAL_THREAD_LOCK = new Object();
    public static final Object CLOUD_THREAD_LOCK = new Object();

    /**
     * 一些同步加载资源的预先准备
     */

    public static void PreInit(Context mContext) {

    }

    /**
     * 开始异步加载资源
     */
    public static void AsyncInit(Context mContext) {
        //只做耗时的相关处理
        synchronized (LOCAL_THREAD_LOCK)
        {
            loadSdcardRes(mContext);
            ThemeResMgr2.getInstance().InitLocalData();
            FilterResMgr2.getInstance().InitLocalData();


            TeachLineResMgr2.getInstance().InitLocalData();
        }

        synchronized (CLOUD_THREAD_LOCK)
        {
            TeachLineResMgr2.getInstance().sync_GetCloudRespDetial(mContext, null);
        }
    }

    private static void loadSdcardRes(Context mContext) {
        BeautyResMgr.getInstance().SyncGetSdcardArr(mContext);
        ShapeResMgr.getInstance().SyncGetSdcardArr(mContext);
        ShapeSyncResMgr.getInstance().SyncGetSdcardArr(mContext);
    }


}
