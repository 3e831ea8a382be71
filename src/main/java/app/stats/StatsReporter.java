/*
 * Sends named analytics events through the inherited StatHelper methods, one static method per
 * event name. Every method catches Throwable and prints the stack trace, so a reporting failure
 * never reaches the caller and the event is simply lost. Most methods call onEventWithStat with
 * the caller's map third and a new empty map fourth. Avatar and gifts put the caller's map fourth
 * instead, and matching_screen uses onEventWithParams with the map alone.
 */
package app.stats;

import android.content.Context;

import app.stat.StatHelper;

import java.util.HashMap;

public class StatsReporter extends StatHelper {

    public static void reportAvatar(Context context, HashMap<String, String> params) {
        try {
            // Argument order differs here: the empty map goes in the third slot and the caller's
            // map goes last.
            onEventWithStat(context,"avatar",new HashMap<String, String>(),params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportChat(Context context, HashMap<String, String> params) {
        try {
            onEventWithStat(context, "chat",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportGifts(Context context, HashMap<String, String> params) {
        try {
            // Same order as avatar, with the caller's map in the last slot.
            onEventWithStat(context, "gifts",new HashMap<String, String>(),params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportInterest(Context context, HashMap<String, String> params) {
        try {
            onEventWithStat(context, "interest",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportMatching(Context context, HashMap<String, String> params) {
        try {
            onEventWithStat(context, "matching",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportMatchingScreen(Context context, HashMap<String, String> params) {
        try {
            // Uses the variant that takes the single map only.
            onEventWithParams(context,"matching_screen",params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportPair(Context context, HashMap<String, String> params) {
        try {
            onEventWithStat(context, "pair",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportPosted(Context context, HashMap<String, String> params) {
        try {
            onEventWithStat(context, "posted",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportComplaint(Context context, HashMap<String, String> params) {
        try {
            // The event name sent is report.
            onEventWithStat(context, "report",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportSayHi(Context context, HashMap<String, String> params) {
        try {
            onEventWithStat(context, "sayhi",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportSettings(Context context, HashMap<String, String> params) {
        try {
            onEventWithStat(context, "settings",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void reportVip(Context context, HashMap<String, String> params) {
        try {
            onEventWithStat(context, "vip",params,new HashMap<String, String>());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
