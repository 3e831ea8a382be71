/*
 * Application-wide resource manager: a singleton that fixes the folders resources live in and
 * wraps DownloadMgr group downloads. loadConfig maps ResourcePaths folders onto the public path
 * fields and creates most of them; other classes, such as FilterRedDotManager, read those fields
 * after getInstance. createItem makes items whose download tasks use FileUtils3. save adapts the
 * DownloadMgr.ResEventListener events of load to a BitmapUtil.ResEventListener, and the static
 * helpers build asset Uris.
 */
package com.elnenor.resource;

import android.content.Context;

import app.config.ConfigStorage;
import app.config.ResourcePaths;

import cn.garmevio.resource.ResourceDownloader.DownloadListener2;
import cn.garmevio.resource.ResourceItemBase;
import cn.garmevio.resource.ResourceItemBase.ItemListener;
import cn.garmevio.resource.ResourceDownloader;
import cn.garmevio.resource.ResourceManagerBase;
import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.tianutils.FileUtils3;

import com.elnenor.framework.MyApplication;
import com.elnenor.utils.FileUtil;

/**
 * 资源管理类
 */

public class ResourceManager extends ResourceManagerBase {
    private static ResourceManager s_instance;
    /**
     * Creates the singleton only once, but calls DownloadMgr.InitInstance on every call.
     */
    public static synchronized void init(Context context)
    {
        if(s_instance == null)
        {
            s_instance = new ResourceManager(context);
        }
        DownloadMgr.InitInstance(context);
    }

    /**
     * Falls back to init with the application context, so callers need not call init first.
     */
    public static synchronized ResourceManager getInstance()
    {
        if(s_instance == null)
        {
            init(MyApplication.getApp());
        }
        return s_instance;
    }

    /**
     * Each path field takes a ResourcePaths folder with a different name; for example stickerPath
     * holds teachlineDir and thumbPath holds musicDir, so go by the assignments in loadConfig
     * rather than the field names.
     */
    public String dataPath;
    public String imagePath;
    @Deprecated
    public String cachePath;
    public String stickerPath;
    public String thumbPath;
    public String fontPath;
    public String musicPath;
    public String videoPath;
    /**
     * 素材红点
     */
    public String materialPath;
    public String templatePath;
    /** Folder of the new-generation filters (resource2.FilterRes), the same as fontPath. */
    public String filterPath;
    /** Folder of the cartoon avatars, the same as templatePath. */
    public String cartoonAvatarPath;

    /**
     * Passes the tempDir of ResourcePaths to the base class.
     */
    public ResourceManager(Context context)
    {
        super(context, ResourcePaths.getInstance(context).tempDir);
    }

    @Override
    protected void loadConfig(Context context)
    {
        String dir = ConfigStorage.getExternalDir(context);
        FileUtil.createNoMediaFile(dir);
        dataPath = ResourcePaths.getInstance(context).themeDir;
        imagePath = ResourcePaths.getInstance(context).businessDir;
        cachePath = ResourcePaths.getInstance(context).filterDir;
        stickerPath = ResourcePaths.getInstance(context).teachlineDir;
        thumbPath = ResourcePaths.getInstance(context).musicDir;
        fontPath = ResourcePaths.getInstance(context).filter2Dir;
        musicPath = ResourcePaths.getInstance(context).shapeDataDir;
        videoPath = ResourcePaths.getInstance(context).switchDir;
        materialPath = ResourcePaths.getInstance(context).redDotDir;
        templatePath = ResourcePaths.getInstance(context).cartoonAvatarDir;
        filterPath = fontPath;
        cartoonAvatarPath = templatePath;
        FileUtils2.makeFolder(dataPath);
        FileUtils2.makeFolder(imagePath);
        FileUtils2.makeFolder(cachePath);
        FileUtils2.makeFolder(musicPath);
        FileUtils2.makeFolder(videoPath);
        FileUtils2.makeFolder(materialPath);
        FileUtils2.makeFolder(templatePath);

        // Removes the teachline and music folders under appdata/resource in the external dir each
        // time the config loads.
        String oldStickerPath = dir + "/appdata/resource/teachline";
        String oldThumbPath = dir + "/appdata/resource/music";
        FileUtil.deletePath(oldStickerPath);
        FileUtil.deletePath(oldThumbPath);
    }

    @Override
    protected ResourceItemBase createItem(Context context, String url, int type, ResourceItemBase.ItemListener listener)
    {
        return new ResourceItem(context, url, type, listener);
    }

    /**
     * Item type whose download task is ResourceItemTask, which in turn gets a FileUtils3 as its
     * downloader.
     */
    private static class ResourceItem extends ResourceItemBase
    {
        public ResourceItem(Context context, String url, int type, ItemListener listener)
        {
            super(context, url, type, listener);
        }

        @Override
        protected ResourceDownloader createTask(Context context, String filePath, ResourceDownloader.DownloadListener2 listener)
        {
            return new ResourceItemTask(context, filePath, listener);
        }
    }

    private static class ResourceItemTask extends ResourceDownloader
    {
        public ResourceItemTask(Context context, String filePath, DownloadListener2 listener)
        {
            super(context, filePath, listener);
        }

        @Override
        protected FileUtils3 createDownloader(Context context)
        {
            return new FileUtils3();
        }
    }

    /**
     * Downloads a group of resources (a theme's filters ...) through DownloadMgr and reports
     * the group and its items to the listener; the type code is the first item's kind.
     */
    public int load(final cn.garmevio.resource.BaseRes[] items, boolean onlyThumb, final DownloadMgr.ResEventListener listener)
    {
        // Null or empty input reports completion at once with typeCode 0 and an empty array, and
        // returns -1, the same value as a group that failed to start.
        if (items == null || items.length == 0)
        {
            if (listener != null)
            {
                listener.onDownloadComplete(0, new cn.garmevio.resource.ResItem[0]);
            }
            return -1;
        }
        // Example: if the first item has m_resType 4, every item and group event reports typeCode
        // 4; a null first item gives 0.
        final int typeCode = items[0] != null ? items[0].m_resType : 0;
        DownloadMgr mgr = DownloadMgr.getOrInit(MyApplication.getApp());
        cn.garmevio.resource.AbsDownloadMgr.DownloadGroupInfo info = mgr.DownloadRes(items, onlyThumb, new cn.garmevio.resource.AbsDownloadMgr.Callback2()
        {
            @Override
            public void OnProgress(int index, cn.garmevio.resource.IDownload ex, int percent)
            {
                // Per-item events are forwarded only when the download object is a ResItem.
                if (listener != null && ex instanceof cn.garmevio.resource.ResItem)
                {
                    listener.onItemProgress(typeCode, (cn.garmevio.resource.ResItem) ex, percent);
                }
            }

            @Override
            public void OnComplete(int index, cn.garmevio.resource.IDownload ex)
            {
                if (listener != null && ex instanceof cn.garmevio.resource.ResItem)
                {
                    listener.onItemFinished(typeCode, (cn.garmevio.resource.ResItem) ex);
                }
            }

            @Override
            public void OnFail(int index, cn.garmevio.resource.IDownload ex)
            {
            }

            @Override
            public void OnGroupProgress(int index, cn.garmevio.resource.IDownload[] exes, int percent)
            {
                if (listener != null)
                {
                    // Group events pass the original items array, not exes.
                    listener.onDownloadProgress(typeCode, items, percent);
                }
            }

            @Override
            public void OnGroupComplete(int index, cn.garmevio.resource.IDownload[] exes)
            {
                if (listener != null)
                {
                    listener.onDownloadComplete(typeCode, items);
                }
            }

            @Override
            public void OnGroupFail(int index, cn.garmevio.resource.IDownload[] exes)
            {
                if (listener != null)
                {
                    listener.onDownloadFailed(typeCode, items);
                }
            }
        });
        // The group id from DownloadMgr, or -1 when no group info came back.
        return info != null ? info.m_id : -1;
    }

    /**
     * Downloads (saves on the device) a group of resources, e.g. the switches' pictures when
     * onlyThumb; the listener, when given, hears each item and the whole group.
     */
    public int save(final cn.garmevio.resource.BaseRes[] items, boolean onlyThumb, final cn.garmevio.resource.BitmapUtil.ResEventListener listener)
    {
        // total, the item count (0 for null), replaces typeCode in every forwarded call. Example:
        // null items make load call onDownloadComplete at once, so the listener gets
        // onAllLoaded(0, empty array) and save returns -1.
        final int total = items == null ? 0 : items.length;
        return load(items, onlyThumb, new DownloadMgr.ResEventListener()
        {
            @Override
            public void onDownloadComplete(int typeCode, cn.garmevio.resource.ResItem[] res)
            {
                if (listener != null) listener.onAllLoaded(total, res);
            }

            @Override
            public void onDownloadProgress(int typeCode, cn.garmevio.resource.ResItem[] res, int progress)
            {
                if (listener != null) listener.onProgress(total, res, progress);
            }

            @Override
            public void onItemStarted(int typeCode, cn.garmevio.resource.ResItem item)
            {
                if (listener != null) listener.onItemStart(total, item);
            }

            @Override
            public void onItemFinished(int typeCode, cn.garmevio.resource.ResItem item)
            {
                if (listener != null) listener.onItemLoaded(total, item);
            }

            // Progress of single items is not passed on.
            @Override
            public void onItemProgress(int typeCode, cn.garmevio.resource.ResItem item, int progress)
            {
            }

            @Override
            public void onDownloadFailed(int typeCode, cn.garmevio.resource.ResItem[] res)
            {
                if (listener != null) listener.onAllFailed(total, res);
            }
        });
    }

    /** A path of the app's assets ("file:///android_asset/..."). */
    public static boolean isAssetFile(String path)
    {
        return ResourceUtils.isAssetPath(path);
    }

    /** The Uri text of an asset path ("file:///android_asset/x" for "x" or the full form). */
    public static String getAssetUri(String path)
    {
        // Any path that ResourceUtils.isAssetPath does not recognise gets the prefix, whatever its
        // form.
        return ResourceUtils.isAssetPath(path) ? path : "file:///android_asset/" + path;
    }

    /** Drops a teach line from the user's collected lines (and the cached copy). */
    public void cancelCollect(Context context, TeachLineRes2 res)
    {
        // Null is ignored; otherwise the collected flag and time are cleared and the item is saved
        // through TeachLineCacheUtils.
        if (res != null)
        {
            res.setIsCollected(false);
            res.setCollectedTime(0);
            com.elnenor.resource.cache.TeachLineCacheUtils.saveRes(res);
        }
    }
}
