/*
 * Drives the chat client's connection lifecycle for a subclass that supplies a Context, a
 * connectability check, kicked-offline handling and notification settings. connect starts a worker
 * thread that fetches a chat token from the server and configures the shared ImClient with a
 * storage directory, media and file uploaders, a token provider and listeners. The worker then
 * binds the video compression service, logs in, and syncs engagement lists and notification
 * counts. Video files go to the compression service under a time-based id; the callback waits in
 * callbacks until serviceCallback reports that id. Incoming background messages are routed on the
 * main thread to voice-call handling or to notifications.
 */
package com.elnenor.socialitylib.mqttchat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.im.chat.ChatDatabase;
import app.im.chat.ChatManager;
import app.im.push.PushTokenManager;
import app.res.CompCallback;
import app.res.VideoCompInterface;
import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.AppCache;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.notification.NotificationCenter;
import com.elnenor.socialitylib.notification.NotificationConfig;
import com.elnenor.socialitylib.notification.NotificationHelper;
import com.imsdk.mqtt.entity.ChatMessage;
import com.imsdk.mqtt.entity.SessionInfo;
import com.imsdk.mqtt.entity.TimTokenInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ChatConnectionManager {
    /**
     * Pending file-upload callbacks, keyed by the job id sent to the compression service.
     * uploadFile adds an entry and serviceCallback.onMessage removes it, so this path fires each
     * callback at most once.
     */
    private HashMap<Long, ChatManager.FileUploadCallback> callbacks = new HashMap<Long, ChatManager.FileUploadCallback>();

    /**
     * Checked and set under the connect lock, and cleared in the worker's finally block. A second
     * connect call is therefore ignored while a worker is still running, even one that returns
     * early.
     */
    private volatile boolean connecting;

    /**
     * Returns at once and does the work on a new thread, because the token request and list sync
     * below make blocking network calls.
     */
    public synchronized void connect() {
        if (!isConnectable() || connecting)
            return;
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                // Setup runs only when the client is neither connected nor authenticated;
                // otherwise the worker just exits and clears connecting.
                if (!ImClient.getInstance().isConnected() && !ImClient.getInstance().isAuthenticated()) {
                    Log.v("morgan", "connetIM");
                    ChatManager cm = ImClient.getInstance();
                    // The store path is the private app directory SocialityIM plus a subfolder
                    // named after the current user id, so each user id gets its own folder.
                    cm.setStorageDir(getContext().getDir("SocialityIM", Context.MODE_PRIVATE).toString()
                            + File.separator
                            + UserPrefs.getUserId(getContext())
                    );
                    TimTokenInfo tokenInfo = getTimTokenFromServer(getContext(), UserPrefs.getUserId(getContext()), UserPrefs.getToken(getContext()));
                    // The "401" sentinel means the server rejected the access token. The worker
                    // then stops before any setup, and the client is neither configured nor logged
                    // in. A null result (no network or a failed request) does not stop the worker
                    // and is passed on to setTokenInfo.
                    if (tokenInfo != null && "401".equals(tokenInfo.sdkAppId)) {
                        return;
                    }
                    cm.setTokenInfo(tokenInfo);
                    cm.setSessionKey(ViewUtils.getStorageRoot() + PathConfig.chatRecPath);
                    cm.setMediaUploader(new ChatManager.MediaUploader() {
                        @Override
                        public void uploadFiles(String[] filePath, final ChatManager.UploadListener listener) {
                            final AliyunUploader.UploadBatch uploadBatch = new AliyunUploader.UploadBatch();
                            uploadBatch.files = new ArrayList<UploadTask>();
                            uploadBatch.scene = "chat";
                            // filePath must hold at least one entry. With two or more, only the
                            // first two become tasks; for example, ["p0","p1","p2"] yields tasks
                            // for p0 and p1 only. With exactly one, a single task is created.
                            // Every task gets retryCount 2.
                            if (filePath.length > 1) {
                                UploadTask fileTask = new UploadTask();
                                fileTask.retryCount = 2;
                                fileTask.fileKey = filePath[0];
                                uploadBatch.files.add(fileTask);
                                fileTask = new UploadTask();
                                fileTask.retryCount = 2;
                                fileTask.fileKey = filePath[1];
                                uploadBatch.files.add(fileTask);
                            } else {
                                UploadTask fileTask = new UploadTask();
                                fileTask.retryCount = 2;
                                fileTask.fileKey = filePath[0];
                                uploadBatch.files.add(fileTask);
                            }
                            // The uploader callbacks map one-to-one onto the chat listener.
                            // onProgress drops the current/count file index and passes on only the
                            // byte totals.
                            AliyunUploader.uploadFilesUnchecked(getContext(), uploadBatch, new AliyunUploader.UploadCallback() {
                                @Override
                                public void onProgress(long uploaded, long total, int current, int count) {
                                    listener.onProgress(uploaded, total);
                                }

                                @Override
                                public void onFail() {
                                    listener.onFailure();
                                }

                                @Override
                                public void onSuccess() {
                                    // Reads fileName and filePath back from each task after the
                                    // upload, in the order the tasks were added, so keys[i] and
                                    // paths[i] describe the same file.
                                    int len = uploadBatch.files.size();
                                    String[] keys = new String[len];
                                    String[] paths = new String[len];
                                    for (int i = 0; i < len; i++) {
                                        keys[i] = uploadBatch.files.get(i).fileName;
                                        paths[i] = uploadBatch.files.get(i).filePath;
                                    }
                                    listener.onUploaded(keys, paths);

                                }
                            });
                        }
                    });

                    Intent intent = new Intent(getContext(), VideoCompService.class);
                    // Compression results reach callbacks through serviceCallback, which
                    // serviceConnection registers only once this binding connects.
                    getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

                    cm.setFileUploader(new ChatManager.FileUploader() {
                        @Override
                        public void uploadFile(String path, ChatManager.FileUploadCallback callback) {
                            // A path goes to the service only if it is non-empty, exists on disk,
                            // and video compression is enabled; otherwise the callback is told the
                            // upload failed.
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                if (ViewUtils.isVideoCompEnabled(getContext())) {
                                    // The current time in milliseconds is the job id. The service
                                    // echoes it back in onMessage, where it is used to find this
                                    // callback.
                                    long id = System.currentTimeMillis();
                                    callbacks.put(id, callback);
                                    Intent intent = new Intent(getContext(), VideoCompService.class);
                                    intent.setAction("video_comp");
                                    intent.putExtra("id", id);
                                    intent.putExtra("video_path", path);
                                    getContext().startService(intent);
                                } else {
                                    callback.onFailure();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }

                        }
                    });

                    cm.setTokenProvider(new ChatManager.TokenProvider() {
                        @Override
                        public TimTokenInfo getTokenInfo() {
                            // Same fetch as at connect time, but a 401 rejection becomes null
                            // instead of stopping anything, so the client receives no token rather
                            // than the sentinel.
                            TimTokenInfo tokenInfo = getTimTokenFromServer(getContext(), UserPrefs.getUserId(getContext()), UserPrefs.getToken(getContext()));
                            if (tokenInfo != null && "401".equals(tokenInfo.sdkAppId)) {
                                return null;
                            }
                            return tokenInfo;
                        }

                        @Override
                        public SessionInfo getSessionInfo() {
                            SessionInfo sessionInfo = new SessionInfo();
                            sessionInfo.userId = UserPrefs.getUserId(getContext());
                            sessionInfo.userName = UserPrefs.getUsername(getContext());
                            sessionInfo.userIcon = UserPrefs.getUserIcon(getContext());
                            // Role and platform are fixed values. The user fields are re-read from
                            // prefs on every call.
                            sessionInfo.role = "client";
                            sessionInfo.platform = "android";
                            return sessionInfo;
                        }
                    });
                    cm.addConnectionListener(new ChatManager.ConnectionListener() {
                        @Override
                        public void onConnected() {

                        }

                        @Override
                        public void onDisconnected() {

                        }

                        @Override
                        public void onLoginResult(boolean state) {

                        }

                        @Override
                        public void onForceOffline() {
                            // Runs on the main thread 50 ms later, where isConnectable is checked
                            // again; onKickedOffline is called only if the subclass still allows a
                            // connection.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v("mqttstate", "app offline");
                                    if (isConnectable())
                                        onKickedOffline();
                                }
                            }, 50);

                        }
                    });

                    // The uploaders, token provider and listeners are all installed before login
                    // below, so they are already set when login runs.
                    cm.addBackgroundMsgReceiveListener(backgroundMsgListener);
                    NotificationCenter.getInstance().registerMsgListener();
                    NotificationHelper.getInstance().init(getContext());
                    cm.login(getContext(), UserPrefs.getUserId(getContext()), UserPrefs.getUsername(getContext()), UserPrefs.getUserIcon(getContext()));
                    // Runs after login, still on this worker thread, and before the total count is
                    // refreshed.
                    syncEngagementData();
                    NotificationCenter.getInstance().refreshTotalCount();
                    Log.v("pushTag", "activity connect");

                }
                } finally {
                    // Runs on every exit path, including the 401 early return and any exception,
                    // so a later connect call can try again.
                    connecting = false;
                }
            }
        }).start();

    }

    /**
     * Blocks, because call.execute() runs the request on the calling thread. Returns null when
     * there is no network, when the request throws, or when the body or its data is null. Returns
     * a TimTokenInfo whose sdkAppId is "401" when the server answers HTTP 401; callers test for
     * this value instead of treating it as a real token.
     */
    public static TimTokenInfo getTimTokenFromServer(final Context context, String userId, String token) {
        if (!ViewUtils.isNetworkAvailable(context))
            return null;
        // A JSONException on put is only printed; the request is still sent with whatever fields
        // were added.
        JSONObject jsonObject = new JSONObject();
        try {
            Log.v("mqttconnet", "getTimTokenFromServer--->" + UserPrefs.getUserId(context));
            jsonObject.put("user_id", userId);
            jsonObject.put("access_token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<BaseModel<TimTokenInfo>> call = RetrofitClient.getInstance2(context).getApi().getTimToken(ApiConfig.buildMultipartBody(jsonObject));
        try {
            Response<BaseModel<TimTokenInfo>> response = call.execute();
            // Retrofit leaves body() null for non-2xx responses, so the 401 case is detected from
            // the status code rather than the body.
            if (response.code() == 401) {
                //非法access token
                TimTokenInfo tokenInfo = new TimTokenInfo();
                tokenInfo.sdkAppId = "401";
                return tokenInfo;
            }
            BaseModel<TimTokenInfo> responseData = response.body();
            if (responseData != null && responseData.getData() != null) {
                return responseData.getData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns at once. Any Throwable from disconnecting the client or from clearing notification
     * state is printed and dropped.
     */
    public void disconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImClient.getInstance().disconnect();
                    NotificationCenter.getInstance().clearState();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Gates connect and the delayed force-offline handling; connect does nothing while this
     * returns false.
     */
    protected abstract boolean isConnectable();

    /**
     * Called on the main thread after the server forces this client offline, and only when
     * isConnectable still returns true.
     */
    protected abstract void onKickedOffline();

    /**
     * Stores the token first and then uploads it, so the upload uses the value just set.
     */
    public void logEvent(String token) {
        PushTokenManager.getInstance().setPushToken(token);
        PushTokenManager.getInstance().uploadPushToken();
    }

    /**
     * May return null, in which case syncNotificationSettings changes nothing.
     */
    protected abstract NotificationConfig getNotificationConfig();

    /**
     * Used for prefs, storage paths, service binding and requests, including from the worker
     * thread started by connect.
     */
    protected abstract Context getContext();

    /**
     * Copies the subclass's title, text, title resource, icon resources and ticker onto the static
     * NotificationHelper.config, which is shared by every use of NotificationHelper.
     */
    public void syncNotificationSettings() {
        NotificationConfig config = getNotificationConfig();
        if (config == null)
            return;
        NotificationHelper.config.title = getNotificationConfig().title;
        NotificationHelper.config.text = getNotificationConfig().text;
        NotificationHelper.config.titleRes = getNotificationConfig().titleRes;
        NotificationHelper.config.largeIconRes = getNotificationConfig().largeIconRes;
        NotificationHelper.config.smallIconRes = getNotificationConfig().smallIconRes;
        NotificationHelper.config.ticker = config.ticker;
    }

    /**
     * Runs on connect's worker thread and makes two blocking requests in sequence. For each list
     * it counts entries with is_new == 1 and keeps the first non-empty icon among them. Example:
     * (is_new 1, icon ""), (is_new 1, icon "b"), (is_new 0) give count 2 and icon "b", because an
     * empty icon is replaced by the next one.
     */
    private void syncEngagementData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(getContext()));
            jsonObject.put("access_token", UserPrefs.getToken(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<BaseModel<EngagementListModel>> likeCall = RetrofitClient.getInstance2(getContext()).getApi().getFriendListCall(ApiConfig.buildMultipartBody(jsonObject));
        ArrayList<EngagementListModel.UserInfo> like_arrayList = null;
        try {
            BaseModel<EngagementListModel> baseModel = likeCall.execute().body();
            // A null body ends the whole sync here, skipping the second list and the shielded-user
            // pass. A null data instead throws inside the try and is swallowed, so like_arrayList
            // stays null and the rest still runs.
            if (baseModel == null)
                return;
            EngagementListModel data = baseModel.getData();
            like_arrayList = data.models;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        if (like_arrayList != null && like_arrayList.size() > 0) {
            int new_like_count = 0;
            String new_like_icon = null;
            for (EngagementListModel.UserInfo userInfo : like_arrayList) {
                if (userInfo.is_new == 1) {
                    new_like_count++;
                    if (TextUtils.isEmpty(new_like_icon))
                        new_like_icon = userInfo.user_icon;
                }
            }
            // Set only when the list is non-empty; an empty or missing list sets no like info.
            NotificationCenter.getInstance().setNewLikeInfo(new_like_count, new_like_icon);
        }
        ArrayList<EngagementListModel.UserInfo> friend_array_list = null;
        // Sends the same request fields again. This list also carries chat_push, which is saved to
        // the app cache when present.
        Call<BaseModel<EngagementListModel>> friendCall = RetrofitClient.getInstance2(getContext()).getApi().getStrangerListCall(ApiConfig.buildMultipartBody(jsonObject));
        try {
            BaseModel<EngagementListModel> baseModel = friendCall.execute().body();
            // As above, a null body returns before the shielded-user pass.
            if (baseModel == null)
                return;
            EngagementListModel data = baseModel.getData();
            if (data.chat_push != null)
                AppCache.saveChatPush(getContext(), data.chat_push);
            friend_array_list = data.models;
            if (friend_array_list != null && friend_array_list.size() > 0) {
                int new_friend_count = 0;
                String new_Friend_icon = null;
                for (EngagementListModel.UserInfo userInfo : friend_array_list) {
                    if (userInfo.is_new == 1) {
                        new_friend_count++;
                        if (TextUtils.isEmpty(new_Friend_icon))
                            new_Friend_icon = userInfo.user_icon;
                    }
                }
                NotificationCenter.getInstance().setNewFriendInfo(new_friend_count, new_Friend_icon);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        // Shielded conversations whose targetId matches a user_id in either list are dropped;
        // every remaining one has its message flag updated with "client". Example: shielded A, B
        // and C, first list holds A, second list holds C, so only B is updated. If both lists are
        // empty or missing, every shielded conversation is updated.
        ChatDatabase.Conversation[] allShieldedUsers = ImClient.getInstance().getShieldedUsers();
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that removeAll
        // cannot shrink.
        ArrayList<ChatDatabase.Conversation> allConversations = new ArrayList<ChatDatabase.Conversation>(Arrays.asList(allShieldedUsers));

        if (like_arrayList != null && like_arrayList.size() > 0) {
            ArrayList<ChatDatabase.Conversation> conversations = new ArrayList<ChatDatabase.Conversation>();
            if (allConversations.size() > 0) {
                for (ChatDatabase.Conversation conversation : allConversations) {
                    for (EngagementListModel.UserInfo userInfo : like_arrayList) {
                        if (conversation.targetId.equals(userInfo.user_id)) {
                            // break stops at the first match, so each conversation is collected at
                            // most once.
                            conversations.add(conversation);
                            break;
                        }
                    }
                }
                allConversations.removeAll(conversations);
            }
        }
        if (friend_array_list != null && friend_array_list.size() > 0) {
            ArrayList<ChatDatabase.Conversation> conversations = new ArrayList<ChatDatabase.Conversation>();
            if (allConversations.size() > 0) {
                for (ChatDatabase.Conversation conversation : allConversations) {
                    for (EngagementListModel.UserInfo userInfo : friend_array_list) {
                        if (conversation.targetId.equals(userInfo.user_id)) {
                            conversations.add(conversation);
                            break;
                        }
                    }
                }
                allConversations.removeAll(conversations);
            }
        }
        if (allConversations.size() > 0) {
            for (ChatDatabase.Conversation conversation : allConversations) {
                ImClient.getInstance().updateMessageFlag(conversation.targetId, "client");
            }
        }
    }

    /**
     * Skips null messages and hands every other one to the main thread. Voice call commands and
     * radio invitations go to VoiceCallManager's queue; any other message raises a notification
     * only if ChatMessage.shouldNotify allows it.
     */
    private ChatManager.MessageListener backgroundMsgListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(final ChatMessage message) {
            if (message != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (VoiceCallManager.getInstance(getContext()).isCommandMessage(message) || VoiceCallManager.getInstance(getContext()).isRadioInvitation(message)) {
                            VoiceCallManager.getInstance(getContext()).enqueueMessage(message);
                        } else {

                            if (ChatMessage.shouldNotify(message)) {
                                NotificationHelper.getInstance().enqueue(message);
                            }
                        }
                    }
                });
            }
        }
    };
    /**
     * Registered with the compression service when the binding connects. Progress reports are
     * ignored; only onMessage for a job id is acted on.
     */
    private CompCallback serviceCallback = new CompCallback.Stub() {
        @Override
        public void onProgress(long id, int progress, int total) throws RemoteException {

        }

        @Override
        public void onMessage(long id, int error, String path, boolean complete) throws RemoteException {
            // Each job reports once: status 1 carries the output path, status 0 a failed
            // compression.
            ChatManager.FileUploadCallback callback = callbacks.remove(id);
            // A job id with no stored callback, because it is unknown or already handled, is
            // ignored.
            if (callback == null)
                return;
            if (error == 0)
                callback.onFailure();
            else
                callback.onSuccess(path);
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder as VideoCompInterface and registers serviceCallback; a
            // RemoteException here is printed and not retried.
            VideoCompInterface compInterface = VideoCompInterface.Stub.asInterface(service);
            try {
                compInterface.setCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

}
