/*
 * Plain data holders for one posted work in a discovery list, with the post fields at the top
 * level and nested classes for its images, author, stats, likes, comments, location and the
 * viewer's actions. None of the classes has logic; every field is public and set or read directly.
 * Each nested class extends BaseInfo like the outer one, so any shared behaviour comes from that
 * base. Field names use snake_case, and several flags (is_vouch, is_like, is_del) are held as ints
 * rather than booleans.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;

import java.util.List;

public class OpusListInfo extends BaseInfo {
    public String add_time;

    public String user_id;

    public int art_id;

    public int type;

    public int is_vouch;

    public int offline_time;

    public String content;

    /**
     * Each entry pairs a full image URL with a fuzzy variant and the pixel size of the image.
     */
    public List<ImgUrlsBean> img_urls;

    public String video_url;

    public ShareInfo share;

    public OpusUserinfo user_info;

    public MoodInfo mood;

    public StatsBean stats;

    public OpusLikeInfo like;

    public OpusCmtInfo cmt;

    public LocationBean location_info;

    public ActionBean action;

    /**
     * Static nested classes like this one can be created without an OpusListInfo instance.
     */
    public static class ImgUrlsBean extends BaseInfo{
        public String image_url_fuzzy;

        public String image_url;

        public int width;

        public int height;

    }

    public static class ActionBean extends BaseInfo{
        public int is_like;
        public int is_del;
    }

    /**
     * This location keeps coordinates as Strings, unlike the double fields of the gaode
     * LocationBean.
     */
    public static class LocationBean extends BaseInfo{
        public String loca_description;

        public String longitude;

        public String latitude;
        public String loca_summary;
    }

    public static class OpusCmtInfo extends BaseInfo{
        public int count;
        /**
         * Here more is an int, while OpusLikeInfo.more is a String.
         */
        public int more;

        public List<CommentInfo> list;

    }

    public static class OpusLikeInfo extends BaseInfo{
        public int count;

        public String more;

        public List<LikeInfo> list;

    }

    public static class LikeInfo extends BaseInfo{
        public String like_id;

        public String user_id;

        public String user_icon;

    }

    public static class StatsBean extends BaseInfo{
        public int like_count;

        public int cmt_count;

        public int visit_count;
    }

    public static class OpusUserinfo extends BaseInfo{
        public String user_icon;

        public int sexual;

        public String user_id;

        public int authenticate_status;

        public String nickname;

        public int age;
        public int birthday_year;

        public int art_like_id;

        public String distance;

        public int relation;

        public int vip_grade;

        public List<DateFieldInfo> dating_field;
    }
}
