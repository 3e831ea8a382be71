/*
 * Callbacks through which EngagementListPresenterImpl sends results to the screen. The stranger
 * list, friend list, local chat list, incoming and sent messages, drop reasons and drop results
 * each have a method. Error variants carry the server's code and message.
 */
package com.elnenor.socialitylib.engagementlist;

import app.im.chat.ChatDatabase.Conversation;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementDropReasons;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.imsdk.mqtt.entity.ChatMessage;

import java.util.ArrayList;

public interface EngagementListView extends MvpView {
	public void showUserList(ArrayList<EngagementListModel.UserInfo> userInfos);
	public void showUserListError(int code, String msg);
	public void showEngagementList(EngagementListModel model);
	public void showListError(int code, String msg);
	/**
	 * EngagementListPresenterImpl passes its online and cache flags to the second and third
	 * arguments unchanged.
	 */
	public void showChatList(ArrayList<Conversation> list, boolean noNetwork, boolean cached);
	public void onNewMessage(ChatMessage msg);
	/**
	 * Receives a one-element list for each "client" chat message the presenter classifies for the
	 * list.
	 */
	public void onNewMessages(ArrayList<ChatMessage> list);
	public void onMessageSent(ChatMessage msg, boolean isSuccess);
	public void showDropReasons(ArrayList<EngagementDropReasons> engagementDropReasonses);
	public void showDropReasonsError(ArrayList<EngagementDropReasons> engagementDropReasonses,int errorCode, String msg);
	public void onDropSuccess(boolean isSuccess);
	public void onDropError(int errorCode, String msg);
}
