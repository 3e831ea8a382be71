// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a small in-process IM service that stores and delivers messages.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.ext.message.TIMMessageReceipt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The in-process service: every message sent is kept in a per-user mailbox for both sides of
 * its conversation; a receiver that is logged in gets it at once through its listeners, one
 * that logs in later finds it in the conversation history. Callbacks run on the main looper.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    /** owner user id -> peer id -> messages in order */
    private final Map<String, Map<String, List<TIMMessage>>> mailboxes = new HashMap<>();
    /** owner user id -> peers whose messages were deleted locally (up to the id) */
    private final Map<String, Map<String, Long>> cleared = new HashMap<>();
    private final Set<String> online = new HashSet<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TIMUserConfig userConfig;
    private boolean inited;
    private String loginUser;
    private TIMOfflinePushSettings offlinePushSettings;
    private TIMOfflinePushToken offlinePushToken;

    public static TIMManager getInstance() {
        return instance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        inited = true;
        return true;
    }

    public boolean isInited() {
        return inited;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (!inited) {
            post(() -> callBack.onError(6013, "sdk not initialized"));
            return;
        }
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            post(() -> callBack.onError(70001, "invalid user sig"));
            return;
        }
        synchronized (this) {
            loginUser = identifier;
            online.add(identifier);
        }
        post(() -> {
            if (userConfig != null && userConfig.connListener != null) userConfig.connListener.onConnected();
            callBack.onSuccess();
        });
    }

    public void logout(TIMCallBack callBack) {
        synchronized (this) {
            if (loginUser != null) online.remove(loginUser);
            loginUser = null;
        }
        if (callBack != null) post(callBack::onSuccess);
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        if (loginUser == null) return false;
        Map<String, List<TIMMessage>> box = mailboxes.get(loginUser);
        if (box != null) box.remove(peer);
        return true;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        this.offlinePushToken = token;
        if (callBack != null) post(callBack::onSuccess);
    }

    // ---- the service -------------------------------------------------------------------

    void post(Runnable r) {
        handler.post(r);
    }

    void send(String peer, TIMMessage msg, boolean store, TIMValueCallBack<TIMMessage> callBack) {
        final String from;
        synchronized (this) {
            from = loginUser;
        }
        if (from == null) {
            post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        if (TextUtils.isEmpty(peer)) {
            post(() -> callBack.onError(6017, "invalid peer"));
            return;
        }
        msg.uniqueId = ids.incrementAndGet();
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.sender = from;
        msg.receiver = peer;
        msg.self = true;
        final boolean deliverNow;
        final TIMMessage received = msg.copyFor(peer);
        synchronized (this) {
            if (store) {
                box(from, peer).add(msg);
                if (!from.equals(peer)) box(peer, from).add(received);
            }
            deliverNow = peer.equals(loginUser) && online.contains(peer);
        }
        post(() -> {
            callBack.onSuccess(msg);
            if (deliverNow) {
                List<TIMMessage> list = Collections.singletonList(received);
                for (TIMMessageListener l : listeners) {
                    if (l.onNewMessages(list)) break;
                }
            }
        });
    }

    private List<TIMMessage> box(String owner, String peer) {
        Map<String, List<TIMMessage>> box = mailboxes.get(owner);
        if (box == null) {
            box = new HashMap<>();
            mailboxes.put(owner, box);
        }
        List<TIMMessage> list = box.get(peer);
        if (list == null) {
            list = new ArrayList<>();
            box.put(peer, list);
        }
        return list;
    }

    synchronized List<TIMMessage> history(String peer) {
        if (loginUser == null) return new ArrayList<>();
        List<TIMMessage> all = new ArrayList<>(box(loginUser, peer));
        Map<String, Long> c = cleared.get(loginUser);
        Long upTo = c == null ? null : c.get(peer);
        if (upTo != null) {
            List<TIMMessage> kept = new ArrayList<>();
            for (TIMMessage m : all) if (m.uniqueId > upTo) kept.add(m);
            return kept;
        }
        return all;
    }

    synchronized void clearLocal(String peer) {
        if (loginUser == null) return;
        List<TIMMessage> all = box(loginUser, peer);
        if (all.isEmpty()) return;
        Map<String, Long> c = cleared.get(loginUser);
        if (c == null) {
            c = new HashMap<>();
            cleared.put(loginUser, c);
        }
        c.put(peer, all.get(all.size() - 1).uniqueId);
    }

    /**
     * The reader marks the peer's messages read; the sender's copies become "peer read" and,
     * when the sender is the one logged in, its receipt listener hears of it.
     */
    void markRead(String peer) {
        final List<TIMMessageReceipt> receipts = new ArrayList<>();
        synchronized (this) {
            if (loginUser == null) return;
            long now = System.currentTimeMillis() / 1000;
            for (TIMMessage m : box(peer, loginUser)) {
                if (m.self) m.peerReaded = true;
            }
            if (peer.equals(loginUser) && userConfig != null && userConfig.receiptListener != null) {
                receipts.add(new TIMMessageReceipt(new TIMConversation(TIMConversationType.C2C, loginUser), now));
            }
        }
        if (!receipts.isEmpty()) {
            post(() -> userConfig.receiptListener.onRecvReceipt(receipts));
        }
    }
}
