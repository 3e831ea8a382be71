package com.elnenor.socialitylib.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.dialog.AppCache;
import app.dialog.UserPrefs;
import app.im.chat.ChatDatabase;
import app.im.chat.ChatManager;

import com.elnenor.socialitylib.bean.redpoint.BeLikeInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.google.gson.Gson;
import com.imsdk.mqtt.entity.ChatMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The social centre's unread counts: chat messages, comments and likes on my posts, new likes
 * and friends, new articles. Pages listen for changes; the total of unread chat messages also
 * goes to the app (SocialCenterManager index).
 */
public class NotificationCenter {
    public interface NotificationListener {
        void onStateChanged(NotificationState state);
    }

    public static class NotificationState {
        public int totalCount;
        public int commentCount;
        public int likeCount;
        public int articleCount;
        public int newLikeCount;
        public String newLikeIcon;
        public int newFriendCount;
        public String newFriendIcon;
        public Object beLike;
    }

    private static NotificationCenter instance;
    private final List<NotificationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NotificationState state = new NotificationState();
    private boolean msgListenerRegistered;

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    private Context context() {
        return SocialCenterManager.getInstance().getContext();
    }

    public void addNotificationUpdateListener(NotificationListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
            l.onStateChanged(state);
        }
    }

    public void removeNotificationUpdateListener(NotificationListener l) {
        listeners.remove(l);
    }

    private void post() {
        handler.post(() -> {
            for (NotificationListener l : listeners) l.onStateChanged(state);
        });
    }

    public int getTotalCount() {
        return state.totalCount;
    }

    public void setTotalCount(int count) {
        state.totalCount = Math.max(0, count);
        SocialCenterManager.getInstance().notifyIndexChanged(state.totalCount);
        post();
    }

    /**
     * Counts the unread messages of the visible conversations of the signed-in user.
     */
    public void refreshTotalCount() {
        int total = 0;
        String dir = ChatManager.storageDir;
        if (dir != null) {
            try {
                ChatDatabase.Conversation[] conversations = ChatDatabase.getVisibleConversations(dir);
                if (conversations != null) {
                    for (ChatDatabase.Conversation c : conversations) {
                        if (!ImClient.getInstance().isShielded(c.targetId)) total += c.unreadCount;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setTotalCount(total);
    }

    public void refreshUnread(Context context) {
        refreshTotalCount();
    }

    /**
     * New chat messages update the count as they arrive; the IM's MatchBeLiked (who liked me) is
     * kept for the who-liked-me entries, which read it from AppCache and BE_LIKE_NEW_TIPS
     * (MeetMeActivity clears it once the list is seen).
     */
    public void registerMsgListener() {
        if (msgListenerRegistered) return;
        msgListenerRegistered = true;
        ImClient.getInstance().addBackgroundMsgReceiveListener(new ChatManager.MessageListener() {
            @Override
            public void onMessage(ChatMessage message) {
                if ("custom".equals(message.msgType) && "MatchBeLiked".equals(message.customType) && !TextUtils.isEmpty(message.content)) {
                    BeLikeInfo info = new Gson().fromJson(message.content, BeLikeInfo.class);
                    if (context() != null) AppCache.saveBeLikeInfo(context(), info);
                    notifyBeLike(info);
                    EventBus.getDefault().post(new EventMessage(EventId.BE_LIKE_NEW_TIPS, info));
                }
                refreshTotalCount();
            }
        });
    }

    public void notifyCommentCount(int count) {
        state.commentCount = count;
        Context ctx = context();
        if (ctx != null) UserPrefs.setOpusCommentCount(ctx, count);
        post();
    }

    public void notifyLikeCount(int count) {
        state.likeCount = count;
        Context ctx = context();
        if (ctx != null) UserPrefs.setOpusLikeCount(ctx, count);
        post();
    }

    public void setArticleCount(int count) {
        state.articleCount = count;
        post();
    }

    public void loadNewArticles(Context context) {
        post();
    }

    public void notifyBeLike(Object info) {
        state.beLike = info;
        post();
    }

    public void setNewLikeInfo(int count, String icon) {
        state.newLikeCount = count;
        state.newLikeIcon = icon;
        post();
    }

    public void setNewFriendInfo(int count, String icon) {
        state.newFriendCount = count;
        state.newFriendIcon = icon;
        post();
    }

    /** After logout: nothing is unread. */
    public void clearState() {
        state.totalCount = 0;
        state.commentCount = 0;
        state.likeCount = 0;
        state.articleCount = 0;
        state.newLikeCount = 0;
        state.newLikeIcon = null;
        state.newFriendCount = 0;
        state.newFriendIcon = null;
        state.beLike = null;
        post();
    }
}
