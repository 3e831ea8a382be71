/*
 * Models the JSON for one theme's details as Gson reads it. The outer object carries the theme's
 * own text, image, unlock and share strings plus one content object, and ContentBean holds three
 * lists of items under the keys filter, light_effect and attitude. Each field is bound to its JSON
 * key by @SerializedName, so a Java field can be renamed without changing the wire format, but
 * editing the annotation's value changes which key is read. The getters and setters only read and
 * write fields; nothing is validated, defaulted or parsed, so a key missing from the payload
 * leaves its field null. The toString methods nest: the outer one prints content, which prints its
 * lists, which print each item.
 */
package com.elnenor.resourceShop.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 专题详情
 */

public class ThemeDetailsEntity {

    /**
     * Read from the JSON key art_id and kept as a String, so a numeric id in the payload is held
     * as text and must be parsed by the caller if arithmetic is needed.
     */
    @SerializedName("art_id")
    private String artId;
    @SerializedName("cover")
    private String cover;
    @SerializedName("name")
    private String name;
    @SerializedName("desc")
    private String desc;
    /**
     * The unlock value stays a raw String; no mapping to a boolean or enum happens here, so any
     * comparison against expected values is up to the reading code.
     */
    @SerializedName("unlock")
    private String unlock;
    /**
     * unlock_title, unlock_url, unlock_str and unlock_img form one group with unlock; they are
     * filled independently, so any of them may be null even when the others are set.
     */
    @SerializedName("unlock_title")
    private String unlockTitle;
    @SerializedName("unlock_url")
    private String unlockUrl;
    @SerializedName("unlock_str")
    private String unlockStr;
    @SerializedName("unlock_img")
    private String unlockImg;
    /**
     * The share_* keys mirror the unlock_* group and are likewise independent Strings with no
     * cross-checks.
     */
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("share_str")
    private String shareStr;
    @SerializedName("share_img")
    private String shareImg;
    @SerializedName("thumb")
    private String thumb;
    /**
     * Stored exactly as sent under tag_color; it is not turned into a color value here, so
     * converting it is left to the code that reads it.
     */
    @SerializedName("tag_color")
    private String tagColor;
    @SerializedName("subtitle")
    private String subtitle;
    /**
     * theme_type is kept as text; nothing in this class branches on it.
     */
    @SerializedName("theme_type")
    private String themeType;
    /**
     * The one non-String field of the outer class: Gson builds a ContentBean from the nested
     * content object, and the field stays null when that key is absent or JSON null.
     */
    @SerializedName("content")
    private ContentBean content;

    /**
     * Like every accessor in this class, returns the stored value with no fallback, so a missing
     * art_id comes back as null rather than an empty string.
     */
    public String getArtId() {
        return artId;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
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

    public String getUnlock() {
        return unlock;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    /**
     * statId is declared further down the class; Java allows a method to use a field declared
     * after it, so the position has no effect on behaviour.
     */
    public String getStatId() {
        return statId;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    /**
     * The accessor name copies the underscore field name rather than a camel-case form, so callers
     * must use getStat_share_id and setStat_share_id exactly.
     */
    public String getStat_share_id() {
        return stat_share_id;
    }

    public void setStat_share_id(String stat_share_id) {
        this.stat_share_id = stat_share_id;
    }

    /**
     * Bound to stat_id; placed after the accessors but still filled by Gson like the fields above.
     */
    @SerializedName("stat_id")
    private String statId;
    /**
     * Bound to stat_share_id; unlike the other fields its Java name keeps the JSON spelling.
     */
    @SerializedName("stat_share_id")
    private String stat_share_id;
    /**
     * Returns the same ContentBean instance held here, so changes made through it, such as editing
     * its lists, are seen by every later reader of this entity.
     */
    public ContentBean getContent() {
        return content;
    }

    /**
     * Replaces the whole content object; passing null makes getContent return null afterwards.
     */
    public void setContent(ContentBean content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the word null inside the quotes, for example
        // name='null'; content is appended through its own toString, so the output nests
        // ContentBean and its lists.
        return "ThemeDetailsEntity{" +
                "artId='" + artId + '\'' +
                ", cover='" + cover + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", unlock='" + unlock + '\'' +
                ", unlockTitle='" + unlockTitle + '\'' +
                ", unlockUrl='" + unlockUrl + '\'' +
                ", unlockStr='" + unlockStr + '\'' +
                ", unlockImg='" + unlockImg + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareStr='" + shareStr + '\'' +
                ", shareImg='" + shareImg + '\'' +
                ", thumb='" + thumb + '\'' +
                ", tagColor='" + tagColor + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", themeType='" + themeType + '\'' +
                ", statId='" + statId + '\'' +
                ", content=" + content +
                '}';
    }

    /**
     * Declared static, so it can be created without an enclosing ThemeDetailsEntity; it only
     * groups the three item lists found under the content key.
     */
    public static class ContentBean {
        /**
         * Gson fills this from a JSON array; an empty array gives an empty list while a missing
         * key leaves it null, so callers must tell the two apart.
         */
        @SerializedName("filter")
        private List<FilterBean> filter;
        /**
         * Holds Light_effect items from light_effect; the field and accessor names keep the JSON
         * spelling.
         */
        @SerializedName("light_effect")
        private List<Light_effect> light_effect;
        /**
         * Holds Attitude items from the attitude key, with the same null-versus-empty rule as
         * filter.
         */
        @SerializedName("attitude")
        private List<Attitude> attitude;

        /**
         * Returns the list object itself, not a copy, so adding or removing items through it
         * alters this ContentBean.
         */
        public List<FilterBean> getFilter() {
            return filter;
        }

        public void setFilter(List<FilterBean> filter) {
            this.filter = filter;
        }

        /**
         * The accessor name matches the underscore field, so callers use getLight_effect and
         * setLight_effect.
         */
        public List<Light_effect> getLight_effect() {
            return light_effect;
        }

        public void setLight_effect(List<Light_effect> light_effect) {
            this.light_effect = light_effect;
        }

        public List<Attitude> getAttitude() {
            return attitude;
        }

        public void setAttitude(List<Attitude> attitude) {
            this.attitude = attitude;
        }

        @Override
        public String toString() {
            // Each list prints through List.toString, which calls every element's toString, giving
            // output like filter=[FilterBean{...}, FilterBean{...}]; a null list prints as
            // filter=null.
            return "ContentBean{" +
                    "filter=" + filter +
                    ", light_effect=" + light_effect +
                    ", attitude=" + attitude +
                    '}';
        }

        /**
         * Static nested class, so it can be built on its own; it maps the same set of item keys as
         * Light_effect and Attitude, covering id, title, desc, cover, download_url, the unlock and
         * share groups and the two stat keys.
         */
        public static class FilterBean {
            /**
             * Per-item unlock String, separate from the theme-level unlock on the outer class, so
             * an item and its theme can carry different values.
             */
            @SerializedName("unlock")
            private String unlock;
            @SerializedName("id")
            private String id;
            @SerializedName("title")
            private String title;
            @SerializedName("desc")
            private String desc;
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

            /**
             * Reads downloadUrl, which is declared a few lines below; declaration order does not
             * matter for access.
             */
            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            @SerializedName("share_str")
            private String shareStr;
            @SerializedName("share_img")
            private String shareImg;
            @SerializedName("cover")
            private String cover;
            /**
             * Bound to download_url and, like the other item fields, left null when the item's
             * JSON lacks that key.
             */
            @SerializedName("download_url")
            private String downloadUrl;
            /**
             * stat_id and stat_share_id here belong to the single item and are independent of the
             * outer entity's stat fields.
             */
            @SerializedName("stat_id")
            private String statId;
            @SerializedName("stat_share_id")
            private String stat_share_id;


            public String getUnlock() {
                return unlock;
            }

            public void setUnlock(String unlock) {
                this.unlock = unlock;
            }



            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            /**
             * The item id is a String; nothing here checks that ids are unique within a list, so
             * duplicates in the payload are kept as separate items.
             */
            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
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

            public String getStatId() {
                return statId;
            }

            public void setStatId(String statId) {
                this.statId = statId;
            }

            public String getStat_share_id() {
                return stat_share_id;
            }

            public void setStat_share_id(String stat_share_id) {
                this.stat_share_id = stat_share_id;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            @Override
            public String toString() {
                // Prints downloadUrl first and then the remaining fields in a fixed order; with an
                // item whose title is Warm and whose other fields are all null, the output shows
                // title='Warm' and every other value as 'null'.
                return "FilterBean{" +
                        "downloadUrl='" + downloadUrl + '\'' +
                        ", unlock='" + unlock + '\'' +
                        ", id='" + id + '\'' +
                        ", title='" + title + '\'' +
                        ", desc='" + desc + '\'' +
                        ", unlockTitle='" + unlockTitle + '\'' +
                        ", unlockUrl='" + unlockUrl + '\'' +
                        ", unlockStr='" + unlockStr + '\'' +
                        ", unlockImg='" + unlockImg + '\'' +
                        ", shareTitle='" + shareTitle + '\'' +
                        ", shareUrl='" + shareUrl + '\'' +
                        ", shareStr='" + shareStr + '\'' +
                        ", shareImg='" + shareImg + '\'' +
                        ", statId='" + statId + '\'' +
                        ", cover='" + cover + '\'' +
                        '}';
            }
        }

        /**
         * Declared without static, so each instance holds a reference to an enclosing ContentBean,
         * and code outside ContentBean must create one as content.new Light_effect().
         */
        public class Light_effect {

            /**
             * Maps download_url for this item, with the same unlock, share and stat fields as
             * FilterBean under the same JSON keys.
             */
            @SerializedName("download_url")
            private String downloadUrl;
            @SerializedName("unlock")
            private String unlock;
            @SerializedName("id")
            private String id;
            @SerializedName("title")
            private String title;
            @SerializedName("desc")
            private String desc;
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
            /**
             * Item-level stat_id, kept separate from the theme-level statId.
             */
            @SerializedName("stat_id")
            private String statId;
            @SerializedName("stat_share_id")
            private String stat_share_id;
            @SerializedName("cover")
            private String cover;

            /**
             * Returns the stored String unchanged; a missing download_url yields null, so the
             * caller checks before using it.
             */
            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public String getUnlock() {
                return unlock;
            }

            public void setUnlock(String unlock) {
                this.unlock = unlock;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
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

            public String getStatId() {
                return statId;
            }

            public void setStatId(String statId) {
                this.statId = statId;
            }

            public String getStat_share_id() {
                return stat_share_id;
            }

            public void setStat_share_id(String stat_share_id) {
                this.stat_share_id = stat_share_id;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            @Override
            public String toString() {
                // Same layout as FilterBean's output but headed Light_effect, so log lines show
                // which of the three lists an item came from.
                return "Light_effect{" +
                        "downloadUrl='" + downloadUrl + '\'' +
                        ", unlock='" + unlock + '\'' +
                        ", id='" + id + '\'' +
                        ", title='" + title + '\'' +
                        ", desc='" + desc + '\'' +
                        ", unlockTitle='" + unlockTitle + '\'' +
                        ", unlockUrl='" + unlockUrl + '\'' +
                        ", unlockStr='" + unlockStr + '\'' +
                        ", unlockImg='" + unlockImg + '\'' +
                        ", shareTitle='" + shareTitle + '\'' +
                        ", shareUrl='" + shareUrl + '\'' +
                        ", shareStr='" + shareStr + '\'' +
                        ", shareImg='" + shareImg + '\'' +
                        ", statId='" + statId + '\'' +
                        ", cover='" + cover + '\'' +
                        '}';
            }
        }

        /**
         * Also a non-static inner class of ContentBean, so outside code creates it as content.new
         * Attitude(); its JSON keys are the same as the other two item classes.
         */
        public class Attitude {
            @SerializedName("download_url")
            private String downloadUrl;

            /**
             * The accessors sit between the field declarations; placement within the class does
             * not change how Gson or callers reach the fields.
             */
            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }
            @SerializedName("unlock")
            private String unlock;
            @SerializedName("id")
            private String id;
            @SerializedName("title")
            private String title;
            @SerializedName("desc")
            private String desc;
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
            @SerializedName("stat_id")
            private String statId;
            @SerializedName("stat_share_id")
            private String stat_share_id;
            /**
             * Named after the underscore field like the other stat_share_id accessors, so all
             * three item classes share the getStat_share_id and setStat_share_id names.
             */
            public String getStat_share_id() {
                return stat_share_id;
            }

            public void setStat_share_id(String stat_share_id) {
                this.stat_share_id = stat_share_id;
            }
            /**
             * Bound to cover and declared after some of the accessors; Gson fills it like the
             * other fields.
             */
            @SerializedName("cover")
            private String cover;

            public String getUnlock() {
                return unlock;
            }

            public void setUnlock(String unlock) {
                this.unlock = unlock;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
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

            public String getStatId() {
                return statId;
            }

            public void setStatId(String statId) {
                this.statId = statId;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            @Override
            public String toString() {
                // Headed Attitude and printing the same fields in the same order as the other two
                // item classes, which keeps log output comparable across the lists.
                return "Attitude{" +
                        "downloadUrl='" + downloadUrl + '\'' +
                        ", unlock='" + unlock + '\'' +
                        ", id='" + id + '\'' +
                        ", title='" + title + '\'' +
                        ", desc='" + desc + '\'' +
                        ", unlockTitle='" + unlockTitle + '\'' +
                        ", unlockUrl='" + unlockUrl + '\'' +
                        ", unlockStr='" + unlockStr + '\'' +
                        ", unlockImg='" + unlockImg + '\'' +
                        ", shareTitle='" + shareTitle + '\'' +
                        ", shareUrl='" + shareUrl + '\'' +
                        ", shareStr='" + shareStr + '\'' +
                        ", shareImg='" + shareImg + '\'' +
                        ", statId='" + statId + '\'' +
                        ", cover='" + cover + '\'' +
                        '}';
            }
        }
    }
}
