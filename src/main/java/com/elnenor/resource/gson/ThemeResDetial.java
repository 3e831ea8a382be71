/*
 * Gson model for one theme record. Each field takes the JSON value under its annotated key, and
 * each field has a plain getter and setter with no checks or conversion. Strings stay null and
 * has_tips stays false when a key is missing. FilterThemeResDetial extends this class, so these
 * mappings also apply to the entries of filter lists.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Adding a field whose SerializedName is already used here makes Gson fail for this class and for
 * every subclass, because Gson collects inherited fields under one set of names.
 */
public class ThemeResDetial
{
    @SerializedName("art_id")
    public String art_id;
    /**
     * Primitive, so missing or null JSON leaves false, and callers cannot tell that from an
     * explicit false.
     */
    @SerializedName("has_tips")
    public boolean has_tips;
    @SerializedName("stat_id")
    public String stat_id;
    @SerializedName("unlock_url")
    public String unlock_url;

    /**
     * Read as a string here. A JSON object under content fails Gson parsing with a
     * JsonSyntaxException, whereas ThemeResArticleDetial expects an object.
     */
    @SerializedName("content")
    public String content;

    /**
     * Stored as a plain string; no grouping or lookup happens in this class.
     */
    @SerializedName("group")
    public String group;
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String desc;
    @SerializedName("icon")
    public String icon;
    /**
     * The search key value is stored verbatim; nothing here trims, splits or lowercases it.
     */
    @SerializedName("search_key")
    public String search_key;
    @SerializedName("theme_type")
    public String theme_type;
    @SerializedName("unlock")
    public String unlock;
    @SerializedName("thumb")
    public String thumb;

    @SerializedName("share_str")
    public String share_str;
    @SerializedName("share_title")
    public String share_title;
    @SerializedName("tag_color")
    public String tag_color;
    @SerializedName("unlock_title")
    public String unlock_title;
    @SerializedName("share_url")
    public String share_url;

    @SerializedName("unlock_img")
    public String unlock_img;
    @SerializedName("share_img")
    public String share_img;
    @SerializedName("unlock_str")
    public String unlock_str;


    /**
     * Getters return the stored reference as is, so null means the key was absent or JSON null.
     */
    public String getArt_id()
    {
        return art_id;
    }

    /**
     * Setters assign directly with no null checks. A null passed in reaches the field, and Gson
     * serialization then leaves the key out, since Gson skips nulls by default.
     */
    public void setArt_id(final String art_id)
    {
        this.art_id = art_id;
    }

    public boolean isHas_tips()
    {
        return has_tips;
    }

    public void setHas_tips(final boolean has_tips)
    {
        this.has_tips = has_tips;
    }

    public String getStat_id()
    {
        return stat_id;
    }

    public void setStat_id(final String stat_id)
    {
        this.stat_id = stat_id;
    }

    public String getUnlock_url()
    {
        return unlock_url;
    }

    public void setUnlock_url(final String unlock_url)
    {
        this.unlock_url = unlock_url;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(final String content)
    {
        this.content = content;
    }

    public String getGroup()
    {
        return group;
    }

    public void setGroup(final String group)
    {
        this.group = group;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(final String desc)
    {
        this.desc = desc;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(final String icon)
    {
        this.icon = icon;
    }

    public String getSearch_key()
    {
        return search_key;
    }

    public void setSearch_key(final String search_key)
    {
        this.search_key = search_key;
    }

    public String getTheme_type()
    {
        return theme_type;
    }

    public void setTheme_type(final String theme_type)
    {
        this.theme_type = theme_type;
    }

    public String getUnlock()
    {
        return unlock;
    }

    public void setUnlock(final String unlock)
    {
        this.unlock = unlock;
    }

    public String getThumb()
    {
        return thumb;
    }

    public void setThumb(final String thumb)
    {
        this.thumb = thumb;
    }

    public String getShare_str()
    {
        return share_str;
    }

    public void setShare_str(final String share_str)
    {
        this.share_str = share_str;
    }

    public String getShare_title()
    {
        return share_title;
    }

    public void setShare_title(final String share_title)
    {
        this.share_title = share_title;
    }

    public String getTag_color()
    {
        return tag_color;
    }

    public void setTag_color(final String tag_color)
    {
        this.tag_color = tag_color;
    }

    public String getUnlock_title()
    {
        return unlock_title;
    }

    public void setUnlock_title(final String unlock_title)
    {
        this.unlock_title = unlock_title;
    }

    public String getShare_url()
    {
        return share_url;
    }

    public void setShare_url(final String share_url)
    {
        this.share_url = share_url;
    }

    public String getUnlock_img()
    {
        return unlock_img;
    }

    public void setUnlock_img(final String unlock_img)
    {
        this.unlock_img = unlock_img;
    }

    public String getShare_img()
    {
        return share_img;
    }

    public void setShare_img(final String share_img)
    {
        this.share_img = share_img;
    }

    public String getUnlock_str()
    {
        return unlock_str;
    }

    public void setUnlock_str(final String unlock_str)
    {
        this.unlock_str = unlock_str;
    }
}
