package app.im.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.imsdk.mqtt.entity.ChatMessage;
import com.imsdk.mqtt.entity.SendResult;
import com.imsdk.mqtt.entity.SessionInfo;
import com.imsdk.mqtt.entity.TimTokenInfo;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import im.message.MqttMessageConverter;
import app.im.ImConnectionManager;

public class ChatManager {
    private static final String TAG = "";
    private static String userId = null;
    public static String storageDir;
    private static String sessionKey = null;
    private static String apiHost = "://im-api.example";
    private static String shieldPath = "/lexicon/addShieldUser";
    boolean started = false;
    private String credentials;
    private ImConnectionManager client;
    private TokenProvider tokenProvider;
    private FileUploader fileUploader;
    private MediaUploader mediaUploader;
    private TimTokenInfo tokenInfo;
    private boolean loggedOut = false;
    private Context appContext = null;
    private NetworkReceiver networkReceiver;
    private boolean loginInProgress = false;
    String peerId;
    ReadReceiptListener readReceiptListener;
    private TIMMessageReceiptListener receiptListener = new TIMMessageReceiptListener() {
        @Override
        public void onRecvReceipt(List<TIMMessageReceipt> list) {
            if (list != null && list.size() > 0) {
                ChatManager chatManager = ChatManager.this;
                if (chatManager.readReceiptListener != null && !TextUtils.isEmpty(chatManager.peerId)) {
                    for (TIMMessageReceipt receipt : list) {
                        String peer = receipt.getConversation().getPeer();
                        if (!TextUtils.isEmpty(peer) && chatManager.peerId.equals(peer)) {
                            chatManager.readReceiptListener.onReadReceipt(receipt.getTimestamp());
                            return;
                        }
                    }
                }
            }
        }
    };

    public interface ReadReceiptListener {
        void onReadReceipt(long timestamp);
    }

    public interface UploadListener {
        void onFailure();

        void onProgress(long current, long total);

        void onUploaded(String[] urls, String[] thumbUrls);
    }

    public interface FileUploadCallback {
        void onFailure();

        void onSuccess(String path);
    }

    public interface FileUploader {
        void uploadFile(String url, FileUploadCallback fileUploadCallback);
    }

    public interface MediaUploader {
        void uploadFiles(String[] paths, UploadListener uploadListener);
    }

    public interface TokenProvider {
        SessionInfo getSessionInfo();

        TimTokenInfo getTokenInfo();
    }

    private class ReceiveListenerEntry {
        public MessageListener listener;
        public String peerId;
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onForceOffline();

        void onLoginResult(boolean success);
    }

    public interface MessageListener {
        void onMessage(ChatMessage chatMessage);
    }

    public interface MsgIdCallback {
        void onResult(String msgId);
    }

    public interface RecordCallback {
        void onRecords(ArrayList<ChatMessage> messages);
    }

    public interface SendCallback {
        void onSent(SendResult sendResult);
    }

    private class NetworkReceiver extends BroadcastReceiver {
        private Context context;

        public void register(Context registerContext, IntentFilter intentFilter) {
            this.context = registerContext;
            this.context.registerReceiver(this, intentFilter);
        }

        public void unregister() {
            if (this.context != null) {
                this.context.unregisterReceiver(this);
                this.context = null;
            }
        }

        @Override
        public void onReceive(Context receiveContext, Intent intent) {
            if (ChatManager.this.loggedOut) {
                return;
            }
            if (intent != null) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) receiveContext.getSystemService("connectivity")).getActiveNetworkInfo();
                    int type = -1;
                    if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                        type = activeNetworkInfo.getType();
                    }
                    if (type != -1 && !ChatManager.this.isConnected() && !ChatManager.this.loginInProgress && ChatManager.this.client == null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ChatManager.this.connectServer();
                            }
                        }).start();
                    }
                }
            }
        }
    }

    public interface SendListener {
        void onProgress(long current, long total);

        void onSendFailure(SendResult sendResult, ChatMessage chatMessage);

        void onSendSuccess(SendResult sendResult, ChatMessage chatMessage);
    }

    private String buildAuthUrl(String baseUrl) throws JSONException {
        return appendAuthParams(baseUrl, this.credentials);
    }

    private String appendAuthParams(String baseUrl, String credentials2) throws JSONException {
        if (TextUtils.isEmpty(credentials2)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(credentials2);
        return baseUrl + "?identify=" + jsonObject.getString("identify") + "&expire=" + jsonObject.get("expire") + "&access_key=" + jsonObject.getString("access_key") + "&access_token=" + jsonObject.getString("access_token");
    }

    private String postJson(String url, String body) {
        if (url != null && url.length() != 0) {
            try {
                String response;
                if (url.startsWith("https")) {
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setReadTimeout(30000);
                    connection.setConnectTimeout(30000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.write(body.getBytes());
                    outputStream.flush();
                    InputStream inputStream;
                    if (connection.getResponseCode() == 200) {
                        inputStream = connection.getInputStream();
                        response = new String(readAllBytes(inputStream));
                    } else {
                        inputStream = connection.getErrorStream();
                        response = new String(readAllBytes(inputStream));
                    }
                    connection.disconnect();
                    inputStream.close();
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setReadTimeout(30000);
                    connection.setConnectTimeout(30000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.write(body.getBytes());
                    outputStream.flush();
                    InputStream inputStream;
                    if (connection.getResponseCode() == 200) {
                        inputStream = connection.getInputStream();
                        response = new String(readAllBytes(inputStream));
                    } else {
                        inputStream = connection.getErrorStream();
                        response = new String(readAllBytes(inputStream));
                    }
                    connection.disconnect();
                    inputStream.close();
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public static String buildMessageJson(ChatMessage chatMessage) {
        JSONObject items = new JSONObject();
        JSONObject params = new JSONObject();
        JSONObject messageJson = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            if (chatMessage.type.equals("text")) {
                items.put("txt_content", chatMessage.text);
            }
            if (chatMessage.type.equals("tips")) {
                items.put("tips_content", chatMessage.tipsContent);
            }
            if (chatMessage.type.equals("image")) {
                items.put("img_thumb", chatMessage.imgThumb);
                items.put("img_url", chatMessage.imgUrl);
            }
            if (chatMessage.type.equals("sound")) {
                items.put("sound_url", chatMessage.soundUrl);
            }
            if (chatMessage.type.equals("video")) {
                items.put("video_url", chatMessage.videoUrl);
                items.put("video_shortcut", chatMessage.videoThumb);
            }
            if (chatMessage.type.equals("chatroom_state")) {
                items.put("room_state", chatMessage.roomState);
                items.put("roomInfos", chatMessage.roomInfos);
                items.put("user_id", chatMessage.roomUserId);
            }
            if ("android_notify".equals(chatMessage.type)) {
                items.put("andr_type", chatMessage.androidType);
                items.put("andr_content", chatMessage.androidContent);
            }
            if ("gift".equals(chatMessage.type)) {
                items.put("gift_id", chatMessage.giftId);
            }
            if ("heart".equals(chatMessage.type)) {
                items.put("type", "heart");
            }
            if (chatMessage.type.equals("chat_state")) {
                items.put("rec_msg_id", Integer.valueOf(chatMessage.recMsgId));
                items.put("peer", chatMessage.peer);
                items.put("app_type", chatMessage.appType);
            }
            if (chatMessage.type.equals("custom")) {
                items.put("type", chatMessage.customType);
                items.put("content", chatMessage.content); // the receiver reads a command from items.content
            }
            if (!TextUtils.isEmpty(chatMessage.environment)) {
                try {
                    params.put("environment", new JSONObject(chatMessage.environment));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("mode", chatMessage.sendMode);
            if (chatMessage.type.equals("chatroom_state") || chatMessage.type.equals("chat_state")) {
                messageJson.put("stat_id", chatMessage.statId);
                messageJson.put("stat_from", chatMessage.statFrom);
                messageJson.put("items", items);
                messageJson.put("type", chatMessage.type);
            } else {
                String extra = chatMessage.extra;
                if (chatMessage.readDestroy) {
                    JSONObject extraJson = new JSONObject(extra);
                    try {
                        extraJson.put("read_destroy", true);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    extra = extraJson.toString();
                }
                messageJson.put("extra", extra);
                messageJson.put("from", chatMessage.from);
                messageJson.put("items", items);
                messageJson.put("peer", chatMessage.peer);
                messageJson.put("sender", chatMessage.sender);
                messageJson.put("", chatMessage.appType);
                if ("heart".equals(chatMessage.type)) {
                    messageJson.put("type", "custom");
                } else {
                    messageJson.put("type", chatMessage.type);
                }
            }
            params.put("message", messageJson);
            JSONObject notifyAddon = new JSONObject(chatMessage.notifyAddon);
            notifyAddon.put("channel", "social");
            params.put("notify_addon", notifyAddon);
            request.put("time", chatMessage.timestamp);
            request.put("sign", chatMessage.sign);
            request.put("params", params);
            return request.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static byte[] readAllBytes(InputStream inputStream) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return byteArray;
    }

    final void sendPushMessage(final ChatMessage chatMessage, final SendCallback sendCallback) {
        try {
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, chatMessage.peer);
            TIMMessage timMessage = new TIMMessage();
            TIMCustomElem customElem = new TIMCustomElem();
            customElem.setData(buildMessageJson(chatMessage).getBytes());
            customElem.setDesc(chatMessage.nickname + "： 给你发送了1条消息");
            TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
            pushSettings.setEnabled(true);
            pushSettings.setDescr(chatMessage.nickname + "： 给你发了1条消息");
            pushSettings.setExt(buildMessageJson(chatMessage).getBytes());
            TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
            androidSettings.setTitle("");
            androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
            pushSettings.setAndroidSettings(androidSettings);
            TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
            iosSettings.setTitle("");
            iosSettings.setBadgeEnabled(true);
            pushSettings.setIosSettings(iosSettings);
            timMessage.setOfflinePushSettings(pushSettings);
            if (timMessage.addElement(customElem) != 0) {
                Log.d(TAG, "addElement failed");
                return;
            }
            TIMValueCallBack<TIMMessage> sendResultCallback = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    Log.d(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                    SendResult sendResult = new SendResult();
                    sendResult.code = "";
                    sendResult.desc = desc;
                    sendCallback.onSent(sendResult);
                }

                @Override
                public void onSuccess(TIMMessage sentMessage) {
                    Log.e(TAG, "SendMsg ok");
                    SendResult sendResult = new SendResult();
                    sendResult.msgId = String.valueOf(sentMessage.getMsgUniqueId());
                    sendResult.code = "0"; // the callers read "0" as sent
                    sendResult.timestamp = sentMessage.timestamp();
                    if (TextUtils.isEmpty(sendResult.msgId)) {
                        sendCallback.onSent(sendResult);
                        return;
                    }
                    chatMessage.msgId = sendResult.msgId;
                    chatMessage.timestamp = sendResult.timestamp;
                    chatMessage.sendStatus = 1;
                    chatMessage.readState = 0;
                    if (chatMessage.type.equals("sound")) {
                        chatMessage.soundState = 0;
                    }
                    ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                    sendCallback.onSent(sendResult);
                }
            };
            if ("online".equals(chatMessage.sendMode)) {
                conversation.sendOnlineMessage(timMessage, sendResultCallback);
            } else {
                conversation.sendMessage(timMessage, sendResultCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SendResult sendResult = new SendResult();
            sendResult.code = "";
            sendResult.desc = e.getMessage();
            sendCallback.onSent(sendResult);
        }
    }

    private void resendFailedMessages() {
        if (new File(storageDir).exists()) {
            ArrayList<String> listTables = ChatDatabase.listTables(storageDir);
            if (listTables != null) {
                for (String table : listTables) {
                    if (table.startsWith("CHAT_") || table.startsWith("GROUP_")) {
                        ChatMessage[] queryMessages = ChatDatabase.queryMessages(storageDir, table, 0, 1000);
                        if (queryMessages == null || queryMessages.length == 0) {
                            return;
                        }
                        // messages still marked as sending are reset to failed
                        ArrayList arrayList = new ArrayList();
                        for (ChatMessage chatMessage : queryMessages) {
                            if (chatMessage.sendStatus == 2) {
                                chatMessage.sendStatus = 0;
                                arrayList.add(chatMessage);
                            }
                        }
                        if (arrayList.size() > 0) {
                            ChatDatabase.updateMessages((ChatMessage[]) arrayList.toArray(new ChatMessage[arrayList.size()]), storageDir, ((ChatMessage) arrayList.get(0)).convId, ((ChatMessage) arrayList.get(0)).appType);
                        }
                    }
                }
            }
        }
    }

    private void sendWithAttachments(final ChatMessage chatMessage, final SendListener sendListener) {
        boolean hasAttachment = chatMessage.type.equals("image") || chatMessage.type.equals("video") || chatMessage.type.equals("sound") || chatMessage.type.equals("file");
        if (!hasAttachment) {
            sendPushMessage(chatMessage, new SendCallback() {
                @Override
                public void onSent(SendResult sendResult) {
                    if ("0".equals(sendResult.code)) {
                        chatMessage.sendStatus = 1;
                        ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                        if (sendListener != null) sendListener.onSendSuccess(sendResult, chatMessage); // call commands go without one
                        return;
                    }
                    chatMessage.sendStatus = 0;
                    ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                    if (sendListener != null) sendListener.onSendFailure(sendResult, chatMessage);
                }
            });
            return;
        }
        String[] paths = null;
        if (chatMessage.type.equals("image")) {
            paths = new String[]{chatMessage.imgPath};
        }
        if (chatMessage.type.equals("sound")) {
            paths = new String[]{chatMessage.soundPath};
        }
        if (chatMessage.type.equals("video")) {
            paths = new String[]{chatMessage.videoPath, chatMessage.videoThumbPath};
        }
        if (chatMessage.type.equals("file")) {
            paths = new String[]{chatMessage.filePath};
        }
        if (chatMessage.type.equals("image") && !TextUtils.isEmpty(chatMessage.imgUrl) && chatMessage.imgUrl.startsWith("http") && !TextUtils.isEmpty(chatMessage.imgThumb) && chatMessage.imgThumb.startsWith("http")) {
            sendPushMessage(chatMessage, new SendCallback() {
                @Override
                public void onSent(SendResult sendResult) {
                    if ("0".equals(sendResult.code)) {
                        sendListener.onSendSuccess(sendResult, chatMessage);
                        chatMessage.sendStatus = 1;
                        ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                        return;
                    }
                    sendListener.onSendFailure(sendResult, chatMessage);
                    chatMessage.sendStatus = 0;
                    ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                }
            });
            return;
        }
        if (this.mediaUploader != null) {
            this.mediaUploader.uploadFiles(paths, new UploadListener() {
                @Override
                public void onUploaded(String[] urls, String[] thumbUrls) {
                    if (chatMessage.type.equals("image")) {
                        chatMessage.imgUrl = urls[0];
                        chatMessage.imgThumb = thumbUrls[0];
                    }
                    if (chatMessage.type.equals("sound")) {
                        chatMessage.soundUrl = urls[0];
                    }
                    if (chatMessage.type.equals("video")) {
                        chatMessage.videoUrl = urls[0];
                        chatMessage.videoThumb = urls[1];
                    }
                    if (chatMessage.type.equals("file")) {
                        chatMessage.fileUrl = urls[0];
                    }
                    ChatManager.this.sendPushMessage(chatMessage, new SendCallback() {
                        @Override
                        public void onSent(SendResult sendResult) {
                            if ("0".equals(sendResult.code)) {
                                sendListener.onSendSuccess(sendResult, chatMessage);
                                chatMessage.sendStatus = 1;
                                ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                                return;
                            }
                            sendListener.onSendFailure(sendResult, chatMessage);
                            chatMessage.sendStatus = 0;
                            ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    SendResult sendResult = new SendResult();
                    sendResult.code = "-1";
                    sendResult.desc = "文件上传失败";
                    sendListener.onSendFailure(sendResult, chatMessage);
                    chatMessage.sendStatus = 0;
                    ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                }

                @Override
                public void onProgress(long current, long total) {
                    sendListener.onProgress(current, total);
                }
            });
            return;
        }
        SendResult sendResult = new SendResult();
        sendResult.code = "";
        sendResult.desc = "";
        sendListener.onSendFailure(sendResult, chatMessage);
        chatMessage.sendStatus = 0;
        ChatDatabase.updateMessage(chatMessage, storageDir, chatMessage.convId);
    }

    public boolean isShielded(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String[] ids = this.blockedIds;
        if (ids != null && ids.length > 0) {
            for (String blockedId : ids) {
                if (id.equals(blockedId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasInitiatedChat(String peer) {
        return ChatDatabase.hasTipsContent(storageDir, peer, "主动聊天的人，才会有故事哦");
    }

    public void disconnect() {
        try {
            if (this.client != null && this.client.isConnected()) {
                this.client.logout2();
            }
            this.credentials = "";
            this.client = null;
            this.loggedOut = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean shieldUser(String shieldUserId) {
        try {
            String url = buildAuthUrl(apiHost + shieldPath);
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            params.put("app_type", "client");
            params.put("shield_user_id", shieldUserId);
            params.put("shield_type", "client");
            params.put("library", "spam");
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            JSONObject request = new JSONObject();
            request.put("time", currentTimeMillis);
            request.put("params", params);
            String response = postJson(url, request.toString());
            boolean success = false;
            if (TextUtils.isEmpty(response)) {
                return false;
            }
            if (new JsonPathReader(response).getInt("code") == 0) {
                success = true;
            }
            return success;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean updateMessageFlag(String first, String second) {
        return ChatDatabase.deleteConversation(storageDir, first, second);
    }

    public boolean deleteMessage(ChatMessage chatMessage) {
        return ChatDatabase.deleteMessage(chatMessage, storageDir);
    }

    public boolean isMessageSaved(ChatMessage chatMessage) {
        return ChatDatabase.existsById(storageDir, chatMessage.userId, chatMessage.to, chatMessage.id);
    }

    public boolean isMessageCached(ChatMessage chatMessage) {
        return ChatDatabase.existsMsgId(storageDir, chatMessage.userId, chatMessage.to, chatMessage.msgId);
    }

    public void loadRecentMessages(String peer, final RecordCallback recordCallback) {
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
        conversation.getMessage(99, conversation.getLastMsg(), new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Log.v(TAG, "getMessage error");
                if (recordCallback != null) {
                    recordCallback.onRecords((ArrayList<ChatMessage>) null);
                }
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                Log.v(TAG, "getMessage success");
                ArrayList arrayList = new ArrayList();
                for (TIMMessage timMessage : list) {
                    ChatMessage converted = MqttMessageConverter.fromTimMessage(ChatManager.userId, timMessage);
                    if (!(converted == null || converted.hidden)) {
                        if (converted.type.equals("tips") || converted.type.equals("text") || converted.type.equals("image") || converted.type.equals("sound") || converted.type.equals("file")) {
                            converted.readState = 0;
                            if (converted.type.equals("sound")) {
                                converted.soundState = 0;
                            }
                            if (TextUtils.isEmpty(converted.androidContent) && TextUtils.isEmpty(converted.androidTitle) && "client".equals(converted.appType)) {
                                converted.convId = converted.direction == 1 ? converted.peer : converted.sender;
                                converted.readState = 1;
                                if (ChatDatabase.saveMessage(converted, ChatManager.storageDir, converted.convId) != -1) {
                                    arrayList.add(converted);
                                }
                            }
                        }
                    }
                }
                if (recordCallback != null) {
                    Collections.sort(arrayList, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage first, ChatMessage second) {
                            return (int) (first.timestamp - second.timestamp);
                        }
                    });
                    recordCallback.onRecords(arrayList);
                }
            }
        });
    }

    public ChatDatabase.Conversation[] getShieldedUsers() {
        ChatDatabase.Conversation[] visibleConversations = ChatDatabase.getVisibleConversations(storageDir);
        ArrayList arrayList = new ArrayList();
        if (visibleConversations != null && visibleConversations.length > 0) {
            for (ChatDatabase.Conversation conversation : visibleConversations) {
                if ("client".equals(conversation.chatType) && !isShielded(conversation.targetId)) {
                    arrayList.add(conversation);
                }
            }
        }
        return (ChatDatabase.Conversation[]) arrayList.toArray(new ChatDatabase.Conversation[arrayList.size()]);
    }

    public void fetchReadReceipt(final String peer, final MsgIdCallback msgIdCallback) {
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
        final TIMMessage lastMsg = conversation.getLastMsg();
        conversation.getMessage(99, lastMsg, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Log.v(TAG, "getMessage error");
                if (msgIdCallback != null) {
                    msgIdCallback.onResult(ChatDatabase.getReadedMsgId(ChatManager.storageDir, peer));
                }
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                Log.v(TAG, "getMessage success");
                String readedMsgId = ChatDatabase.getReadedMsgId(ChatManager.storageDir, peer);
                if (list != null && list.size() > 0) {
                    ArrayList arrayList = new ArrayList(list);
                    if (lastMsg != null) {
                        arrayList.add(lastMsg);
                    }
                    Collections.sort(arrayList, new Comparator<TIMMessage>() {
                        @Override
                        public int compare(TIMMessage first, TIMMessage second) {
                            if (first == null || second == null) {
                                return 0;
                            }
                            return (int) (second.timestamp() - first.timestamp());
                        }
                    });
                    // newest own message the peer has read
                    Iterator it = arrayList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        TIMMessage timMessage = (TIMMessage) it.next();
                        if (timMessage != null && timMessage.isSelf() && timMessage.isPeerReaded()) {
                            readedMsgId = String.valueOf(timMessage.getMsgUniqueId());
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(readedMsgId) && !"0".equals(readedMsgId)) {
                    ChatManager.this.markReadUpTo(peer, readedMsgId);
                }
                if (msgIdCallback != null) {
                    msgIdCallback.onResult(readedMsgId);
                }
            }
        });
    }

    public ArrayList<ChatMessage> getMsgRecord(String first, String second, long time, int count) {
        Log.v(TAG, "getMsgRecord--->" + storageDir);
        return ChatDatabase.loadRecentMessages(storageDir, first, second, time, count);
    }

    public ChatMessage[] queryMessages(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return null;
        }
        return ChatDatabase.loadMessages(storageDir, first, second);
    }

    public boolean isConnected() {
        ImConnectionManager imConnectionManager = this.client;
        if (imConnectionManager != null) {
            return imConnectionManager.isConnected();
        }
        return false;
    }

    public boolean isAuthenticated() {
        ImConnectionManager imConnectionManager = this.client;
        if (imConnectionManager != null) {
            return imConnectionManager.isLoggingIn();
        }
        return false;
    }

    public void login(Context context, String id, String nickname, String avatar) {
        if (this.loginInProgress) {
            return;
        }
        this.loginInProgress = true;
        this.appContext = context;
        if (TextUtils.isEmpty(id)) {
            this.loginInProgress = false;
            return;
        }
        if (this.client != null && this.client.isConnected() && id.equals(userId)) {
            this.loginInProgress = false;
            return;
        }
        userId = id;
        try {
            if (this.networkReceiver == null) {
                this.networkReceiver = new NetworkReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                this.networkReceiver.register(context, intentFilter);
                Log.v("mqttchat", "registerReceiver network");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.loggedOut = false;
        resendFailedMessages();
        if (this.tokenInfo == null || TextUtils.isEmpty(this.tokenInfo.sdkAppId)) {
            Log.d("chatdev", "loginTIM: token为空");
            this.loginInProgress = false;
            return;
        }
        int sdkAppId = Integer.parseInt(this.tokenInfo.sdkAppId);
        String userSig = this.tokenInfo.userSig;
        if (this.client == null) {
            this.client = new ImConnectionManager(context, sdkAppId, this.receiptListener);
            this.client.setMessageListener(this.messageCallback);
            this.client.setStatusCallback(this.connectionCallback);
            if (this.tokenProvider != null) {
                this.client.setUserSigProvider(new ImConnectionManager.UserSigProvider() {
                    @Override
                    public String getUserSig() {
                        if (ChatManager.this.tokenProvider == null) {
                            return null;
                        }
                        ChatManager.this.tokenInfo = ChatManager.this.tokenProvider.getTokenInfo();
                        return ChatManager.this.tokenInfo.userSig;
                    }
                });
            }
        }
        this.client.login2(userId, userSig);
        if (!(TextUtils.isEmpty(nickname) || TextUtils.isEmpty(avatar))) {
            this.client.updateSelfProfile(nickname, avatar);
        }
    }

    private ImConnectionManager.ImMessageListener messageCallback = new ImConnectionManager.ImMessageListener() {
        @Override
        public void onMessage(TIMMessage timMessage) {
            try {
                final ChatMessage chatMessage = MqttMessageConverter.fromTimMessage(ChatManager.userId, timMessage);
                if (chatMessage == null) {
                    return;
                }
                // messages older than three days are ignored
                if (chatMessage.timestamp < (System.currentTimeMillis() / 1000) - 259200) {
                    return;
                }
                if (ChatManager.this.blockedIds != null) {
                    for (String blockedId : ChatManager.this.blockedIds) {
                        if (!TextUtils.isEmpty(blockedId) && !TextUtils.isEmpty(chatMessage.sender) && blockedId.equals(chatMessage.sender)) {
                            return;
                        }
                    }
                }
                if (!TextUtils.isEmpty(chatMessage.peer) && !chatMessage.peer.equals(ChatManager.userId)) {
                    return;
                }
                if (ChatMessage.isStorable(chatMessage) || chatMessage.type.equals("custom") && chatMessage.customType.equals("dirty_send")) {
                    chatMessage.readState = 0;
                    if (chatMessage.type.equals("sound")) {
                        chatMessage.soundState = 0;
                    }
                    chatMessage.convId = chatMessage.sender;
                    if (TextUtils.isEmpty(chatMessage.androidContent) && TextUtils.isEmpty(chatMessage.androidTitle)) {
                        if ("client".equals(chatMessage.appType)) {
                            chatMessage.convId = chatMessage.sender;
                            if (chatMessage.type.equals("custom") && chatMessage.customType.equals("dirty_send")) {
                                chatMessage.readState = 1;
                            }
                            ChatDatabase.saveMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                        } else if ("group".equals(chatMessage.appType)) {
                            chatMessage.convId = chatMessage.peer;
                            ChatDatabase.saveMessage(chatMessage, ChatManager.storageDir, chatMessage.peer);
                        }
                    }
                }
                if ("withdraw".equals(chatMessage.type)) {
                    ChatDatabase.withdrawMessage(chatMessage.targetMsgId, ChatManager.storageDir, chatMessage.roomUserId);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        boolean unhandled;
                        if ("chatroom_state".equals(chatMessage.type) || "chatroom_action".equals(chatMessage.type) || "chat_state".equals(chatMessage.type)) {
                            Iterator<ReceiveListenerEntry> it = ChatManager.this.receiveListeners.iterator();
                            while (it.hasNext()) {
                                ReceiveListenerEntry entry = it.next();
                                if (TextUtils.isEmpty(entry.peerId) || entry.peerId.equals(chatMessage.statId)) {
                                    entry.listener.onMessage(chatMessage);
                                }
                            }
                        } else if ("login".equals(chatMessage.type) || "logout".equals(chatMessage.type)) {
                            if (ChatManager.this.backgroundListeners.size() > 0) {
                                Iterator it2 = ChatManager.this.backgroundListeners.iterator();
                                while (it2.hasNext()) {
                                    ((MessageListener) it2.next()).onMessage(chatMessage);
                                }
                            }
                        } else {
                            int listenerCount = ChatManager.this.receiveListeners.size();
                            unhandled = true;
                            if (listenerCount > 0 && !TextUtils.isEmpty(chatMessage.msgId)) {
                                for (int i = 0; i < ChatManager.this.receiveListeners.size(); i++) {
                                    ReceiveListenerEntry entry = ChatManager.this.receiveListeners.get(i);
                                    if ("group".equals(chatMessage.appType) || "chatroom".equals(chatMessage.appType)) {
                                        if (!TextUtils.isEmpty(entry.peerId) && !entry.peerId.equals(chatMessage.peer)) {
                                            continue;
                                        }
                                        entry.listener.onMessage(chatMessage);
                                    } else {
                                        if (!TextUtils.isEmpty(entry.peerId) && !entry.peerId.equals(chatMessage.sender)) {
                                            continue;
                                        }
                                        entry.listener.onMessage(chatMessage);
                                    }
                                    unhandled = false;
                                }
                            }
                            // no matching foreground listener took the message
                            if (unhandled && ChatManager.this.backgroundListeners.size() > 0) {
                                Iterator it3 = ChatManager.this.backgroundListeners.iterator();
                                while (it3.hasNext()) {
                                    MessageListener messageListener = (MessageListener) it3.next();
                                    if (messageListener != null) {
                                        messageListener.onMessage(chatMessage);
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        }
    };

    public void sendCustomMessage(ChatMessage chatMessage, final SendCallback sendCallback) {
        try {
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, chatMessage.peer);
            TIMMessage timMessage = new TIMMessage();
            TIMCustomElem customElem = new TIMCustomElem();
            customElem.setData(buildMessageJson(chatMessage).getBytes());
            customElem.setDesc("this is one custom message");
            if (timMessage.addElement(customElem) != 0) {
                Log.d(TAG, "addElement failed");
                return;
            }
            TIMValueCallBack<TIMMessage> sendResultCallback = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage sentMessage) {
                    Log.e(TAG, "SendMsg ok");
                    SendResult sendResult = new SendResult();
                    sendResult.msgId = String.valueOf(sentMessage.getMsgUniqueId());
                    sendResult.code = "0"; // the callers read "0" as sent
                    sendResult.timestamp = sentMessage.timestamp();
                    if (sendCallback != null) {
                        sendCallback.onSent(sendResult);
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    Log.d(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                    SendResult sendResult = new SendResult();
                    sendResult.code = "";
                    sendResult.desc = desc;
                    if (sendCallback != null) {
                        sendCallback.onSent(sendResult);
                    }
                }
            };
            if ("online".equals(chatMessage.sendMode)) {
                conversation.sendOnlineMessage(timMessage, sendResultCallback);
            } else {
                conversation.sendMessage(timMessage, sendResultCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SendResult sendResult = new SendResult();
            sendResult.code = "";
            sendResult.desc = e.getMessage();
            if (sendCallback != null) {
                sendCallback.onSent(sendResult);
            }
        }
    }

    public boolean deleteConversation(String peer) {
        return TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, peer);
    }

    public void sendMessage(final ChatMessage chatMessage, final SendListener sendListener) {
        chatMessage.sendStatus = 2;
        chatMessage.direction = 1;
        chatMessage.timestamp = System.currentTimeMillis() / 1000;
        if (chatMessage.type.equals("video")) {
            if (!TextUtils.isEmpty(chatMessage.videoPath) && new File(chatMessage.videoPath).exists()) {
                sendWithAttachments(chatMessage, sendListener);
            } else if (TextUtils.isEmpty(chatMessage.videoSourceUrl)) {
                if (sendListener != null) {
                    SendResult sendResult = new SendResult();
                    sendResult.code = "";
                    sendResult.desc = "";
                    sendListener.onSendFailure(sendResult, chatMessage);
                }
                chatMessage.sendStatus = 0;
                ChatDatabase.updateMessage(chatMessage, storageDir, chatMessage.convId);
            } else if (this.fileUploader != null) {
                this.fileUploader.uploadFile(chatMessage.videoSourceUrl, new FileUploadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        chatMessage.videoPath = path;
                        ChatManager.this.sendWithAttachments(chatMessage, sendListener);
                    }

                    @Override
                    public void onFailure() {
                        if (sendListener != null) {
                            SendResult sendResult = new SendResult();
                            sendResult.code = "";
                            sendResult.desc = "";
                            sendListener.onSendFailure(sendResult, chatMessage);
                        }
                        chatMessage.sendStatus = 0;
                        ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                    }
                });
            }
        } else {
            sendWithAttachments(chatMessage, sendListener);
        }
    }

    public void setSessionKey(String key) {
        sessionKey = key;
    }

    public void setStorageDir(String dir) {
        storageDir = dir;
    }

    public void addBackgroundMsgReceiveListener(MessageListener messageListener) {
        if (!this.backgroundListeners.contains(messageListener)) {
            this.backgroundListeners.add(messageListener);
        }
    }

    public void setMediaUploader(MediaUploader mediaUploader2) {
        this.mediaUploader = mediaUploader2;
    }

    public void markRead(String peer) {
        if (!TextUtils.isEmpty(peer)) {
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
            conversation.setReadMessage((TIMMessage) null, new TIMCallBack() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "setReadMessage succ");
                }

                @Override
                public void onError(int code, String desc) {
                    Log.e(TAG, "setReadMessage failed, code: " + code + "|desc: " + desc);
                }
            });
            conversation.deleteLocalMessage(new TIMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }
    }

    public synchronized boolean updateMessageRecord(String first, String second) {
        return ChatDatabase.markAsRead(storageDir, first, second);
    }

    public void setReadReceiptListener(String peer, ReadReceiptListener readReceiptListener2) {
        if (readReceiptListener2 != null && !TextUtils.isEmpty(peer)) {
            this.readReceiptListener = readReceiptListener2;
            this.peerId = peer;
        }
    }

    public void setTokenInfo(TimTokenInfo timTokenInfo) {
        this.tokenInfo = timTokenInfo;
    }

    public void setFileUploader(FileUploader fileUploader2) {
        this.fileUploader = fileUploader2;
    }

    public void setTokenProvider(TokenProvider tokenProvider2) {
        this.tokenProvider = tokenProvider2;
    }

    public boolean saveMessage(ChatMessage chatMessage) {
        return ChatDatabase.updateMessage(chatMessage, storageDir, chatMessage.convId);
    }

    public void removeBackgroundMsgReceiveListener(MessageListener messageListener) {
        if (this.backgroundListeners.contains(messageListener)) {
            this.backgroundListeners.remove(messageListener);
        }
    }

    private ImConnectionManager.ConnectionCallback connectionCallback = new ImConnectionManager.ConnectionCallback() {
        @Override
        public void onConnected() {
            if (ChatManager.this.connectionListeners.size() > 0) {
                for (int i = 0; i < ChatManager.this.connectionListeners.size(); i++) {
                    ChatManager.this.connectionListeners.get(i).onConnected();
                }
            }
        }

        @Override
        public void onDisconnected2() {
            if (ChatManager.this.connectionListeners.size() > 0) {
                for (int i = 0; i < ChatManager.this.connectionListeners.size(); i++) {
                    ChatManager.this.connectionListeners.get(i).onDisconnected();
                }
            }
        }

        @Override
        public void onForceOffline() {
            if (ChatManager.this.connectionListeners.size() > 0) {
                for (int i = 0; i < ChatManager.this.connectionListeners.size(); i++) {
                    ChatManager.this.connectionListeners.get(i).onForceOffline();
                }
            }
            ChatManager.this.disconnectAsync();
        }

        @Override
        public void onLoginResult(boolean success) {
            ChatManager.this.loginInProgress = false;
            if (ChatManager.this.connectionListeners.size() > 0) {
                for (int i = 0; i < ChatManager.this.connectionListeners.size(); i++) {
                    ChatManager.this.connectionListeners.get(i).onLoginResult(success);
                }
            }
        }
    };
    private ArrayList<ReceiveListenerEntry> receiveListeners = new ArrayList<>();
    private ArrayList<ConnectionListener> connectionListeners = new ArrayList<>();
    private ArrayList<MessageListener> backgroundListeners = new ArrayList<>();
    private String[] blockedIds;

    public void removeReceiveListener(MessageListener messageListener) {
        if (messageListener != null) {
            int size = this.receiveListeners.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    ReceiveListenerEntry receiveListenerEntry = this.receiveListeners.get(i);
                    if (receiveListenerEntry != null && receiveListenerEntry.listener == messageListener) {
                        this.receiveListeners.remove(i);
                        size--;
                        i--;
                    }
                }
            }
        }
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        if (connectionListener != null) {
            this.connectionListeners.remove(connectionListener);
            this.connectionListeners.add(connectionListener);
        }
    }

    public long insertMessage(ChatMessage chatMessage, String convId) {
        return ChatDatabase.saveMessage(chatMessage, storageDir, convId);
    }

    public void markReadUpTo(String peer, String msgId) {
        if (!TextUtils.isEmpty(peer) && !TextUtils.isEmpty(msgId)) {
            ChatDatabase.saveReadedMsgId(storageDir, peer, msgId);
        }
    }

    public void addReceiveListener(MessageListener messageListener, String peer) {
        if (messageListener != null) {
            for (int i = 0; i < this.receiveListeners.size(); i++) {
                ReceiveListenerEntry receiveListenerEntry = this.receiveListeners.get(i);
                if (receiveListenerEntry.listener == messageListener && (receiveListenerEntry.peerId == peer || (receiveListenerEntry.peerId != null && peer != null && receiveListenerEntry.peerId.equals(peer)))) {
                    this.receiveListeners.remove(i);
                    i--;
                }
            }
            ReceiveListenerEntry newEntry = new ReceiveListenerEntry();
            newEntry.listener = messageListener;
            newEntry.peerId = peer;
            this.receiveListeners.add(newEntry);
        }
    }

    public void connectServer() {
        if (!this.loggedOut) {
            if (this.appContext == null) {
                return;
            } else if (this.loginInProgress) {
                return;
            } else {
                this.loginInProgress = true;
                if (TextUtils.isEmpty(userId)) {
                    this.loginInProgress = false;
                } else if (this.client == null || !this.client.isConnected()) {
                    if (this.tokenInfo == null && this.tokenProvider != null) {
                        this.tokenInfo = this.tokenProvider.getTokenInfo();
                    }
                    SessionInfo sessionInfo = null;
                    if (this.tokenProvider != null) {
                        sessionInfo = this.tokenProvider.getSessionInfo();
                    }
                    if (sessionInfo == null) {
                        this.loginInProgress = false;
                        return;
                    }
                    this.loggedOut = false;
                    if (this.tokenInfo == null || TextUtils.isEmpty(this.tokenInfo.sdkAppId)) {
                        Log.d("chatdev", "checkAndConnectServer: token为空");
                        this.loginInProgress = false;
                        return;
                    }
                    int sdkAppId = Integer.parseInt(this.tokenInfo.sdkAppId);
                    String userSig = this.tokenInfo.userSig;
                    if (this.client == null) {
                        Log.d("chatdev", "checkAndConnectServer: 重连");
                        this.client = new ImConnectionManager(this.appContext, sdkAppId, this.receiptListener);
                        this.client.setMessageListener(this.messageCallback);
                        this.client.setStatusCallback(this.connectionCallback);
                        if (this.tokenProvider != null) {
                            this.client.setUserSigProvider(new ImConnectionManager.UserSigProvider() {
                                @Override
                                public String getUserSig() {
                                    if (ChatManager.this.tokenProvider == null) {
                                        return null;
                                    }
                                    ChatManager.this.tokenInfo = ChatManager.this.tokenProvider.getTokenInfo();
                                    return ChatManager.this.tokenInfo.userSig;
                                }
                            });
                        }
                    }
                    this.client.login2(userId, userSig);
                    if (!TextUtils.isEmpty(sessionInfo.nickname) && !TextUtils.isEmpty(sessionInfo.avatar)) {
                        this.client.updateSelfProfile(sessionInfo.nickname, sessionInfo.avatar);
                    }
                    this.loginInProgress = false;
                } else {
                    this.loginInProgress = false;
                }
            }
        }
    }

    public boolean disconnectAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ChatManager.this.client != null && ChatManager.this.client.isConnected()) {
                        ChatManager.this.client.logout2();
                    }
                    if (ChatManager.this.networkReceiver != null) {
                        ChatManager.this.networkReceiver.unregister();
                    }
                    ChatManager.this.tokenInfo = null;
                    ChatManager.this.credentials = "";
                    ChatManager.this.client = null;
                    ChatManager.this.loggedOut = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return true;
    }

    public void saveAndSend(final ChatMessage chatMessage, final SendListener sendListener) {
        chatMessage.sendStatus = 2;
        chatMessage.direction = 1;
        chatMessage.rowId = ChatDatabase.saveMessage(chatMessage, storageDir, chatMessage.convId);
        if (chatMessage.type.equals("video")) {
            if (!TextUtils.isEmpty(chatMessage.videoPath) && new File(chatMessage.videoPath).exists()) {
                sendWithAttachments(chatMessage, sendListener);
            } else if (TextUtils.isEmpty(chatMessage.videoSourceUrl)) {
                if (sendListener != null) {
                    SendResult sendResult = new SendResult();
                    sendResult.code = "";
                    sendResult.desc = "";
                    sendListener.onSendFailure(sendResult, chatMessage);
                }
                chatMessage.sendStatus = 0;
                ChatDatabase.updateMessage(chatMessage, storageDir, chatMessage.convId);
            } else if (this.fileUploader != null) {
                this.fileUploader.uploadFile(chatMessage.videoSourceUrl, new FileUploadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        chatMessage.videoPath = path;
                        ChatManager.this.sendWithAttachments(chatMessage, sendListener);
                    }

                    @Override
                    public void onFailure() {
                        if (sendListener != null) {
                            SendResult sendResult = new SendResult();
                            sendResult.code = "";
                            sendResult.desc = "";
                            sendListener.onSendFailure(sendResult, chatMessage);
                        }
                        chatMessage.sendStatus = 0;
                        ChatDatabase.updateMessage(chatMessage, ChatManager.storageDir, chatMessage.convId);
                    }
                });
            }
        } else {
            sendWithAttachments(chatMessage, sendListener);
        }
    }


    /**
     * All conversations of the signed-in user, newest first, as ChatDatabase keeps them (none
     * before the store exists).
     */
    public ChatDatabase.Conversation[] getConversations() {
        ChatDatabase.Conversation[] conversations = ChatDatabase.getConversations(storageDir);
        return conversations != null ? conversations : new ChatDatabase.Conversation[0];
    }
}
