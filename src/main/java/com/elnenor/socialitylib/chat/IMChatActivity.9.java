package com.elnenor.socialitylib.chat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.res.StyleIds;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;
import com.elnenor.datingwalletlib.wallet.data.home.FirstRechargeHelper;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.chatmodel.GradualGiftModel;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.ReadImageDestroyEvent;
import com.elnenor.socialitylib.bean.chatmodel.SendPictureReadDestroyEvent;
import com.elnenor.socialitylib.bean.chatmodel.SendVideoReadDestroyEvent;
import com.elnenor.socialitylib.bean.chatmodel.UserGreetMsgModel;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementDropReasons;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.audio2.AudioPlayer;
import com.elnenor.socialitylib.chat.audio2.VoiceHelper;
import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.EmotionKeyboard;
import com.elnenor.socialitylib.chat.session.helper.ChatSessionHelper;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.floatview.AudioFocusManager;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.elnenor.socialitylib.notification.NotificationCenter;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.CircleImageView;
import com.elnenor.socialitylib.ui.widget.CustomDialogView;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.NormalDialogView;
import com.airbnb.lottie.LottieAnimationView;
import com.imsdk.mqtt.entity.ChatMessage;
import com.yueus.audio.VoicePlayer;
import java.util.ArrayList;
import java.util.HashMap;

import im.message.AudioRecorder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for one conversation with peerUserId; it acts as the presenter's view, the report
 * view and the wallet's buds-count listener, and also takes chat events from EventBus.
 */
public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener,
        WalletManager.BudsCountChangeClickListener, ReportView {

    private VoicePlayer audioPlayer = new VoicePlayer();
    private boolean isInitialized = false;
    private boolean isCancelling = false;
    private boolean isPlaying = false;
    private AudioRecorder audioRecorder;

    /**
     * Static, so it is shared by every instance of this screen; removeCallbacksAndMessages(null)
     * on it drops all pending posts, not just this instance's.
     */
    static Handler mainHandler = new Handler();

    public ChatPresenter2 chatPresenter;
    public ReportPresenter reportPresenter;

    ArrayList<ChatMessage> messages = new ArrayList<>();
    ChatAdapter chatAdapter;

    /**
     * Page size for history loading; a refresh returning fewer than pageSize * 2 (16) messages
     * counts as a short page in onHistoryLoaded.
     */
    private int pageSize = 8;

    private boolean isAutoRefresh = true;
    private boolean isFirstLoad = true;
    private long lastEventTime;
    private int addTime;
    private int delaySeconds;
    boolean isDestroyed;
    private boolean hasTextMessage;
    private boolean hasSoundMessage;
    private boolean hasLocalHistory;

    private View contentView;
    private LinearLayout bottomInputLayout;
    private View dividerView;
    private View footerView;
    private TextView expireTextView;

    private boolean isLoadEnabled = true;
    private boolean isEmojiShown;
    private int lastScrollPos;
    private boolean isMatched;
    private boolean isBlocked;
    private String copyText;
    private String avatarUrl;
    private String draftText;
    private String pageTitle;

    private UserRelationModel relationModel;

    private boolean isKeyboardShown;
    private int relationType;

    private IMChatGiftsModel.GiftDetail selectedGift;

    private String lastMessageId2;
    private String lastSearchKey;
    private String peerUserId;

    private LottieAnimationView animView;

    private MatchWavePlayView matchWaveView;

    private VoiceHelper giftAnimator;

    private int clickedImageIndex;

    private CountDownTimer countDownTimer;
    private static AudioFocusManager floatView;
    /**
     * Read cursor passed to markMessagesRead when leaving the conversation; starts at "0".
     */
    private String cursor = "0";
    private boolean isAudioLevelPaused;
    private String cameraImagePath;

    private TextView tipTextView;
    private PullRefreshLayout refreshLayout;
    private ChatSessionHelper chatSessionHelper;
    private RecyclerView recyclerView;
    private ImageView emojiButton2;
    private ImageView addMoreIcon;
    private LinearLayout giftPanelLayout;
    private AudioButton audioButton;
    private ImageView addButton;
    private ImageButton backButton;
    private TextView avatarNameView;
    private TextView badgeTextView;
    private TextView countdownText;
    private ImageView backButton2;
    private EmotionKeyboard emotionKeyboard;
    private LinearLayout contentLayout;
    private CircleImageView avatarView;
    private SurfaceView surfaceView;
    private FriendFieldGroupView friendFieldView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews has to run before readIntentExtras, and the extras before initViews2, because
        // onNewIntent repeats only the part from readIntentExtras on, on top of the views built
        // here.
        setContentView(ResourceIds.activityImChat);
        initViews();
        readIntentExtras(getIntent());
        initViews2();
        setupListeners();
        initChat();
        initEmotionPanel();
        initListeners();
        EventBus.getDefault().register(this);
        floatView.requestFocus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first, so runnables already posted to the handler or to views return early instead
        // of touching a torn-down screen.
        isDestroyed = true;
        // Read state and chat leave go to the presenter before detachView cuts it off from this
        // view.
        chatPresenter.markMessagesRead(cursor);
        chatPresenter.joinChat();
        chatPresenter.detachView();
        reportPresenter.detachView();
        EventBus.getDefault().post(new EventMessage(EventId.CHAT_DESTROY, ""));
        NotificationCenter.getInstance().refreshTotalCount();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        giftAnimator = null;
        AudioPlayer.release();
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        EventBus.getDefault().unregister(this);
        refreshLayout.release();
        if (chatSessionHelper != null) {
            chatSessionHelper.release();
            chatSessionHelper = null;
        }
        if (surfaceView.isShown()) {
            if (giftAnimator != null) {
                giftAnimator.stopPlayback();
            }
        }
        animView.h();
        mainHandler.removeCallbacksAndMessages(null);
        WalletManager.getInstance().setOnWalletBudsCountChangeClickListener(null);
        chatAdapter.releasePlayers();
        if (matchWaveView != null) {
            matchWaveView.stopPlay();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EventBus.getDefault().post(new EventMessage(EventId.GIFT_PROMPT_CANCEL, ""));
        emotionKeyboard.hidePanel();
        // Posted so the panel is hidden a second time after the next layout pass, in case the
        // first hidePanel is undone by it; the isDestroyed check covers a post that runs after the
        // screen is gone.
        addButton.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed)
                    return;
                emotionKeyboard.hidePanel();
            }
        });
        ViewUtils.hideSoftInput(this);
        StatHelper.onEvent(this, StringRes2.eventReopenChat);
        trackChatEvents();
        // Closes out the current conversation just like onDestroy does; the rest of the method
        // then rebuilds state for the conversation in the new intent. initViews, initEmotionPanel
        // and EventBus registration are not repeated, since the activity instance is reused.
        chatPresenter.markMessagesRead(cursor);
        chatPresenter.joinChat();
        chatPresenter.detachView();
        reportPresenter.detachView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        if (surfaceView.isShown()) {
            if (giftAnimator != null) {
                giftAnimator.stopPlayback();
            }
        }
        animView.h();
        mainHandler.removeCallbacksAndMessages(null);
        // Old messages, the hot-topic header and the info view are cleared before resetState and
        // readIntentExtras, so nothing from the previous peer shows in the new chat.
        this.messages.clear();
        chatAdapter.notifyDataSetChanged();
        if (dividerView != null) {
            chatAdapter.removeTopicView();
        }
        if (footerView != null) {
            chatAdapter.removeInfoView();
        }
        chatAdapter.notifyDataSetChanged();
        resetState();
        chatAdapter.releasePlayers();
        readIntentExtras(intent);
        initViews2();
        setupListeners();
        initChat();
        initListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.pause();
        floatView.abandonFocus();
        if (audioButton.getVisibility() == View.VISIBLE) {
            // A recording in progress is abandoned when the screen leaves the foreground, and the
            // input row is set back from voice mode to the text, emoji and gift controls.
            if (isCancelling) {
                isAudioLevelPaused = true;
                isCancelling = false;
                if (!isInitialized) {
                    cancelRecord();
                }
                isPlaying = false;
            }
            if (audioRecorder != null) {
                isAudioLevelPaused = true;
                isCancelling = false;
                cancelRecord();
                emojiButton2.setVisibility(View.VISIBLE);
                addMoreIcon.setVisibility(View.GONE);
                giftPanelLayout.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.GONE);
                audioButton.reset();
            }
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            refreshVoiceAnimations();
        }
        if (matchWaveView != null) {
            matchWaveView.stopPlay();
        }
        // Pairs with onStart: "0" plus isLoadEnabled == false means no pending id gets queued
        // there unless lastMessageId2 is changed to a positive id in between.
        lastMessageId2 = "0";
        isLoadEnabled = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is the image-picker permission; the picker opens only if the first
            // result is granted.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioPlayer.resume();
        if (backButton2 != null) {
            // The back button shows only while notifications are turned off for the app.
            backButton2.setVisibility(NotificationManagerCompat.from(this).areNotificationsEnabled() ? View.GONE : View.VISIBLE);
        }
        FirstRechargeHelper.queryFirstRecharge(this.copyText, new FirstRechargeHelper.FirstRechargeCallback() {
            @Override
            public void onResult(boolean needShow, String countdown) {
                if (needShow) {
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(countdown);
                } else {
                    countdownText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isLoadEnabled) {
            isLoadEnabled = true;
            // lastMessageId2 must hold a decimal integer string, or Long.valueOf throws; only a
            // positive id is handed to the presenter.
            long messageIdLong = Long.valueOf(lastMessageId2);
            if (messageIdLong > 0) {
                chatPresenter.addPendingId(lastMessageId2);
            }
        }
        // lastEventTime is in seconds. Example: delaySeconds 300 with the event 120 s ago leaves
        // remaining 180, so the countdown restarts at 180 s; at 300 s or later the screen closes.
        // The restart happens only when a timer already exists.
        if (!isAutoRefresh && isMatched && delaySeconds > 0) {
            int elapsed = (int) (System.currentTimeMillis() / 1000 - lastEventTime);
            int remaining = delaySeconds - elapsed;
            if (remaining <= 0) {
                finish();
            } else {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    startCountdown(remaining);
                }
            }
        }
        if (lastEventTime > 0 && expireTextView != null) {
            if (addTime > 0) {
                // Shows the total time as addTime plus the seconds since lastEventTime, e.g.
                // addTime 600 and 30 s elapsed formats 630 s; nothing is updated when elapsed is 0
                // or less.
                long elapsed = System.currentTimeMillis() / 1000 - lastEventTime;
                if (elapsed > 0) {
                    lastSearchKey = ViewUtils.formatDuration(elapsed + addTime) + " 来自";
                    expireTextView.setText(lastSearchKey);
                }
            }
        }
    }

    public void openNotice(View view) {
        StatHelper.onEvent(this, StringRes2.eventOpenNotice);
        DialogUtils.showNoticeGuide(this, backButton, this.avatarUrl);
    }

    @Override
    public void onDropReasonsLoaded(ArrayList<EngagementDropReasons> dropReasons) {
        // A null or empty list shows no popup.
        if (dropReasons == null || dropReasons.size() == 0) {
            return;
        }
        BottomMenuPopup popup = new BottomMenuPopup(this);
        for (int i = 0; i < dropReasons.size(); i++) {
            final EngagementDropReasons reason = dropReasons.get(i);
            popup.addItem(reason.drop_reason, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    // The drop request is sent only for relationType 0; for other types the item
                    // only closes the popup.
                    if (relationType == 0) {
                        chatPresenter.dropEngagement(peerUserId, reason.drop_id, reason.drop_reason);
                    }
                }
            });
        }
        popup.show(avatarNameView);
    }

    @Override
    public void onHistoryLoaded(final ArrayList<ChatMessage> unreadMessages) {
        // Removes "tips" messages whose JSON type is "delayTime" and any message
        // ChatMessage.isValid rejects. Tips content that fails to parse is kept unless isValid
        // rejects it. A message matching both rules is added twice, which removeAll handles.
        // message.type must not be null.
        if (unreadMessages != null && unreadMessages.size() > 0) {
            ArrayList<ChatMessage> mList = new ArrayList<>();
            for (ChatMessage message : unreadMessages) {
                if (message.type.equals("tips")) {
                    String json = message.content;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String type = jsonObject.getString("type");
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equals("delayTime")) {
                                mList.add(message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!ChatMessage.isValid(message)) {
                    mList.add(message);
                }
            }
            unreadMessages.removeAll(mList);
        }
        // isAutoRefresh marks a fresh load: fewer than pageSize * 2 messages (e.g. 15 when
        // pageSize is 8) clears isEmojiShown, 16 or more sets it. Otherwise the result is an older
        // page and is prepended.
        if (isAutoRefresh) {
            if (unreadMessages != null) {
                if (unreadMessages.size() < pageSize * 2) {
                    this.isEmojiShown = false;
                } else {
                    this.isEmojiShown = true;
                }
            }
            if (hasLocalHistory) {
                // With local history, the merge waits 70 ms on the main thread; without it, the
                // list is handed to RefreshRunnable on the background runner.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            return;
                        }
                        mergeMessages(unreadMessages, null);
                    }
                }, 70);
            } else {
                BackgroundTaskRunner.getInstance().execute(new RefreshRunnable(this, unreadMessages));
            }
        } else {
            prependMessages(unreadMessages);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void readImageDestroy(ReadImageDestroyEvent message) {
        // clickedImageIndex indexes messages; the adapter position adds getHeaderCount() for the
        // header views above the messages.
        ChatMessage msg = messages.get(clickedImageIndex);
        msg.destroyed = true;
        chatPresenter.saveMessage(msg);
        chatAdapter.notifyItemChanged(clickedImageIndex + getHeaderCount());
    }

    @Override
    public void onHotTopicsLoaded(ArrayList<HotChatTopic> unreadMessages) {
        // Nothing is added for relationType 1 or once the screen is destroyed.
        if (relationType == 1 || isDestroyed) {
            return;
        }
        // The info view is built at most once. With an empty lastSearchKey it is dropped again
        // before reaching the adapter, so a later call retries, and the topics are skipped for
        // this call.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(hasLocalHistory ? ResourceIds.chatInfoHeaderHistory : ResourceIds.chatInfoHeader, null, false);
            bottomInputLayout = footerView.findViewById(IdRes2.infoContentLayout);
            if (contentView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomInputLayout.getLayoutParams();
                params.topMargin = ViewUtils.dp2px(this, 13.0F);
                bottomInputLayout.setLayoutParams(params);
            }
            expireTextView = footerView.findViewById(IdRes2.infoExpireText);
            TextView addTimeText = footerView.findViewById(IdRes2.infoAddTimeText);
            TextView addTimeTextRight = footerView.findViewById(IdRes2.infoAddTimeRightText);
            addTimeTextRight.setVisibility(View.GONE);
            expireTextView.setText(lastSearchKey);
            addTimeText.setText(draftText);
            if (TextUtils.isEmpty(lastSearchKey)) {
                footerView = null;
                return;
            }
            chatAdapter.addInfoView(footerView);
        }
        // The topic header is added only once; a non-null dividerView means it is already in the
        // list.
        if (unreadMessages == null || dividerView != null) {
            return;
        }
        // In this mode topics are appended as a "hot_topic" custom message instead of a header
        // view. Only the first three topics are stored, but "count" holds the full number, e.g. 5
        // topics give three keys and count 5.
        if (isKeyboardShown) {
            // hot topics are shown as a custom message in the list
            try {
                JSONObject jsonObject = new JSONObject();
                int count = 0;
                for (int i = 0; i < unreadMessages.size(); i++) {
                    HotChatTopic hotChatTopic = unreadMessages.get(i);
                    String topic = hotChatTopic.topic_content;
                    if (count == 0) {
                        jsonObject.put("firstHotTopic", topic);
                    } else if (count == 1) {
                        jsonObject.put("secondHotTopic", topic);
                    } else if (count == 2) {
                        jsonObject.put("thirdHotTopic", topic);
                    }
                    count++;
                }
                // An empty topic list adds no message.
                if (count > 0) {
                    jsonObject.put("count", count);
                    ChatMessage msg = new ChatMessage();
                    msg.type = "custom";
                    msg.customType = "hot_topic";
                    msg.status = 2;
                    msg.content = jsonObject.toString();
                    this.messages.add(msg);
                    chatAdapter.notifyDataSetChanged();
                    scrollToBottomDelayed(200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        dividerView = LayoutInflater.from(this).inflate(ResourceIds.chatHotTopicView, null, false);
        TextView topicText1 = dividerView.findViewById(IdRes2.hotTopicText1);
        TextView topicText2 = dividerView.findViewById(IdRes2.hotTopicText2);
        TextView topicText3 = dividerView.findViewById(IdRes2.hotTopicText3);
        int index = 0;
        for (int i = 0; i < unreadMessages.size(); i++) {
            HotChatTopic hotChatTopic = unreadMessages.get(i);
            String topic = hotChatTopic.topic_content;
            if (index == 0) {
                topicText1.setVisibility(View.VISIBLE);
                topicText1.setText(topic);
            } else if (index == 1) {
                topicText2.setVisibility(View.VISIBLE);
                topicText2.setText(topic);
            } else if (index == 2) {
                topicText3.setVisibility(View.VISIBLE);
                topicText3.setText(topic);
            }
            index++;
        }
        // With no topics, dividerView is reset to null so a later call can build the header.
        if (index > 0) {
            chatAdapter.addTopicView(dividerView);
        } else {
            dividerView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendPictureReadDestroy(SendPictureReadDestroyEvent message) {
        sendImageMessages(message.getImgPath(), message.isReadDestroy());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendVideoReadDestroy(SendVideoReadDestroyEvent message) {
        String firstFramePath = message.getFirstFramePath();
        boolean isReadDestroy = message.isReadDestroy();
        String videoPath = message.getVideoPath();
        int videoWidth = message.getWidth();
        int videoHeight = message.getHeight();
        // Only the analytics event differs between burn-after-reading and normal video; both go
        // through sendImageMessage.
        if (isReadDestroy) {
            StatHelper.onEvent(this, StringRes2.eventSendBurnVideo);
        } else {
            StatHelper.onEvent(this, StringRes2.eventSendVideo);
        }
        sendImageMessage(videoWidth, videoHeight, firstFramePath, videoPath, isReadDestroy);
    }

    public void showFlowerRechargeDialog(View view) {
        final CallbackPopup popup = new CallbackPopup(this);
        CustomDialogView content = new CustomDialogView(this)
                .setMessage("当前余额不足，请充值")
                .setPositiveButton("立即充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        popup.dismiss();
                        WalletLauncher.openRecharge(IMChatActivity.this, copyText);
                        StatHelper.onEvent(IMChatActivity.this, StringRes2.eventRecharge);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        popup.dismiss();
                    }
                });
        popup.show(view, content, StyleIds.popupDialogStyle);
    }

    public void showPromptRaiseVIPDialog(View view) {
        final CallbackPopup popup = new CallbackPopup(this);
        CustomDialogView content = new CustomDialogView(this)
                .setMessage("今日次数已用完，\n成为VIP2可对所有人使用此功能")
                .setPositiveButton("了解更多", new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        popup.dismiss();
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        // Opens the VIP info page for level 2, the level named in the dialog text.
                        paramsMap.put("vip_level", 2);
                        ActivityRouter.open(IMChatActivity.this, ActivityRoutes.vipInfo, paramsMap);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        popup.dismiss();
                    }
                });
        popup.show(view, content, StyleIds.popupDialogStyle);
    }

    public void showStartNotifyDialog(View view) {
        StatHelper.onEvent(this, StringRes2.eventShowNotifyDialog);
        final CallbackPopup popup = new CallbackPopup(this);
        NormalDialogView content = new NormalDialogView(this)
                .setTitle("推送通知")
                .setMessage("当有新配对或其他用户与你互动时，\n第一时间收到消息通知", Gravity.CENTER)
                .setPositiveButton("开启通知", new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        popup.dismiss();
                        ViewUtils.openNotificationSettings(IMChatActivity.this);
                    }
                })
                .setNegativeButton("不需要", new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        popup.dismiss();
                    }
                });
        popup.show(view, content, StyleIds.popupDialogStyle);
    }

    public void sendMqttText(String mqttText) {
        StatHelper.onEvent(this, StringRes2.eventSendText);
        final ChatMessage message = ChatMessageFactory.createTextMessage(this.copyText, this.peerUserId, mqttText, this.hasLocalHistory, this.lastScrollPos);
        sendMessage(message, false);
    }

    @Override
    public void onGradualGift(GradualGiftModel data) {
        if (selectedGift != null && data != null) {
            StatHelper.onEvent(this, StringRes2.eventSendGift);
            String id = selectedGift.id;
            String title = selectedGift.title;
            String price = selectedGift.price;
            String cover_img_url = selectedGift.cover_img_url;
            String zip_url = selectedGift.zip_url;
            String theme = selectedGift.theme;
            String desc = selectedGift.desc;
            String scene = selectedGift.scene;
            final ChatMessage message = ChatMessageFactory.createGiftMessage(this.copyText, this.peerUserId, id, this.hasLocalHistory, this.lastScrollPos);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gift_id", id);
                jsonObject.put("gift_title", title);
                jsonObject.put("gift_price", price);
                jsonObject.put("gift_thumb_url", cover_img_url);
                jsonObject.put("gift_resource_url", zip_url);
                jsonObject.put("gift_theme", theme);
                jsonObject.put("incr_intimacy_tips", data.incr_intimacy_tips);
                jsonObject.put("gift_reply_tips", data.gift_reply_tips);
                jsonObject.put("gift_desc", desc);
                jsonObject.put("gift_scene", scene);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.content = jsonObject.toString();
            sendMessage(message, false);
            // The badge text and the gift price must both be integer strings. The new balance is
            // clamped at 0, e.g. 50 - 80 shows 0.
            int resultPrice = Integer.parseInt(badgeTextView.getText().toString()) - Integer.parseInt(price);
            if (resultPrice < 0) {
                resultPrice = 0;
            }
            badgeTextView.setText("" + resultPrice);
            // Intimacy is raised locally only when a relation model and its ship are present.
            if (relationModel != null) {
                if (relationModel.ship != null) {
                    relationModel.ship.intimacy += data.incr_intimacy;
                }
            }
        }
        // Set whether or not a gift message was sent.
        isFirstLoad = true;
    }

    @Override
    public void onBlockError(Object data, int errorNo, String errorMsg) {
        ToastUtils.showToast(this, "展示真实形象失败，请稍后再试", Toast.LENGTH_SHORT);
    }

    @Override
    public void onDropReasonsError(ArrayList<EngagementDropReasons> dropReasons, int errorNo, String errorMsg) {
        ToastUtils.showTypedToast(this, errorMsg, Toast.LENGTH_SHORT, 0);
    }

    @Override
    public void onGreetMsgError(UserGreetMsgModel data, int errorNo, String errorMsg) {
        ToastUtils.showTypedToast(this, errorMsg, Toast.LENGTH_SHORT, 0);
    }

    private void onDraftChanged(String text) {}
}
