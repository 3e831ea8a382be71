package com.elnenor.socialitylib.chat;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.res.AnimRes2;
import app.res.IdRes2;
import app.res.StringRes2;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.social.core.util.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.socialitylib.chat.audio2.GiftResourceCache;
import com.elnenor.socialitylib.chat.audio2.VoiceHelper;
import com.elnenor.socialitylib.chat.emotion.EmotionInputManager;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.imsdk.mqtt.entity.ChatMessage;
import app.im.chat.ReadReceiptListener;
import app.stat.StatHelper;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.emotiongifts.adapter.EmotionGiftsFragmentAdapter;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.EmotionKeyboard;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.NoHorizontalScrollerViewPager;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.EmotionFragment;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.GiftsFragment;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.OneKeySendFragment;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.CircleProgressbar;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener, WalletManager.BudsCountChangeClickListener, ReportView {

    /**
     * This handler is shared by all instances. Any task posted to it must check isDestroyed before
     * touching views.
     */
    static Handler mHandler = new Handler();
    private RelativeLayout bottomPanelLayout;
    boolean isDestroyed;
    private int clickedImageIndex;
    private String cameraImagePath;
    private boolean isBlocked;
    private RelativeLayout rootLayout;
    private EmotionInputManager chatSessionHelper;
    private RecyclerView messageList;
    private LinearLayout bottomLayout;
    private LinearLayout hintLayout;
    private TextView tipText;
    private ImageView emojiButton;
    private ImageView emojiButton2;
    private ImageView addMoreIcon;
    private LinearLayout bottomLayout4;
    private AudioButton audioButton;
    private AmendEditText inputEditText;
    private ImageView addButton;
    private boolean hasTxtMessage;
    private boolean hasImageMessage;
    private ImageView giftIcon;
    private TextView countText;
    private boolean hasVideoMessage;
    private String peerUserId;
    private String copyText;
    private RelativeLayout bannerLayout;
    private UserRelationModel relationModel;
    private RelativeLayout againGiftLayout;
    private RelativeLayout photoLayout;
    private int relationType;
    private RelativeLayout callLayout;
    private boolean hasLocalHistory;
    public ChatPresenter2 chatPresenter;
    private ImageView cameraButton;
    private String friendNickName;
    public ReportPresenter reportPresenter;
    private ImageView clearButton;
    private ImageView gameButton;
    private ImageView giftIcon2;
    private VoiceHelper giftAnimator;
    private RelativeLayout againGiftLayout2;
    private boolean isAudioLoading;
    private ImageButton backButton;
    private LinearLayout actionBarLayout;
    private int chatStatus2;
    private TextView badgeTextView;
    private boolean hasUnreadMessage;
    private TextView userNameTitle;
    private CountDownTimer countDownTimer;
    private LinearLayout emotionContainer;
    private ImageView avatarView2;
    private ImageView blurIconView;
    private NoHorizontalScrollerViewPager emotionPager;
    private ImageView backButton2;
    ChatAdapter chatAdapter;
    private EmotionKeyboard emotionKeyboard;
    private LinearLayout bottomLayout2;
    private CircleProgressbar countdownProgress;
    PopupWindow popupWindow;
    private LinearLayout timeLayout;
    private SurfaceView surfaceView;
    private boolean isMatched;
    private TextView timeTextView;
    private RelativeLayout bottomLayout3;
    private String avatarUrl;
    private MatchWavePlayView matchWaveView;
    private View contentView;
    private String myAvatar;
    private View footerView;
    private FriendFieldGroupView fieldGroupView;
    ArrayList<ChatMessage> messages = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private boolean isInitialized = false;
    private boolean isCancelling = false;
    /**
     * Id of the last message known to be read, stored as a decimal string. It starts at "0" and
     * must always parse as a long.
     */
    private String cursor = "0";
    /**
     * Number of messages requested for each history page.
     */
    private int pageSize = 8;
    // 待举报的消息位置
    private int pendingReportIndex = -1;
    /**
     * -1 means no cover video read time is pending.
     */
    private long lastReadId = -1L;

    private void initEmotionPanel() {
        emotionContainer = (LinearLayout) findViewById(IdRes2.emotion_panel);
        emotionPager = (NoHorizontalScrollerViewPager) findViewById(IdRes2.vp_emotionview_layout);

        // The builder links the panel, pager, content, input, buttons and bottom bar. rootLayout,
        // inputEditText and those buttons must already be found before this runs.
        emotionKeyboard = EmotionKeyboard.create(this)
                .setPanelView(emotionContainer)
                .setViewPager(emotionPager)
                .setContentView(rootLayout)
                .setEditText(inputEditText)
                .bindEmojiButton(giftIcon)
                .bindPageOneButton(againGiftLayout)
                .bindPageTwoButton(bannerLayout)
                .bindHideButton(blurIconView)
                .setBottomView(bottomLayout)
                .registerKeyboardListener()
                .setupWindow();
        chatSessionHelper = EmotionInputManager.getInstance();
        chatSessionHelper.addEditText(inputEditText);
        // The fragment order sets the pager pages: 0 emotions, 1 gifts, 2 one-key send.
        fragments.add(new EmotionFragment());
        fragments.add(new GiftsFragment());
        fragments.add(new OneKeySendFragment());
        EmotionGiftsFragmentAdapter adapter = new EmotionGiftsFragmentAdapter(getSupportFragmentManager(), fragments);
        emotionPager.setAdapter(adapter);
        // A limit of size - 1 (2 for three pages) keeps every page alive while switching.
        emotionPager.setOffscreenPageLimit(fragments.size() - 1);
    }

    /**
     * 刷新输入框状态
     */
    private void refreshInputState() {
        if (isDestroyed) return;
        // The input is unlocked only for status 1 with an unread message, or status 0 while audio
        // is loading. Any other state leaves the input as it is.
        if ((chatStatus2 == 1 && hasUnreadMessage) ||
                (chatStatus2 == 0 && isAudioLoading)) {
            // Without contentView nothing changes, even when the condition holds.
            if (contentView != null) {
                hintLayout.setVisibility(View.GONE);
                setInputHint("请输入内容");
                tipText.setVisibility(View.GONE);
                emojiButton.setVisibility(View.GONE);
                setInputEnabled(true, true, true);
                isMatched = false;
                // The countdown is cancelled and cleared, so a later match starts a fresh timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                timeTextView.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                countdownProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires touch feedback, clicks and adapter callbacks. chatAdapter, all views and peerUserId
     * must be ready before this is called.
     */
    private void setupListeners() {
        countText.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        addButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        emojiButton2.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        addMoreIcon.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        backButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        avatarView2.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        backButton2.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        againGiftLayout.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        giftIcon.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        emojiButton.setOnClickListener(this);
        emojiButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        countText.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        photoLayout.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        addButton.setOnClickListener(this);
        bannerLayout.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        blurIconView.setOnClickListener(this);
        blurIconView.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        actionBarLayout.setOnClickListener(this);
        emojiButton2.setOnClickListener(this);
        addMoreIcon.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        callLayout.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        bottomPanelLayout.setOnClickListener(this);
        bottomPanelLayout.setOnTouchListener(ViewUtils.createDimTouchListener());
        bottomLayout3.setOnClickListener(this);
        bottomLayout3.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        // 长按发起语音通话
        bottomLayout3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                StatHelper.onEventRes(IMChatActivity.this, StringRes2.voice_call_long_click);

                if (ViewUtils.isNetworkAvailable(IMChatActivity.this)) {
                    if (VoiceCallManager.getInstance(IMChatActivity.this).isInCall()) {
                        ToastUtils.showToast(IMChatActivity.this, "当前正在语音通话", 0);
                    } else {
                        // A true result from checkVoiceCallAllowed ends the long press here,
                        // before any permission request.
                        if (checkVoiceCallAllowed(relationModel)) {
                            return true;
                        }
                        // The call screen opens only after RECORD_AUDIO is granted. Denial does
                        // nothing.
                        PermissionHelper.request(new String[]{"android.permission.RECORD_AUDIO"}, IMChatActivity.this, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                CallInfo callInfo = new CallInfo();
                                callInfo.setIsMatch(1);
                                callInfo.setFriendUserIcon(avatarUrl);
                                callInfo.setFriendNickName(friendNickName);
                                callInfo.setFriendId(peerUserId);
                                callInfo.setMineUserIcon(myAvatar);
                                callInfo.setMineNickName(UserPrefs.getUsername(IMChatActivity.this));
                                callInfo.setDial(0);
                                callInfo.setMute(0);
                                callInfo.setLoudSpeaker(0);
                                // copyText is passed as the sender id. It is also the user id used
                                // for the own page on an avatar tap.
                                callInfo.setSendId(copyText);
                                callInfo.setReceiveId(peerUserId);
                                callInfo.setIsSender(1);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("callInfo", callInfo);
                                HashMap<String, Object> extra = new HashMap<>();
                                extra.put("key", bundle);
                                ActivityRouter.open(IMChatActivity.this, ActivityRoutes.VOICE_CALL, extra);
                                overridePendingTransition(AnimRes2.call_enter, 0);
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
                    }
                } else {
                    DialogUtils.showVoiceCallFailed(IMChatActivity.this, rootLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                // Every long press is consumed, so a plain click does not also fire when the
                // finger lifts.
                return true;
            }
        });
        // 聊天消息长按菜单回调
        chatAdapter.setOnMsgLongClickListener(new ChatAdapter.OnMsgLongClickListener() {
            @Override
            public void onResendLongClick(View itemView, final int position) {
                showRetryDialog(itemView, position);
            }

            @Override
            public void onMsgLongClick(View itemView, int clickViewX, int itemWidth, boolean isMine) {
                showMenuPopup(itemView, clickViewX, itemWidth, isMine);
            }

        });

        // 消息区域点击回调
        chatAdapter.setOnItemViewClickListener(new ChatAdapter.OnItemViewClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEmotionKeyboardShown()) {
                    ViewUtils.hideKeyboard(IMChatActivity.this);
                }
            }

        });

        // 头像点击回调
        chatAdapter.setOnHeadIconClickListener(new ChatAdapter.OnHeadIconClickListener() {
            @Override
            public void onHeadIconClick(View view, boolean isMine) {
                StatHelper.onEventRes(IMChatActivity.this, StringRes2.chat_head_icon_click);
                // 跳转到用户主页
                if (isMine) {
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("user_id", copyText);
                    ActivityRouter.openForResult(IMChatActivity.this, ActivityRoutes.USER_PAGE, extra, -1);
                } else if (relationType != 1) {
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("user_id", peerUserId);
                    extra.put("isFromChat", Boolean.TRUE);
                    ActivityRouter.openForResult(IMChatActivity.this, ActivityRoutes.USER_PAGE, extra, -1);
                }
            }

        });
        // 举报回调
        chatAdapter.setOnReportAnonymousClickListener(new ChatAdapter.OnReportAnonymousClickListener() {
            @Override
            public void onReportAnonymousClick(View view, int position, boolean isReport) {
                if (isReport) {
                    chatPresenter.loadReports();
                    // Keeps the tapped position for the report flow that loadReports starts. -1 is
                    // the initial value.
                    pendingReportIndex = position;

                } else {
                    chatPresenter.removeChat();
                    // Every message is dereferenced with type.equals, and custom ones with
                    // customType.equals. A null type, or a null customType on a custom message,
                    // throws here.
                    List<Integer> positions = new ArrayList<>();
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessage m = messages.get(i);
                        if (m.type.equals("custom") && m.customType.equals("dirty_send"))
                            if (chatPresenter.deleteMessage(m, false)) positions.add(i);
                    }
                    //倒序删除保证索引正确
                    for (int i = positions.size() - 1; i >= 0; i--) {
                        int removeIdx = positions.get(i);
                        chatPresenter.deleteMessage(messages.get(removeIdx), false);
                        messages.remove(removeIdx);
                        // The list index is shifted by the header count to get the adapter
                        // position.
                        chatAdapter.notifyItemRemoved(removeIdx + getHeaderCount());
                    }
                    // The list is already trimmed at this point, and only the media refresh is
                    // skipped after destruction.
                    if (isDestroyed) return;
                    chatAdapter.refreshMediaItems(getHeaderCount());
                }
            }
        });

        // 礼物播放回调
        chatAdapter.setOnGIftClickPlayListener(new ChatAdapter.OnGiftPlayClickListener() {
            @Override
            public void onGiftClickPlay(View view, String url, String giftName, int position) {
                // When the cached gift resource does not verify, nothing plays and the row is
                // redrawn at its adapter position instead.
                if (GiftResourceCache.verifyOrClean(url, giftName)) {
                    playGiftAnimation(url, giftName);
                } else {
                    chatAdapter.notifyItemChanged(position + getHeaderCount());
                }
            }
        });

        // 再送礼物回调
        chatAdapter.setOnAgainGiveGIftClickListener(new ChatAdapter.OnAgainGiveGiftClickListener() {
            @Override
            public void onAgainGiveGiftClick(View view, boolean isGiftButton) {
                if (isGiftButton) {
                    // While blocked, the re-gift shortcut does nothing.
                    if (!isBlocked) againGiftLayout.callOnClick();
                } else {
                    // Choosing text instead closes the emotion panel before raising the soft
                    // keyboard, so the two do not overlap.
                    emotionKeyboard.dismiss();
                    ViewUtils.showSoftInput(inputEditText);
                }
            }
        });

        // 查看收益回调
        chatAdapter.setmOnLookIncomeClickListener(new ChatAdapter.OnLookIncomeClickListener() {
            @Override
            public void onLookIncomeClick() {
                WalletLauncher.openEarnings(IMChatActivity.this, copyText);
            }
        });

        // 图片查看回调
        chatAdapter.setOnPictureClickListener(new ChatAdapter.OnPictureClickListener() {
            @Override
            public void onPictureClick(View view, int position, final int subClickPosition, String url, final String[] imgUrls, boolean isCover, boolean isUncoverBurning) {
                // A cover image opens a single preview and remembers its list position. Otherwise
                // the whole image set opens at subClickPosition. Both use request code 1.
                if (isCover) {
                    clickedImageIndex = position;
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("img", url);
                    ActivityRouter.openForResult(IMChatActivity.this, ActivityRoutes.IMAGE_PREVIEW, extra, 1);
                } else {
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("imgs", imgUrls);
                    extra.put("index", subClickPosition);
                    ActivityRouter.openForResult(IMChatActivity.this, ActivityRoutes.IMAGE_BROWSE, extra, 1);
                }
            }
        });

        // 视频播放回调
        chatAdapter.setOnVideoClickListener(new ChatAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(View view, int position, String firstFramePath, String videoPath, boolean isCover, boolean isBurningVideo, long lastTime, int videoWidth, int videoHeight) {
                // Playback needs both the first-frame path and the video path. If either is empty,
                // the tap is ignored and lastReadId keeps its value.
                if (!TextUtils.isEmpty(firstFramePath) && !TextUtils.isEmpty(videoPath)) {
                    // Reset on every play, so only a cover video leaves a non-negative lastReadId,
                    // set to lastTime below.
                    lastReadId = -1L;
                    VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
                    videoPlayInfo.mFirstFramePath = firstFramePath;
                    videoPlayInfo.mVideoPath = videoPath;
                    videoPlayInfo.mVideoWidth = videoWidth;
                    videoPlayInfo.mVideoHeight = videoHeight;
                    videoPlayInfo.mViewWidth = view.getWidth();
                    videoPlayInfo.mViewHeight = view.getHeight();
                    AVInfo subInfo = null;
                    File file = new File(videoPath);
                    // Rotation is probed only for a file present on disk. Otherwise mVideoRotation
                    // keeps its default.
                    if (file.exists()) {
                        subInfo = new AVInfo();
                        AVUtils.avInfo(videoPath, subInfo, false);
                        videoPlayInfo.mVideoRotation = subInfo.videoRotation;
                    }
                    // The on-screen position and size of the tapped view go along with the video
                    // info for the player.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    videoPlayInfo.mViewLocation = location;

                    ViewUtils.playVideoWithRequest(IMChatActivity.this, videoPlayInfo, 1003);
                    if (isCover)
                        lastReadId = lastTime;
                }
            }
        });
        // 语音通话回调
        chatAdapter.setOnCallClickListener(new ChatAdapter.OnCallClickListener() {
            @Override
            public void onCallClick(View view, int i) {
                // A banned user gets no call from a tap on a call message.
                if (BanChecker.isBanned(IMChatActivity.this)) return;
                if (ViewUtils.isNetworkAvailable(IMChatActivity.this)) {
                    if (VoiceCallManager.getInstance(IMChatActivity.this).isInCall()) {
                        ToastUtils.showToast(IMChatActivity.this, "当前正在语音通话", 0);
                    } else {
                        // A true result from checkVoiceCallAllowed stops the call here.
                        if (checkVoiceCallAllowed(relationModel)) return;
                        CallInfo callInfo = new CallInfo();
                        callInfo.setIsMatch(1);
                        callInfo.setFriendUserIcon(avatarUrl);
                        callInfo.setFriendNickName(friendNickName);
                        callInfo.setFriendId(peerUserId);
                        callInfo.setMineUserIcon(myAvatar);
                        callInfo.setMineNickName(UserPrefs.getUsername(IMChatActivity.this));
                        callInfo.setDial(0);
                        callInfo.setLoudSpeaker(0);
                        callInfo.setMute(0);
                        callInfo.setSendId(copyText);
                        callInfo.setReceiveId(peerUserId);
                        callInfo.setIsSender(1);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("callInfo", callInfo);
                        HashMap<String, Object> extra = new HashMap<>();
                        extra.put("key", bundle);
                        ActivityRouter.open(IMChatActivity.this, ActivityRoutes.VOICE_CALL, extra);
                        overridePendingTransition(AnimRes2.call_enter, 0);
                    }
                } else {
                    DialogUtils.showVoiceCallFailed(IMChatActivity.this, rootLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        });

        // 消息列表点击隐藏软键盘
        messageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEmotionKeyboardShown()) {
                    ViewUtils.hideKeyboard(IMChatActivity.this);
                }
            }

        });
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isEmotionKeyboardShown()) {
                    ViewUtils.hideKeyboard(IMChatActivity.this);
                }
                // Returning false lets the RecyclerView still scroll and deliver clicks after the
                // keyboard is hidden.
                return false;
            }
        });
        messageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any open message menu is closed as soon as the list scrolls.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // 输入框输入监听
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty. The send control is disabled at once, and
                // its dimming follows 300 ms later.
                if (s.toString().trim().length() == 0) {
                    countText.setClickable(false);
                    countText.setEnabled(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // mHandler is static and outlives this activity, so the delayed task
                            // checks isDestroyed before touching the view.
                            if (!isDestroyed) {
                                countText.setAlpha(0.5f);
                            }

                        }
                    }, 300L);
                } else {
                    countText.setEnabled(true);
                    countText.setClickable(true);
                    countText.setAlpha(1f);
                }
                // The list is scrolled to the bottom after every text change.
                scrollToBottomDelayed(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // 已读回执监听
        ImClient.getInstance().setReadReceiptListener(peerUserId, new ReadReceiptListener() {
            @Override
            public void onReadReceipt(long msgCreateTime) {
                // 找到对应 readTime 的 msgId
                long readMsgId = 0;
                if (messages != null && messages.size() > 0) {
                    // Walks back from the newest message to find the newest one created at or
                    // before the receipt time. Its msgId becomes readMsgId. A msgId that is not a
                    // number is logged and skipped, and the walk goes on to older messages.
                    for (int i = messages.size() - 1; i > 0; i--) {
                        if (messages.get(i).createTime <= msgCreateTime) {
                            try {
                                readMsgId = Long.parseLong(messages.get(i).msgId);
                                break;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // A readMsgId of 0 means no matching message had a numeric id, so the cursor and
                // all rows stay unchanged.
                if (readMsgId > 0) {
                    // Finds the first message whose id is above the previous cursor. Only rows
                    // from there on can change read status. With cursor "105" and ids 100, 105,
                    // 110, 120, startIndex is 2. If no id exceeds the cursor, startIndex stays 0
                    // and every row is refreshed.
                    int startIndex = 0;
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessage chatMessage = messages.get(i);
                        String id = chatMessage.msgId;
                        // Rows with an empty id or the text "null" are not compared. An
                        // unparseable id counts as 0, so it never passes a non-negative cursor.
                        if (!TextUtils.isEmpty(id) && !id.equals("null") && !TextUtils.isEmpty(cursor)) {
                            Long messageId;
                            try {
                                messageId = Long.valueOf(id);
                            } catch (Exception e) {
                                messageId = 0L;
                            }
                            Long cursorId = Long.valueOf(cursor);
                            if (messageId > cursorId) {
                                startIndex = i;
                                break;
                            }
                        }
                    }
                    // The cursor moves to the newly read id before the adapter is told. It must
                    // stay a decimal string, because the next receipt parses it with Long.valueOf.
                    cursor = "" + readMsgId;
                    chatAdapter.setLastReadTime(cursor);
                    // Once destroyed, the cursor is still advanced but no rows are touched.
                    if (isDestroyed) return;
                    for (int i = startIndex; i < messages.size(); i++) {
                        ChatMessage chatMessage = messages.get(i);
                        // Adapter positions include header rows, so each message index is shifted
                        // by getHeaderCount().
                        chatAdapter.updateStatus(chatMessage, getHeaderCount() + i);
                    }
                }
            }
        });

    }

    /**
     * 初始化聊天：创建 Presenter，加载历史消息，再根据是否有本地记录注册发送监听或加载用户关系
     */
    private void initChat() {
        // Both presenters have their views attached and the peer id set before any load starts.
        chatPresenter = new ChatPresenter2(this);
        chatPresenter.attachView(this);
        chatPresenter.setPeerId(peerUserId);
        reportPresenter = new ReportPresenter(this);
        reportPresenter.attachView(this);
        // History is requested backwards from the current time, pageSize messages at a time.
        chatPresenter.loadHistory(peerUserId, System.currentTimeMillis(), pageSize);
        // With local history, input opens at once and the send listener is registered. Without it,
        // the relation is loaded first.
        if (hasLocalHistory) {
            setInputHint("请输入内容");
            setInputEnabled(true, true, true);
            chatPresenter.registerSendListener();
        } else {
            chatPresenter.loadUserRelation(peerUserId);
        }
    }

}
