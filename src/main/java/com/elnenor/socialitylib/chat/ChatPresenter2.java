/*
 * Drives a one-to-one chat screen, connecting the local IM store, per-conversation send sessions,
 * the voice call manager and REST endpoints to the view. setPeerId must run first: it registers
 * the receive listener, and most methods read peerId. Incoming messages pass through
 * messageListener, which hands voice call traffic to VoiceCallManager and passes supported
 * messages to the view. Outgoing messages are stored, then sent through a ChatMessageHub session
 * whose results reach sendListener once registerSendListener is called. REST calls run on the io
 * scheduler and report to the view on the main thread; detachView unregisters both listeners.
 */
package com.elnenor.socialitylib.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.chatmodel.GradualGiftModel;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.ProlongTimeModel;
import com.elnenor.socialitylib.bean.chatmodel.UserGreetMsgModel;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementDropReasons;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mqttchat.ChatMessageHub;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.imsdk.mqtt.entity.ChatMessage;

import app.im.chat.ChatManager.MsgIdCallback;
import app.im.chat.ChatManager.MessageListener;
import app.api.ApiConfig;
import app.dialog.UserPrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter2 extends ChatPresenter {
    /**
     * Conversation peer set by setPeerId; it keys the receive listener, send sessions, read marks,
     * history record updates and conversation deletion.
     */
    String peerId;

    public ChatPresenter2(Context context) {
        super(context);
    }

    /**
     * Whitelist of displayable message types. A null message gives false, but a non-null message
     * with a null type throws on the first equals. Only "chat_state" is compared constant-first.
     * For example, type "sound" passes, while an unlisted type gives false and is dropped by
     * messageListener.
     */
    public static boolean isSupportedMessage(ChatMessage msg) {
        return msg != null && (
                msg.type.equals("custom")
                        || msg.type.equals("video")
                        || msg.type.equals("tips")
                        || msg.type.equals("sysmsg")
                        || msg.type.equals("text")
                        || msg.type.equals("image")
                        || msg.type.equals("sound")
                        || msg.type.equals("file")
                        || msg.type.equals("heart")
                        || msg.type.equals("gift")
                        || "chat_state".equals(msg.type)
                        || msg.type.equals("call"));
    }
    /**
     * Receives messages for peerId after setPeerId registers it, and is removed again in
     * detachView.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(ChatMessage msg) {
	        // Call control messages and radio invitations are queued for the voice call manager
	        // and returned early, so they never reach the chat list, even when their type is
	        // whitelisted.
	        if (VoiceCallManager.getInstance(context).isCommandMessage(msg)||VoiceCallManager.getInstance(context).isRadioInvitation(msg)) {
		        VoiceCallManager.getInstance(context).enqueueMessage(msg);
		        return;
	        }
            if (isSupportedMessage(msg)) {
                // The view takes a list, so one live message is wrapped in a single-element list,
                // the same shape onHistoryLoaded-style loads use.
                ArrayList<ChatMessage> list = new ArrayList<>();
                list.add(msg);
                // Runs before the view sees the message, so identification events are posted even
                // if the view call fails.
                postIdentifyEvent(msg);
                getView().onMessagesLoaded(list);
            }
        }
    };
    /**
     * Send result callback; it is only active between registerSendListener and detachView.
     */
    private ChatMessageHub.MessageListener sendListener = new ChatMessageHub.MessageListener() {
        @Override
        public void onSendProgress(ChatMessage msg, int progress, int total) {

        }

        @Override
        public void onSendFinished(ChatMessage msg, boolean success) {
            Log.v("sendMsg", "msg id--->" + msg.msgId);
            Log.v("sendMsg", "msg id--->" + msg.localMsgId);
            // Passes the message with both its server msgId and localMsgId (logged above), letting
            // the view match the finished send to the row it already shows.
            getView().onMessageUpdated(msg, success);
        }
    };
    /**
     * Ids waiting for a read receipt, shared between the calling thread and the cleanup thread.
     * Every access here synchronizes on the list itself. Ids must be numeric strings, because
     * cleanupTask compares them with Long.valueOf.
     */
    private ArrayList<String> pendingIds = new ArrayList<>();
    /**
     * True while a cleanup thread is looping; startCleanup checks it so new ids join the running
     * loop instead of starting a second thread.
     */
    private boolean loopRunning = false;
    // Sends read receipts for queued ids, then drops every id up to the newest one
    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            // Each pass takes the last id added as the cut-off, not the largest. For example, with
            // pending ["5","9","7"] the cut-off is 7, so 5 and 7 are removed and 9 stays. After 3
            // s the next pass uses 9 and empties the list, which ends the loop.
            while (pendingIds.size() > 0) {
                String id;
                synchronized (pendingIds) {
                    id = pendingIds.get(pendingIds.size() - 1);
                }
                // Leaves the loop without clearing the pending ids; loopRunning is still reset
                // below, so a later enqueueId can start a new thread.
                if (context == null) break;
                // The receipt covers the whole conversation, not the id itself; the id only
                // decides which pending entries one receipt clears.
                ImClient.getInstance().markRead(peerId);
                synchronized (pendingIds) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (String s : pendingIds) {
                        // Numeric comparison, so "10" counts as newer than "9", unlike a string
                        // comparison.
                        if (Long.valueOf(s) <= Long.valueOf(id)) {
                            arrayList.add(s);
                        }
                    }
                    pendingIds.removeAll(arrayList);
                }
                try {
                    // Throttles receipts to at most one per 3 s, so ids arriving during the sleep
                    // are folded into the next single markRead.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reset only after the list was seen empty, so an id added in the gap before this line
            // still finds loopRunning true and is picked up on the next start.
            loopRunning = false;
        }
    };

    private void enqueueId(String id) {
        // Null or empty ids are dropped before they can reach Long.valueOf in the cleanup loop.
        if (TextUtils.isEmpty(id)) return;
        synchronized (pendingIds) {
            pendingIds.add(id);
        }
        startCleanup();
    }

    /**
     * Starts the background receipt loop only if one is not already marked running.
     */
    private void startCleanup() {
        if (!loopRunning) {
            new Thread(cleanupTask).start();
            loopRunning = true;
        }
    }

    /**
     * Text messages whose content is a JSON object with an "authentication" key are announced on
     * the EventBus as RECEIVED_IDENTIFY_MSG. Plain text that is not JSON throws inside the try and
     * is swallowed, so no event is posted.
     */
    private void postIdentifyEvent(ChatMessage msg) {
        if (msg.type.equals("text")) {
            String content = msg.content;
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.has("authentication")) {
                        EventBus.getDefault().post(new EventMessage(EventId.RECEIVED_IDENTIFY_MSG, msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Keeps the changed message (its local file, state). */
    public void updateMessage(ChatMessage msg) {
        saveMessage(msg);
    }

    public void saveMessage(ChatMessage msg) {
        ImClient.getInstance().saveMessage(msg);
    }

    /**
     * Loads greeting messages for the current user. The body is signed with ApiConfig.sign rather
     * than sent as multipart.
     */
    public void loadGreetMsg() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the JSON failed, the request is still sent with whatever fields were put
        // before the failure.
        getDataManager().getGreetMsg(ApiConfig.sign(jsonObject))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<UserGreetMsgModel>() {
                    @Override
                    protected void onSuccess(BaseModel<UserGreetMsgModel> userGreetMsgModel) throws Exception {
                        getView().onGreetMsgLoaded(userGreetMsgModel.getData());
                    }

                    @Override
                    protected void onFailure(UserGreetMsgModel userGreetMsgModel, int code, String msg) {
                        getView().onGreetMsgError(userGreetMsgModel, code, msg);
                    }
                });
    }

    /**
     * Updates the stored message record of peerId under the "client" type, the same type
     * loadHistory reads back.
     */
    public void joinChat() {
        ImClient.getInstance().updateMessageRecord(peerId, "client");
    }

    /**
     * Sends only the other user's id, with no user id or token, signed the same way as
     * loadGreetMsg.
     */
    public void loadHotTopics(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("his_user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().getHotChatTopics(ApiConfig.sign(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<ArrayList<HotChatTopic>>() {
            @Override
            protected void onSuccess(BaseModel<ArrayList<HotChatTopic>> arrayListBaseModel) throws Exception {
                getView().onHotTopicsLoaded(arrayListBaseModel.getData());
            }

            @Override
            protected void onFailure(ArrayList<HotChatTopic> hotChatTopics, int code, String msg) {
                getView().onHotTopicsFailed(hotChatTopics, code, msg);
            }
        });
    }

    /**
     * Asks the server about a gradual gift for one peer and gift id. Success delivers the model to
     * onGradualGift, and failure goes to the shared onActionFailed.
     */
    public void loadGradualGift(String toUser, String giftId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("peer", toUser);
            jsonObject.put("gift_id", giftId);
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().getGradualGift(ApiConfig.buildMultipartBody(jsonObject))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<GradualGiftModel>() {
                    @Override
                    protected void onSuccess(BaseModel<GradualGiftModel> gradualGiftModelBaseModel) throws Exception {
                        GradualGiftModel gradualGiftModel = gradualGiftModelBaseModel.getData();
                        getView().onGradualGift(gradualGiftModel);
                    }

                    @Override
                    protected void onFailure(GradualGiftModel gradualGiftModel, int code, String msg) {
                        getView().onActionFailed(gradualGiftModel, code, msg);
                    }
                });
    }

    /**
     * Deletes peerId's conversation on a new background thread, and reports nothing back to the
     * view.
     */
    public void removeChat() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient.getInstance().deleteConversation(peerId);
            }
        }).start();
    }

    /**
     * Results go to the shared giftsCallback field, so each call reports through the same
     * onGiftsLoaded and onGiftsError.
     */
    public void loadGifts() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().getGiftList(ApiConfig.buildMultipartBody(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(giftsCallback);
    }

    public void addFriend(String toUser) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
            jsonObject.put("friend_id", toUser);
            // Built inside the try, so a JSONException skips the request entirely, unlike
            // loadGreetMsg, where the request still goes out.
            getDataManager().addFriend(ApiConfig.buildMultipartBody(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<Object>() {
                @Override
                protected void onFailure(Object o, int code, String msg) {
                    getView().onCancelResult(o, code, msg);
                }

                @Override
                protected void onSuccess(BaseModel<Object> objectBaseModel) throws Exception {
                    getView().onSuccessResult(objectBaseModel);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadUserRelation(String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
            jsonObject.put("friend_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().getFriendShip(ApiConfig.buildMultipartBody(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<UserRelationModel>() {
            @Override
            protected void onSuccess(BaseModel<UserRelationModel> userRelationModelBaseModel) throws Exception {
                getView().onRelationLoaded(userRelationModelBaseModel.getData());
            }

            @Override
            protected void onFailure(UserRelationModel o, int code, String msg) {
                // Only this failure path checks for a missing view; the success path calls
                // getView() directly.
                if (getView() != null) {
                    getView().onRelationError(o, code, msg);
                }
            }
        });
    }

    public void reportUser(ReportData data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reportUserId", data.reportUserId);
            jsonObject.put("type", data.type);
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
            // Content is optional: null or empty text leaves the key out of the body instead of
            // sending an empty value.
            if (!TextUtils.isEmpty(data.content)) {
                jsonObject.put("content", data.content);
            }
            getDataManager().reportUser(ApiConfig.buildMultipartBody(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<Object>() {
                @Override
                protected void onFailure(Object o, int code, String msg) {
                    getView().onDeleteFailed(o, code, msg);
                }

                @Override
                protected void onSuccess(BaseModel<Object> objectBaseModel) throws Exception {
                    getView().onBaseResult(objectBaseModel);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a sent message, it inserts a row under msg.convId, and success means the returned row id
     * is not -1. Otherwise it saves through ImClient, and success is that call's own boolean.
     */
    public boolean storeMessage(ChatMessage msg, boolean send) {
        return send ? ImClient.getInstance().insertMessage(msg, msg.convId) != -1 : ImClient.getInstance().saveMessage(msg);
    }

    /** Sends (or resends) the message through the peer's send session; results come to sendListener. */
    public void sendMessage(ChatMessage msg, boolean resend) {
        if (!resend) storeMessage(msg, true); // kept before it goes: the send updates this row
        // The session is looked up by peerId, so setPeerId must have run. The outcome arrives
        // asynchronously in sendListener, not as a return value.
        ChatMessageHub.getSession(peerId).sendMessage(msg);
    }

    /** Deletes the stored copy of a sent (true) or received (false) message; true if one was deleted. */
    public boolean deleteMessage(ChatMessage msg, boolean send) {
        return ImClient.getInstance().deleteMessage(msg);
    }

    /**
     * Submits a drop reason for an engagement. Success only tells the view onLoadingChanged(true),
     * and failure passes the code and message to onError.
     */
    public void dropEngagement(String uid, String dropId, String dropReason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
            jsonObject.put("uid", uid);
            jsonObject.put("drop_id", dropId);
            jsonObject.put("drop_reason", dropReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().dropEngagement(ApiConfig.buildMultipartBody(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<Object>() {
            @Override
            protected void onFailure(Object o, int code, String msg) {
                getView().onError(code, msg);
            }

            @Override
            protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                getView().onLoadingChanged(true);
            }
        });
    }

    /**
     * First marks messages up to timeStamp as read, then sends the conversation-wide read mark
     * that cleanupTask also uses.
     */
    public void markMessagesRead(String timeStamp) {
        ImClient.getInstance().markReadUpTo(peerId, timeStamp);
        ImClient.getInstance().markRead(peerId);
    }

    /**
     * The session comes from msg.sessionId, not peerId, so the message's own session is updated
     * even if it belongs to another conversation.
     */
    public void setMessageStatus(ChatMessage msg, boolean sent) {
        if (sent)
            ChatMessageHub.getSession(msg.sessionId).markSent(msg);
        else
            ChatMessageHub.getSession(msg.sessionId).markUnsent(msg);
    }

    /**
     * Must be called before joinChat, sendMessage, removeChat and the receipt loop, since they all
     * read peerId. It also starts live delivery through messageListener.
     */
    public void setPeerId(String peerId) {
        this.peerId = peerId;
        ImClient.getInstance().addReceiveListener(messageListener, this.peerId);
    }

    public void loadDropReasons() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signed request like loadGreetMsg. The reasons list goes to onDropReasonsLoaded, or the
        // failure to onDropReasonsError.
        getDataManager().getDropReasons(ApiConfig.sign(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<ArrayList<EngagementDropReasons>>() {
            @Override
            protected void onSuccess(BaseModel<ArrayList<EngagementDropReasons>> arrayListBaseModel) throws Exception {
                ArrayList<EngagementDropReasons> dropReasons = arrayListBaseModel.getData();
                getView().onDropReasonsLoaded(dropReasons);
            }

            @Override
            protected void onFailure(ArrayList<EngagementDropReasons> engagementDropReasons, int code, String msg) {
                getView().onDropReasonsError(engagementDropReasons, code, msg);
            }
        });
    }

    /**
     * The type is final so the success callback can hand the same value back through
     * onResultWithCode, letting the view tell which status change succeeded.
     */
    public void updateFriendStatus(String uid, final int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
            jsonObject.put("friend_id", uid);
            jsonObject.put("type", type);
            getDataManager().updateFriendStatus(ApiConfig.buildMultipartBody(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<Object>() {
                @Override
                protected void onFailure(Object o, int code, String msg) {
                    getView().onActionFailed(o, code, msg);
                }

                @Override
                protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                    getView().onResultWithCode(baseModel, type);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the receive listener added in setPeerId and the send listener added in
     * registerSendListener before the parent's detach.
     */
    @Override
    public void detachView() {
        ImClient.getInstance().removeReceiveListener(this.messageListener);
        ChatMessageHub.removeListener(sendListener);
        super.detachView();
    }

    /**
     * Public entry to the read receipt queue; empty ids are ignored and the first queued id starts
     * the background loop.
     */
    public void addPendingId(String id) {
        enqueueId(id);
    }

    /**
     * Sends a friend request, built inside the try, so a JSON failure sends nothing. Errors go to
     * onBlockError and success to onObjectResult.
     */
    public void sendFriendRequest(String toUserId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
            jsonObject.put("friend_id", toUserId);
            getDataManager().requestFriend(ApiConfig.buildMultipartBody(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<Object>() {
                @Override
                protected void onFailure(Object o, int code, String msg) {
                    getView().onBlockError(o, code, msg);
                }

                @Override
                protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                    getView().onObjectResult(baseModel);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads history synchronously on the caller's thread and asks for twice the requested count.
     * For example, count 20 reads up to 40 records starting from msgId.
     */
    public void loadHistory(String peer, long msgId, int count) {
        ArrayList<ChatMessage> msgs = ImClient.getInstance().getMsgRecord(peer, "client", msgId, count * 2);
        getView().onHistoryLoaded(msgs);
    }

    /**
     * Needed before sendMessage results reach the view; detachView removes it again.
     */
    public void registerSendListener() {
        ChatMessageHub.addListener(sendListener);
    }

    /**
     * Fetches peerId's read receipt on a new thread. The callback checks for a view first, since
     * the screen may have detached while the fetch ran.
     */
    public void loadChatContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient.getInstance().fetchReadReceipt(peerId, new MsgIdCallback() {
                    @Override
                    public void onResult(String msgId) {
                        if (getView() != null) {
                            getView().showMessage(msgId);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends an empty signed body, since the report reasons need no user fields.
     */
    public void loadReports() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getReportReasons(ApiConfig.sign(jsonObject)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<ArrayList<ReportData>>() {
            @Override
            protected void onSuccess(BaseModel<ArrayList<ReportData>> reportDataBaseModel) throws Exception {
                getView().onReportReasons(reportDataBaseModel.getData());
            }

            @Override
            protected void onFailure(ArrayList<ReportData> reportData, int code, String msg) {
                getView().onReportListError(reportData, code, msg);
            }
        });
    }

    /**
     * One shared observer, held as a field, used by loadGifts; success and failure both go
     * straight to the view.
     */
    private ModelObserver<ArrayList<IMChatGiftsModel>> giftsCallback =
            new ModelObserver<ArrayList<IMChatGiftsModel>>() {
                @Override
                protected void onSuccess(BaseModel<ArrayList<IMChatGiftsModel>> arrayListBaseModel) throws Exception {
                    getView().onGiftsLoaded(arrayListBaseModel.getData());
                }

                @Override
                protected void onFailure(ArrayList<IMChatGiftsModel> giftsModels, int code, String msg) {
                    getView().onGiftsError(giftsModels, code, msg);
                }
            };

    /**
     * Observer for prolong-time results; the model goes to onProlongSuccess, or the failure
     * details to onProlongFailed.
     */
    private ModelObserver<ProlongTimeModel> prolongCallback = new ModelObserver<ProlongTimeModel>() {
        @Override
        protected void onSuccess(BaseModel<ProlongTimeModel> prolongTimeModelBaseModel) throws Exception {
            getView().onProlongSuccess(prolongTimeModelBaseModel.getData());
        }

        @Override
        protected void onFailure(ProlongTimeModel prolongTimeModel, int code, String msg) {
            getView().onProlongFailed(prolongTimeModel, code, msg);
        }
    };


}
