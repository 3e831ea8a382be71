/*
 * Presenter for the engagement screen, which passes server lists, local conversations and live
 * chat events to an EngagementListView. Friend-list and stranger-list requests run on the io
 * scheduler, and their results come back on the main thread to two shared observers. These
 * observers drop users with no user_id, count users flagged is_new for NotificationCenter, and
 * pass the data to the view. The background message listener is registered in the constructor. The
 * send-result listener is active only between addMsgListener and removeMsgListener. detachView
 * removes both, so it must run before the presenter is dropped.
 */
package com.elnenor.socialitylib.engagementlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.api.ApiConfig;
import app.dialog.AppCache;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.im.chat.ChatDatabase.Conversation;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementDropReasons;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel.UserInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.mqttchat.ChatMessageHub;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.elnenor.socialitylib.notification.NotificationCenter;
import com.imsdk.mqtt.entity.ChatMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EngagementListPresenterImpl extends EngagementPresenter {
	/**
	 * Forwards send results to the view. Progress events are received but not used.
	 */
	private ChatMessageHub.MessageListener msgListener = new ChatMessageHub.MessageListener() {
		@Override
		public void onSendProgress(ChatMessage msg, int progress, int timeout) {

		}

		@Override
		public void onSendFinished(ChatMessage msg, boolean isSuccess) {
			Log.v("sendMsg", "msg id--->" + msg.msgId);
			Log.v("sendMsg", "msg id--->" + msg.id);
			getView().onMessageSent(msg, isSuccess);
		}
	};
	/**
	 * Receives incoming messages from ImClient for as long as this presenter is registered, from
	 * the constructor until detachView.
	 */
	private app.im.chat.ChatManager.MessageListener backgroundListener = new app.im.chat.ChatManager.MessageListener() {
		@Override
		public void onMessage(ChatMessage msg) {

			// Category 0 is wrapped in a one-element list for onNewMessages, category 1 goes to
			// onNewMessage, and any other result is dropped.
			if(classifyMessage(msg)==0){
				ArrayList list=new ArrayList();
				list.add(msg);
				getView().onNewMessages(list);
			}else if(classifyMessage(msg)==1){
				getView().onNewMessage(msg);
			}
		}
	};

	/**
	 * Handles the stranger-list response from loadEngagementList and ends in showUserList.
	 */
	private ModelObserver<EngagementListModel> userListObserver = new ModelObserver<EngagementListModel>() {
		@Override
		protected Object getHost() {
			return getView();
		}

		@Override
		protected void onSuccess(BaseModel<EngagementListModel> model) throws Exception {
			EngagementListModel data = model.getData();
			if (data != null) {
				ArrayList<UserInfo> us = data.models;
				if (null != us && us.size() > 0) {
					ArrayList<UserInfo> invalidOnes = new ArrayList<UserInfo>();
					// Collects users with a missing user_id first and removes them afterwards, so
					// the index loop does not skip entries.
					for (int i = 0; i < data.models.size(); i++) {
						if (TextUtils.isEmpty(data.models.get(i).user_id)) {
							invalidOnes.add(data.models.get(i));
						}
					}
					if (invalidOnes.size() > 0) {
						data.models.removeAll(invalidOnes);
					}

					// Example: users with is_new 1 and icon "a", is_new 0, and is_new 1 and icon
					// "b" give a count of 2 and avatorUrl "a". The first new user whose icon is
					// not empty supplies the URL.
					int newFriendCount = 0;
					String avatorUrl = null;
					for (UserInfo info : data.models) {
						if (1 == info.is_new) {
							newFriendCount++;
							if (TextUtils.isEmpty(avatorUrl)) {
								avatorUrl = info.user_icon;
							}
						}
					}
					// Runs only when the response held at least one user. If every user was
					// filtered out, the count sent is 0 and the URL is null.
					NotificationCenter.getInstance().setNewLikeInfo(newFriendCount, avatorUrl);
				}
			}
			// The view gets null when the response had no data. Otherwise it gets the filtered
			// list, which may be empty.
			getView().showUserList(null == data ? null : data.models);
		}

		@Override
		protected void onFailure(EngagementListModel data, int error, String msg) {
			getView().showUserListError(error, msg);
		}
	};
	/**
	 * Handles the friend-list response from loadSortedEngagementList. Before showing the model, it
	 * also applies the call limit and the push settings.
	 */
	private ModelObserver<EngagementListModel> listObserver = new ModelObserver<EngagementListModel>() {
		@Override
		protected Object getHost() {
			return getView();
		}

		@Override
		protected void onSuccess(BaseModel<EngagementListModel> model) throws Exception {
			EngagementListModel data = model.getData();

			EngagementListModel.ChatLimit chat_limit = data.chat_limit;
			if (null != chat_limit) {
				// Only a positive time_min changes VoiceCallManager, so 0 or a negative value
				// leaves the current limit in place.
				if (chat_limit.time_min > 0) {
					VoiceCallManager.getInstance(context).setMaxCallMinutes(data.chat_limit.time_min);
				}
			}

			EngagementListModel.RadioPushInfo chat_push = data.chat_push;
			if (null != chat_push) {
				// Saves the push info in AppCache whenever the response contains it.
				AppCache.saveChatPush(context, chat_push);
			}
			ArrayList<UserInfo> us = data.models;
			if (null != us && us.size() > 0) {
				ArrayList<UserInfo> invalidOnes = new ArrayList<UserInfo>();
				for (int i = 0; i < data.models.size(); i++) {
					if (TextUtils.isEmpty(data.models.get(i).user_id)) {
						invalidOnes.add(data.models.get(i));
					}
				}
				if (invalidOnes.size() > 0) {
					data.models.removeAll(invalidOnes);
				}

				int newFriendCount = 0;
				String avatorUrl = null;
				for (UserInfo info : data.models) {
					if (1 == info.is_new) {
						newFriendCount++;
						if (TextUtils.isEmpty(avatorUrl)) {
							avatorUrl = info.user_icon;
						}
					}
				}
				// Reports through setNewFriendInfo, whereas the stranger list reports through
				// setNewLikeInfo. The two counts stay separate.
				NotificationCenter.getInstance().setNewFriendInfo(newFriendCount, avatorUrl);
			}
			// Passes the whole model, not only its filtered user list, so the view also gets
			// chat_limit and chat_push.
			getView().showEngagementList(data);
		}

		@Override
		protected void onFailure(EngagementListModel data, int error, String msg) {
			getView().showListError(error, msg);
		}
	};

	public EngagementListPresenterImpl(Context context) {
		super(context);
		// After this, incoming messages reach getView() until detachView removes the listener.
		ImClient.getInstance().addBackgroundMsgReceiveListener(backgroundListener);
	}
	// 0: chat message for the list, 1: custom or tips message, -1: ignored
	private static int classifyMessage(ChatMessage msg) {
		// Chat type is checked before message type. A "client" text message gives 0, a "custom" or
		// "tips" message of any chat type gives 1, and a group text message or a null message
		// gives -1.
		if(null != msg && "client".equals(msg.chatType)&&(msg.msgType.equals("video")||msg.msgType.equals("video")||msg.msgType.equals("text")||msg.msgType.equals("image")||msg.msgType.equals("sound")||
				msg.msgType.equals("file")||msg.msgType.equals("heart")||msg.msgType.equals("gift")||msg.msgType.equals("sysmsg")||msg.msgType.equals("call"))) {
			return 0;
		}else if(null != msg &&(msg.msgType.equals("custom")||msg.msgType.equals("tips"))) {
			return 1;
		}else {
			return -1;
		}
	}

	public void removeMsgListener() {
		ChatMessageHub.removeListener(msgListener);
	}

	public void addMsgListener() {
		ChatMessageHub.addListener(msgListener);
	}

	public void loadSortedEngagementList(String orderby) {
		// A JSONException is only printed, so the request is still sent with whatever fields were
		// added.
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", UserPrefs.getUserId(context));
			obj.put("access_token", UserPrefs.getToken(context));
			obj.put("sort", orderby);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The network call runs on the io scheduler, and listObserver receives the result on the
		// Android main thread.
		getDataManager().getFriendList(ApiConfig.buildMultipartBody(obj))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(listObserver);
	}

	/**
	 * Rebuilds the chat list from ImClient's local conversations, not from the server.
	 */
	public void pushChatList(boolean online, boolean cache) {
		String myUserId = UserPrefs.getUserId(getContext());

		Conversation[] cs = ImClient.getInstance().getConversations();
		ArrayList<Conversation> tmpList = new ArrayList<Conversation>();
		// Skips conversations whose last message is a group chat, and the conversation whose
		// target is the current user. All other conversations are passed on in ImClient's order.
		for (Conversation conv : cs) {
			if ("group".equals(conv.lastMessage.chatType)){

			}else if (conv.targetId.equals(myUserId)){

			}else {
				tmpList.add(conv);
			}
		}
		// online and cache are passed unchanged as showChatList's second and third arguments.
		getView().showChatList(tmpList, online, cache);
	}

	@Override
	public void detachView() {
		// Both listeners are removed before the base class detaches the view, so neither can call
		// getView() after detaching.
		ImClient.getInstance().removeBackgroundMsgReceiveListener(backgroundListener);
		removeMsgListener();
		super.detachView();
	}

	public void loadEngagementList(String orderby) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", UserPrefs.getUserId(context));
			obj.put("access_token", UserPrefs.getToken(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sends only the user id and access token. The response goes to userListObserver and then
		// to showUserList.
		getDataManager().getStrangerList(ApiConfig.buildMultipartBody(obj))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(userListObserver);
	}

	public void updateVoiceCall(int status) {
		JSONObject j = new JSONObject();
		try {
			j.put("voice_call", status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ViewUtils.appendAuthParams adds the authentication fields to the single voice_call
		// field.
		JSONObject r = ViewUtils.appendAuthParams(j, context);
		getDataManager().addOrUpdateIntercalateInfo(ApiConfig.buildMultipartBody(r))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new ModelObserver<Object>() {
				@Override
				protected void onSuccess(BaseModel<Object> model) throws Exception {

				}

				@Override
				protected void onFailure(Object data, int code, String msg) {

				}
			});
	}

	public void clearChat(final String peerId, final SuccessCallback l) {
		// The flag update and the delete run on a new thread, in that order. The callback fires
		// only if deleteConversation returns true, and it runs on that same background thread, not
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImClient.getInstance().updateMessageFlag(peerId, "client");
				boolean ret = ImClient.getInstance().deleteConversation(peerId);
				if (ret) {
					if (null != l) {
						l.onSuccess();
					}
				}
			}
		}).start();
	}

	/**
	 * The list mode (UserPrefs match mode) changed: both lists are loaded again in that mode.
	 */
	public void changeMatchMode(int mode) {
		// Rebuilds the chat list from local conversations, with online set to true and cache set
		// to false.
		pushChatList(true, false);
	}

	public void loadDropReasons() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", UserPrefs.getUserId(context));
			obj.put("access_token", UserPrefs.getToken(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This request is built with ApiConfig.sign, while the other requests use
		// buildMultipartBody.
		getDataManager().getDropReasons(ApiConfig.sign(obj))
				.subscribeOn(Schedulers.io())
				.observeOn( AndroidSchedulers.mainThread())
				.subscribe(new ModelObserver<ArrayList<EngagementDropReasons>>() {
					@Override
					protected void onSuccess(BaseModel<ArrayList<EngagementDropReasons>> model) throws Exception {
						ArrayList<EngagementDropReasons> data = model.getData();
						getView().showDropReasons(data);
					}

					@Override
					protected void onFailure(ArrayList<EngagementDropReasons> data, int error, String msg) {
						// On failure, the view receives whatever data the observer has, along with
						// the error code and message.
						getView().showDropReasonsError(data,error, msg);
					}
				});
	}

	public void dropUser(String user_id, String drop_id, String drop_reason) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", UserPrefs.getUserId(context));
			obj.put("access_token", UserPrefs.getToken(context));
			// "user_id" is the signed-in user, and "uid" is the user being dropped.
			obj.put("uid", user_id);
			obj.put("drop_id", drop_id);
			obj.put("drop_reason", drop_reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getDataManager().dropUser(ApiConfig.buildMultipartBody(obj)).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ModelObserver<Object>() {
					@Override
					protected void onFailure(Object data, int error, String msg) {
						getView().onDropError(error,msg);
					}

					@Override
					protected void onSuccess(BaseModel<Object> data) throws Exception {
						// Success always reports true, and failures go only to onDropError.
						getView().onDropSuccess(true);
					}
				});
	}
}
