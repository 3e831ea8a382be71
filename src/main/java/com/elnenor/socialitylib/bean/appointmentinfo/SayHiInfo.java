/*
 * Holds the result of a say-hi action: both users' short profiles, friend and tip flags, several
 * remaining-count fields and an extra limit. It implements Serializable directly and uses no
 * @SerializedName, so Gson or any serializer maps each field by its exact Java name.
 */
package com.elnenor.socialitylib.bean.appointmentinfo;

import java.io.Serializable;

public class SayHiInfo implements Serializable {
    public UserInfo userInfo;
    public UserInfo choiceInfo;
    public int surplus;
    public boolean show_tips;
    public boolean is_friend;
    public int remainder;
    public int today_surplus;
    public int sayhi_total_num;
    public int share_num;
    public ExtraData extra;


    /**
     * user_id is an int here, while MatchLikeInfo.UserInfo stores it as a String.
     */
    public static class UserInfo implements Serializable {
        public String intended_use;
        public int intended_use_id;
        public int sex_orientation;
        public int sexual;
        public int user_id;
    }

    public static class ExtraData implements Serializable {

        /**
         * 可最大使用的打招呼次数
         */
        public int limit;
    }


}
