/*
 * Holds one entry of a theme list as Gson reads it from JSON, each field bound to its key by
 * @SerializedName and kept as a String with no parsing or defaults. It repeats several keys of
 * ThemeDetailsEntity, such as art_id, theme_type, name and the unlock and share groups, and adds
 * icon, group and search_key; keys missing from the payload leave their fields null.
 */
package com.elnenor.resourceShop.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 专题列表Entity
 */

public class ThemeResEntity  {

    /**
     * thumb and icon are separate image keys, each filled independently and null when its key is
     * absent.
     */
    @SerializedName("thumb")
    private String thumb;
    @SerializedName("icon")
    private String icon;
    @SerializedName("art_id")
    private String artId;
    /**
     * group is stored as raw text; no grouping or sorting of list entries happens in this class.
     */
    @SerializedName("group")
    private String group;
    /**
     * Bound to search_key and kept exactly as sent, with no trimming or case change.
     */
    @SerializedName("search_key")
    private String searchKey;
    @SerializedName("theme_type")
    private String themeType;
    @SerializedName("tag_color")
    private String tagColor;
    @SerializedName("name")
    private String name;
    @SerializedName("desc")
    private String desc;
    /**
     * The unlock value and its unlock_* companions arrive as independent Strings, so any of them
     * may be null while others are set.
     */
    @SerializedName("unlock")
    private String unlock;
    @SerializedName("unlock_title")
    private String unlockTitle;
    @SerializedName("unlock_url")
    private String unlockUrl;
    @SerializedName("unlock_str")
    private String unlockStr;
    @SerializedName("unlock_img")
    private String unlockImg;
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("share_str")
    private String shareStr;
    @SerializedName("share_img")
    private String shareImg;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getArtId() {
        return artId;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUnlockTitle() {
        return unlockTitle;
    }

    public void setUnlockTitle(String unlockTitle) {
        this.unlockTitle = unlockTitle;
    }

    public String getUnlockUrl() {
        return unlockUrl;
    }

    public void setUnlockUrl(String unlockUrl) {
        this.unlockUrl = unlockUrl;
    }

    public String getUnlockStr() {
        return unlockStr;
    }

    public void setUnlockStr(String unlockStr) {
        this.unlockStr = unlockStr;
    }

    public String getUnlockImg() {
        return unlockImg;
    }

    public void setUnlockImg(String unlockImg) {
        this.unlockImg = unlockImg;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareStr() {
        return shareStr;
    }

    public void setShareStr(String shareStr) {
        this.shareStr = shareStr;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    /**
     * Returns the stored value unchanged, so an entry without an unlock key yields null rather
     * than a default.
     */
    public String getUnlock() {
        return unlock;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }
}
