/*
 * Carries an engagement list response: a total count, one UserInfo per chat partner, and the radio
 * push, chat limit and chat radio settings, all as public fields. Each nested type is static and
 * Serializable, so it can be built without an outer instance and written with Java serialization
 * alongside the outer model.
 */
package com.elnenor.socialitylib.bean.engagemntmodel;

import com.elnenor.socialitylib.notification.RadioNotificationManager;
import com.imsdk.mqtt.entity.ChatMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EngagementListModel implements Serializable {

    public int total;
    /**
     * Each entry is one user. The total field is set separately, and nothing here keeps it equal
     * to the list size.
     */
    public ArrayList<UserInfo> models;
    public RadioPushInfo chat_push;
    public ChatLimit chat_limit;
    public ChatRadio chat_radio;

    public static class RadioPushInfo implements Serializable {
        public ArrayList<String> contents;
        public ArrayList<RadioNotificationManager.AlarmInfo> crons;
    }

    public static class ChatLimit implements Serializable {
        public int time_min;
    }

    public static class ChatRadio implements Serializable{
        public String title;
        public String sub_title;
        public List<String> carousels;
        public String sentences;
        public int free_times;
        public String icon;
    }
    public static class UserInfo implements Serializable {
        public int authenticate;
        public int is_vip;
        public String nick_name;
        public String user_icon;
        public String user_id;
        public int sex;
        public int official;//是否是官方号,1是0否
        public long startTimeMillis; //每个用户开始收到消息的时间戳
        public int intimacy;
        public int voice_call;
        public int vip_grade;
        public int type; // 0-匹配用户，1-互关用户，2-后台启用的用户，3-预存maybe列表用户
        public int is_new;
        /**
         * Starts at zero so a new entry can be incremented at once; the other int fields default
         * to 0 and the references default to null.
         */
        public int unreadCount = 0;

        /**
         * Created per instance, so no two users share a message list, and callers can add messages
         * without a null check.
         */
        public ArrayList<ChatMessage> lastMqttMsgs = new ArrayList<>();
        public ChatMessage mqttChatMsgVerS;//加一个verS本地标识消息
        public int add_time;//开始聊天时间
        public int leave_time;//解除聊天关系时间
    }
}
