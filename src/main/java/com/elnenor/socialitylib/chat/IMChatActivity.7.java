package com.elnenor.socialitylib.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import app.social.common.ColorIds;
import app.res.DrawableIds;
import app.social.common.LayoutIds;
import app.social.common.StringIds;
import app.social.common.ViewIds;
import app.dialog.DialogUtils;
import app.social.common.util.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.stat.StatHelper;
import com.elnenor.datingwalletlib.wallet.manager.BudsCountChangeClickListener;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.ProlongTimeModel;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.bean.engagemntmodel.RepeatSendMsgFinish;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.EmotionKeyboard;
import com.elnenor.socialitylib.chat.audio2.VoiceHelper;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.notification.NotificationCenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeAnimations;
import com.airbnb.lottie.LottieAnimationView;
import com.imsdk.mqtt.entity.ChatMessage;
import im.message.AudioRecorder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener, BudsCountChangeClickListener, ReportView {
    private int reloadPage;
    private View bottomView;
    private long lastEventTime;
    private RelativeLayout bottomPanelLayout;
    boolean isDestroyed;
    private TextView leftTextView;
    private TextView nameTextView;
    private boolean isBlocked;
    private LinearLayout bottomLayout2;
    private String lastMessageId2;
    private TextView nameView;
    private TextView countText;
    private boolean isAudioLevelPaused;
    private boolean awaitingReply;
    private ImageView emojiButton;
    private AudioRecorder imageLoaderHelper;
    private ImageView emojiButton2;
    private ImageView addMoreIcon;
    private LinearLayout giftPanelLayout;
    private AudioButton audioButton;
    private boolean hasImageMessage;
    private PopupWindow menuPopup;
    private ImageView addButton;
    private boolean hasVideoMessage;
    private boolean isPopupShowing;
    private boolean hasSoundMessage;
    private TextView hintText;
    private String peerUserId;
    private ImageView avatarView;
    private LinearLayout headerLayout;
    private TextView distanceView;
    private ImageView ambientIconView;
    private int friendNewFlag;
    private UserRelationModel relationModel;
    private int chatStatus;
    private int relationType;
    private boolean hasLocalHistory;
    private TextView confirmText;
    public ChatPresenter2 chatPresenter;
    private ImageView emotionIconView;
    private ImageView cameraButton;
    private IMChatGiftsModel.GiftDetail selectedGift;
    private int matchFrom;
    private VoiceHelper voiceHelper;
    private RelativeLayout giftPanelLayout2;
    private LinearLayout actionBarLayout;
    private int chatStatus2;
    private TextView avatarNameView;
    private boolean hasUnreadMessage;
    private TextView onlineStatusView;
    private CountDownTimer countDownTimer;
    ChatAdapter chatAdapter;
    private EmotionKeyboard emotionKeyboard;
    private LottieAnimationView giftLottieView;
    private boolean isMatched;
    private TextView timeTextView;
    private RelativeLayout bottomLayout3;
    private String avatarUrl;
    private MatchWavePlayView matchWaveView;
    private String myAvatar;
    private RelativeLayout friendFieldLayout;
    private int chatType;
    private FriendFieldGroupView fieldGroupView;
    private int firstVisibleItem;
    private int lastScrollPos;
    private int delaySeconds;
    ArrayList<ChatMessage> messages = new ArrayList<>();
    private boolean isInitialized = false;
    private boolean isCancelling = false;
    private String cursor = "0";
    private int pageSize = 8;
    private boolean isAutoRefresh = true;
    private boolean isLoadEnabled = true;
    private List<ChatMessage> pendingMessages = new ArrayList<>();
    private int iconType = 1;
    private int playingVoiceState = 0;
    private boolean isFirstLoad = true;

    @Override
    public void onMessagesLoaded(ArrayList<ChatMessage> newMessages) {
        // Late callbacks after destruction must not touch views or the adapter.
        if (isDestroyed) {
            return;
        }
        ArrayList<ChatMessage> adjustedMessages = replaceOfficialIntroText(newMessages);
        if (adjustedMessages == null) {
            return;
        }

        // Drops every message whose sender is set and differs from peerUserId; messages with an
        // empty sender are kept. The i-- keeps the index on the element that slid into the removed
        // slot, so adjacent foreign messages are not skipped.
        for (int i = 0; i < adjustedMessages.size(); i++) {
            String sender = adjustedMessages.get(i).senderId;
            if (!TextUtils.isEmpty(sender) && !sender.equals(peerUserId)) {
                adjustedMessages.remove(i);
                i--;
            }
        }
        if (adjustedMessages.size() == 0) {
            return;
        }

        ArrayList<ChatMessage> messagesToInsert = new ArrayList<>();
        // Keeps the largest readTime among the batch's chat_state messages. Those messages only
        // move the read marker and are never inserted into the list.
        long stateMessageTime = 0L;
        onlineStatusView.setText("好巧，都在线");
        for (int i = 0; i < adjustedMessages.size(); i++) {
            ChatMessage current = adjustedMessages.get(i);
            int sendStatus = current.status;
            if ("chat_state".equals(current.msgType)) {
                String stateTime = current.readTime;
                if (!TextUtils.isEmpty(stateTime)) {
                    long parsedTime = Long.valueOf(stateTime).longValue();
                    if (stateMessageTime < parsedTime) {
                        stateMessageTime = parsedTime;
                    }
                }
            } else {
                String status = current.msgType;
                String messageKey = current.msgId;
                if (status.equals("heart")) {
                    playAnimationThenHide();
                } else if (status.equals("sound")) {
                    uploadVoice(current);
                } else if (status.equals("custom")) {
                    String customType = current.customType;
                    if (customType.equals("DropMatch")) {
                        ToastUtils.showToast(this, "对方已解除匹配", 0, 0);
                        reloadChat();
                        finish();
                    } else if (customType.equals("ShowIconTypeChanged")) {
                        chatPresenter.loadUserRelation(peerUserId);
                        // The continue skips the duplicate check below, so this message is never
                        // shown; it only triggers a relation reload.
                        continue;
                    } else if ("BanTalk".equals(current.customType)) {
                        if (!TextUtils.isEmpty(current.content)) {
                            try {
                                JSONObject customJson = new JSONObject(current.content);
                                if (customJson.has("is_ban")) {
                                    UserPrefs.setBanTalk(this, customJson.getBoolean("is_ban"));
                                }
                                // getString throws if "data" is absent. In that case is_ban may
                                // already be stored, but no BAN_TALK_STATUS event is posted.
                                UserPrefs.setBanTalkInfo(this, customJson.getString("data"));
                                EventBus.getDefault().post(new EventMessage(EventId.BAN_TALK_STATUS));
                                // With non-empty content, a BanTalk message is never shown,
                                // whether or not it parses. With empty content it falls through
                                // and is inserted like a normal message.
                                continue;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                    } else if ("MediaAmend".equals(current.customType) && !TextUtils.isEmpty(current.content)) {
                        try {
                            JSONObject customJson = new JSONObject(current.content);
                            if (customJson.has("photo_url")) {
                                UserPrefs.setIllegalAvatarUrl(this, customJson.getString("photo_url"));
                            }
                            UserPrefs.setAvatarIllegal(this, true);
                            UserPrefs.setIdentifyState(this, 3);
                            UserPrefs.setOnlyCertify(this, false);
                            EventBus.getDefault().post(new EventMessage(EventId.ILLEGAL_AVATAR));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (status.equals("tips")) {
                    String tipJsonStr = current.content;
                    try {
                        JSONObject tipJson = new JSONObject(tipJsonStr);
                        String tipType = tipJson.getString("type");
                        if (!TextUtils.isEmpty(tipType) && tipType.equals("delayTime")) {
                            // One day is added to delaySeconds, and the visible countdown restarts
                            // from the remaining time shown plus 86400. For example, 3600 seconds
                            // left becomes 90000.
                            delaySeconds += 24 * 60 * 60;
                            long currentDelay = ViewUtils.parseClockSeconds(timeTextView.getText().toString());
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            startCountdown((int) (currentDelay + 86400));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Duplicates are detected by msgId against messages already in the list only. Two
                // copies inside the same batch are both inserted.
                boolean shouldInsert = true;
                for (int j = 0; j < this.messages.size(); j++) {
                    if (messageKey.equals(this.messages.get(j).msgId)) {
                        shouldInsert = false;
                    }
                }
                if (shouldInsert) {
                    messagesToInsert.add(current);
                }
            }
        }

        // Delay-time tips only extend the countdown and are not shown in the list
        if (messagesToInsert.size() > 0) {
            ArrayList<ChatMessage> filtered = new ArrayList<>();
            for (ChatMessage msg : messagesToInsert) {
                if (msg.msgType.equals("tips")) {
                    String tipJsonStr = msg.content;
                    try {
                        JSONObject tipJson = new JSONObject(tipJsonStr);
                        String tipType = tipJson.getString("type");
                        if (!TextUtils.isEmpty(tipType) && tipType.equals("delayTime")) {
                            filtered.add(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            messagesToInsert.removeAll(filtered);
        }

        int insertCount = messagesToInsert.size();
        if (insertCount > 0) {
            this.messages.addAll(messagesToInsert);
            // The messages are already appended when this check runs, so a destroyed screen keeps
            // the data but skips the adapter notification.
            if (isDestroyed) {
                return;
            }
            // The inserted range starts after the old list plus the header rows. For example, 10
            // old messages, 3 new and 1 header give a start of 11 and a count of 3.
            this.chatAdapter.notifyItemRangeInserted((this.messages.size() - messagesToInsert.size()) + getHeaderCount(), messagesToInsert.size());
            scrollToBottomDelayed(200);
            // Reset before each batch, then raised to the largest numeric msgId among the new
            // messages. Message ids must therefore be decimal strings.
            this.lastMessageId2 = "0";
            for (int i = 0; i < insertCount; i++) {
                ChatMessage newMessage = messagesToInsert.get(i);
                String msgKey = newMessage.msgId;
                if (Long.valueOf(this.lastMessageId2).longValue() < Long.valueOf(msgKey).longValue()) {
                    this.lastMessageId2 = msgKey;
                }
                if (this.isMatched) {
                    String messageStatus = newMessage.msgType;
                    // Only real chat content marks the conversation as having an unread reply;
                    // tips, custom and sysmsg types do not.
                    if (this.isMatched && !messageStatus.equals("tips") && !messageStatus.equals("custom") && !messageStatus.equals("sysmsg")) {
                        this.hasUnreadMessage = true;
                        refreshInputState();
                    }
                }
            }
            // Only a positive id is handed on. A batch whose ids are all 0 or below adds nothing.
            if (isLoadEnabled && Long.valueOf(lastMessageId2).longValue() > 0L) {
                this.chatPresenter.addPendingId(this.lastMessageId2);
            }
        }

        // Refresh the read state of messages newer than the previous read time
        if (stateMessageTime > 0L) {
            // Index of the first message whose numeric id exceeds the previous cursor. If none
            // does, it stays 0 and every message is refreshed. Ids that do not parse count as 0.
            int readMarkerIndex = 0;
            for (int i = 0; i < this.messages.size(); i++) {
                String msgKey = this.messages.get(i).msgId;
                if (!TextUtils.isEmpty(msgKey) && !msgKey.equals("null") && !TextUtils.isEmpty(this.cursor)) {
                    long unreadFlag = 0L;
                    try {
                        unreadFlag = Long.valueOf(msgKey).longValue();
                    } catch (Exception e) {
                    }
                    if (unreadFlag > Long.valueOf(this.cursor).longValue()) {
                        readMarkerIndex = i;
                        break;
                    }
                }
            }
            // The cursor is overwritten only after the scan above, so the scan compares against
            // the previous read time and the new one is used from here on.
            this.cursor = "" + stateMessageTime;
            this.chatAdapter.setLastReadTime(this.cursor);
            if (isDestroyed) {
                return;
            }
            for (int i = readMarkerIndex; i < this.messages.size(); i++) {
                ChatMessage messageItem = this.messages.get(i);
                // Adapter positions are offset by the header count, so message i sits at
                // getHeaderCount() + i.
                this.chatAdapter.updateStatus(messageItem, getHeaderCount() + i);
            }
        }
    }

    @Override
    public void onActionFailed(Object request, int errorCode, String errorMsg) {
        ToastUtils.showToast(this, errorMsg, 0, 0);
        // Resetting the flag lets the next load run as a first load again.
        isFirstLoad = true;
    }

    /**
     * A true value is treated as the match being dissolved: listeners are told via RELIEVE_MATCH
     * before this screen closes.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        if (loading) {
            EventBus.getDefault().post(new EventMessage(EventId.RELIEVE_MATCH, peerUserId));
            reloadChat();
            finish();
        }
    }

    /**
     * Acts only when emojiButton2 is hidden. A recording that is being cancelled is stopped and
     * the cancelling flag cleared first.
     */
    public void switchToTextInput() {
        if (emojiButton2.getVisibility() == View.GONE) {
            emojiButton2.setVisibility(View.VISIBLE);
            addMoreIcon.setVisibility(View.GONE);
            giftPanelLayout.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.GONE);
            if (imageLoaderHelper != null && isCancelling) {
                isAudioLevelPaused = true;
                isCancelling = false;
                cancelRecord();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MatchSendMsgFinish(RepeatSendMsgFinish event) {
        ChatMessage message = event.getMqttChatMsgVerS();
        // While auto refresh is on, resent messages are queued in pendingMessages. Otherwise they
        // are applied only when a reply is awaited and are dropped in any other state.
        if (isAutoRefresh) {
            pendingMessages.add(message);
        } else if (awaitingReply) {
            onMessageUpdated(message, true);
        }
    }

    @Override
    public void onError(int result, String error) {
        ToastUtils.showToast(this, error, 0, 0);
    }

    /**
     * The header slides out to the right by its own width while the gift panel slides in from the
     * left, both fading over 300 ms.
     */
    public void showGiftPanel(boolean isShowing) {
        if (isShowing) {
            actionBarLayout.setEnabled(true);
            actionBarLayout.setVisibility(View.VISIBLE);
            emotionIconView.setImageResource(DrawableIds.chat_icon_keyboard);
            placeholderAction("送个什么见面礼？");
            isBlocked = true;
            final LinearLayout targetView = headerLayout;
            SwipeAnimations.animateTranslationX(targetView, 0, targetView.getWidth(), 300);
            SwipeAnimations.animateAlpha(headerLayout, 1.0f, 0.0f, 300);
            final RelativeLayout targetView2 = giftPanelLayout2;
            SwipeAnimations.animateTranslationX(targetView2, -targetView2.getWidth(), 0, 300);
            SwipeAnimations.animateAlpha(giftPanelLayout2, 0.0f, 1.0f, 300);
        } else {
            emotionIconView.setImageResource(DrawableIds.chat_icon_emotion);
        }
    }

    /**
     * The keyboard icon is set even when false returns early. Only true runs the reverse slide and
     * unblocks input.
     */
    public void hideGiftPanel(final boolean panelHidden) {
        emotionIconView.setImageResource(DrawableIds.chat_icon_keyboard);
        if (!panelHidden) {
            return;
        }

        actionBarLayout.setEnabled(false);
        StatHelper.onEventRes(this, StringIds.stat_gift_panel_hide);
        if (!isMatched) {
            placeholderAction("请输入内容");
        }
        isBlocked = false;
        final LinearLayout targetView = headerLayout;
        final ObjectAnimator animator1 = SwipeAnimations.animateTranslationX(targetView, targetView.getWidth(), 0, 300);
        SwipeAnimations.animateAlpha(headerLayout, 0.0f, 1.0f, 300);
        final RelativeLayout targetView2 = giftPanelLayout2;
        SwipeAnimations.animateTranslationX(targetView2, 0, -targetView2.getWidth(), 300);
        SwipeAnimations.animateAlpha(giftPanelLayout2, 1.0f, 0.0f, 300);
        // The listener is attached to the header animation, so the camera icon and keyboard change
        // wait until the 300 ms slide finishes.
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (panelHidden) {
                    cameraButton.setImageResource(DrawableIds.main_icon_hitphoto_album);
                    if (isMatched && lastScrollPos == 1 && chatType == 2 && !hasUnreadMessage) {
                        ViewUtils.hideKeyboard(IMChatActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void onResultWithCode(BaseModel<Object> response, int errorCode) {
        // The error code is kept as the new icon type before the relation is reloaded.
        iconType = errorCode;
        chatPresenter.loadUserRelation(peerUserId);
    }

    @Override
    public void onSuccessResult(BaseModel<Object> response) {
        NotificationCenter.getInstance().loadNewArticles(getApplicationContext());
    }

    @Override
    public void onHotTopicsFailed(ArrayList<HotChatTopic> response, int errorCode, String errorMsg) {
        // A failed request is handled as an empty topic result.
        onHotTopicsLoaded(null);
    }

    @Override
    public void onRelationLoaded(final UserRelationModel model) {
        relationModel = model;
        isPopupShowing = true;
        setInputEnabled(true, true, true);
        if (friendNewFlag == 1) {
            chatPresenter.sendFriendRequest(peerUserId);
        }
        if (chatStatus == 1) {
            chatPresenter.addFriend(peerUserId);
        }
        UserRelationModel.UserInfo userInfo = model.user;
        UserRelationModel.FriendInfo friendInfo = model.friend;
        UserRelationModel.ShipInfo shipInfo = model.ship;
        if (friendInfo.authenticate_status == 1) {
            avatarView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.GONE);
        }
        if (friendInfo.is_vip == 1) {
            ambientIconView.setVisibility(View.VISIBLE);
            avatarNameView.setTextColor(getResources().getColor(ColorIds.colorVipText));
        } else {
            ambientIconView.setVisibility(View.GONE);
            avatarNameView.setTextColor(getResources().getColor(ColorIds.colorNormalText));
        }
        if (TextUtils.isEmpty(shipInfo.distance)) {
            distanceView.setVisibility(View.GONE);
        } else {
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setText("距离" + shipInfo.distance);
        }
        // 头像变化, 刷新adapter
        if (TextUtils.isEmpty(myAvatar) || TextUtils.isEmpty(avatarUrl) || !myAvatar.equals(userInfo.user_icon) || !avatarUrl.equals(friendInfo.user_icon)) {
            if (TextUtils.isEmpty(avatarUrl) || !avatarUrl.equals(friendInfo.user_icon)) {
                avatarUrl = friendInfo.user_icon;
            }
            if (TextUtils.isEmpty(myAvatar) || !myAvatar.equals(userInfo.user_icon)) {
                myAvatar = userInfo.user_icon;
            }
            chatAdapter.setAvatarUrls(myAvatar, avatarUrl);
            chatAdapter.notifyDataSetChanged();
        }
        // These fields receive the users' sex values (lastScrollPos, chatType) and the ship type
        // (firstVisibleItem). Later checks, such as the one in hideGiftPanel, read them in that
        // sense.
        lastScrollPos = userInfo.sex;
        chatType = friendInfo.sex;
        firstVisibleItem = shipInfo.type;
        matchFrom = shipInfo.match_from;
        chatStatus2 = shipInfo.is_master;
        lastEventTime = System.currentTimeMillis() / 1000;
        // Ship type 0 means matched. Input is then restricted when the user's sex is 1, the
        // friend's is 2 and match_from is not 2.
        if (firstVisibleItem == 0) {
            isMatched = true;
            if (lastScrollPos == 1 && chatType == 2 && matchFrom != 2) {
                setInputEnabled(false, true, true);
            }
            // A ship from source 2 gets a greeting header. Its wording depends on whether this
            // user sent the greeting (is_master 1), and the real-person verification prompt
            // appears only when the user's authenticate_status is 3.
            if (model.ship.from == 2) {
                bottomView = LayoutInflater.from(this).inflate(LayoutIds.layout_chat_bottom_item, null, false);
                TextView titleView = (TextView) bottomView.findViewById(ViewIds.tv_chat_find_title);
                TextView subtitleView = (TextView) bottomView.findViewById(ViewIds.tv_chat_find_one);
                TextView actionView = (TextView) bottomView.findViewById(ViewIds.tv_chat_find_two);
                subtitleView.setVisibility(View.VISIBLE);
                actionView.setOnTouchListener(ViewUtils.createDimTouchListener());
                if (model.ship.is_master == 1) {
                    titleView.setText("你向对方打了个招呼\uD83D\uDE00");
                    if (model.user.authenticate_status == 3) {
                        actionView.setVisibility(View.VISIBLE);
                        subtitleView.setText("完成真人认证Ta回复你的概率更高哟");
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (PermissionChecker2.checkPermissions(IMChatActivity.this, PermissionChecker2.identifyPermissions())) {
                                    DialogUtils.showIdentifyDialog(IMChatActivity.this, actionView, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PermissionChecker2.startReloadAvatar(IMChatActivity.this);
                                        }
                                    }, null);
                                }
                            }
                        });
                    } else {
                        subtitleView.setText("若对方回复你，即可匹配成功");
                        actionView.setVisibility(View.GONE);
                    }
                } else {
                    titleView.setText("对方向你打了个招呼\uD83D\uDE00");
                    subtitleView.setText("回复对方，即可匹配成功");
                }
                chatAdapter.addThirdHeaderView(bottomView);
            }
        } else {
            placeholderAction("请输入内容");
        }
        if (relationType == 0) {
            UserRelationModel.FriendInfo friendInfo2 = model.friend;
            setupHeaderView(friendInfo, shipInfo, friendInfo2.dating_field, friendInfo2.voiceIntroduce.voice_url);
            if (UserPrefs.isShowCartoonState(this) && firstVisibleItem == 1) {
                bottomPanelLayout.setVisibility(View.VISIBLE);
                iconType = userInfo.show_icon_type;
                if (iconType == 1) {
                    leftTextView.setVisibility(View.GONE);
                    nameTextView.setVisibility(View.VISIBLE);
                } else {
                    nameTextView.setVisibility(View.GONE);
                    leftTextView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            bottomPanelLayout.setVisibility(View.GONE);
        }
        bindUserRelation(friendInfo, shipInfo);
        chatAdapter.setUserIds(userInfo.nickname, friendInfo.nickname);
        chatAdapter.setUnreadOffset(friendInfo.sex);
        // 更新消息状态
        if (hasLocalHistory) {
            for (int i = 0; i < messages.size(); i++) {
                ChatMessage message = messages.get(i);
                int status = message.status;
                if (status == 1) {
                    chatAdapter.updateStatus(message, i);
                }
            }
        } else {
            chatPresenter.registerSendListener();
            chatPresenter.loadHistory(peerUserId, System.currentTimeMillis(), pageSize);
        }
    }

    @Override
    public void onDeleteFailed(Object response, int reason, String msg) {
        ToastUtils.showToast(this, msg, 0, 0);
    }

    public boolean isEmotionKeyboardShown() {
        return emotionKeyboard.onBackPressed();
    }

    /**
     * Returns true only when a voice channel was actually released, letting the caller treat the
     * action as consumed.
     */
    public boolean stopVoicePlaying() {
        if (playingVoiceState == 1 && VoiceCallManager.getInstance(this).isInCall()) {
            VoiceCallManager.getInstance(this).releaseVoiceChannel();
            return true;
        }
        return false;
    }

    @Override
    public void onRelationError(UserRelationModel response, int code, String message) {
        ToastUtils.showToast(this, message, 0, 0);
        // History is still loaded when the relation request fails, so the chat opens without
        // relation data.
        if (!hasLocalHistory) {
            chatPresenter.loadHistory(peerUserId, System.currentTimeMillis(), pageSize);
        }
    }

    @Override
    public void onProlongFailed(ProlongTimeModel response, int code, String message) {
        // Code 22012 leads to the VIP upgrade dialog instead of a toast.
        if (code == 22012) {
            showPromptRaiseVIPDialog(avatarNameView);
        }else {
            ToastUtils.showToast(this,message,0,0);
        }
    }
   public void backChat(View view){
        onBackPressed();
   }

    @Override
    public void onProlongSuccess(ProlongTimeModel result) {
        String overtime = result.leave_time;
        // A positive leave_time adds one day (86400 seconds). An empty or zero value leaves
        // delaySeconds unchanged.
        if (!TextUtils.isEmpty(overtime) && Long.valueOf(overtime).longValue() > 0) {
            delaySeconds += 86400;
        }
    }

    public void playLottieAnimation(ImageView target, LottieAnimationView anim) {
        anim.p();
        target.setImageResource(DrawableIds.bottom_bar_old_idle);
    }

    @Nullable
    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }
}
