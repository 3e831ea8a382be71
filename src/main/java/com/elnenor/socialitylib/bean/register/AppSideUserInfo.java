/*
 * Holds a user's profile: a gender code, location, a birthday split into day, month and year ints,
 * icon and nickname. It also carries an edit flag, icon violation details and the chosen dating
 * field.
 */
package com.elnenor.socialitylib.bean.register;

import com.elnenor.socialitylib.bean.BaseInfo;

public class AppSideUserInfo extends BaseInfo {
    public int user_id;
    public int sexual;//性别: 0-女; 1-男
    public int location_id;
    public String location_name;
    public int birthday_day;
    public int birthday_month;
    public int birthday_year;
    public String user_icon;
    public String nickname;

    public boolean needToEdit;
    public IconIllegal iconIllegal;//头像违规信息

    public int selectedDatingField;//[交友领域：1、APP内聊天，2、玩乐社交]
    public static class IconIllegal {
        public boolean mainImageIllegal;//false:不违规，true：违规（上次的头像拦截与上上次的不同）
        public String illegalIconUrl;//头像违规引导需要的
    }
}
