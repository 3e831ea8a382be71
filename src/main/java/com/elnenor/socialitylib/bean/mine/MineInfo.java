/*
 * Gathers a user's profile page: base info, cartoon avatar, media, mood, voice, tags, dynamics,
 * topics, dating fields, popularity, VIP and ban state, match data and display checks. The nested
 * holders are Serializable so the whole graph can go through Java serialization.
 */
package com.elnenor.socialitylib.bean.mine;

import androidx.annotation.NonNull;

import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfo implements Serializable {

    public BanTalk ban_talk;

    public MineBaseInfo user_info;

    /**
     * This top-level remainder is a separate field from Match.remainder; nothing here copies one
     * into the other.
     */
    public int remainder;

    public CartoonInfo cartoonIcon;
    public ArrayList<MediaData> media_images;
    public MoodInfo mood;
    public VoiceInfo voiceIntroduce;
    public Intercalate intercalate;
    public int matchType;
    public MineTagList user_tags;
    public DynamicData dynamic;
    public List<HotChatTopic> topic;
    public ArrayList<FriendFieldInfo> dating_field;
    public int common_dating_field_count;
    @SerializedName("popularity")
    public Popularity popularity;
    public int relation;
    public int is_vip;
    /**
     * Gson fills this from the offline_time key.
     */
    @SerializedName("offline_time")
    public String login_time_difference;

    // 0:普通会员 1:优享会员 2:尊崇会员
    public int vip;
    // 会员到期时间,单位秒,为0表示不是会员
    public int vip_expire_time;
    public Match match;
    public DisplayConfig displayConfig;

    // 等级
    public int grade;

    public static class CartoonInfo implements Serializable {
        public String url;
        /**
         * Reuses the ConfigBean from RegisterAvatarInfo, where each part is a full BodyBeanX,
         * rather than the int-based MineAvatarInfo.Config.
         */
        public RegisterAvatarInfo.ConfigBean config;
        public String without_bg;
    }

    public static class Match implements Serializable {
        public int remainder;//vip-本月剩余配对次数
        public int sayhi_total_num;//微心动总次数
        public boolean autoMatch;//是否开启自动匹配中
    }

    public static class DisplayConfig implements Serializable { //审核配置
        public boolean requireCtIcon;//形象设为必填项
        public boolean requireCtTips;//形象提示一下
        public boolean mainImageIllegal;//首图审核不通过
        public String illegalIconUrl;//审核不通过icon
        public boolean compulsoryCertification;//强制真实性认证通过
        public boolean requireComplement;//资料待完善
        public boolean infoPerfectDisplay;//基本资料完善度展示
    }

    public static class Intercalate implements Serializable {
        public int show_ct_icon;//待更换卡通形象按钮
        /**
         * Starts at 1, while show_ct_icon starts at 0.
         */
        public int show_age = 1;
    }

    public static class BanTalkInfo implements Serializable {
        public int ban_day;//是否为永久(ban_day>0非永久)
        public int end_time;//被禁言结束时间(秒)
        public int duration;//被禁言时长(秒)

        public BanTalkInfo() {
        }

        /**
         * Returns the three fields as a JSON object string; for example ban_day 3, end_time 100
         * and duration 60 give an object with those three keys. A JSONException is only printed,
         * and whatever was put before it is still returned.
         */
        @NonNull
        @Override
        public String toString() {
            JSONObject jsb = new JSONObject();
            try {
                jsb.put("ban_day", this.ban_day);
                jsb.put("end_time", this.end_time);
                jsb.put("duration", this.duration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsb.toString();
        }
    }

    /**
     * is_ban gives the flag; data carries the details and is null unless set.
     */
    public static class BanTalk implements Serializable {
        public boolean is_ban;
        public BanTalkInfo data;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing MineInfo, which
     * Java serialization then writes with it.
     */
    public class Popularity implements Serializable {

        public int friend_like;
        public int object_likes;

    }

    public static class DynamicData implements Serializable {

        public int dynamic_count;
        /**
         * Media items reuse MatchOppSexInfo.DynamicMedia; dynamic_count is a separate int and is
         * not derived from the list.
         */
        public ArrayList<MatchOppSexInfo.DynamicMedia> dynamic_media;

    }

}
