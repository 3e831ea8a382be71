/*
 * Abstract resource base that adds share and unlock text, a share stat id and a user-mode type to
 * the downloader's BaseRes. It also exposes BaseRes's id, name, thumb, type and m_tjId through
 * bean-style getters and setters. Every field here is public, so the accessors only read or write
 * them and hold no extra logic. Subclasses must supply GetSaveParentPath. GetResSaveFolderPath
 * returns null unless overridden, as FilterRes does to build a folder for each id.
 */
package com.elnenor.resource2;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.ResourceDownloader;

import com.elnenor.resource2.data.IData;
import com.elnenor.setting.AppUserMode;

/**
 * Describe: 基础数据的基类
 */
public abstract class AbsBaseRes extends BaseRes implements IData {
    public String shareImg;
    public String shareStr;
    public String shareTitle;
    public String shareUrl;
    public int statShareId;
    public String unlock;
    public String unlockImg;
    public String unlockStr;
    public String unlockTitle;
    public String unlockUrl;
    /**
     * Every new instance starts in the female user mode, stored as its id; setAppuserModeType
     * overrides it.
     */
    public int appuserModeType = AppUserMode.female.id();

    /**
     * The type code goes straight to BaseRes; FilterRes, for example, passes
     * ResType.FILTER.GetValue().
     */
    public AbsBaseRes(int type) {
        super(type);
    }

    public int getAppuserModeType() {
        return appuserModeType;
    }

    /**
     * Reads m_id inherited from BaseRes. The id, name, thumb, type and m_tjId accessors all wrap
     * BaseRes fields and add no storage of their own.
     */
    public int getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareStr() {
        return shareStr;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getStatShareId() {
        return statShareId;
    }

    public Object getThumb() {
        return m_thumb;
    }

    public int getTjId() {
        return m_tjId;
    }

    public int getType() {
        return m_type;
    }

    public String getUnlock() {
        return unlock;
    }

    public String getUnlockImg() {
        return unlockImg;
    }

    public String getUnlockStr() {
        return unlockStr;
    }

    public String getUnlockTitle() {
        return unlockTitle;
    }

    public String getUnlockUrl() {
        return unlockUrl;
    }

    public void setAppuserModeType(int appuserModeType) {
        this.appuserModeType = appuserModeType;
    }

    public void setId(int m_id) {
        this.m_id = m_id;
    }

    public void setName(String m_name) {
        this.m_name = m_name;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareStr(String shareStr) {
        this.shareStr = shareStr;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setStatShareId(int statShareId) {
        this.statShareId = statShareId;
    }

    public void setThumb(Object m_thumb) {
        this.m_thumb = m_thumb;
    }

    public void setTjId(int m_tjId) {
        this.m_tjId = m_tjId;
    }

    public void setType(int m_type) {
        this.m_type = m_type;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }

    public void setUnlockImg(String unlockImg) {
        this.unlockImg = unlockImg;
    }

    public void setUnlockStr(String unlockStr) {
        this.unlockStr = unlockStr;
    }

    public void setUnlockTitle(String unlockTitle) {
        this.unlockTitle = unlockTitle;
    }

    public void setUnlockUrl(String unlockUrl) {
        this.unlockUrl = unlockUrl;
    }

    /**
     * Returns null here, so a caller building paths from it must handle null for any subclass that
     * does not override it.
     */
    public String GetResSaveFolderPath() {
        return null;
    }

    /**
     * Re-declared abstract so every concrete resource must name its parent storage directory.
     */
    @Override
    public abstract String GetSaveParentPath();

}
