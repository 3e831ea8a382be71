/*
 * Groups follower counts with the list of following users, where each LikeUserInfo is Serializable
 * on its own and carries an id, nickname and icon.
 */
package com.elnenor.socialitylib.bean.redpoint;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class BeLikeInfo extends BaseInfo {
    //好友人数
    public int friend_num;
    //近期关注人数
    public int date_num;
    //被关注集合
    public ArrayList<LikeUserInfo> list;

    //总人数
    public int total_num;

    public static class LikeUserInfo implements Serializable {
        public int user_id;
        public String nickname;
        public String user_icon;
    }

}
