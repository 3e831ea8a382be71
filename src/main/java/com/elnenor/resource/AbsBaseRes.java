package com.elnenor.resource;

import android.text.TextUtils;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of the resources of the old generation (filters, themes, light effects, music, teach
 * lines): cover, unlock and share data beside BaseRes' id, name and thumb. m_type is the store
 * state: 1 bundled, 2 downloaded, 4 only listed (to download).
 */
public abstract class AbsBaseRes extends BaseRes implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Cover image: a local path (or drawable id) once there, and its address. */
    public Object m_cover;
    public String m_cover_url;

    /** Unlock: kind ("free", "share_weixin", "5star" ...), texts, link and picture. */
    public String m_unlock_type;
    public String m_unlock_title;
    public String m_unlock_url;
    public String m_unlock_str;
    public Object m_unlock_img;
    public String m_unlock_img_url;

    /** Share: texts, link, picture and statistics id. */
    public String m_share_title;
    public String m_share_url;
    public String m_share_str;
    public Object m_share_img;
    public String m_share_img_url;
    public int m_share_tjId;

    /** The theme (group) the resource was listed under. */
    public int themeId;

    /** How the last download went: only the thumb/cover, and whether it came from the net. */
    private boolean mOnlyThumb;
    private boolean mIsNet;

    public AbsBaseRes(int type) {
        super(type);
        m_resType = type;
        m_type = 0;
    }

    /** Builds the fetch list from the cover and thumb addresses. */
    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item) {
        if (item == null) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        String parent = GetSaveParentPath();
        if (!TextUtils.isEmpty(m_cover_url)) {
            String name = DownloadMgr.GetImgFileName(m_cover_url);
            if (!TextUtils.isEmpty(name)) {
                urls.add(m_cover_url);
                paths.add(parent + File.separator + name);
            }
        }
        if (!TextUtils.isEmpty(url_thumb)) {
            String name = DownloadMgr.GetImgFileName(url_thumb);
            if (!TextUtils.isEmpty(name)) {
                urls.add(url_thumb);
                paths.add(parent + File.separator + name);
            }
        }
        item.m_urls = urls.toArray(new String[0]);
        item.m_paths = paths.toArray(new String[0]);
    }

    /** Takes the fetched cover and thumb paths in the order OnBuildPath listed them. */
    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item) {
        if (item == null || item.m_paths == null) {
            return;
        }
        int i = 0;
        if (!TextUtils.isEmpty(m_cover_url) && i < item.m_paths.length) {
            if (item.m_paths[i] != null) {
                m_cover = item.m_paths[i];
            }
            i++;
        }
        if (!TextUtils.isEmpty(url_thumb) && i < item.m_paths.length) {
            if (item.m_paths[i] != null) {
                m_thumb = item.m_paths[i];
            }
        }
        if (m_type == 4) {
            m_type = 2;
        }
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isNew) {
    }

    public int getId() {
        return m_id;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public boolean isOnlyThumb() {
        return mOnlyThumb;
    }

    public void setOnlyThumb(boolean onlyThumb) {
        mOnlyThumb = onlyThumb;
    }

    public boolean isNet() {
        return mIsNet;
    }

    public void setIsNet(boolean isNet) {
        mIsNet = isNet;
    }

    public boolean isUnlockFree() {
        return TextUtils.isEmpty(m_unlock_type) || "free".equals(m_unlock_type);
    }
}
