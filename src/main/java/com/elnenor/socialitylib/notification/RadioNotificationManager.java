/*
 * Picks a text from contents and posts it as a notification through NotificationHelper, and
 * supplies the alarm schedule. loadConfig runs before either action: it takes the server-pushed
 * texts and crons from AppCache when present, and otherwise fills seven 18:00 entries for days 1
 * to 7. All of this state lives in static fields, so one load affects every later caller.
 */
package com.elnenor.socialitylib.notification;

import android.content.Context;

import app.dialog.AppCache;

import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class RadioNotificationManager {

    /**
     * One schedule entry; the built-in entries use "HH:mm" times and day strings "1" to "7".
     */
    public static class AlarmInfo implements Serializable {
        public String time;

        public String day;
    }

    public static final String days[] = {"1", "2", "3", "4", "5", "6", "7"};

    /**
     * Replaced by loadConfig only when the pushed list is non-empty, so it is never empty when
     * read.
     */
    public static String contents[] = {
            "每晚20:00的节目已开始...",
            "今晚的8点，你会遇上哪样的声音呢？",
            "你喜欢的声音仍未挂断...",
            "Hello! It's me. I was wondering...",
            "这里是陪伴电台，7x24h年终无休...",
            "阴天、雨天、晴天，不如我们聊天",
            "喜欢自己独处，也喜欢与你相处",
            "陌生并不存在，我们都有一样的孤独",
            "大江、大海、山川、湖泊，你和我",
            "世界很美，刚好有你。你好，陌生人...",
    };

    /**
     * Null until the first load. Once set, the default block never runs again, but pushed crons
     * still replace it on any later load.
     */
    public static ArrayList<AlarmInfo> alarms;

    /**
     * Returns the shared list itself, so changes made by a caller are seen by later callers.
     */
    public static ArrayList<AlarmInfo> getAlarms(Context context) {
        loadConfig(context);
        return alarms;
    }

    // Uses the server-pushed texts and schedule when available, otherwise 18:00 every day.
    private static void loadConfig(Context context) {
        EngagementListModel.RadioPushInfo info = (EngagementListModel.RadioPushInfo) AppCache.getChatPush(context);
        if (info != null) {
            // A null or empty pushed list keeps the texts that are already there.
            if (info.contents != null && !info.contents.isEmpty()) {
                contents = info.contents.toArray(new String[info.contents.size()]);
            }
            if (info.crons != null) {
                alarms = info.crons;
            }
        }
        // The defaults are used only when neither the pushed data nor an earlier load has set the
        // alarms.
        if (alarms == null) {
            alarms = new ArrayList<>();
            AlarmInfo a;
            a = new AlarmInfo();
            a.time = "18:00";
            a.day = "1";
            alarms.add(a);
            a = new AlarmInfo();
            a.time = "18:00";
            a.day = "2";
            alarms.add(a);
            a = new AlarmInfo();
            a.time = "18:00";
            a.day = "3";
            alarms.add(a);
            a = new AlarmInfo();
            a.time = "18:00";
            a.day = "4";
            alarms.add(a);
            a = new AlarmInfo();
            a.time = "18:00";
            a.day = "5";
            alarms.add(a);
            a = new AlarmInfo();
            a.time = "18:00";
            a.day = "6";
            alarms.add(a);
            a = new AlarmInfo();
            a.time = "18:00";
            a.day = "7";
            alarms.add(a);
        }
    }

    public static void sendRandomNotification(Context context) {
        loadConfig(context);
        // nextInt(length) gives an index from 0 to length - 1, which is in range because contents
        // is never empty.
        String c = contents[(new Random()).nextInt(contents.length)];
        // Re-initialises the helper on every call, replacing its context and builder.
        NotificationHelper.getInstance().init(context);
        // The fixed id 1001 means each call replaces the previous radio notification; newCount 1
        // is added to the badge.
        NotificationHelper.getInstance().showMessage(1001, c, 1);
    }
}
