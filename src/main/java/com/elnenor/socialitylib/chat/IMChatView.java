/*
 * Callback contract for the chat presenter, covering messages, gifts, relations, greetings,
 * reports, hot topics, drop reasons, prolonging and sending. Most results come in pairs: a success
 * method taking a payload, and an error method taking the same payload type plus an int and a
 * String, such as onProlongSuccess and onProlongFailed. Several results arrive as a raw BaseModel
 * or Object.
 */
package com.elnenor.socialitylib.chat;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.chatmodel.GradualGiftModel;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.ProlongTimeModel;
import com.elnenor.socialitylib.bean.chatmodel.UserGreetMsgModel;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementDropReasons;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.imsdk.mqtt.entity.ChatMessage;

import java.util.ArrayList;

public interface IMChatView extends MvpView {
    void onMessageUpdated(ChatMessage message, boolean refresh);

    void onGiftsLoaded(ArrayList<IMChatGiftsModel> messages);

    void onObjectResult(BaseModel<Object> baseModel);

    void onMessagesLoaded(ArrayList<ChatMessage> messages);

    /**
     * onCancelResult, onActionFailed, onDeleteFailed, onSendError and onBlockError carry an
     * untyped Object payload with the same int and String pair.
     */
    void onCancelResult(Object o, int i, String s);

    /**
     * Unlike the other error callbacks this one has no payload; its int parameter is named
     * baseModel.
     */
    void onError(int baseModel, String s);

    void onReportReasons(ArrayList<ReportData> messages);

    void onActionFailed(Object o, int i, String s);

    void onHotTopicsFailed(ArrayList<HotChatTopic> messages, int i, String s);

    void onResultWithCode(BaseModel<Object> baseModel, int code);

    void onRelationLoaded(UserRelationModel messages);

    void onDeleteFailed(Object o, int i, String s);

    void onRelationError(UserRelationModel messages, int i, String s);

    void onGreetMsgLoaded(UserGreetMsgModel messages);

    void onDropReasonsLoaded(ArrayList<EngagementDropReasons> messages);

    void onHistoryLoaded(ArrayList<ChatMessage> messages);

    void onProlongFailed(ProlongTimeModel messages, int i, String s);

    void onGiftsError(ArrayList<IMChatGiftsModel> messages, int i, String s);

    /**
     * Marked deprecated, so calls compile with a warning; it carries only a String.
     */
    @Deprecated
    void showMessage(String messages);

    void onBaseResult(BaseModel baseModel);

    void onHotTopicsLoaded(ArrayList<HotChatTopic> messages);

    void onGradualGift(GradualGiftModel messages);

    void onSuccessResult(BaseModel<Object> baseModel);

    void onGreetMsgError(UserGreetMsgModel messages, int i, String s);

    void onReportListError(ArrayList<ReportData> messages, int i, String s);

    void onDropReasonsError(ArrayList<EngagementDropReasons> messages, int i, String s);

    void onLoadingChanged(boolean isLoading);

    void onProlongSuccess(ProlongTimeModel messages);

    void onSendError(Object baseModel, int code, String message);

    void onBlockError(Object baseModel, int code, String message);
}
