/*
 * Gson model for one article record. Each annotated field takes the JSON value under its key. The
 * nested content object expands into ContentBean, whose filter array becomes a list of FilterBean
 * entries. Keys absent from the JSON leave Strings and objects null and has_tips false, so readers
 * of any getter must allow for null. Outer fields are public and can also be set directly, while
 * the nested beans keep theirs private and Gson fills them through reflection.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds mostly the same keys as ThemeResDetial but is not its subclass, and it maps content as an
 * object rather than a string, so the two types cannot read the same record interchangeably.
 */
public class ThemeResArticleDetial
{
    /**
     * SerializedName fixes the JSON key, so renaming the Java field keeps the mapping, but
     * changing the annotation value breaks it.
     */
    @SerializedName("art_id")
    public String art_id;
    /**
     * Primitive, so a missing or JSON-null has_tips stays false; absence and an explicit false
     * look the same.
     */
    @SerializedName("has_tips")
    public boolean has_tips;
    @SerializedName("name")
    public String name;
    @SerializedName("unlock")
    public String unlock;
    @SerializedName("cover")
    public String cover;
    @SerializedName("share_str")
    public String share_str;
    @SerializedName("desc")
    public String desc;
    @SerializedName("share_title")
    public String share_title;
    @SerializedName("share_url")
    public String share_url;
    @SerializedName("subtitle")
    public String subtitle;
    /**
     * Must be a JSON object or null; Gson rejects a string here with a JsonSyntaxException, unlike
     * the content string in ThemeResDetial.
     */
    @SerializedName("content")
    public ContentBean content;
    @SerializedName("tag_color")
    public String tag_color;
    @SerializedName("stat_id")
    public String stat_id;
    @SerializedName("unlock_title")
    public String unlock_title;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("stat_share_id")
    public String stat_share_id;
    @SerializedName("unlock_str")
    public String unlock_str;
    @SerializedName("share_img")
    public String share_img;
    @SerializedName("theme_type")
    public String theme_type;
    @SerializedName("unlock_url")
    public String unlock_url;
    @SerializedName("unlock_img")
    public String unlock_img;

    public String getArt_id()
    {
        return art_id;
    }

    public boolean isHas_tips()
    {
        return has_tips;
    }

    /**
     * The only setter among this class's own fields; the others are written by Gson or by direct
     * field access.
     */
    public void setHas_tips(boolean has_tips)
    {
        this.has_tips = has_tips;
    }

    public String getName()
    {
        return name;
    }

    public String getUnlock()
    {
        return unlock;
    }

    public String getCover()
    {
        return cover;
    }

    public String getShare_str()
    {
        return share_str;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getShare_title()
    {
        return share_title;
    }

    public String getShare_url()
    {
        return share_url;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    /**
     * Returns null when the record carries no content key, so check it before calling getFilter.
     */
    public ContentBean getContent()
    {
        return content;
    }

    public String getTag_color()
    {
        return tag_color;
    }

    public String getStat_id()
    {
        return stat_id;
    }

    public String getUnlock_title()
    {
        return unlock_title;
    }

    public String getThumb()
    {
        return thumb;
    }

    public String getStat_share_id()
    {
        return stat_share_id;
    }

    public String getUnlock_str()
    {
        return unlock_str;
    }

    public String getShare_img()
    {
        return share_img;
    }

    public String getTheme_type()
    {
        return theme_type;
    }

    public String getUnlock_url()
    {
        return unlock_url;
    }

    public String getUnlock_img()
    {
        return unlock_img;
    }


    /**
     * Maps the content object; only its filter key is read, and Gson ignores any other keys in
     * that object.
     */
    public static class ContentBean
    {
        /**
         * A JSON array of filter objects; an absent key leaves null, and an empty array gives an
         * empty list.
         */
        @SerializedName("filter")
        private List<FilterBean> filter;

        public List<FilterBean> getFilter()
        {
            return filter;
        }

        /**
         * Stores the given list reference as is, without copying it.
         */
        public void setFilter(List<FilterBean> filter)
        {
            this.filter = filter;
        }

        /**
         * One entry of the filter array, carrying its own id, download link, unlock and share
         * values separate from those of the enclosing article.
         */
        public static class FilterBean
        {
            @SerializedName("id")
            private String id;
            @SerializedName("cover")
            private String cover;
            @SerializedName("desc")
            private String desc;
            @SerializedName("download_url")
            private String download_url;
            @SerializedName("title")
            private String title;
            @SerializedName("stat_share_id")
            private String stat_share_id;
            @SerializedName("unlock_str")
            private String unlock_str;
            @SerializedName("share_img")
            private String share_img;
            @SerializedName("stat_id")
            private String stat_id;
            @SerializedName("unlock")
            private String unlock;
            @SerializedName("unlock_title")
            private String unlock_title;
            @SerializedName("unlock_url")
            private String unlock_url;
            @SerializedName("unlock_img")
            private String unlock_img;
            @SerializedName("share_str")
            private String share_str;
            @SerializedName("share_title")
            private String share_title;
            @SerializedName("share_url")
            private String share_url;

            /**
             * FilterBean has getters only, so outside Gson its private values cannot be changed
             * through this class.
             */
            public String getId()
            {
                return id;
            }

            public String getCover()
            {
                return cover;
            }

            public String getDesc()
            {
                return desc;
            }

            public String getDownload_url()
            {
                return download_url;
            }


            public String getTitle()
            {
                return title;
            }

            public String getStat_share_id()
            {
                return stat_share_id;
            }

            public String getUnlock_str()
            {
                return unlock_str;
            }

            public String getShare_img()
            {
                return share_img;
            }

            public String getStat_id()
            {
                return stat_id;
            }

            public String getUnlock()
            {
                return unlock;
            }

            public String getUnlock_title()
            {
                return unlock_title;
            }

            public String getUnlock_url()
            {
                return unlock_url;
            }

            public String getUnlock_img()
            {
                return unlock_img;
            }

            public String getShare_str()
            {
                return share_str;
            }

            public String getShare_title()
            {
                return share_title;
            }

            public String getShare_url()
            {
                return share_url;
            }

        }
    }

}
