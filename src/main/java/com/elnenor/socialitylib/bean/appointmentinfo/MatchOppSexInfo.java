/*
 * Holds the response of an opposite-sex match query, read by Gson. The JSON "data" array becomes a
 * list of MatchUserInfo profiles, with counters and an empty-list message beside it and an
 * "extra_data" block of time fields. Each profile gathers identity, mood, location, education,
 * VIP, certification, media, tags, topics and pets, and most fields map by their own names unless
 * @SerializedName renames them. All nested types implement Serializable, so a profile list can be
 * serialized as a whole, as MatchCacheInfo does with its cached list.
 */
package com.elnenor.socialitylib.bean.appointmentinfo;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.MineTagList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchOppSexInfo extends BaseInfo {

    /**
     * Renamed from the JSON key "data"; the field is null when the key is absent, so callers
     * should check before iterating.
     */
    @SerializedName("data")
    public ArrayList<MatchUserInfo> userInfo;
    public int surplus;

    public int today_surplus;

    public int sayhi_total_num;

    public int share_num;

    public int remainder;

    public String empty_msg;

    /**
     *  匹配完的的title提示字段
     *  "距离已经到上限了"
     */
    @SerializedName("extra_data")
    public ExtraData extraData;

    /**
     * Keyed as "extra_data" in JSON; its three ints stay 0 when the server leaves them out.
     */
    public static class ExtraData implements Serializable {
        public int min;
        public int sec;
        public int fullSec;
    }

    /**
     * One matched user's profile. Several Java names differ from their JSON keys, for example
     * avatarUrl comes from "icon_url" and userId from "user_id", so any parsing or test data must
     * use the annotated keys.
     */
    public static class MatchUserInfo implements Serializable {
        //心情开始时间
        public String  beforeActiveTime;
        /**
         * 头像路径或url
         */
        @SerializedName("icon_url")
        public String avatarUrl;
        /**
         * 昵称
         */
        @SerializedName("nickname")
        public String nickName;
        /**
         * 实名
         */
        @SerializedName("realname")
        public String realName;
        /**
         * 3D头像
         */
        public MineInfo.CartoonInfo cartoonIcon;
        public MoodInfo mood;
        @SerializedName("location_id")
        public String locationId;
        /**
         * user_id is read as a String here, unlike the int user_id in SayHiInfo.UserInfo.
         */
        @SerializedName("user_id")
        public String userId;
        public String sex;
        @SerializedName("location_name")
        public String locationName;
        public String company;
        public String trade;
        public String jobs;
        public String graduate_institutions;
        /**
         * Kept as a String, so a code from the list is compared as text such as "5", not as the
         * number 5.
         */
        @SerializedName("edu_level")
        public String eduLevel;//0:不填;1:初中;2:高中;3:中专;4:大专;5:本科;6:硕士;7:博士;16:中等专科学校;17:职业高中;18:技工学校;21:小学;
        public String stature;//身高；如150
        public String constellation;//星座；如1：白羊座
        // vip等级(0:普通, 1:箭在弦上 ,2:冲锋陷阵, 3:雷霆万钧)
        public int vip_grade;
        /**
         * 是否是vip
         */
        //0:不是会员,1:是会员
        public int is_vip;
        /**
         * 月等级称呼
         */
        public String monthly_grade_name;
        public int media_count;
        public int grade;
        /**
         * 认证状态  （0未认证，1认证）
         */
        @SerializedName("icon_cert")
        public int iconCert;
        public String signature;
        /**
         * Gson builds this class through its implicit no-arg constructor, so this initializer runs
         * first and degree stays "0" when the JSON omits it.
         */
        public String degree = "0";
        public int age;
        @SerializedName("emotion_name")
        public String emotion;
        public String local_bannar;
        public MineInfo.Intercalate intercalate;
        public int common_tag_count;
        public int common_dating_field_count;
        public int dynamic_count;
        /**
         * 推荐理由
         */
        public String body_stamp_name;

        public int common_friend;

        /**
         * 语音介绍
         */
        public VoiceIntroduce voiceIntroduce;

        /**
         * Each entry may carry a media_url, a blurred media_url_fuzzy, a cover and separate video
         * and photo URLs, with type and the pixel size beside them.
         */
        public ArrayList<DynamicMedia> dynamic_media;
        public boolean can_send_gift;

        public List<FriendFieldInfo> dating_field;//个人标签
        public List<HotChatTopic> topic;
        public MineTagList user_tags;

        public String offline_time;
        /**
         * 用户相册视频列表信息
         */
        public ArrayList<MediaData> media_images;

        public ArrayList<EditPetList> pet_info;

    }

    /**
     * Plain Serializable holder; its ints default to 0 and its URLs to null when JSON keys are
     * missing.
     */
    public static class DynamicMedia implements Serializable {
        public String media_url;
        public String item_id;
        public String cover_img_url;
        public int type;
        public int width;
        public int height;
        public String media_url_fuzzy;

        public String video_url;
        public String photo_url;
    }

    /**
     * Times and ids are ints here, so JSON values must fit in an int to parse.
     */
    public static class VoiceIntroduce implements Serializable {
        public int voice_id;
        public String voice_url;
        public int add_time;
        public int update_time;
        public int see_status;
        public int user_id;
    }
}
