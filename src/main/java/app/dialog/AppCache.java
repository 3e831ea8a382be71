/*
 * Caches per-screen data objects in shared preferences through PrefsHelper, each under a fixed
 * string prefix. Most keys append UserPrefs.getUserId(context), so each signed-in user gets a
 * separate entry. Completion_MineInfo and Mine_LevelInfo are stored under the bare prefix and are
 * shared by whoever is signed in. Every save writes through PrefsHelper.putObject, every get reads
 * through PrefsHelper.getObject and every clear calls PrefsHelper.remove, so a matching save, get
 * and clear must build the identical key string. Getters return null when nothing is stored or the
 * stored bytes cannot be read back.
 */
package app.dialog;

import android.content.Context;

import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.redpoint.BeLikeInfo;

/**
 * Holds only static methods; all state lives in the preferences file that PrefsHelper opens.
 */
public class AppCache {
    /**
     * Removes the unscoped completion entry, the same key that saveCompletionMineInfo writes
     * without a user id suffix.
     */
    public static void clearCompletionMineInfo(Context context) {
        PrefsHelper.remove(context, "Completion_MineInfo");
    }

    /**
     * The key is the prefix plus the current user id, so with user id 42 it removes
     * Friend_CardInfo42, and entries saved under another user id stay in place.
     */
    public static void clearFriendCardInfo(Context context) {
        PrefsHelper.remove(context, "Friend_CardInfo" + UserPrefs.getUserId(context));
    }

    /**
     * Uses the prefix exactly as spelled in saveMatchCardInfo and getMatchCardInfo; changing the
     * string in only one of the three would leave the stored card unreachable.
     */
    public static void clearMatchCardInfo(Context context) {
        PrefsHelper.remove(context, "Macth_CardInfo" + UserPrefs.getUserId(context));
    }

    /**
     * Clears four entries: the user-scoped mine info and cartoon icon info, plus the unscoped
     * level and completion entries. The unscoped two carry no id, so they are removed for every
     * account on the device at once.
     */
    public static void clearMineCaches(Context context) {
        PrefsHelper.remove(context, "Mine_MineInfo" + UserPrefs.getUserId(context));
        PrefsHelper.remove(context, "Mine_LevelInfo");
        PrefsHelper.remove(context, "Completion_MineInfo");
        PrefsHelper.remove(context, "cartoon_icon_info" + UserPrefs.getUserId(context));
    }

    /**
     * Removes only the publish history key; the TOPIC_HISTORY entry is separate and is cleared by
     * clearTopicHistory.
     */
    public static void clearTopicPublishHistory(Context context) {
        PrefsHelper.remove(context, "TOPIC_PUBLISH_HISTORY" + UserPrefs.getUserId(context));
    }

    /**
     * Removes only TOPIC_HISTORY for the current user; TOPIC_PUBLISH_HISTORY is untouched.
     */
    public static void clearTopicHistory(Context context) {
        PrefsHelper.remove(context, "TOPIC_HISTORY" + UserPrefs.getUserId(context));
    }

    /**
     * Returns the deserialized object without a cast; the caller must know its real type.
     */
    public static Object getChatAlreadyEngagement(Context context) {
        return PrefsHelper.getObject(context, "CHAT_ALREADY_ENGAGEMENT" + UserPrefs.getUserId(context));
    }

    /**
     * A separate key from CHAT_ALREADY_ENGAGEMENT, because the _MODELLIST text comes before the
     * user id, so the two entries never overwrite each other.
     */
    public static Object getChatAlreadyEngagementList(Context context) {
        return PrefsHelper.getObject(context, "CHAT_ALREADY_ENGAGEMENT_MODELLIST" + UserPrefs.getUserId(context));
    }

    /**
     * The cast happens here, outside getObject's catch, so an object of another type stored under
     * this key throws ClassCastException to the caller. A missing entry casts cleanly to null.
     */
    public static BeLikeInfo getBeLikeInfo(Context context) {
        return (BeLikeInfo) PrefsHelper.getObject(context, "BeLikeInfo" + UserPrefs.getUserId(context));
    }

    public static Object getCartoonIconInfo(Context context) {
        return PrefsHelper.getObject(context, "cartoon_icon_info" + UserPrefs.getUserId(context));
    }

    public static Object getChatPush(Context context) {
        return PrefsHelper.getObject(context, "chat_push" + UserPrefs.getUserId(context));
    }

    public static Object getCommentInfo(Context context) {
        return PrefsHelper.getObject(context, "comment_info" + UserPrefs.getUserId(context));
    }

    /**
     * Reads the unscoped key, so after a user switch it still returns what the previous user
     * saved, until clearCompletionMineInfo or clearMineCaches runs.
     */
    public static Object getCompletionMineInfo(Context context) {
        return PrefsHelper.getObject(context, "Completion_MineInfo");
    }

    /**
     * Same cast rule as getBeLikeInfo: the stored object must be a FriendFieldInfo or null.
     */
    public static FriendFieldInfo getFirstFriendField(Context context) {
        return (FriendFieldInfo) PrefsHelper.getObject(context, "FirstFriendField" + UserPrefs.getUserId(context));
    }

    public static Object getFriendCardInfo(Context context) {
        return PrefsHelper.getObject(context, "Friend_CardInfo" + UserPrefs.getUserId(context));
    }

    public static Object getFieldField(Context context) {
        return PrefsHelper.getObject(context, "FIELD_FIELD" + UserPrefs.getUserId(context));
    }

    public static Object getTopicHot(Context context) {
        return PrefsHelper.getObject(context, "topic_hot" + UserPrefs.getUserId(context));
    }

    /**
     * Unscoped like the completion entry; among these methods only clearMineCaches removes it.
     */
    public static Object getMineLevelInfo(Context context) {
        return PrefsHelper.getObject(context, "Mine_LevelInfo");
    }

    public static Object getLikeInfo(Context context) {
        return PrefsHelper.getObject(context, "like_info" + UserPrefs.getUserId(context));
    }

    public static Object getMatchCardInfo(Context context) {
        return PrefsHelper.getObject(context, "Macth_CardInfo" + UserPrefs.getUserId(context));
    }

    public static Object getMeetMe(Context context) {
        return PrefsHelper.getObject(context, "meet_me" + UserPrefs.getUserId(context));
    }

    public static Object getMineInfo(Context context) {
        return PrefsHelper.getObject(context, "Mine_MineInfo" + UserPrefs.getUserId(context));
    }

    public static Object getOpusInfo(Context context) {
        return PrefsHelper.getObject(context, "OPUS_INFO" + UserPrefs.getUserId(context));
    }

    public static Object getTopicPublishHistory(Context context) {
        return PrefsHelper.getObject(context, "TOPIC_PUBLISH_HISTORY" + UserPrefs.getUserId(context));
    }

    public static Object getTopicRecommend(Context context) {
        return PrefsHelper.getObject(context, "topic_recommend" + UserPrefs.getUserId(context));
    }

    public static Object getTopicHistory(Context context) {
        return PrefsHelper.getObject(context, "TOPIC_HISTORY" + UserPrefs.getUserId(context));
    }

    /**
     * The prefix is CHAT_WAITE_ENGAGEMENT as spelled, the same string saveChatWaitEngagement
     * writes.
     */
    public static Object getChatWaitEngagement(Context context) {
        return PrefsHelper.getObject(context, "CHAT_WAITE_ENGAGEMENT" + UserPrefs.getUserId(context));
    }

    /**
     * A null obj removes the entry instead of storing it, because putObject treats null as a
     * delete.
     */
    public static void saveChatAlreadyEngagement(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "CHAT_ALREADY_ENGAGEMENT" + UserPrefs.getUserId(context));
    }

    public static void saveChatAlreadyEngagementList(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "CHAT_ALREADY_ENGAGEMENT_MODELLIST" + UserPrefs.getUserId(context));
    }

    /**
     * The object must be serializable. Otherwise putObject logs the IOException and leaves the
     * previous value in place.
     */
    public static void saveBeLikeInfo(Context context, BeLikeInfo info) {
        PrefsHelper.putObject(context, info, "BeLikeInfo" + UserPrefs.getUserId(context));
    }

    public static void saveCartoonIconInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "cartoon_icon_info" + UserPrefs.getUserId(context));
    }

    public static void saveChatPush(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "chat_push" + UserPrefs.getUserId(context));
    }

    public static void saveCommentInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "comment_info" + UserPrefs.getUserId(context));
    }

    /**
     * Written without the user id, so one value is shared by every account on the device.
     */
    public static void saveCompletionMineInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "Completion_MineInfo");
    }

    public static void saveFirstFriendField(Context context, FriendFieldInfo info) {
        PrefsHelper.putObject(context, info, "FirstFriendField" + UserPrefs.getUserId(context));
    }

    public static void saveFriendCardInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "Friend_CardInfo" + UserPrefs.getUserId(context));
    }

    public static void saveFieldField(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "FIELD_FIELD" + UserPrefs.getUserId(context));
    }

    public static void saveTopicHot(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "topic_hot" + UserPrefs.getUserId(context));
    }

    /**
     * Unscoped, like saveCompletionMineInfo; the value survives a user switch until
     * clearMineCaches.
     */
    public static void saveMineLevelInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "Mine_LevelInfo");
    }

    public static void saveLikeInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "like_info" + UserPrefs.getUserId(context));
    }

    public static void saveMatchCardInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "Macth_CardInfo" + UserPrefs.getUserId(context));
    }

    public static void saveMeetMe(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "meet_me" + UserPrefs.getUserId(context));
    }

    public static void saveMineInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "Mine_MineInfo" + UserPrefs.getUserId(context));
    }

    public static void saveOpusInfo(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "OPUS_INFO" + UserPrefs.getUserId(context));
    }

    public static void saveTopicPublishHistory(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "TOPIC_PUBLISH_HISTORY" + UserPrefs.getUserId(context));
    }

    public static void saveTopicRecommend(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "topic_recommend" + UserPrefs.getUserId(context));
    }

    public static void saveTopicHistory(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "TOPIC_HISTORY" + UserPrefs.getUserId(context));
    }

    public static void saveChatWaitEngagement(Context context, Object obj) {
        PrefsHelper.putObject(context, obj, "CHAT_WAITE_ENGAGEMENT" + UserPrefs.getUserId(context));
    }
}
