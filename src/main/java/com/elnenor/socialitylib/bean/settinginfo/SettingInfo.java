/*
 * Holds a user's settings: visibility and call permissions, an age range, location and
 * notification switches, timestamps, a bean balance and share data.
 */
package com.elnenor.socialitylib.bean.settinginfo;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;

public class SettingInfo extends BaseInfo {
    public int user_id;
    /**
     * Kept as a String, so the 0, 1 and 2 codes must be compared as text, for example "1".
     */
    public String show_sex;//0-只允许我只能看到异性用户；1-都可以看；2-都可以看，但都不能看到我
    public int voice_call;//@0:允许普通用户语音请求,1不允许;
    public int min_age;//用户限制的最小年龄
    public int max_age;//用户限制的最大年龄
    public String location_status;//: 1-关闭定位权限; 2-开启定位权限
    public boolean app_notification;//: 系统通知状态@0.否 @1.是
    public boolean tryst_remind;//: 语私约提醒，0关闭，1打开
    public boolean common_contact_warn;//: 常用联系提醒，0关闭，1打开
    public boolean shield_address;//敏感地址过滤，0关闭，1开启
    public boolean vibrate;//: APP震动提醒，0为关闭，1为打开
    public boolean sound;//消息提示音，0为关闭，1为打开
    public int add_time;
    public int update_time;
    public int user_bud;//豆子余额
    public ShareInfo share;//分享
}
