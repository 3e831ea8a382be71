/*
 * Abstract base for theme-style resources, generic over the BaseRes subtype S kept in the child
 * list mResArr. It adds descriptive fields: description, icon, group, tags, tag colour, theme type
 * and search key. It also holds id arrays for filters, music and teach lines, each with plain
 * getters and setters. Two helpers classify the inherited unlock string: isUnlockFree matches
 * "free", and isUnlockRecommend matches "share_weixin" or "5star". The nested Tag is a small
 * id-plus-content record used as the element type of the tags list.
 */
package com.elnenor.resource2;

import android.text.TextUtils;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.ResourceDownloader;

import com.elnenor.resource2.data.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 主题类数据的基类
 */
public abstract class AbsThemeRes<S extends BaseRes> extends AbsBaseRes {
    public String desc;
    public int[] filterIds;
    public int group;
    public String icon;
    /**
     * New instances start flagged as new; only setNewRes or a direct field write clears it.
     */
    public boolean isNewRes = true;
    public int[] musicIds;
    /**
     * Child resources of type S. getResArr and setResArr pass the list by reference, so edits made
     * through either one change this theme's list.
     */
    public ArrayList<S> mResArr;
    //搜索结果需求 主题关键词
    public int searchKey;
    //模板标签色
    public String tagColor;
    //模板tag标签
    public List<Tag> tags;
    public int[] teachLineIds;
    //模板主题类型
    public String themeType;

    public AbsThemeRes(int type) {
        super(type);
    }

    public String getDesc() {
        return this.desc;
    }

    public int[] getFilterIds() {
        return this.filterIds;
    }

    public int getGroup() {
        return this.group;
    }

    public String getIcon() {
        return this.icon;
    }

    public int[] getMusicIds() {
        return this.musicIds;
    }

    public ArrayList<S> getResArr() {
        return this.mResArr;
    }

    public int getSearchKey() {
        return this.searchKey;
    }

    public String getTagColor() {
        return this.tagColor;
    }

    public List<Tag> getTags() {
        return this.tags;
    }

    public int[] getTeachLineIds() {
        return this.teachLineIds;
    }

    public String getThemeType() {
        return this.themeType;
    }

    public boolean isNewRes() {
        return this.isNewRes;
    }

    /**
     * A null or empty unlock gives false. The match is exact and case-sensitive, so "free" gives
     * true and "Free" gives false.
     */
    public boolean isUnlockFree() {
        return !TextUtils.isEmpty(this.unlock) && "free".equals(this.unlock);
    }

    /**
     * True only for "share_weixin" or "5star", so this and isUnlockFree never both return true for
     * the same unlock value.
     */
    public boolean isUnlockRecommend() {
        return !TextUtils.isEmpty(this.unlock) && ("share_weixin".equals(this.unlock) || "5star".equals(this.unlock));
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFilterIds(int[] filterIds) {
        this.filterIds = filterIds;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMusicIds(int[] musicIds) {
        this.musicIds = musicIds;
    }

    public void setNewRes(boolean newRes) {
        isNewRes = newRes;
    }

    public void setResArr(ArrayList<S> arr) {
        this.mResArr = arr;
    }

    public void setSearchKey(int searchKey) {
        this.searchKey = searchKey;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTeachLineIds(int[] teachLineIds) {
        this.teachLineIds = teachLineIds;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    @Override
    public abstract String GetSaveParentPath();


    /**
     * Pairs a numeric tag id with its content text; a theme's tags list holds these.
     */
    public static class Tag implements IData {
        private static final long serialVersionUID = -5318522493512814739L;
        public String content;
        public int id;

        public String getContent() {
            return this.content;
        }

        public int getId() {
            return this.id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

}
