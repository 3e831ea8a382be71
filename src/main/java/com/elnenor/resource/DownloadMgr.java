/*
 * Keeps one process-wide download manager that takes its temporary folder and its category folders
 * from PathConfig and creates those folders. Callers reach it through getInstance, which gives
 * null until InitInstance or getOrInit has run, or through getOrInit, which creates it on first
 * use. Download work is built through a chain of factory overrides: the manager makes
 * NetDownloadTaskThread tasks, each task makes a NetResourceDownloader, and that downloader makes
 * a new NetCore2. ResEventListener declares callbacks for group and per-item progress, completion
 * and failure, keyed by a type code.
 */
package com.elnenor.resource;

import android.content.Context;

import com.elnenor.config.PathConfig;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;
import cn.garmevio.resource.ResourceDownloader;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

public class DownloadMgr extends AbsDownloadMgr {
    /**
     * Stays null until InitInstance runs; every static accessor synchronizes on the class, so
     * concurrent first calls create only one instance.
     */
    private static DownloadMgr instance = null;
    public String THEME_PATH;//主题下载地址
    public String LIGHT_EFFECT_PATH;//单独特效下载地址
    public String BANNER_PATH;//广告海报地址
    public String FONT_PATH;//字体地址
    public String BUSINESS_PATH;//公共资源地址
    public String FILTER_PATH;//滤镜下载地址
    public String OTHER_PATH;//其他资源
    public String TEACH_LINE_PATH;//发现主题下载地址
    public String MUSIC;// 音频下载路径
    public String ACTIVITY_DETAIL_CACHE_PATH;// 活动详情html缓存
    public String SHAPE_DATA_PATH;

    /**
     * Never creates the instance, so it returns null if neither InitInstance nor getOrInit has
     * been called.
     */
    public static synchronized DownloadMgr getInstance(){
        return instance;
    }

    public static synchronized void InitInstance(Context context){
        // A later call keeps the first instance and ignores the new context.
        if(instance == null){
            instance = new DownloadMgr(context);
        }
    }

    public DownloadMgr(Context context){
        // Temporary download files go under PathConfig's RESOURCE_TEMP_PATH, so PathConfig must
        // already be set up here.
        super(context, PathConfig.getInstance().RESOURCE_TEMP_PATH);
    }

    @Override
    protected void InitData(Context context) {

        // Each path is copied from PathConfig when this runs, so later changes in PathConfig do
        // not reach these fields.
        THEME_PATH = PathConfig.getInstance().RESOURCE_THEME_PATH;
        LIGHT_EFFECT_PATH = PathConfig.getInstance().RESOURCE_LIGHT_EFFECT_PATH;
        BANNER_PATH = PathConfig.getInstance().BANNER_PATH;
        FONT_PATH = PathConfig.getInstance().RESOURCE_FONT_PATH;
        BUSINESS_PATH = PathConfig.getInstance().BUSINESS_PATH;
        FILTER_PATH = PathConfig.getInstance().RESOURCE_FILTER_PATH;
        OTHER_PATH = PathConfig.getInstance().OTHER_PATH;
        TEACH_LINE_PATH = PathConfig.getInstance().RESOURCE_TEACH_LINE_PATH;
        MUSIC = PathConfig.getInstance().RESOURCE_MUSIC;
        ACTIVITY_DETAIL_CACHE_PATH = PathConfig.getInstance().ACTIVITY_DETAIL_CACHE_PATH;
        SHAPE_DATA_PATH = PathConfig.getInstance().SHAPE_DATA_PATH;

        // Creates a folder for each of the eleven paths read above.
        CommonUtils.MakeFolder(FONT_PATH);
        CommonUtils.MakeFolder(LIGHT_EFFECT_PATH);
        CommonUtils.MakeFolder(THEME_PATH);
        CommonUtils.MakeFolder(BANNER_PATH);
        CommonUtils.MakeFolder(BUSINESS_PATH);
        CommonUtils.MakeFolder(FILTER_PATH);
        CommonUtils.MakeFolder(OTHER_PATH);
        CommonUtils.MakeFolder(TEACH_LINE_PATH);
        CommonUtils.MakeFolder(MUSIC);
        CommonUtils.MakeFolder(ACTIVITY_DETAIL_CACHE_PATH);
        CommonUtils.MakeFolder(SHAPE_DATA_PATH);
    }

    @Override
    protected DownloadTaskThread MakeDownloadTaskThread(Context context, String src_str, int downloadPriority, DownloadTaskThread.CallbackHandler handler){
        // Every task this manager makes is a NetDownloadTaskThread; source string, priority and
        // handler pass through unchanged.
        return new NetDownloadTaskThread(context, src_str, downloadPriority, handler);
    }


    private static class NetDownloadTaskThread extends DownloadTaskThread {

        public NetDownloadTaskThread(Context context, String src_str, int downloadPriority, CallbackHandler handler){
            super(context, src_str, downloadPriority, handler);
        }

        @Override
        protected ResourceDownloader MakeResourceDownloader(Context context, String src_str, ResourceDownloader.CallbackHandler handler) {
            // Each task gets its own NetResourceDownloader for the same source string.
            return new NetResourceDownloader(context, src_str, handler);
        }
    }

    private static class NetResourceDownloader extends ResourceDownloader {

        public NetResourceDownloader(Context context, String src_str, CallbackHandler handler) {
            super(context, src_str, handler);
        }

        protected NetCore2 MakeNetCore(Context context) {
            // A new NetCore2 for each downloader, so this code shares no network object between
            // downloaders.
            return new NetCore2();
        }
    }

    /** What the shop hears while a theme's resources download, as a group and per item. */
    public interface ResEventListener {
        void onDownloadComplete(int typeCode, cn.garmevio.resource.ResItem[] items);

        void onDownloadProgress(int typeCode, cn.garmevio.resource.ResItem[] items, int progress);

        void onItemStarted(int typeCode, cn.garmevio.resource.ResItem item);

        void onItemFinished(int typeCode, cn.garmevio.resource.ResItem item);

        void onItemProgress(int typeCode, cn.garmevio.resource.ResItem item, int progress);

        void onDownloadFailed(int typeCode, cn.garmevio.resource.ResItem[] items);
    }

    /** The manager, made on first use. */
    public static synchronized DownloadMgr getOrInit(Context context) {
        // Checked under the class lock; InitInstance re-enters that same lock, which Java allows,
        // and checks for null again.
        if (instance == null) {
            InitInstance(context);
        }
        return instance;
    }
}
