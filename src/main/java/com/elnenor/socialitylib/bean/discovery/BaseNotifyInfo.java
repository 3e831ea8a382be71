/*
 * Shared base fields extended by CommentInfo and NotifyLikeInfo, with an embedded ArticleContent
 * for the article the record refers to by art_id.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.google.gson.annotations.SerializedName;

public class BaseNotifyInfo extends BaseInfo {

    public String user_id;
    public String nickname;
    public String user_icon;
    public int authenticate_status;
    public int is_vip;
    public int art_id;
    public int relation;
    public int add_time;
    public int offline_time;
    public ArticleContent article_content;

    public class ArticleContent extends BaseInfo {

        /**
         * Gson fills this field from the cover_img_url key, so code reading image_url_fuzzy gets
         * that value, and renaming the field leaves the key unchanged.
         */
        @SerializedName("cover_img_url")
        public String image_url_fuzzy;
        public String voice_url;
        public String voice_time;
        public String content;

    }

}
