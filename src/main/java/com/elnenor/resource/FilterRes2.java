package com.elnenor.resource;

import android.text.TextUtils;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;

import java.io.File;

/**
 * A colour filter of the old resource generation: a zip (bundled in assets, on the sd card or
 * at m_res_url) that unpacks to filter.json and the lookup images in m_datas.
 */
public class FilterRes2 extends AbsBaseRes implements IFilterRes {
    private static final long serialVersionUID = 3857347992947104477L;

    /** Zip: bundled/downloaded path, file name, address, and the folder it unpacked to. */
    public String m_res;
    public String m_res_name;
    public String m_res_url;
    public String m_res_unzip_path;

    public FilterData[] m_datas;
    public String m_list_thumb;
    public boolean m_camera = true;
    public boolean m_watermark;
    public String m_watermark_pic;
    public boolean m_vignette;
    public boolean m_skipFace;
    public boolean m_blur;
    /** The filter's theme shows a tip (the camera shows it once in photo mode). */
    public boolean m_has_tips;
    public int[] m_theme_ids;
    public ISpecialEffectData mSpecialEffectData;

    public int m_alpha = 100;
    private int m_defAlpha = -1;
    private int m_filterType;
    private int m_appUserModeType;

    public FilterRes2() {
        super(ResType.FILTER.GetValue());
    }

    /** One layer of the filter: a lookup image (path or drawable id) and its parameters. */
    public static class FilterData implements IFilterData, java.io.Serializable {
        private static final long serialVersionUID = 1L;
        public Object m_img;
        public boolean m_isSkipFace;
        public int[] m_params;

        @Override
        public Object getRes() {
            return m_img;
        }

        @Override
        public int[] getParams() {
            return m_params;
        }

        @Override
        public boolean isSkipFace() {
            return m_isSkipFace;
        }
    }

    public int getAppUserModeType() {
        return m_appUserModeType;
    }

    public void setAppUserModeType(int type) {
        m_appUserModeType = type;
    }

    @Override
    public int getResId() {
        return m_id;
    }

    @Override
    public int getFilterType() {
        return m_filterType;
    }

    @Override
    public void setFilterType(int type) {
        m_filterType = type;
    }

    @Override
    public IFilterData[] getFilterData() {
        return m_datas;
    }

    @Override
    public ISpecialEffectData getSpecialEffectData() {
        return mSpecialEffectData;
    }

    @Override
    public int getAlpha() {
        return m_alpha;
    }

    /** The first strength set is also the default one (the one a reset returns to). */
    @Override
    public void setAlpha(int alpha) {
        m_alpha = alpha;
        if (m_defAlpha < 0) {
            m_defAlpha = alpha;
        }
    }

    @Override
    public int getDefAlpha() {
        return m_defAlpha < 0 ? m_alpha : m_defAlpha;
    }

    @Override
    public void setDefAlpha(int defAlpha) {
        m_defAlpha = defAlpha;
    }

    @Override
    public boolean hasVignette() {
        return m_vignette;
    }

    @Override
    public boolean getBlur() {
        return m_blur;
    }

    @Override
    public void setBlur(boolean blur) {
        m_blur = blur;
    }

    @Override
    public boolean isSkipFace() {
        return m_skipFace;
    }

    @Override
    public int getTongJiId() {
        return m_tjId;
    }

    @Override
    public String getUnlockType() {
        return m_unlock_type;
    }

    @Override
    public String GetSaveParentPath() {
        return DownloadMgr.getInstance().FILTER_PATH;
    }

    /** Slot 0 is the zip, slot 1 the cover, slot 2 the thumb (when their addresses exist). */
    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item) {
        if (item == null) {
            return;
        }
        item.m_urls = new String[3];
        item.m_paths = new String[3];
        String parent = GetSaveParentPath();
        if (!item.m_onlyThumb && !TextUtils.isEmpty(m_res_url)) {
            String name = DownloadMgr.GetFileName(m_res_url);
            if (!TextUtils.isEmpty(name)) {
                item.m_urls[0] = m_res_url;
                item.m_paths[0] = parent + File.separator + name;
            }
        }
        if (!TextUtils.isEmpty(m_cover_url)) {
            String name = DownloadMgr.GetImgFileName(m_cover_url);
            if (!TextUtils.isEmpty(name)) {
                item.m_urls[1] = m_cover_url;
                item.m_paths[1] = parent + File.separator + name;
            }
        }
        if (!TextUtils.isEmpty(url_thumb)) {
            String name = DownloadMgr.GetImgFileName(url_thumb);
            if (!TextUtils.isEmpty(name)) {
                item.m_urls[2] = url_thumb;
                item.m_paths[2] = parent + File.separator + name;
            }
        }
    }

    /** Takes the fetched files; the zip is unpacked when the download is synced (FilterDataSync). */
    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item) {
        if (item == null || item.m_paths == null) {
            return;
        }
        if (item.m_paths.length > 1 && item.m_paths[1] != null) {
            m_cover = item.m_paths[1];
        }
        if (item.m_paths.length > 2 && item.m_paths[2] != null) {
            m_thumb = item.m_paths[2];
        }
        if (item.m_paths.length > 0 && item.m_paths[0] != null) {
            m_res = item.m_paths[0];
            if (m_type == 4) {
                m_type = 2;
            }
        }
    }

    /**
     * Records how the download went and queues the filter for FilterDataSync, which unpacks it
     * into the filter table the camera and shop read.
     */
    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isNew) {
        setIsNet(isNew);
        setOnlyThumb(item != null && item.m_onlyThumb);
        if (item != null) {
            com.elnenor.resource.sync.FilterDataSync.enqueue(this);
        }
    }
}
