/*
 * Describes one recommended voice item, with its id, duration, audio URL and like state, plus the
 * posting user in a nested UserInfo.
 */
package com.elnenor.socialitylib.bean.recommandvoice;

import com.elnenor.socialitylib.bean.BaseInfo;

public class RecommandVoiceInfo extends BaseInfo {

    public int art_id;
    public int voice_time;
    public String voice_url;
    public boolean is_like;
    public UserInfo user_info;

    public static class UserInfo {
        public int user_id;
        public String nickname;
        public String user_icon;
    }

}
