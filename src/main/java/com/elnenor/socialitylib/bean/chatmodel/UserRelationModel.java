/*
 * Splits a relation record into three parts held by ship, friend and user. FriendInfo and UserInfo
 * repeat several fields (sex, nickname, user_icon, authenticate_status, sex_orientation, status)
 * with the same names and types, and FriendInfo adds more. Every nested class here is a non-static
 * inner class, so building one in code needs an enclosing instance.
 */
package com.elnenor.socialitylib.bean.chatmodel;

import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;

import java.util.ArrayList;

public class UserRelationModel {


    public ShipInfo ship;
    public FriendInfo friend;
    public UserInfo user;

    public class ShipInfo {
        public String distance;
        public int intimacy;
        public int is_master;
        public int match_time;
        public int type;
        public int from;
        public int expire_time;
        public int delay_time;
        public int match_from;

        public int voice_call_intimacy;
    }

    public class FriendInfo {
        public String status;
        public int is_vip;
        public String trade;
        public int authenticate_status;
        public String emotion_name;
        public String user_icon;
        public String nickname;
        public int last_login_time;
        public int emotion_id;
        public int sex;
        public String offline_time;
        public int official;
        public int icon_cert;
        public int sex_orientation;

        public int voice_call;

        /**
         * Uses the MoodInfo nested here, not com.elnenor.socialitylib.bean.discovery.MoodInfo,
         * which has more fields; the two types are not interchangeable.
         */
        public MoodInfo mood;

        public ArrayList<FriendFieldInfo> dating_field;

        /**
         * The only camel-case field in FriendInfo, and its type is reused from MatchOppSexInfo
         * rather than declared here.
         */
        public MatchOppSexInfo.VoiceIntroduce voiceIntroduce;

        public class MoodInfo {
            public int mood_id;
            public String mood_name;
            public String mood_url;
        }
    }

    public class UserInfo {
        public int sex;
        public int authenticate_status;
        public int show_icon_type;
        public String nickname;
        public String user_icon;
        public int sex_orientation;
        public String status;

    }
}
