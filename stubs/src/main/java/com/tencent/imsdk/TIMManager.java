// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a small IM client that stores messages and delivers them
// through the backend stand-in (stubs.server.ImEndpoints: /im/send, /im/pull).
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.ext.message.TIMMessageReceipt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.config.BackendConfig;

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
 * Every message sent is kept in the sender's conversation history and posted to the backend's IM
 * service, which keeps it in the receiver's mailbox; while logged in, the client pulls its mailbox
 * (every POLL_MS), keeps what arrives in its history and hands it to its listeners. A message sent
 * to oneself is delivered at once. Callbacks run on the main looper.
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
    private static final long POLL_MS = 300;
    private String loginSig;
    private Thread poller;
    /** user id -> the last mailbox seq this client has pulled */
    private final Map<String, Long> pulled = new HashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Only sets a flag and ignores the context and config, whereas the real SDK starts its own
     * core here and can fail.
     */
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
        // Any non-empty identifier and sig are accepted as they are, unlike the real SDK, whose
        // server checks the sig and rejects a bad one.
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            post(() -> callBack.onError(70001, "invalid user sig"));
            return;
        }
        synchronized (this) {
            loginUser = identifier;
            loginSig = userSig;
            online.add(identifier);
            // Incoming messages arrive by polling the backend over HTTP, not over the real SDK's
            // long-lived connection.
            startPolling(identifier, userSig);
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
            loginSig = null;
            if (poller != null) poller.interrupt();
            poller = null;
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

    /**
     * The token is only kept and success reported; nothing is registered with a server, so no
     * offline push ever arrives.
     */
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
        final String sig;
        synchronized (this) {
            from = loginUser;
            sig = loginSig;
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
            }
            deliverNow = peer.equals(loginUser) && online.contains(peer);
        }
        // A message to oneself never reaches the backend; it is delivered from memory below, and
        // only while this same user is online.
        if (!from.equals(peer)) {
            new Thread(() -> {
                try {
                    JSONObject body = new JSONObject();
                    body.put("from", from);
                    body.put("sig", sig);
                    body.put("to", peer);
                    body.put("id", msg.uniqueId);
                    body.put("time", msg.timestamp);
                    body.put("online", !store);
                    JSONArray elems = new JSONArray();
                    for (int i = 0; i < msg.getElementCount(); i++) {
                        // Only custom elements travel to the backend; any other element type is
                        // left out of the receiver's copy, whereas the real SDK sends every
                        // element.
                        if (!(msg.getElement(i) instanceof TIMCustomElem)) continue;
                        TIMCustomElem e = (TIMCustomElem) msg.getElement(i);
                        JSONObject o = new JSONObject();
                        o.put("data", Base64.getEncoder().encodeToString(e.getData()));
                        o.put("desc", e.getDesc());
                        elems.put(o);
                    }
                    body.put("elems", elems);
                    http("/im/send", body.toString());
                    post(() -> callBack.onSuccess(msg));
                } catch (Exception e) {
                    post(() -> callBack.onError(6200, "network: " + e));
                }
            }, "tim-send").start();
            return;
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

    /** Pulls the user's mailbox from the backend until logout or another login. */
    private void startPolling(final String user, final String sig) {
        if (poller != null) poller.interrupt();
        poller = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    long after;
                    synchronized (this) {
                        Long p = pulled.get(user);
                        after = p == null ? 0 : p;
                    }
                    JSONArray got = new JSONArray(http("/im/pull?user=" + URLEncoder.encode(user, "UTF-8")
                            + "&sig=" + URLEncoder.encode(sig, "UTF-8") + "&after=" + after, null));
                    final List<TIMMessage> arrived = new ArrayList<>();
                    for (int i = 0; i < got.length(); i++) {
                        JSONObject o = got.getJSONObject(i);
                        after = Math.max(after, o.getLong("seq"));
                        TIMMessage m = new TIMMessage();
                        JSONArray elems = o.getJSONArray("elems");
                        for (int j = 0; j < elems.length(); j++) {
                            TIMCustomElem e = new TIMCustomElem();
                            e.setData(Base64.getDecoder().decode(elems.getJSONObject(j).getString("data")));
                            e.setDesc(elems.getJSONObject(j).optString("desc", null));
                            m.addElement(e);
                        }
                        m.uniqueId = o.getLong("id");
                        m.timestamp = o.getLong("time");
                        m.sender = o.getString("from");
                        m.receiver = user;
                        arrived.add(m);
                    }
                    synchronized (this) {
                        if (!user.equals(loginUser)) return;
                        for (TIMMessage m : arrived) box(user, m.sender).add(m);
                        pulled.put(user, after);
                    }
                    if (!arrived.isEmpty()) {
                        post(() -> {
                            for (TIMMessageListener l : listeners) {
                                if (l.onNewMessages(arrived)) break;
                            }
                        });
                    }
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // A failed poll, a bad reply included, is retried after three intervals with
                    // no callback, so a lost server never triggers onDisconnected as the real
                    // SDK's connection listener would.
                    try {
                        Thread.sleep(POLL_MS * 3);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "tim-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private static String http(String path, String jsonBody) throws Exception {
        String base = BackendConfig.baseUrl;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        if (jsonBody != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        if (code != 200) throw new java.io.IOException("HTTP " + code);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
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

    /**
     * History is only what this client has kept in memory since it started; nothing is fetched
     * from a server, unlike the real SDK's stored and roaming messages.
     */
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
        // Read state changes only on copies in this process's own store, and no receipt goes to
        // the backend, so a sender elsewhere never learns the message was read.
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
