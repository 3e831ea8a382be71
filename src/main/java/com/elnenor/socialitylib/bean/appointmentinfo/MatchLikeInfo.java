/*
 * Holds the result of a like action, as read by Gson: whether it produced a match (JSON key
 * "matched"), short profiles of me and the liked user, several counters and an extra block
 * carrying a limit. The nested types implement Serializable so that the nested objects can also be
 * serialized.
 */
package com.elnenor.socialitylib.bean.appointmentinfo;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MatchLikeInfo extends BaseInfo {

    /**
     * 是否匹配
     */
    @SerializedName("matched")
    public boolean isMatch;

    /**
     * 我的资料
     */
    public UserInfo userInfo;
    /**
     * 喜欢对象的资料
     */
    public UserInfo choiceInfo;
    /**
     * 喜欢次数
     */
    public int surplus;

    /**
     * 今天可喜欢次数
     */
    public int today_surplus;

    /**
     * 累计喜欢次数
     */
    public int bud_num;

    /**
     * 是否显示奖励的文案
     */
    public boolean show_tips;

    public ExtraData extra;

    /**
     * Kept as its own nested object because the limit arrives under the separate "extra" key, not
     * beside the counters.
     */
    public static class ExtraData implements Serializable {

        /**
         * 可使用的最大喜欢次数
         */
        public int limit;
    }

    /**
     * user_id is a String here, while SayHiInfo.UserInfo uses an int user_id.
     */
    public static class UserInfo implements Serializable {
        public String user_id;
        public String icon_url;
        public String nickname;
        public String realname;
    }
}
