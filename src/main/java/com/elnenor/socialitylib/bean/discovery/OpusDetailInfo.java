/*
 * Describes one opus entry with its author, images, voice, stats, actions, share data, comments,
 * likes, topics and location, most grouped into nested classes. The nested classes are all static,
 * so, unlike the inner classes of the chat models, they can be built without an enclosing
 * OpusDetailInfo. Author data appears both in user_info and in the top-level user_id and user_icon
 * fields, and each is set and read on its own.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.elnenor.socialitylib.share.OpusShareInfo;

import java.util.ArrayList;
import java.util.List;

public class OpusDetailInfo extends BaseInfo {

    public int art_id;
    public String user_id;
    public String content;
    public OpusUserinfo user_info;
    public List<ImgUrlsBean> img_urls;
    public String user_icon;
    public String video_url;
    public int type;
    public int share_num;
    public int item_type;

    /**
     * An int here, while OpusUserinfo.has_voice is a boolean, so the two are tested differently.
     */
    public int has_voice;
    public int voice_time;
    public String voice_url;
    public int is_top;
    public int is_vouch;

    public String add_time;
    public MoodInfo mood;

    public StatsBean stats;
    public ActionBean action;

    public OpusShareInfo share;

    public OpusCmtInfo cmt;
    public OpusLikeInfo like;
    public ArrayList<TopicRecommendInfo> topic_list;

    public boolean can_auto_match;
    public int sayhi_total_num;
    public int remainder;
    public int intimacy;
    public int recommend_time;
    public int top_art_id;

    public int offline_time;
    public int last_online_time;

    public LocationBean location_info;

    /**
     * Defaults recommend_time to the current time in whole seconds: a System.currentTimeMillis()
     * result of 1,234,567 ms gives 1,234. The value stays until something assigns the field.
     */
    public OpusDetailInfo() {
        recommend_time = (int) (System.currentTimeMillis() / 1000);
    }

    public static class ImgUrlsBean extends BaseInfo {
        public String image_url;
        public String image_url_fuzzy;
        public int width;
        public int height;
    }

    public static class OpusUserinfo extends BaseInfo {
        public String user_id;
        public String user_icon;
        public String nickname;
        public int authenticate_status;
        public int is_vip;
        public int birthday_year;
        public int sexual;
        public int age;
        public String distance;
        public int add_time;
        public int id;
        public int art_like_id;
        public List<DateFieldInfo> dating_field;
        public int relation;
        public boolean has_voice;
        public boolean has_video;
        public String official_text;
        public boolean is_new;
        public int vip_grade;
        public int is_free;
        public int from_type;

        //control show user info or not . default is true;
        public boolean canShow = true;
    }

    public static class StatsBean extends BaseInfo {
        public int visit_count;
        public int like_count;
        public int cmt_count;
    }

    public static class ActionBean extends BaseInfo {
        public int is_like;
        public int is_del;
    }

    public static class LocationBean extends BaseInfo {
        public String latitude;
        public String longitude;
        public String loca_description;
        public String loca_summary;
    }

    /**
     * count is stored apart from list and need not equal list.size().
     */
    public static class OpusLikeInfo extends BaseInfo {
        public int count;
        public List<LikeInfo> list;
        /**
         * more is a String here but an int in OpusCmtInfo, so code that handles both lists cannot
         * share one check on it.
         */
        public String more;
    }

    public static class LikeInfo extends BaseInfo {
        public int like_count;
        public String like_id;
        public String user_id;
        public String user_icon;
    }

    public static class OpusCmtInfo extends BaseInfo {
        public int count;
        public List<CommentInfo> list;
        public int more;
    }
}
