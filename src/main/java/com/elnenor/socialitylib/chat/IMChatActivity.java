package com.elnenor.socialitylib.chat;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.ViewUtils;
import app.media.audio.player.AudioPlayerManager;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.custom.CustomLinearLayoutManager;
import com.elnenor.socialitylib.chat.emotion.utils.EmojiParser;
import com.elnenor.socialitylib.chat.emotion.EmojiUtils;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.EmotionKeyboard;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.NoHorizontalScrollerViewPager;
import com.elnenor.socialitylib.chat.gift.anim.GiftAnimationController;
import com.elnenor.socialitylib.chat.tips.ChatTipHelper;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.engagementlist.EngagementCache;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.floatview.AudioFocusManager;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.CircleImageView;
import com.elnenor.socialitylib.ui.widget.CircleProgressbar;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.imsdk.mqtt.entity.ChatMessage;
import com.yueus.audio.AudioRecordHelper;
import im.message.AudioRecorder;
import app.stat.StatHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Chat screen for one peer (peerUserId). Recording callbacks hand their view work to mainHandler,
 * and header views are built once and then only refreshed.
 */
public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener, WalletManager.BudsCountChangeClickListener, ReportView {

    private static AudioFocusManager audioFocusManager;
    static Handler mainHandler = new Handler();
    private int certInfoCount;
    private View maskView;
    private long lastSendTime;
    private RelativeLayout giftTipLayout;
    boolean isDestroyed;
    private RelativeLayout extraInfoLayout;
    private TextView giftTipText;
    private int unreadCount;
    private LinearLayout certLayout;
    private TextView giftCountText;
    private LinearLayout emotionInfoLayout;
    private String selectedGiftId;
    private boolean isKeyboardShown;
    private LinearLayout inputBarLayout;
    private String selectedGiftName;
    private RelativeLayout inputLayout;
    private PullRefreshLayout refreshLayout;
    private EmojiParser emojiParser;
    private RecyclerView messageList;
    private LinearLayout bottomBarLayout;
    private int keyboardHeight;
    private LinearLayout moreActionLayout;
    private String lastMessageId;
    private TextView titleText;
    private TextView subTitleText;
    private boolean isRecordCanceled;
    private boolean hasMoreHistory;
    private ImageView voiceSwitchButton;
    private AudioPlayerManager audioPlayerManager;
    private ImageView emotionButton;
    private String recordFilePath;
    private boolean isVoiceMode;
    private ImageView addButton;
    private int recordSeconds;
    private boolean isEmotionShown;
    private LinearLayout voiceLayout;
    private boolean isHistoryLoaded;
    private boolean isMorePanelShown;
    private AudioButton audioButton;
    private boolean hasTextMessage;
    private AmendEditText inputEditText;
    private boolean hasSoundMessage;
    private PopupWindow giftPopup;
    private ImageView giftButton;
    private boolean hasImageMessage;
    private boolean isFirstLoad;
    private LottieAnimationView giftAnimView;
    private boolean hasVideoMessage;
    private PopupWindow tipPopup;
    private ImageView sendImageButton;
    private boolean hasSensitiveText;
    private GiftAnimationController giftController;
    private TextView sendButton;
    private boolean fromHotTopic;
    private boolean isGiftShown;
    private String peerUserId;
    private String sessionId;
    private ImageView guideImage;
    private LinearLayout giftLayout;
    private String pageTitle;
    private TextView guideText;
    private String myAvatar;
    private ImageView closeGuideButton;
    private RelativeLayout topBarLayout;
    private int friendNewFlag;
    private UserRelationModel relationModel;
    private RelativeLayout bottomLayout;
    private int chatStatus;
    private RelativeLayout voiceCallLayout;
    private int relationType;
    private PopupWindow reportPopup;
    private RelativeLayout matchTipLayout;
    private boolean hasLocalHistory;
    private TextView reportText;
    public IMChatPresenter presenter;
    private ImageView voiceCallIcon;
    private String friendNickName;
    private TextView blockText;
    public ReportPresenter reportPresenter;
    private ImageView matchTipIcon;
    private int addTime;
    private IMChatGiftsModel.GiftDetail selectedGift;
    private ImageView giftIcon;
    private int matchFrom;
    private ImageView budsIcon;
    private int budsCount;
    private ChatTipHelper chatTipHelper;
    private RelativeLayout rootLayout;
    private RelativeLayout budsLayout;
    private boolean isBlocked;
    private int giftCount;
    private ImageButton backButton;
    private LinearLayout giftCountLayout;
    private int selectedGiftIndex;
    private ValueAnimator giftAnimator;
    private TextView nameView;
    private TextView badgeTextView;
    private boolean isSending;
    private TextView distanceView;
    private TextView budsCountText;
    private CountDownTimer countDownTimer;
    private LinearLayout emotionKeyboardLayout;
    private ImageView moreIcon;
    private ImageView giftSendIcon;
    private ImageView onlineIcon;
    private FrameLayout giftAnimLayout;
    ChatAdapter chatAdapter;
    private EmotionKeyboard emotionKeyboard;
    private LinearLayout avatarLayout;
    private LottieAnimationView giftLottieView;
    private CustomLinearLayoutManager layoutManager;
    private CircleProgressbar countdownProgress;
    private FrameLayout videoCallLayout;
    PopupWindow menuPopup;
    private CircleImageView avatarView3;
    private LottieAnimationView matchLottieView;
    private ImageView avatarView4;
    private FrameLayout surfaceContainer;
    private LinearLayout timeLayout;
    private SurfaceView surfaceView;
    private boolean isMatched2;
    private TextView timeTextView;
    private RelativeLayout callLayout;
    private String avatarUrl;
    private MatchWavePlayView matchWaveView;
    private View contentView;
    private String myUserId;
    private RelativeLayout friendFieldLayout;
    private View footerView;
    private int screenHeight;
    private FriendFieldGroupView fieldGroupView;
    private LinearLayout unreadTipLayout;
    private int pageIndex;
    private ImageView moodIcon;
    private TextView unreadTipText;
    private int pageSize;
    private int friendFieldCount;
    private View emptyView;
    private int delaySeconds;
    ArrayList<ChatMessage> messages = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private boolean hasWaveText = false;
    private AudioRecorder audioRecorder = new AudioRecorder();
    private boolean isAudioPlaying = false;
    private boolean isRecordStarted = false;
    private boolean isRecordFinished = false;
    private boolean isTooShort = false;
    private boolean isVoiceRecording = false;
    private boolean isFirstResume = true;
    private int scrollOffset = 0;
    private String lastTime = "0";
    /**
     * 8 is the value of View.GONE.
     */
    private int inputVisibility = 8;
    private boolean canLoadMore = true;
    private long lastMessageTime = -1L;
    private int playingPosition = -1;
    private boolean isAtBottom = true;
    private List<ChatMessage> pendingMessages = new ArrayList<>();
    private long enterTime = -1L;
    private int currentPage = 1;
    private int retryCount = 0;
    private boolean canSendGift = true;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the peer's profile, marked as coming from chat. A request code of -1 means no
            // result is expected.
            if (view == avatarView3) {
                StatHelper.onEvent(IMChatActivity.this, StringRes2.event_chat_avatar_click);
                HashMap<String, Object> map = new HashMap<>();
                map.put("user_id", peerUserId);
                map.put("isFromChat", Boolean.TRUE);
                ActivityRouter.startPage(IMChatActivity.this, ActivityRoutes.userInfoPage, map, -1);
            } else if (view == avatarView4) {
                // Toggles the wave panel by its visibility. Playback is stopped before the panel
                // slides away.
                if (matchWaveView.getVisibility() == View.GONE) {
                    animatePanelSlide(true);
                } else {
                    matchWaveView.stopPlay();
                    animatePanelSlide(false);
                }
            }
        }
    };
    private AudioRecordHelper.RecordListener recordListener = new AudioRecordHelper.RecordListener() {
        @Override
        public void onRecordTime(float seconds) {
            // Posted to mainHandler so audioButton is touched on that handler's thread, whatever
            // thread the callback arrives on.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordSeconds = (int) seconds;
                    // recordSeconds is held to at most 60. For example, 61.7 seconds stores 60,
                    // while the button below gets the raw truncated value, 61.
                    if (recordSeconds > 60) {
                        recordSeconds = 60;
                    }
                    audioButton.setRecordTime((int) seconds);
                }
            });
        }

        @Override
        public void onVolumeChanged(int volume) {
            // Integer math with the multiply first, so the level scales linearly: 8000 gives 30
            // and 16000 gives 60. Any volume below 267 gives 0.
            int level = volume * 60 / 16000;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, not when the volume arrived. A cancel that
                    // lands in between still suppresses the update.
                    if (!isRecordCanceled) {
                        audioButton.setVolumeLevel(level);
                    }
                }
            });
        }

        @Override
        public void onRecordFinish() {
            // Set on the callback thread before the post, so isRecordFinished is already true
            // while finishVoiceRecord is still queued.
            isRecordFinished = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    isVoiceRecording = false;
                    finishVoiceRecord();
                }
            });
        }
    };

    /**
     * Fills peer details from the cached lists. The matches list is searched first and its first
     * hit returns, so it wins over the users list. Only a users-list hit sets hasLocalHistory,
     * chatStatus, relationType, addTime and matchFrom. An empty peerUserId matches nothing, and
     * the fields keep their values.
     */
    private void loadUserFromEngagementLists() {
        ArrayList<EngagementListModel.UserInfo> list = EngagementCache.getCachedMatches(this);
        if (list != null) {
            EngagementListModel.UserInfo info;
            String userId;
            for (int i = 0; i < list.size(); i++) {
                info = list.get(i);
                userId = info.user_id;
                if (!TextUtils.isEmpty(this.peerUserId) && this.peerUserId.equals(userId)) {
                    friendNewFlag = info.is_new;
                    friendNickName = info.nick_name;
                    avatarUrl = info.user_icon;
                    return;
                }
            }
        }

        ArrayList<EngagementListModel.UserInfo> usrs = EngagementCache.getCachedUsers(this);
        if (usrs != null) {
            EngagementListModel.UserInfo info;
            String userId;
            for (int i = 0; i < usrs.size(); i++) {
                info = usrs.get(i);
                userId = info.user_id;
                if (!TextUtils.isEmpty(this.peerUserId) && this.peerUserId.equals(userId)) {
                    hasLocalHistory = true;
                    chatStatus = info.is_new;
                    friendNickName = info.nick_name;
                    avatarUrl = info.user_icon;
                    relationType = info.official;
                    addTime = info.add_time;
                    matchFrom = info.type;
                    return;
                }
            }
        }
    }

    /**
     * Builds the chat header once. On later calls contentView is set, so only the avatar is
     * reloaded. shipInfo must be non-null. friendInfo may be null only when matchFrom is 2,
     * because the other branch reads it directly.
     */
    private void setupHeaderView(UserRelationModel.FriendInfo friendInfo, UserRelationModel.ShipInfo shipInfo, ArrayList<FriendFieldInfo> fieldInfos, String waveForm) {
        if (contentView != null) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                // RESOURCE caches the 640x640 center-cropped result, so a repeat load skips
                // decoding the full image.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(640, 640)
                        .centerCrop();
                Glide.with(IMChatActivity.this)
                        .load(avatarUrl)
                        .apply(options)
                        .into(avatarView3);
            }
            return;
        }
        // The old first header is removed before the new one is added, so the adapter never holds
        // two.
        chatAdapter.removeFirstHeaderView();
        contentView = LayoutInflater.from(IMChatActivity.this).inflate(ResourceIds.chat_header_view, null, true);
        chatAdapter.addFirstHeaderView(contentView);
        // Slides the header in from 500 px above over one second. setFillAfter keeps it at its
        // final position afterwards.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, -500.0F, 0.0F);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        contentView.startAnimation(translateAnimation);
        avatarLayout = (LinearLayout) contentView.findViewById(IdRes2.ll_avatar);
        moodIcon = (ImageView) contentView.findViewById(IdRes2.iv_mood);
        this.countdownProgress = (CircleProgressbar) contentView.findViewById(IdRes2.progress_countdown);
        avatarView3 = (CircleImageView) contentView.findViewById(IdRes2.iv_avatar);
        avatarView4 = (ImageView) contentView.findViewById(IdRes2.iv_voice_play);
        timeLayout = (LinearLayout) contentView.findViewById(IdRes2.ll_time);
        timeTextView = (TextView) contentView.findViewById(IdRes2.tv_time);
        matchWaveView = (MatchWavePlayView) contentView.findViewById(IdRes2.wave_play_view);
        matchWaveView.setIconRes(DrawableIds.ic_voice_play, DrawableIds.ic_voice_pause, DrawableIds.ic_voice_wave);
        matchWaveView.hideControls();
        matchWaveView.setWaveColors(getResources().getColor(ColorRes2.wave_color), 15066597);
        matchWaveView.setAutoPlay(false);
        matchWaveView.setMaxWaveWidth(ViewUtils.scaleToScreenWidth(366));
        matchWaveView.setPlayStateListener(new MatchWavePlayView.PlayStateListener() {
            @Override
            public void onPlayComplete() {
                animatePanelSlide(false);
            }

            @Override
            public void onPlayStateChanged(boolean playing) {
            }
        });
        friendFieldLayout = (RelativeLayout) contentView.findViewById(IdRes2.rl_friend_field);
        fieldGroupView = (FriendFieldGroupView) contentView.findViewById(IdRes2.friend_field_group);
        fieldGroupView.setAnimateCommon(true);
        extraInfoLayout = (RelativeLayout) contentView.findViewById(IdRes2.rl_extra_info);
        certLayout = (LinearLayout) contentView.findViewById(IdRes2.ll_cert);
        emotionInfoLayout = (LinearLayout) contentView.findViewById(IdRes2.ll_emotion);
        inputBarLayout = (LinearLayout) contentView.findViewById(IdRes2.ll_trade);
        // Both header views share clickListener, which tells them apart by identity.
        avatarView3.setOnClickListener(clickListener);
        avatarView4.setOnClickListener(clickListener);
        if (friendInfo != null && friendInfo.mood != null) {
            moodIcon.setVisibility(View.VISIBLE);
            RequestBuilder request = Glide.with(IMChatActivity.this).load(friendInfo.mood.mood_url).fitCenter();
            request.into(moodIcon);
        } else {
            moodIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(640, 640)
                    .centerCrop();
            Glide.with(IMChatActivity.this)
                    .load(avatarUrl)
                    .apply(options)
                    .into(avatarView3);
        }
        int index = 0;
        if (!TextUtils.isEmpty(waveForm)) {
            hasWaveText = true;
            avatarView4.setVisibility(View.VISIBLE);
            loadAudio(matchWaveView, waveForm);
            // The cast requires matchWaveView to sit in a ConstraintLayout, otherwise it throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) matchWaveView.getLayoutParams();
            params.width = ViewUtils.scaleToScreenWidth(500);
            matchWaveView.setLayoutParams(params);
        }
        // matchFrom 2 shows friend fields, and every other value shows the cert, emotion and trade
        // rows. Both size their panel by item count: 1 is 216, 2 is 420 and 3 is 500 scaled width
        // units. More than 3 items keep the layout's width but still get the data.
        if (matchFrom == 2) {
            if (fieldInfos != null && fieldInfos.size() > 0) {
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                // The avatar column is anchored to the left of the panel shown beside it.
                param.rightToLeft = IdRes2.rl_friend_field;
                friendFieldLayout.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams friendLp;
                if (fieldInfos.size() == 1) {
                    friendFieldCount = 1;
                    friendLp = (ConstraintLayout.LayoutParams) friendFieldLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(216);
                    friendFieldLayout.setLayoutParams(friendLp);
                } else if (fieldInfos.size() == 2) {
                    friendFieldCount = 2;
                    friendLp = (ConstraintLayout.LayoutParams) friendFieldLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(420);
                    friendFieldLayout.setLayoutParams(friendLp);
                } else if (fieldInfos.size() == 3) {
                    friendFieldCount = 3;
                    friendLp = (ConstraintLayout.LayoutParams) friendFieldLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(500);
                    friendFieldLayout.setLayoutParams(friendLp);
                }
                fieldGroupView.setData(fieldInfos);
            } else {
                friendFieldLayout.setVisibility(View.GONE);
            }
            // With no fields and no wave there is nothing beside the avatar, so the header
            // background is dropped.
            if ((fieldInfos == null || fieldInfos.size() <= 0) && TextUtils.isEmpty(waveForm)) {
                contentView.setBackground(null);
            }
        } else {
            if (friendInfo.icon_cert == 1) {
                // Each info row is assumed to hold the icon as child 0 and the text as child 1.
                ImageView icon = (ImageView) certLayout.getChildAt(0);
                TextView text = (TextView) certLayout.getChildAt(1);
                icon.setImageResource(DrawableIds.ic_cert);
                text.setText("真人头像认证");
                index++;
            } else {
                certLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(friendInfo.emotion_name)) {
                ImageView icon = (ImageView) emotionInfoLayout.getChildAt(0);
                TextView text = (TextView) emotionInfoLayout.getChildAt(1);
                icon.setImageResource(DrawableIds.ic_emotion);
                text.setText(friendInfo.emotion_name);
                index++;
            } else {
                emotionInfoLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(friendInfo.trade)) {
                ImageView icon = (ImageView) inputBarLayout.getChildAt(0);
                TextView text = (TextView) inputBarLayout.getChildAt(1);
                icon.setImageResource(DrawableIds.ic_trade);
                text.setText(friendInfo.trade);
                index++;
            } else {
                inputBarLayout.setVisibility(View.GONE);
            }
            // index counts the rows left visible and picks the same width table as the friend
            // fields.
            if (index > 0) {
                extraInfoLayout.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                param.rightToLeft = IdRes2.rl_extra_info;
                if (index == 1) {
                    certInfoCount = 1;
                    ViewGroup.MarginLayoutParams friendLp = (ConstraintLayout.LayoutParams) extraInfoLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(216);
                    extraInfoLayout.setLayoutParams(friendLp);
                } else if (index == 2) {
                    certInfoCount = 2;
                    ViewGroup.MarginLayoutParams friendLp = (ConstraintLayout.LayoutParams) extraInfoLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(420);
                    extraInfoLayout.setLayoutParams(friendLp);
                } else if (index == 3) {
                    certInfoCount = 3;
                    ViewGroup.MarginLayoutParams friendLp = (ConstraintLayout.LayoutParams) extraInfoLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(500);
                    extraInfoLayout.setLayoutParams(friendLp);
                }
            } else {
                extraInfoLayout.setVisibility(View.GONE);
            }
        }
        // Read before the isMatched2 check, so shipInfo is dereferenced on every first build.
        delaySeconds = shipInfo.expire_time;
        if (isMatched2) {
            timeLayout.setVisibility(View.VISIBLE);
            // finish() only schedules the close. Execution still falls through to startCountdown
            // with the non-positive value.
            if (delaySeconds <= 0) {
                reloadChat();
                finish();
            }
            startCountdown(delaySeconds);
        }
    }

    /**
     * Puts the first "draft" message back into the input box, then deletes the drafts. The posted
     * runnable holds the message object, so it still works after the delete. It is skipped if the
     * screen was destroyed first.
     */
    private void restoreDraftAndInit() {
        ChatMessage[] msm = ImClient.getInstance().queryMessages(peerUserId, "client");
        if (msm != null) {
            for (final ChatMessage message : msm) {
                // msgType must be non-null here, since equals is called on it.
                if (message.msgType.equals("draft") && inputEditText != null) {
                    mainHandler.post(new Runnable() {

                        public void run() {
                            if (isDestroyed) {
                                return;
                            }
                            // Emoji are drawn at 1.5 times the text size. For example, 32 px text
                            // gives 48 px emoji.
                            inputEditText.setText(EmojiUtils.toEmojiSpannable(1, IMChatActivity.this, (int) (inputEditText.getTextSize() * 1.5), message.content));
                            inputEditText.setSelection(inputEditText.getText().length());
                        }
                    });
                    break;
                }
            }
        }

        deleteDraftMessages();
    }

    /**
     * Both times must be "h:m:s" strings with at least three numeric parts, otherwise split or
     * parseInt throws. The tip shows when the hours differ. It also shows when the hour is 0 and
     * either the minutes differ or the end minute is 0. So 00:05:10 to 00:06:00 shows it, and
     * 01:05:00 to 01:06:00 does not. Seconds are parsed but not compared.
     */
    private void updateTimeDivider(long time, String startTime, String endTime) {
        String[] sSplit = startTime.split(":");
        int hour = Integer.parseInt(sSplit[0]);
        int minute = Integer.parseInt(sSplit[1]);
        int sec = Integer.parseInt(sSplit[2]);
        sSplit = endTime.split(":");
        int hour2 = Integer.parseInt(sSplit[0]);
        int minute2 = Integer.parseInt(sSplit[1]);
        sec = Integer.parseInt(sSplit[2]);
        if (!(hour2 != hour || hour2 == 0 && (minute2 != minute || (minute2 == 0)))) {
        } else {
            // time is cast to int before formatting.
            this.showReplyTip(ViewUtils.formatDuration(((int) time)));
        }
    }

    /**
     * Strips the directory and the extension only when both '/' and '.' are present.
     * "/a/b/voice.spx" gives "voice", and "voice.spx" is returned unchanged.
     */
    private String getFileNameWithoutExtension(String fullPath) {
        String fileName = fullPath;
        int slashIndex = fileName.lastIndexOf('/');
        int dotIndex = fileName.lastIndexOf('.');
        if (slashIndex != -1 && dotIndex != -1) {
            fileName = fileName.substring(slashIndex + 1, dotIndex);
        }
        return fileName;
    }

    private void addToBadgeCount(int count) {
        // The badge text must parse as an integer, or NumberFormatException is thrown. "3" plus 2
        // shows "5".
        int current = Integer.parseInt(badgeTextView.getText().toString()) + count;
        badgeTextView.setText("" + current);
    }

    /**
     * Only messages with direction 1 are counted. A text message containing emoji also sets
     * hasSensitiveText. A gift sets fromHotTopic and passes message.extra on for tracking.
     */
    private void countMessageType(ChatMessage message) {
        if (message.direction == 1) {
            String type = message.msgType;
            if (type.equals("text")) {
                if (EmojiUtils.containsEmoji(1, message.content)) {
                    hasSensitiveText = true;
                }
                hasTextMessage = true;
            } else if (type.equals("image")) {
                hasImageMessage = true;
            } else if (type.equals("video")) {
                hasVideoMessage = true;
            } else if (type.equals("gift")) {
                fromHotTopic = true;
                trackGiftEvent(message.extra);
            } else if (type.equals("sound")) {
                hasSoundMessage = true;
            }
        }
    }

    /**
     * name is passed as the query's selection. Returns the first row's "_data" value. Returns null
     * when the query gives no cursor or no rows.
     */
    private String getPathFromUri(Uri uri, final String name) {
        ContentResolver resolver = this.getContentResolver();
        String result = null;
        Cursor cursor = resolver.query(uri, null, name, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("_data"));
            }

            // Closed on every path where the cursor exists, including an empty result.
            cursor.close();
        }

        return result;
    }

    private void openMediaPicker() {
        HashMap< String, Object> mapData = new HashMap<>();
        // During a voice call only images can be picked.
        if (VoiceCallManager.getInstance(this).isInCall()) {
            mapData.put("KEY_PICKER_TYPE", "image/*");
        } else {
            mapData.put("KEY_PICKER_TYPE", "media/*");
        }
        mapData.put("KEY_PICKER_MODE", 0);
        // Request code 10000 identifies this pick when the result comes back.
        ActivityRouter.startPageForResult(this, ActivityRoutes.mediaPickerPage, mapData, 10000);
    }

    // create spx path
    private String createVoiceFilePath() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String spxDir = PathConfig.voicePath;
        File recordDir = new File(spxDir);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        String fileName = dateFormat.format(new Date()) + "_" + ((int) (Math.random() * 100000));
        fileName = fileName.replaceAll(" ", "_");
        fileName = fileName.replaceAll(":", "_");
        return spxDir + "/" + new File(fileName).getName() + ".spx";
    }

    private void openVideoPlayer(String videoPath, boolean isImageMsg, boolean isMirror) {
        // A null path shows a toast and opens nothing. The two flags are passed under the keys
        // "isFromSystem" and "isDestroy".
        if (videoPath != null) {
            HashMap< String, Object> paramsMap = new HashMap< >();
            paramsMap.put("video", videoPath);
            paramsMap.put("isFromSystem", isImageMsg);
            paramsMap.put("isDestroy", isMirror);

            ActivityRouter.openPage(this, ActivityRoutes.videoPlayPage, paramsMap);
        } else {
            Toast.makeText(this, "failed to get video", Toast.LENGTH_SHORT).show();
        }
    }
}
