/*
 * Turns incoming chat messages into system notifications and also posts plain text notifications.
 * enqueue keeps at most one queued message per sender and starts a single background worker, which
 * takes messages in order, runs processMessage on each and pauses between them. processMessage
 * reads the IM conversations for unread counts, then either shows the notification at once when
 * the sender's nick name is cached, or starts a thread that asks the server for the name and posts
 * showNotification to the main thread. init must run first, because it sets the context, the
 * manager, the one reused Notification.Builder and, on API 26+, the four channels that the show
 * methods choose between.
 */
package com.elnenor.socialitylib.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.badge.NotificationBadge;
import app.res.StringRes2;
import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.UrlRouter;
import app.dialog.UserPrefs;
import app.router.ActivityRoutes;
import app.im.chat.ChatDatabase;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.socialitylib.engagementlist.EngagementCache;
import com.elnenor.socialitylib.engagementlist.MatchListActivity;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.imsdk.mqtt.entity.ChatMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationHelper {

    /**
     * Set only by init; every show and lookup method reads it, so none of them work before init.
     */
    private Context context;

    /**
     * One builder is reused for every notification, so a setting left by one call stays for the
     * next unless overwritten. For example, the high priority set by showMessage below API 26
     * stays on the builder for later chat notifications.
     */
    Notification.Builder builder;
    NotificationManager notificationManager;

    /**
     * Created on the first getInstance call and shared by all callers.
     */
    private static NotificationHelper instance;

    /**
     * True while a worker thread is running. It is only read and written under the
     * NotificationHelper monitor, in enqueue/startWorker and in the worker's final block.
     */
    private boolean workerStarted = false;

    /**
     * unreadCount describes the message being processed; its sender and count text go to the
     * notification as arguments.
     */
    private int unreadCount;

    /**
     * Static and read at every show call, so a change to its icons or title applies to the next
     * notification.
     */
    public static NotificationConfig config = new NotificationConfig();

    /**
     * FIFO queue of messages waiting for the worker, locked on itself for every add and remove;
     * mergeMessage keeps it to one entry per senderId.
     */
    private ArrayList<ChatMessage> pendingMessages = new ArrayList<>();

    // Handles queued messages one by one, 3 seconds apart.
    private Runnable worker = new Runnable() {
        @Override
        public void run() {
            // The size is checked without the lock, but only this worker removes entries, so a
            // non-empty queue stays non-empty until the locked take below.
            while (pendingMessages.size() > 0) {
                ChatMessage msg = null;
                synchronized (pendingMessages) {
                    msg = pendingMessages.get(0);
                    pendingMessages.remove(0);
                }

                // Runs on the worker thread, not the main thread; with a cached nick name the
                // notification is built here directly.
                processMessage(msg);

                try {
                    // An interrupt is only logged and the loop carries on with the next message.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clearing the flag and re-checking the queue under the same monitor as enqueue means
            // a message added just as the loop ends is not lost. Either enqueue ran first and this
            // check finds the message, or it runs afterwards and sees the flag false, so it starts
            // a new worker.
            synchronized (NotificationHelper.this) {
                workerStarted = false;
                if (pendingMessages.size() > 0) {
                    startWorker();
                }
            }
        }
    };

    /**
     * Time in ms of the last alerting chat notification. It starts at 0, so the first notification
     * always alerts.
     */
    long lastNotifyTime;

    // Keeps only the latest queued message per sender.
    private void mergeMessage(ChatMessage msg) {
        // The caller holds the pendingMessages lock. The return right after remove means the
        // for-each never steps on after the list changes. The newer message goes to the tail, e.g.
        // [A1, B1] plus A2 gives [B1, A2].
        for (ChatMessage m : pendingMessages) {
            // Queued messages must have a non-null senderId.
            if (m.senderId.equals(msg.senderId)) {
                pendingMessages.remove(m);
                pendingMessages.add(msg);
                return;
            }
        }
        pendingMessages.add(msg);
    }

    /**
     * Builds a chat notification that opens the sender's chat and sets the launcher badge to
     * newCount. chatId and countText are the message's own, passed in by the caller.
     */
    private void showNotification(int notificationId, String contentText, int newCount, String chatId, String countText) {
        builder.setSmallIcon(config.smallIconRes);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), config.largeIconRes));
        // countText is the capped text from processMessage, e.g. "99+", not the raw count.
        builder.setTicker("收到" + countText + "条消息");

        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());

        Intent intent = new Intent();
        intent.setPackage(context.getApplicationInfo().packageName);
        // Implicit action limited to this app's own package by setPackage; the extra below carries
        // a link to the chat page for this chatId.
        intent.setAction(context.getApplicationInfo().packageName + ".sociality.action.open_social_page");
        UrlRouter.getInstance();
        intent.putExtra(SocialCenterExtras.linkKey, "mrs://goto?type=inner_app&pid=" + ActivityRoutes.chatPageId + "&chatID=" + chatId);
        // The request code is the notification id, so each sender has its own PendingIntent and
        // FLAG_UPDATE_CURRENT only replaces that sender's extras.
        PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pi);

        builder.setContentTitle(context.getString(config.titleRes));
        builder.setContentText(contentText);

        builder.setAutoCancel(true);

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(contentText);
        builder.setStyle(style);

        // Sound and vibration at most once every 30 seconds.
        boolean needAlert = false;
        long now = System.currentTimeMillis();
        // Worked example: notifications at 0 s, 20 s and 31 s. The first alerts because
        // lastNotifyTime is 0. At 20 s the gap to 0 s is not over 30 000 ms, so it is quiet. At 31
        // s it alerts again.
        if (now - lastNotifyTime > 30 * 1000) {
            lastNotifyTime = now;
            needAlert = true;
        }

        // On API 26+ sound and vibration are fixed by the channel, so the choice is made by
        // picking a channel id. When alerting, the four sound/vibrate preference pairs map to the
        // alert, sound, vibrate and silent ids. Otherwise only the sound preference counts,
        // choosing between the sound and silent ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(StringRes2.channelSilentId);
            if (needAlert) {
                if (UserPrefs.isSoundState(context) && UserPrefs.isVibrateState(context)) {
                    channelId = context.getString(StringRes2.channelAlertId);
                }
                if (UserPrefs.isSoundState(context) && !UserPrefs.isVibrateState(context)) {
                    channelId = context.getString(StringRes2.channelSoundId);
                }
                if (!UserPrefs.isSoundState(context) && UserPrefs.isVibrateState(context)) {
                    channelId = context.getString(StringRes2.channelVibrateId);
                }
                if (!UserPrefs.isSoundState(context) && !UserPrefs.isVibrateState(context)) {
                    channelId = context.getString(StringRes2.channelSilentId);
                }
            } else {
                if (UserPrefs.isSoundState(context)) {
                    channelId = context.getString(StringRes2.channelSoundId);
                }
                if (!UserPrefs.isSoundState(context)) {
                    channelId = context.getString(StringRes2.channelSilentId);
                }
            }
            builder.setChannelId(channelId);
        } else {
            // Below API 26 sound follows the preference on every notification, while vibration is
            // added only when alerting. For example, with both preferences on and a gap of 10 s,
            // only DEFAULT_SOUND is set.
            int defaults = UserPrefs.isSoundState(context) ? Notification.DEFAULT_SOUND : 0;
            if (needAlert && UserPrefs.isVibrateState(context)) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(Notification.BADGE_ICON_SMALL);
        }

        Notification n = builder.build();
        // The badge shows the sender's own unread count, not the total across all conversations.
        NotificationBadge.create(context, n).updateCount(newCount);
        // The id is the sender's numeric chatId, so a newer message from the same sender replaces
        // that sender's earlier notification.
        notificationManager.notify(notificationId, n);
    }

    /**
     * Blocking network call, so it must run off the main thread. It refreshes the greeting-list cache and
     * returns the nick name for chatId, or null.
     */
    private String fetchUserNickName(String chatId) {
        JSONObject body = new JSONObject();

        try {
            body.put("user_id", UserPrefs.getUserId(context));
            body.put("access_token", UserPrefs.getToken(context));
            body.put("sort", "-match_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<BaseModel<EngagementListModel>> call = RetrofitClient.getInstance2(context).getApi().getUserList(ApiConfig.sign(body));
        try {
            // Synchronous request on the calling thread; an IOException ends in the null return at
            // the end.
            Response<BaseModel<EngagementListModel>> response = call.execute();
            BaseModel<EngagementListModel> model = response.body();
            if (model == null)
                return null;

            EngagementListModel elm = model.getData();
            if (elm == null)
                return null;

            ArrayList<EngagementListModel.UserInfo> list = elm.models;

            // The cache is saved before filtering, so it also keeps entries whose user_id is
            // empty.
            EngagementCache.saveMatches(context, list);

            // Entries with a null or empty user_id are dropped, so the equals call below never
            // runs on a null id.
            if (list != null && list.size() > 0) {
                ArrayList<EngagementListModel.UserInfo> elements = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.isEmpty(list.get(i).user_id))
                        elements.add(list.get(i));
                }

                if (elements.size() > 0) {
                    list.removeAll(elements);
                }
            }

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    EngagementListModel.UserInfo item = list.get(i);
                    // The first entry with a matching id and a non-empty nick name wins; a match
                    // with an empty name is skipped and the search goes on.
                    if (item.user_id.equals(chatId)) {
                        if (!TextUtils.isEmpty(item.nick_name)) {
                            return item.nick_name;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lookup from local caches only, with no network call. It checks the list saved by
     * getCachedMatches first, then getCachedUsers. Unlike the remote fetches, it returns the first
     * id match even if its nick_name is empty, and processMessage then falls back to the server.
     */
    private String findNickName(String fromId) {
        // A null or empty id returns null without reading either cache.
        if (TextUtils.isEmpty(fromId)) {
            return null;
        }

        ArrayList<EngagementListModel.UserInfo> matchList = EngagementCache.getCachedMatches(context);
        if (matchList != null) {
            for (int i = 0; i < matchList.size(); i++) {
                EngagementListModel.UserInfo item = matchList.get(i);
                if (fromId.equals(item.user_id)) {
                    return item.nick_name;
                }
            }
        }

        ArrayList<EngagementListModel.UserInfo> list = EngagementCache.getCachedUsers(context);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EngagementListModel.UserInfo item = list.get(i);
                if (fromId.equals(item.user_id)) {
                    return item.nick_name;
                }
            }
        }

        return null;
    }

    /**
     * Channel with the channelAlertId id: high importance, vibration on and the default sound left
     * in place.
     */
    @TargetApi(26)
    public static NotificationChannel createHighPriorityChannel(Context context) {
        String id = context.getString(StringRes2.channelAlertId);
        String name = context.getString(StringRes2.channelAlertName);

        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.setShowBadge(true);

        return channel;
    }

    /**
     * Builds the channel with the channelVibrateId id: vibration on and sound removed.
     */
    @TargetApi(26)
    public static NotificationChannel createSoundChannel(Context context) {
        String id = context.getString(StringRes2.channelVibrateId);
        String name = context.getString(StringRes2.channelVibrateName);

        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        channel.setSound(null, null);
        channel.setShowBadge(true);

        return channel;
    }

    /**
     * Channel with the channelSilentId id: no sound, with vibration turned off and a one-entry
     * zero pattern as well.
     */
    @TargetApi(26)
    public static NotificationChannel createSilentChannel(Context context) {
        String id = context.getString(StringRes2.channelSilentId);
        String name = context.getString(StringRes2.channelSilentName);

        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null, null);
        channel.setShowBadge(true);

        return channel;
    }

    /**
     * Builds the channel with the channelSoundId id: default sound kept, vibration off.
     */
    @TargetApi(26)
    public static NotificationChannel createQuietChannel(Context context) {
        String id = context.getString(StringRes2.channelSoundId);
        String name = context.getString(StringRes2.channelSoundName);

        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        channel.setShowBadge(true);

        return channel;
    }

    /**
     * Returns the one shared helper; init must be called on it before any show method.
     */
    public static NotificationHelper getInstance() {
        if (instance == null)
            instance = new NotificationHelper();
        return instance;
    }

    // Looks the nick name up on the server, then shows the notification on the main thread.
    private void showDelayedNotification(final String chatId, final String countText, final int unreadCount) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks the match list first and then the user list, so there can be two
                    // requests in a row, and each refreshes a different cache.
                    String name = fetchUserNickNameRemote(chatId);
                    if (TextUtils.isEmpty(name)) {
                        name = fetchUserNickName(chatId);
                    }
                    final String nickName = name;

                    // Hands the result to the main thread, so in this path the shared builder is
                    // used on the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Without a name the text falls back to the raw chatId.
                            if (TextUtils.isEmpty(nickName)) {
                                String text = chatId + " 给你发了" + countText + "条消息";
                                // chatId must be a decimal int string because it becomes the
                                // notification id. This code runs later on the main thread,
                                // outside the surrounding try.
                                showNotification(Integer.valueOf(chatId), text, unreadCount, chatId, countText);
                            } else {
                                String text = nickName + " 给你发了" + countText + "条消息";
                                showNotification(Integer.valueOf(chatId), text, unreadCount, chatId, countText);
                            }
                        }

                    };
                    mainHandler.post(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Same as fetchUserNickName, but queries the match list and refreshes the matched-users cache.
     */
    private String fetchUserNickNameRemote(String chatId) {
        JSONObject body = new JSONObject();

        try {
            body.put("user_id", UserPrefs.getUserId(context));
            body.put("access_token", UserPrefs.getToken(context));
            body.put("sort", "-match_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<BaseModel<EngagementListModel>> call = RetrofitClient.getInstance2(context).getApi().getMatchList(ApiConfig.sign(body));
        try {
            Response<BaseModel<EngagementListModel>> response = call.execute();
            BaseModel<EngagementListModel> model = response.body();
            if (model == null)
                return null;

            EngagementListModel elm = model.getData();
            if (elm == null)
                return null;

            ArrayList<EngagementListModel.UserInfo> list = elm.models;

            // Saved to the users cache before filtering, which is the cache findNickName checks
            // second.
            EngagementCache.saveUsers(context, list);

            // Same filtering as in fetchUserNickName: blank ids are dropped before the equals
            // check.
            if (list != null && list.size() > 0) {
                ArrayList<EngagementListModel.UserInfo> elements = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.isEmpty(list.get(i).user_id))
                        elements.add(list.get(i));
                }

                if (elements.size() > 0) {
                    list.removeAll(elements);
                }
            }

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    EngagementListModel.UserInfo item = list.get(i);
                    if (item.user_id.equals(chatId)) {
                        if (!TextUtils.isEmpty(item.nick_name)) {
                            return item.nick_name;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Every caller holds the NotificationHelper monitor, so checking and setting workerStarted
     * happens in one step and at most one worker runs.
     */
    private void startWorker() {
        if (!workerStarted) {
            Thread thread = new Thread(worker);
            thread.start();
            workerStarted = true;
        }
    }

    /**
     * Each call replaces the context and builder, so settings built up on the old builder are
     * dropped. RadioNotificationManager calls this before every radio notification.
     */
    public void init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this.context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ArrayList<NotificationChannel> channelList = new ArrayList<>();
            channelList.add(createHighPriorityChannel(this.context));
            channelList.add(createSoundChannel(this.context));
            channelList.add(createSilentChannel(this.context));
            channelList.add(createQuietChannel(this.context));

            // Channels whose ids already exist are left with their sound, vibration and
            // importance, as Android fixes those once a channel is created.
            notificationManager.createNotificationChannels(channelList);
            String channelId = this.context.getString(StringRes2.channelAlertId);
            // Default channel until a show call picks one from the preferences.
            builder.setChannelId(channelId);
        }
    }

    /**
     * Posts a text notification that opens the social page, under the id the caller gives. There
     * is no 30-second limit here: sound and vibration follow the preferences on every call.
     */
    public void showMessage(int id, String msg, int newCount) {
        builder.setSmallIcon(config.smallIconRes);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), config.largeIconRes));
        String content = "收到" + newCount + "条消息";
        builder.setTicker(content);

        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());

        Intent intent = new Intent();
        intent.setPackage(context.getApplicationInfo().packageName);
        intent.setAction(context.getApplicationInfo().packageName + ".sociality.action.open_social_page");
        UrlRouter.getInstance();
        intent.putExtra(SocialCenterExtras.linkKey, "mrs://goto?type=inner_app&pid=" + ActivityRoutes.socialPageId);
        // Request code 0 is shared by every showMessage call, and FLAG_UPDATE_CURRENT rewrites
        // that one PendingIntent's extras each time.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pi);

        builder.setContentTitle(context.getString(config.titleRes));
        builder.setContentText(msg);

        builder.setAutoCancel(true);

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(msg);
        builder.setStyle(style);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Starts from the alert channel and then takes the channel matching the sound/vibrate
            // pair, the same mapping as the alerting branch for chat notifications.
            String channelId = context.getString(StringRes2.channelAlertId);
            if (UserPrefs.isSoundState(context) && UserPrefs.isVibrateState(context)) {
                channelId = context.getString(StringRes2.channelAlertId);
            }
            if (UserPrefs.isSoundState(context) && !UserPrefs.isVibrateState(context)) {
                channelId = context.getString(StringRes2.channelSoundId);
            }
            if (!UserPrefs.isSoundState(context) && UserPrefs.isVibrateState(context)) {
                channelId = context.getString(StringRes2.channelVibrateId);
            }
            if (!UserPrefs.isSoundState(context) && !UserPrefs.isVibrateState(context)) {
                channelId = context.getString(StringRes2.channelSilentId);
            }
            builder.setChannelId(channelId);
        } else {
            int defaults = UserPrefs.isSoundState(context) ? Notification.DEFAULT_SOUND : 0;
            if (UserPrefs.isVibrateState(context)) {
                defaults = defaults | Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
            // The priority stays on the shared builder for later calls until init creates a new
            // one.
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(Notification.BADGE_ICON_SMALL);
        }

        Notification n = builder.build();

        // Adds to the unread count of the last sender that processMessage handled, which is 0 if
        // none has run. For example, 5 unread from that sender plus newCount 1 gives a badge of 6.
        NotificationBadge.create(context, n).updateCount(unreadCount + newCount);
        notificationManager.notify(id, n);
    }

    /**
     * Runs on the worker thread for each queued message. The notification is only shown when the
     * sender's own conversation has unread messages.
     */
    public void processMessage(ChatMessage msg) {
        ChatDatabase.Conversation[] conversation = ImClient.getInstance().getConversations();
        // With no conversations there is nothing to count, and the total in NotificationCenter is
        // not updated.
        if (conversation == null || conversation.length < 1)
            return;

        int count = 0;
        int totalCount = 0;
        int peerUnread = 0;
        boolean visible = false;

        // Worked example: unread counts A=3, B=0, C=2 and a message from C give count 2,
        // totalCount 5 and peerUnread 2. A message from B sets visible to false, because B's
        // conversation is skipped for having no unread.
        for (ChatDatabase.Conversation item : conversation) {
            if (item.unreadCount > 0) {
                count = count + 1;
                totalCount += item.unreadCount;
                if (msg.senderId.equals(item.targetId)) {
                    visible = true;
                    peerUnread = item.unreadCount;
                }
            }
        }

        if (count <= 0)
            return;

        if (totalCount <= 0)
            return;

        if (!visible)
            return;

        // The total is published before the screen check, so it updates even when the notification
        // below is not shown.
        NotificationCenter.getInstance().setTotalCount(totalCount);

        // No notification while MatchListActivity is the active screen.
        if (ActivityStack.isActiveOfClass(MatchListActivity.class)) {
            return;
        }

        String countText = "";
        unreadCount = peerUnread;
        // Only the text is capped, e.g. 150 becomes "99+"; unreadCount keeps 150 for the badge.
        if (this.unreadCount > 99) {
            countText = "99+";
        } else {
            countText = unreadCount + "";
        }

        String chatId = msg.senderId;

        // A cached name gives an immediate notification on this thread; otherwise the server
        // lookup runs on its own thread and the notification comes later.
        String nickName = findNickName(chatId);
        if (TextUtils.isEmpty(nickName)) {
            showDelayedNotification(chatId, countText, unreadCount);
        } else {
            String text = nickName + " 给你发了" + countText + "条消息";
            showNotification(Integer.valueOf(chatId), text, unreadCount, chatId, countText);
        }
    }

    /**
     * The pendingMessages lock matches the worker's take, and the method's own monitor makes
     * startWorker's flag check atomic with the worker's reset.
     */
    public synchronized void enqueue(ChatMessage msg) {
        synchronized (pendingMessages) {
            mergeMessage(msg);
        }

        startWorker();
    }
}
