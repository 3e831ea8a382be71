/*
 * Describes one downloadable filter: its zip URL, filter data layers, alpha and default alpha, and
 * its blur, vignette, cold-warm table offset, skip-face and watermark settings. For the
 * downloader, OnBuildPath supplies one remote URL and one local target. OnBuildData then unzips
 * the archive into the filter's own per-id folder and hands the extracted subfolder and this
 * object to FilterLoader.parseFilter. OnDownloadComplete merges the filter into the list
 * FilterLoader loads for its current user mode and saves that list back. The nested FilterData is
 * one layer pairing a params array with a resource object and a skip-face flag.
 */
package com.elnenor.resource2;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.videotemplatelibs.utils.ZipUtils;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.ResourceDownloader;

import com.elnenor.framework.MyApplication;
import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource.UserModeRequest;
import com.elnenor.resource2.cache.FilterLoader;
import com.elnenor.resource2.data.IFilterRes;

import cn.garmevio.tianutils.FileUtils2;

import java.io.File;
import java.util.ArrayList;

/**
 * Describe: 滤镜数据
 */
public class FilterRes extends AbsBaseRes implements IFilterRes {
    public static final String FILTER_ZIP_JSON_NAME = "filter.json";
    private static final long serialVersionUID = 3857347992947104476L;
    public String desc;
    public FilterData[] m_datas;
    public String m_download_url;
    public int filterResType = 1;
    public boolean isBlur;
    public boolean isCamera = true;
    public boolean isSkipFace;
    public int filterType = 0;
    public Object listThumb;
    /**
     * The current strength starts at 100. An mDefAlpha of -1 means no default has been recorded
     * yet, and the first setAlpha call records one.
     */
    public int mAlpha = 100;
    public int mDefAlpha = -1;
    /**
     * 是否启用冷暖差值
     */
    public boolean isTableOffsetEnable = false;
    /**
     * 当前冷暖差值
     */
    public float tableOffsetValue = 0;
    /**
     * 是否开启晕影功能	true为开启晕影	false为关闭晕影
     */
    public boolean isVignette;

    public boolean isWatermark;
    public Object watermarkPic;

    public ISpecialEffectData mSpecialEffectData;

    public FilterRes() {
        super(ResType.FILTER.GetValue());
    }

    /**
     * 设置是否开启晕影功能	true为开启晕影	false为关闭晕影
     */
    @Override
    public void setVignette(boolean enable) {
        isVignette = enable;
    }

    /**
     * 设置滤镜的冷暖度
     */
    @Override
    public void setTableOffset(float table_offset) {
        tableOffsetValue = table_offset;
    }

    /**
     * @param table 设置冷暖度是否可调节
     */
    @Override
    public void setTableOffsetEnable(boolean table) {
        isTableOffsetEnable = table;
    }

    /**
     * 获取是否有晕影
     */
    @Override
    public boolean hasVignette() {
        return isVignette;
    }

    /**
     * 获取滤镜的冷暖度
     */
    @Override
    public float getTableOffset() {
        return tableOffsetValue;
    }

    /**
     * @return 冷暖度是否可调节
     */
    @Override
    public boolean isTableOffsetEnable() {
        return isTableOffsetEnable;
    }

    @Override
    public String GetResSaveFolderPath() {
        // The filter's own folder is ensureDirPath of the filter directory followed by the numeric
        // id; for example, id 37 appends "37".
        return ResourceUtils.ensureDirPath(GetSaveParentPath()) + getId();
    }

    @Override
    public String GetSaveParentPath() {
        return ResourceManager.getInstance().filterPath;
    }

    @Override
    public void OnBuildData(ResourceDownloader.DownloadItem info) {
        // When the download is skipped, or no paths came back, nothing is unzipped, parsed or
        // retyped.
        if (info != null && !info.skipDownload) {
            String[] pathes = info.paths;
            if (pathes != null && pathes.length > 0) {
                String res = pathes[0];
                // This is the zip's file name. Its part before the last dot names the extracted
                // subfolder handed to parseFilter, so "warm.zip" gives dir + separator + "warm".
                String path = AbsDownloadMgr.GetFileName(res);
                String dir = GetResSaveFolderPath();
                try {
                    ZipUtils.unzip(res, dir, false);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A failed unzip sets dir to null so parsing is skipped. The type rewrite
                    // below still runs in that case.
                    dir = null;
                }
                if (dir != null) {
                    FilterLoader.parseFilter(dir + File.separator + path.substring(0, path.lastIndexOf(".")), this);
                }
                // A type of 4 is rewritten to 2 whether or not parsing ran; every other type value
                // is left unchanged.
                if (m_type == 4) {
                    m_type = 2;
                }
            }
        }
    }

    @Override
    public void OnBuildPath(ResourceDownloader.DownloadItem info) {
        if (info != null) {
            // The local target goes into info.paths and the remote URL into info.urls, despite the
            // local variable names. When skipDownload is set or no URL exists, both arrays hold a
            // single null.
            String[] urls = new String[1];
            String[] pathes = new String[1];
            if (!info.skipDownload && !TextUtils.isEmpty(m_download_url)) {
                String fileName = AbsDownloadMgr.GetFileName(m_download_url);
                String dir = GetResSaveFolderPath();
                // Creates the filter's own folder before the downloader writes the zip into it.
                FileUtils2.makeDirs(dir);
                urls[0] = dir + File.separator + fileName;
                pathes[0] = m_download_url;
            }
            info.paths = urls;
            info.urls = pathes;
        }
    }

    @Override
    public void OnDownloadComplete(ResourceDownloader.DownloadItem info, boolean replace) {
        // Dereferences info without a null check, unlike the other callbacks. With replace set,
        // the loaded list and this filter go to ResourceUtils.putResource and the list is saved.
        // Otherwise the filter is put at the front only when no entry has the same id, so a repeat
        // download saves nothing. A null list skips both branches.
        if (!info.skipDownload) {
            Context context = MyApplication.getInstance().getApplicationContext();
            UserModeRequest request = new UserModeRequest(FilterLoader.getInstance().getUserMode());
            ArrayList list = (ArrayList) FilterLoader.getInstance().loadResList(context, request);
            if (replace) {
                if (list != null) {
                    ResourceUtils.putResource(list, this);
                    FilterLoader.getInstance().saveResList(context, list);
                }
            } else if (list != null) {
                int index = ResourceUtils.indexOfResourceId(list, getId());
                if (index < 0) {
                    list.add(0, this);
                    FilterLoader.getInstance().saveResList(context, list);
                }
            }
        }
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public boolean getBlur() {
        return isBlur;
    }

    @Override
    public int getDefAlpha() {
        // A negative default means none was recorded, so the current alpha is reported instead;
        // mAlpha 80 with mDefAlpha -1 returns 80.
        if(mDefAlpha < 0) return mAlpha;
        return mDefAlpha;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return m_download_url;
    }

    @Override
    public IFilterData[] getFilterData() {
        // Returns the stored FilterData array itself, typed as IFilterData[], so callers share it
        // rather than receiving a copy.
        return m_datas;
    }

    public int getFilterResType() {
        return filterResType;
    }

    @Override
    public int getFilterType() {
        return filterType;
    }

    public Object getListThumb() {
        return listThumb;
    }

    @Override
    public int getResId() {
        return m_id;
    }

    @Override
    public ISpecialEffectData getSpecialEffectData() {
        return mSpecialEffectData;
    }

    @Override
    public int getTongJiId() {
        return m_tjId;
    }

    @Override
    public String getUnlockType() {
        return unlock;
    }

    public Object getWatermarkPic() {
        return watermarkPic;
    }

    public boolean isBlur() {
        return isBlur;
    }

    public boolean isCamera() {
        return isCamera;
    }

    @Override
    public boolean isSkipFace() {
        return isSkipFace;
    }

    public boolean isWatermark() {
        return isWatermark;
    }

    public void resetDefAlpha() {
        // Sets alpha back to getDefAlpha(). If no default was recorded (-1), this also records the
        // current alpha as the default.
        setAlpha(getDefAlpha());
    }

    @Override
    public void setAlpha(int alpha) {
        // Only a call made while mDefAlpha is exactly -1 also fixes the default. For example,
        // setAlpha(70) then setAlpha(40) leaves a default of 70 and an alpha of 40. Other negative
        // defaults are not replaced here.
        mAlpha = alpha;
        if(mDefAlpha == -1) {
            setDefAlpha(alpha);
        }
    }

    @Override
    public void setBlur(boolean isBlur) {
        this.isBlur = isBlur;
    }

    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    @Override
    public void setDefAlpha(int defAlpha) {
        mDefAlpha = defAlpha;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadUrl(String url) {
        m_download_url = url;
    }

    public void setFilterDatas(FilterData[] datas) {
        m_datas = datas;
    }

    public void setFilterResType(int type) {
        filterResType = type;
    }

    @Override
    public void setFilterType(int type) {
        filterType = type;
    }

    public void setListThumb(Object thumb) {
        listThumb = thumb;
    }

    public void setSkipFace(boolean skipFace) {
        isSkipFace = skipFace;
    }

    public void setWatermark(boolean watermark) {
        isWatermark = watermark;
    }

    public void setWatermarkPic(Object watermarkPic) {
        this.watermarkPic = watermarkPic;
    }

    /**
     * One filter layer returned through IFilterData: an int params array, an untyped resource
     * object and a per-layer skip-face flag, separate from the filter-wide isSkipFace.
     */
    public static class FilterData implements IFilterData, Cloneable {
        private static final long serialVersionUID = 6041960699281980206L;
        public int[] m_params;
        public Object m_res;
        public boolean m_isSkipFace;

        @Override
        public int[] getParams() {
            return m_params;
        }

        @Override
        public Object getRes() {
            return m_res;
        }

        @Override
        public boolean isSkipFace() {
            return m_isSkipFace;
        }

        public void setIsSkipFace(boolean skip) {
            m_isSkipFace = skip;
        }

        public void setParams(int[] params) {
            m_params = params;
        }

        public void setRes(Object res) {
            m_res = res;
        }
    }

}
