/*
 * Runs a one-to-one chat screen. It takes the peer from the intent extras or from cached match
 * lists, builds a message list with up to four header rows, and sends text, voice, image, video,
 * heart and gift messages through `chatPresenter` on a background runner. Loaded and received
 * message lists are filtered (tips, drafts, delay-time tips and ids already shown are dropped)
 * before they are appended, prepended or merged into the shared `messages` list. Every adapter
 * notification adds getHeaderCount() to the list index. A match countdown, voice recording with a
 * one-second minimum, gift animations, and bottom menus for reporting and unmatching all share the
 * same fields. onCreate must run initViews, readIntentExtras, initViews2, setupListeners,
 * initChat, initEmotionPanel and initListeners in that order, because each step uses views or ids
 * set by an earlier one; onNewIntent resets state and repeats most of these steps for a new peer.
 */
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
import cn.garmevio.imagecore.ImageUtils;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.custom.CustomLinearLayoutManager;
import com.elnenor.socialitylib.chat.emotion.EmojiUtils;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.EmotionKeyboard;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.NoHorizontalScrollerViewPager;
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
import com.yueus.audio.RecordTask;
import im.message.AudioRecorder;
import app.stat.StatHelper;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.elnenor.socialitylib.R;
import com.elnenor.socialitylib.chat.custom.CameraLauncher;
import com.elnenor.socialitylib.chat.custom.ThumbnailCache;
import com.elnenor.socialitylib.chat.database.dao.GiftPromptDao;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import app.dialog.StatusBarUtil;
import app.dialog.UserPrefs;
import app.dialog.WalletLauncher;
import com.yueus.audio.AudioPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import app.res.AnimRes2;
import app.permission.PermissionHelper;
import app.dialog.DialogUtils;
import com.elnenor.socialitylib.chat.audio2.GiftResourceCache;
import com.elnenor.socialitylib.chat.audio2.VoiceHelper;
import com.elnenor.socialitylib.chat.emotion.EmotionInputManager;
import app.im.chat.ChatManager.ReadReceiptListener;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.chat.emotiongifts.adapter.EmotionGiftsFragmentAdapter;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.EmotionFragment;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.GiftsFragment;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.OneKeySendFragment;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import android.Manifest;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import androidx.appcompat.widget.AppCompatEditText;
import app.api.AppConfig;
import app.dialog.ToastUtils;
import cn.garmevio.imagecore.Utils;
import com.elnenor.socialitylib.bean.chatmodel.OfficialIntroMsgModel;
import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.google.gson.Gson;
import java.io.IOException;
import java.util.Locale;
import app.social.res.Ids;
import app.social.res.Layouts;
import app.social.res.Strings;
import app.stats.StatsReporter;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager.BudsCountChangeClickListener;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import app.media.util.VideoCompressor;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.chatmodel.UserGreetMsgModel;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.notification.NotificationCenter;
import java.util.Collections;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import app.social.common.ColorIds;
import app.social.common.LayoutIds;
import app.social.common.StringIds;
import app.social.common.ViewIds;
import com.elnenor.socialitylib.bean.chatmodel.ProlongTimeModel;
import com.elnenor.socialitylib.bean.engagemntmodel.RepeatSendMsgFinish;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.SwipeAnimations;
import org.greenrobot.eventbus.EventBus;
import android.graphics.BitmapFactory;
import android.os.Build;
import cn.garmevio.albumlibs.model.Media;
import com.elnenor.socialitylib.bean.chatmodel.SendPictureReadDestroyEvent;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import android.content.pm.PackageManager;
import android.view.Gravity;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import app.res.StyleIds;
import com.elnenor.datingwalletlib.wallet.data.home.FirstRechargeHelper;
import com.elnenor.socialitylib.bean.chatmodel.GradualGiftModel;
import com.elnenor.socialitylib.bean.chatmodel.ReadImageDestroyEvent;
import com.elnenor.socialitylib.bean.chatmodel.SendVideoReadDestroyEvent;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementDropReasons;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.CustomDialogView;
import com.elnenor.socialitylib.ui.widget.NormalDialogView;

/**
 * Acts as the chat view for the presenter, the click listener for the bottom bar and dialog
 * buttons, the wallet's balance change listener and the report view; each role is served by the
 * overridden callbacks further down.
 */
public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener, WalletManager.BudsCountChangeClickListener, ReportView {

    private static AudioFocusManager audioFocusManager;


    /**
     * Static, so every instance of this screen posts to the same handler, created on the thread
     * that loads the class. onDestroy and onNewIntent call removeCallbacksAndMessages(null) on it,
     * which drops every pending post, including posts made by another instance.
     */
    static Handler mainHandler = new Handler();


    private View maskView;

    /**
     * Starts at -1 and is set back to -1 by resetState.
     */
    private long lastSendTime = -1L;

    private RelativeLayout giftTipLayout;

    /**
     * Set in onDestroy. Runnables posted for later check it before they touch views, because the
     * activity may be gone by the time they run.
     */
    boolean isDestroyed;

    private RelativeLayout extraInfoLayout;

    private TextView giftTipText;

    private int unreadCount;

    private LinearLayout certLayout;

    private TextView giftCountText;

    private LinearLayout emotionInfoLayout;

    private String selectedGiftId;

    /**
     * Chooses how onHotTopicsLoaded shows topics: when true they are added as a custom "hot_topic"
     * message in the list, otherwise as a header row. resetState clears it.
     */
    private boolean isKeyboardShown;

    private LinearLayout inputBarLayout;

    private String selectedGiftName;

    private RelativeLayout inputLayout;

    private PullRefreshLayout refreshLayout;


    private RecyclerView messageList;

    private LinearLayout bottomBarLayout;

    private int keyboardHeight;

    private LinearLayout moreActionLayout;

 //每页条数
    private long lastMessageId = -1L;

    private TextView titleText;

    private TextView subTitleText;

    /**
     * While true, onVolumeChanged stops pushing volume levels to the record button.
     */
    private boolean isRecordCanceled;

    private boolean hasMoreHistory;

    private ImageView voiceSwitchButton;


    private ImageView emotionButton;

    private String recordFilePath;

    private boolean isVoiceMode;

    private ImageView addButton;

    /**
     * Whole seconds recorded so far, capped at 60 by onRecordTime.
     */
    private int recordSeconds;

    private boolean isEmotionShown;

    private LinearLayout voiceLayout;

    /**
     * Checked by the pull-to-refresh listener: while false and local history exists, a pull
     * reloads relation and content instead of asking for an older page.
     */
    private boolean isHistoryLoaded;

    private boolean isMorePanelShown;

    private AudioButton audioButton;

    private boolean hasTextMessage;

    private AmendEditText inputEditText;

    private boolean hasSoundMessage;

    private PopupWindow giftPopup;

    private ImageView giftButton;

    private boolean hasImageMessage;

    private boolean isFirstLoad = true;

    private LottieAnimationView giftAnimView;

    private boolean hasVideoMessage;

    private PopupWindow tipPopup;

    private ImageView sendImageButton;

    private boolean hasSensitiveText;


    private TextView sendButton;

    private boolean fromHotTopic;

    private boolean isGiftShown;

    /**
     * The other user's id, from the "user_id" extra. It keys local store queries, every presenter
     * call, the read receipt listener and the call info for voice calls.
     */
    private String peerUserId;

    /**
     * Declared and never written in the code shown here.
     */
    private String sessionId;

    private ImageView guideImage;

    private LinearLayout giftLayout;

    private String pageTitle;

    private TextView guideText;

    private String myAvatar;

    private ImageView closeGuideButton;

    private RelativeLayout topBarLayout;

    /**
     * "is_new" from the extras or from the cached match list; the value 1 makes onRelationLoaded
     * call sendFriendRequest for the peer.
     */
    private int friendNewFlag;

    /**
     * Last relation result from onRelationLoaded. checkVoiceCallAllowed blocks calls while it is
     * null, and onGradualGift adds the gift's intimacy increase to its `ship`.
     */
    private UserRelationModel relationModel;

//1 官方账号
    private LinearLayout bottomLayout;

    /**
     * "is_new_match" from the extras, or the cached user's is_new value; the value 1 makes
     * onRelationLoaded call addFriend.
     */
    private int chatStatus;

    private RelativeLayout voiceCallLayout;

    /**
     * "official" from the extras or the cached users. The value 1 hides the voice call button and
     * the peer's profile link, and skips the hot topic and header rows; 0 enables report and
     * unmatch menu items and the profile header.
     */
    private int relationType;

    private PopupWindow reportPopup;

    private RelativeLayout matchTipLayout;

    /**
     * "isAlreadyEngagement" from the extras, or true when the peer is found in the cached users.
     * initChat unlocks the input at once when it is true, and otherwise waits for the relation
     * result.
     */
    private boolean hasLocalHistory;

    private TextView reportText;


    private ImageView voiceCallIcon;

    private String friendNickName;

    private TextView blockText;

    public ReportPresenter reportPresenter;

    private ImageView matchTipIcon;

    /**
     * Seconds value from the extras or the cache. onStart adds the time elapsed since the relation
     * loaded and formats the sum into the footer text.
     */
    private int addTime;

    private IMChatGiftsModel.GiftDetail selectedGift;

    private ImageView giftIcon;

    /**
     * "type" from the extras, later overwritten by shipInfo.match_from in onRelationLoaded. The
     * value 2 makes the header show dating field chips instead of certificate, emotion and trade
     * rows.
     */
    private int matchFrom;

    private ImageView budsIcon;

    private int budsCount;


    private RelativeLayout rootLayout;

    private RelativeLayout budsLayout;

    /**
     * True while showGiftPanel has the gift header open. While it is set, the "give again"
     * callback does not reopen the gift page.
     */
    private boolean isBlocked;

    private int giftCount;

    private ImageButton backButton;

    private LinearLayout giftCountLayout;

    private int selectedGiftIndex;

//1约会，3聊天电台，其他为朋友
    private VoiceHelper giftAnimator;

    private TextView nameView;

    private TextView badgeTextView;

    /**
     * Only ever reset to false, by resetState.
     */
    private boolean isSending = false;

    private TextView distanceView;

    private TextView budsCountText;

    /**
     * Match expiry timer started by startCountdown. It is cancelled and set to null when the input
     * unlocks, on destroy and on a new intent, and it is restarted when a delay tip arrives.
     */
    private CountDownTimer countDownTimer;

    private LinearLayout emotionKeyboardLayout;

    private ImageView moreIcon;

    private ImageView giftSendIcon;

    private ImageView onlineIcon;

    private FrameLayout giftAnimLayout;

    /**
     * Created in initViews2 over the shared `messages` list. An item at list index i sits at
     * adapter position i + getHeaderCount(), because header rows come first.
     */
    ChatAdapter chatAdapter;

    private EmotionKeyboard emotionKeyboard;

    private LinearLayout avatarLayout;

    private LottieAnimationView giftLottieView;

    private CustomLinearLayoutManager layoutManager;

    private CircleProgressbar countdownProgress;

    private FrameLayout videoCallLayout;


    /**
     * Large avatar in the profile header row; tapping it opens the peer's user page.
     */
    private CircleImageView avatarView3;

    private LottieAnimationView matchLottieView;

    /**
     * Play button in the header row; tapping it slides the voice intro wave in or out.
     */
    private ImageView avatarView4;

    private FrameLayout surfaceContainer;

    private LinearLayout timeLayout;

    private SurfaceView surfaceView;

    /**
     * When true, setupHeaderView shows the time row and starts the expiry countdown from
     * shipInfo.expire_time.
     */
    private boolean isMatched2;

    private TextView timeTextView;

    private RelativeLayout callLayout;

    private String avatarUrl;

    private MatchWavePlayView matchWaveView;

    private View contentView;

    private String myUserId;

    private RelativeLayout friendFieldLayout;

    /**
     * Info row showing the match time and origin. It is inflated once by onHotTopicsLoaded, counts
     * in getHeaderCount, and is removed and nulled when a new intent arrives.
     */
    private View footerView;

    private int screenHeight;

    private FriendFieldGroupView fieldGroupView;

    private LinearLayout unreadTipLayout;

    private int pageIndex;

    private ImageView moodIcon;

    private TextView unreadTipText;


    /**
     * Page size for history requests. A returned page shorter than twice this value (16 messages)
     * is taken to mean that no older history is left.
     */
    private int pageSize = 8;

    /**
     * Number of dating field chips shown in the header (1 to 3, 0 when none). Together with
     * `index` it picks which layout animatePanelSlide switches between.
     */
    private int friendFieldCount;

    private View emptyView;

    /**
     * Seconds left before the match expires, taken from shipInfo.expire_time. Each delay-time tip
     * and each successful prolong adds 86400, one day.
     */
    private int delaySeconds;

    /**
     * The list shown by the adapter. Incoming and loaded messages are appended, history pages are
     * inserted at index 0, and rows are replaced in place by localId when a send status changes.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();

    /**
     * Pages of the emotion pager in this order: emoji (0), gifts (1) and one-key send (2).
     * hideEmotionPanel relies on these indices.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private boolean hasWaveText = false;

    /**
     * Created with the field and never read; recordings use imageLoaderHelper, which
     * initVoiceRecorder creates anew on each press.
     */
    private AudioRecorder audioRecorder = new AudioRecorder();

    private boolean isAudioPlaying = false;

    private boolean isRecordStarted = false;

    private boolean isRecordFinished = false;

    private boolean isTooShort = false;

    private boolean isVoiceRecording = false;

    private boolean isFirstResume = true;

    private int scrollOffset = 0;

    private String lastTime = "0";

    private int inputVisibility = 8;

    private boolean canLoadMore = true;

    private long lastMessageTime = -1L;

    private int playingPosition = -1;

    private boolean isAtBottom = true;

    /**
     * Resend results that arrive while isAutoRefresh is set. onLocalMessagesLoaded replays them
     * through onMessageUpdated once a loaded message shows sendStatus 2, and then clears the list.
     */
    private List<ChatMessage> pendingMessages = new ArrayList<>();

    private long enterTime = -1L;

    private int currentPage = 1;

    private int retryCount = 0;

    // guards against sending a gift again before the previous request returns
    private boolean canSendGift = true;

    /**
     * Handles taps on the profile header row. The avatar opens the user info page with isFromChat
     * set; the play button toggles the voice wave panel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == avatarView3) {
                StatHelper.onEvent(IMChatActivity.this, StringRes2.event_chat_avatar_click);
                HashMap<String, Object> map = new HashMap<>();
                map.put("user_id", peerUserId);
                map.put("isFromChat", Boolean.TRUE);
                ActivityRouter.startPage(IMChatActivity.this, ActivityRoutes.userInfoPage, map, -1);
            } else if (view == avatarView4) {
                // GONE means the wave panel is hidden, so it slides in, and
                // animatePanelSlide(true) starts playback when the slide ends. Otherwise playback
                // stops before the panel slides out.
                if (matchWaveView.getVisibility() == View.GONE) {
                    animatePanelSlide(true);
                } else {
                    matchWaveView.stopPlayback();
                    animatePanelSlide(false);
                }
            }
        }
    };

    /**
     * Recording callbacks post their view work to mainHandler, so the view updates run on the main
     * thread whichever thread calls the listener.
     */
    private RecordTask.RecordListener recordListener = new RecordTask.RecordListener() {
        @Override
        public void onRecordTime(float seconds) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The stored value is capped at 60, but showDuration still gets the raw
                    // seconds, so the button shows the real elapsed time.
                    recordSeconds = (int) seconds;
                    if (recordSeconds > 60) {
                        recordSeconds = 60;
                    }
                    audioButton.showDuration((int) seconds);
                }
            });
        }

        @Override
        public void onVolumeChanged(int volume) {
            // Maps the raw volume so that 16000 gives 60: 8000 gives 30, and 300 gives 1.
            // Multiplying before dividing keeps small values from dropping to 0 (300 / 16000 * 60
            // would be 0). The result is computed on the calling thread, before the post.
            int level = volume * 60 / 16000;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isRecordCanceled) {
                        audioButton.showVolume(level);
                    }
                }
            });
        }

        @Override
        public void onRecordFinish() {
            // Set on the calling thread; the UI cleanup in finishVoiceRecord waits for the posted
            // runnable.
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
     * Fills in peer details when the extras carried no avatar. Cached matches are searched first
     * and give the new flag, nickname and icon; cached users come next and also set
     * hasLocalHistory, status, official flag, add time and origin. The first hit returns, a null
     * list is skipped, and an empty peerUserId matches nothing.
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
     * On the first call it inflates the profile header, puts it in as the first header row and
     * slides it down; later calls only reload the avatar. It then fills mood, avatar, the voice
     * intro and either the dating field chips or the extra info rows, and starts the expiry
     * countdown from shipInfo.
     */
    private void setupHeaderView(UserRelationModel.FriendInfo friendInfo, UserRelationModel.ShipInfo shipInfo, ArrayList<FriendFieldInfo> fieldInfos, String waveForm) {
        // The header already exists, so only the avatar is refreshed: relation results can arrive
        // more than once.
        if (contentView != null) {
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
            return;
        }
        // Removing any first header before adding the new one keeps a single profile header row at
        // adapter position 0.
        chatAdapter.removeFirstHeaderView();
        contentView = LayoutInflater.from(IMChatActivity.this).inflate(ResourceIds.chat_header_view, null, true);
        chatAdapter.addFirstHeaderView(contentView);
        // Slides the header from 500 px above down to its place over one second. setFillAfter
        // keeps it at the end position.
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
        // The three drawables are the play, pause and wave images of the header's voice player.
        matchWaveView.setIconRes(DrawableIds.ic_voice_play, DrawableIds.ic_voice_pause, DrawableIds.ic_voice_wave);
        matchWaveView.hideControls();
        matchWaveView.setWaveColors(getResources().getColor(ColorRes2.wave_color), 15066597);
        matchWaveView.setAutoPlay(false);
        // The wave is capped at 366 design units of width, scaled to the screen; a non-empty voice
        // intro widens the view to 500 below.
        matchWaveView.setMaxWaveWidth(ViewUtils.scaleToScreenWidth(366));
        // When playback completes, the wave panel slides away again and the chips or extra rows
        // come back.
        matchWaveView.setPlayStateListener(new MatchWavePlayView.PlayStateListener() {
            @Override
            public void onPlaybackCompleted() {
                animatePanelSlide(false);
            }

            @Override
            public void onPlaybackChanged(boolean playing) {
            }
        });
        friendFieldLayout = (RelativeLayout) contentView.findViewById(IdRes2.rl_friend_field);
        fieldGroupView = (FriendFieldGroupView) contentView.findViewById(IdRes2.friend_field_group);
        fieldGroupView.setAnimateCommon(true);
        extraInfoLayout = (RelativeLayout) contentView.findViewById(IdRes2.rl_extra_info);
        certLayout = (LinearLayout) contentView.findViewById(IdRes2.ll_cert);
        emotionInfoLayout = (LinearLayout) contentView.findViewById(IdRes2.ll_emotion);
        inputBarLayout = (LinearLayout) contentView.findViewById(IdRes2.ll_trade);
        avatarView3.setOnClickListener(clickListener);
        avatarView4.setOnClickListener(clickListener);
        // A null friendInfo or mood hides the mood icon. The branch at the matchFrom check below
        // reads friendInfo without a null check, so callers must pass a non-null friendInfo.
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
        // Counts how many extra info rows (certificate, emotion, trade) get shown, from 0 to 3.
        // The count is stored in this.index for animatePanelSlide.
        int index = 0;
        // A non-empty waveForm is the voice intro URL passed by onRelationLoaded. It shows the
        // play button and starts the audio download.
        if (!TextUtils.isEmpty(waveForm)) {
            hasWaveText = true;
            avatarView4.setVisibility(View.VISIBLE);
            loadAudio(matchWaveView, waveForm);
            // The cast requires the wave view's parent to be a ConstraintLayout, or it throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) matchWaveView.getLayoutParams();
            params.width = ViewUtils.scaleToScreenWidth(500);
            matchWaveView.setLayoutParams(params);
        }
        // Origin 2 shows dating field chips; any other origin shows the certificate, emotion and
        // trade rows.
        if (matchFrom == 2) {
            if (fieldInfos != null && fieldInfos.size() > 0) {
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                // Constrains the avatar column's right edge to the chip block so the two sit side
                // by side.
                param.rightToLeft = IdRes2.rl_friend_field;
                friendFieldLayout.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams friendLp;
                // Chip block width grows with the chip count: 1 gives 216, 2 gives 420 and 3 gives
                // 500, in scaled design units. More than three chips leaves both the width and
                // friendFieldCount unchanged.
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
            // With neither chips nor a voice intro there is nothing beside the avatar, so the
            // header's background is removed.
            if ((fieldInfos == null || fieldInfos.size() <= 0) && TextUtils.isEmpty(waveForm)) {
                contentView.setBackground(null);
            }
        } else {
            // A certificate flag of 1 fills the first child of the row with the verified icon and
            // the second child with its label.
            if (friendInfo.icon_cert == 1) {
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
            // With one to three rows shown, the extra info block becomes visible, the avatar is
            // constrained to it, and the block's width follows the same 216, 420, 500 scale as the
            // chips.
            if (index > 0) {
                extraInfoLayout.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                param.rightToLeft = IdRes2.rl_extra_info;
                if (index == 1) {
                    ViewGroup.MarginLayoutParams friendLp = (ConstraintLayout.LayoutParams) extraInfoLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(216);
                    extraInfoLayout.setLayoutParams(friendLp);
                } else if (index == 2) {
                    ViewGroup.MarginLayoutParams friendLp = (ConstraintLayout.LayoutParams) extraInfoLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(420);
                    extraInfoLayout.setLayoutParams(friendLp);
                } else if (index == 3) {
                    ViewGroup.MarginLayoutParams friendLp = (ConstraintLayout.LayoutParams) extraInfoLayout.getLayoutParams();
                    (friendLp).width = ViewUtils.scaleToScreenWidth(500);
                    extraInfoLayout.setLayoutParams(friendLp);
                }
            } else {
                extraInfoLayout.setVisibility(View.GONE);
            }
            // Kept for animatePanelSlide, which uses index 3 to mean that the side block fills the
            // width.
            this.index = index;
        }
        // shipInfo must be non-null here.
        delaySeconds = shipInfo.expire_time;
        if (isMatched2) {
            timeLayout.setVisibility(View.VISIBLE);
            // A non-positive expiry means the match has already run out, so the draft is saved,
            // the chat rejoined and the page finished.
            if (delaySeconds <= 0) {
                reloadChat();
                finish();
            }
            startCountdown(delaySeconds);
        }
    }


    /**
     * Restores the first saved draft for this peer into the input, then deletes every stored
     * draft, so a draft comes back once and is not shown twice.
     */
    private void restoreDraftAndInit() {
        ChatMessage[] msm = ImClient.getInstance().queryMessages(peerUserId, "client");
        if (msm != null) {
            for (final ChatMessage message : msm) {
                if (message.msgType.equals("draft") && inputEditText != null) {
                    mainHandler.post(new Runnable() {

                        public void run() {
                            if (isDestroyed) {
                                return;
                            }
                            // Emoji images are drawn at 1.5 times the text size, so text of 32 px
                            // gets 48 px emoji.
                            inputEditText.setText(EmojiUtils.toEmojiSpannable(1, IMChatActivity.this, (int) (inputEditText.getTextSize() * 1.5), message.content));
                            inputEditText.setSelection(inputEditText.getText().length());
                        }
                    });
                    // Stops after the first draft found; any other drafts are removed by
                    // deleteDraftMessages below.
                    break;
                }
            }
        }

        // Runs right after the restore is posted. The runnable holds its own reference to the
        // message, so deleting the stored draft does not change the restored text.
        deleteDraftMessages();
    }


    /**
     * Decides whether a countdown tick should refresh the reply tip. Both times must be "h:m:s"
     * strings with three numeric parts, or the split and parse throw. The tip refreshes when the
     * hour changes, and in the last hour when the minute changes or the minute is 0. So "01:00:00"
     * to "00:59:59" refreshes it, "00:05:10" to "00:05:09" does not, and inside the last minute
     * every tick refreshes it.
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
            this.showReplyTip(ViewUtils.formatDuration(((int) time)));
        }
    }


    /**
     * Strips the directory and the extension only when a '.' follows the last '/'.
     * "/a/b/voice.spx" gives "voice", and "voice.spx" is returned unchanged.
     */
    private String getFileNameWithoutExtension(String fullPath) {
        String fileName = fullPath;
        int slashIndex = fileName.lastIndexOf('/');
        int dotIndex = fileName.lastIndexOf('.');
        if (slashIndex != -1 && dotIndex > slashIndex) {
            fileName = fileName.substring(slashIndex + 1, dotIndex);
        }
        return fileName;
    }


    /**
     * Adds count to the number shown in the balance badge, so "12" plus 3 gives "15". The badge
     * text must parse as an integer, or parseInt throws.
     */
    private void addToBadgeCount(int count) {
        int current = Integer.parseInt(badgeTextView.getText().toString()) + count;
        badgeTextView.setText("" + current);
    }


    /**
     * Records which kinds of messages arrived: only messages with direction 1 set the flags. A
     * text containing emoji also sets hasSensitiveText, and a gift sets fromHotTopic and is
     * reported right away.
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
                reportGiftSent(message.extra);
            } else if (type.equals("sound")) {
                hasSoundMessage = true;
            }
        }
    }


    /**
     * Returns the "_data" column of the first row for the Uri and selection, or null when the
     * query gives no cursor or no rows. The cursor is closed either way.
     */
    private String getPathFromUri(Uri uri, final String name) {
        ContentResolver resolver = this.getContentResolver();
        String result = null;
        Cursor cursor = resolver.query(uri, null, name, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("_data"));
            }

            cursor.close();
        }

        return result;
    }


    /**
     * Opens the media picker with request code 10000, which onActivityResult handles. During a
     * voice call only images can be picked; otherwise images and videos both can.
     */
    private void openMediaPicker() {
        HashMap< String, Object> mapData = new HashMap<>();
        if (VoiceCallManager.getInstance(this).isInCall()) {
            mapData.put("KEY_PICKER_TYPE", "image/*");
        } else {
            mapData.put("KEY_PICKER_TYPE", "media/*");
        }
        mapData.put("KEY_PICKER_MODE", 0);
        ActivityRouter.startPageForResult(this, ActivityRoutes.mediaPickerPage, mapData, 10000);
    }


    // create spx path
    private String createVoiceFilePath() {
        // Builds a path like `<voicePath>/<yyyyMMddHHmmss>_<0..99999>.spx` and creates the
        // directory first. The random suffix keeps two recordings in the same second apart.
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


    /**
     * Opens the video player page on the given path, passing isImageMsg as "isFromSystem" and
     * isMirror as "isDestroy"; a null path shows a toast instead.
     */
    private void openVideoPlayer(String videoPath, boolean isImageMsg, boolean isMirror) {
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

    private int index;

    private boolean isAudioLevelPaused;

    private AudioRecorder imageLoaderHelper;

    private ImageView emojiButton2;

    private ImageView addMoreIcon;

    private boolean isPopupShowing;

    private LinearLayout giftPanelLayout;

    private PopupWindow moreMenuPopup;

    private GiftPromptDao toolbarHelper;

    private TextView countText;

    private boolean isCallShowing;

    private String copyText;

    private String lastSearchKey;

    private String draftText;

    private ImageView cameraButton;

    public ChatPresenter2 chatPresenter;

    private ImageView gameIcon;

    private LinearLayout bottomLayout2;

    private LinearLayout actionBarLayout;

    private TextView avatarNameView;

    private LinearLayout emotionContainer;

    private ImageView avatarView2;

    private NoHorizontalScrollerViewPager emotionPager;

    private FrameLayout animContainer;

    private LottieAnimationView animView;

    private FrameLayout cameraContainer;

    private RelativeLayout bottomLayout3;

    private int sceneType;

    private AudioPlayer audioPlayer = new AudioPlayer();

    private boolean isRecording = false;

    private boolean isPermissionRequested = false;

    private boolean isInitialized = false;

    private boolean isCancelling = false;

    private boolean isPlaying = false;

    private String cursor = "0";

    private int playingVoiceStateInt = 0;


    /**
     * Prepares an image for sending and returns four strings: the (possibly compressed) image
     * path, the thumbnail path, the width and the height. Width and height are "0" when no
     * thumbnail bitmap loads. It touches the disk, so callers run it on the background runner.
     */
    private String[] prepareImageFile(String filePath) {
        createCacheDirectories();
        // GIFs skip compression, because saveCompressedImage would rewrite them as a single JPEG
        // frame.
        if (!filePath.toLowerCase().endsWith("gif")) {
            filePath = getCompressedImage(filePath, 2048);
        }
        ThumbnailCache.ThumbnailRequest request = new ThumbnailCache.ThumbnailRequest();
        request.filePath = filePath;
        // The thumbnail cache key is the file's byte length.
        request.cacheKey = new File(request.filePath).length();
        Bitmap bitmap = ThumbnailCache.loadThumbnail(this, request);
        String diskPath = ThumbnailCache.buildDiskPath(request);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        File file = new File(diskPath);
        // Target name is the record directory, the current time stamp and the cached thumbnail's
        // file name.
        String newFilePath = PathConfig.chatRecPath + File.separator + simpleDateFormat.format(new Date()) + file.getName();
        // 重命名最多尝试几次，成功后使用新路径
        boolean res = false;
        int count = 0;
        // Tries the rename four times at most (count 1 to 4, breaking once count passes 3). If it
        // never succeeds, the thumbnail stays at its cache path.
        while (!res) {
            res = file.renameTo(new File(newFilePath));
            count++;
            if (count > 3) {
                break;
            }
        }
        if (res) {
            diskPath = newFilePath;
        }
        return new String[]{filePath, diskPath, (bitmap != null) ? bitmap.getWidth() + "" : "0", (bitmap != null) ? bitmap.getHeight() + "" : "0"};
    }


    /**
     * 更多弹框
     *
     * @param view
     */
    private void showPopupMenu(View view) {
        // Shows the gift prompt bubble above the anchor. A tap closes it and clicks the camera
        // button; closing it saves prompt mode "1" for this peer, while onLocalMessagesLoaded
        // shows the bubble only when the stored mode is "0".
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        PopupWindow popupWindow = PopupHelper.createPopup(IMChatActivity.this,
                R.layout.popup_imchat_more_layout, true,
                android.R.style.Animation_Dialog,
                new PopupHelper.PopupListener() {
                    @Override
                    public void onShow(View contentView) {
                        contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moreMenuPopup.dismiss();
                                cameraButton.performClick();
                            }
                        });
                    }

                    @Override
                    public void onDismiss() {
                        if (toolbarHelper != null)
                            toolbarHelper.saveGiftPrompt(peerUserId, "1");
                    }
                });
        moreMenuPopup = popupWindow;
        if (popupWindow != null) {
            if (popupWindow.getContentView() != null) {
                // measure(0, 0) means UNSPECIFIED in both directions, giving the content's own
                // size before the popup is shown.
                moreMenuPopup.getContentView().measure(0, 0);
                // Centers the popup over the anchor: a 100 px anchor and a 300 px popup give an x
                // offset of (100 - 300) / 2 = -100. The y offset of minus the popup height lifts
                // it above the anchor.
                int top = view.getWidth();
                view.getHeight();
                int width = moreMenuPopup.getContentView().getMeasuredWidth();
                int height = moreMenuPopup.getContentView().getMeasuredHeight();
                PopupHelper.showPopup(IMChatActivity.this, moreMenuPopup, view, 1.0f, (top - width) / 2, -height);
            }
        }
    }


    /**
     * Starts the camera for a photo with request code 10011 and keeps the output path in
     * pageTitle, which onActivityResult opens in the picture preview.
     */
    private void loadLocalConfig() {
        pageTitle = CameraLauncher.takePhoto(this, 10011);
    }


    /**
     * Pre-KitKat result of the image picker: the data Uri is resolved through getPathFromUri.
     */
    private void onPickImageResult(Intent data) {
        Uri uri = data.getData();
        openImagePreview(getPathFromUri(uri, null));
    }


    /**
     * 结束语音录制
     *
     */
    private void finishVoiceRecord() {
        // Called when the record button is released and when the recorder reports it has finished.
        // A recording of one second or more that is not marked stopped is sent. A shorter one is
        // dropped, and isRecording is set so the recorder's onFinished callback does not show the
        // permission toast as well.
        AudioRecorder recorder = imageLoaderHelper;
        if (recorder != null) {
            recorder.cancel();
        }
        //音频时长小于1秒时舍弃
        if (!imageLoaderHelper.isStopped() && imageLoaderHelper.getDuration() >= 1) {
            sendIntroMessage();
            audioButton.dismissRecording();
        } else {
            if (imageLoaderHelper.getDuration() < 1) {
                isAudioLevelPaused = true;
                cancelRecord();
                isRecording = true;
                // isPermissionRequested is set when the permission toast has already been shown,
                // so the "too short" warning is skipped in that case.
                if (!isPermissionRequested) {
                    audioButton.showWarning();
                    mainHandler.postDelayed(() -> {
                        //800毫秒隐藏
                        audioButton.dismissRecording();
                    }, 800L);
                }
            }
        }
    }


    /**
     * Resolves the image picker's result to a file path and opens the preview; for any unsupported
     * Uri the path stays null and openImagePreview shows a toast.
     */
    @TargetApi(19)
    private void handleDocumentUri(Intent data) {
        String path = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like "image:42"; the part after the colon is the row id
                // in the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = getPathFromUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                path = getPathFromUri(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getPathFromUri(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        openImagePreview(path);
    }


    /**
     * 构建图片消息实体并在主线程发送
     *
     * @param w           图片宽度
     * @param h           图片高度
     * @param thumbPath   缩略图路径
     * @param originPath  原图路径
     * @param isAutoSend
     */
    private void sendImageMessage(int w, int h, String thumbPath, String originPath, boolean isAutoSend) {
        // The message is built with createVideoMessage. Its callers, sendVideo and
        // sendVideoReadDestroy, pass a frame image as thumbPath and the video file as originPath.
        ChatMessage msg = ChatMessageFactory.createVideoMessage(copyText, peerUserId,
                originPath, thumbPath, isAutoSend, hasLocalHistory, sceneType);

        // Frame size travels in extInfo as {"width":w,"height":h}.
        JSONObject extJson = new JSONObject();
        try {
            extJson.put("width", w);
            extJson.put("height", h);
        } catch (JSONException e) {e.printStackTrace();}
        msg.extInfo = extJson.toString();
        // 在主线程发送
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendMessage(msg, false);
            }
        });
    }




    /**
     * 切换到语音输入，隐藏软键盘与表情面板
     */
    private void hideEmotionPanel() {
        // Switches the input bar to voice mode. The visible emotion pager page decides the
        // cleanup: the gifts page (1) closes the gift header with animation, the one-key page (2)
        // only resets the icon, and the emoji page (0) restores the emoji icon.
        emojiButton2.setVisibility(View.GONE);
        addMoreIcon.setVisibility(View.VISIBLE);
        giftPanelLayout.setVisibility(View.GONE);
        audioButton.setVisibility(View.VISIBLE);
        ViewUtils.hideSoftInput(this);
        if (emotionContainer.getVisibility() == View.VISIBLE) {
            if (emotionPager.getCurrentItem() == 1) {
                hideGiftPanel(true);
            }
            if (emotionPager.getCurrentItem() == 2) {
                hideGiftPanel(false);
            }
            if (emotionPager.getCurrentItem() == 0) {
                giftIcon.setImageResource(R.drawable.chat_emoji_normal);
            }
            emotionContainer.setVisibility(View.GONE);
        }
    }


    /**
     * 执行面板相关动画
     *
     * @param isBPanel true 显示声波视图，false 隐藏声波视图
     */
    private void animatePanelSlide(boolean isBPanel) {
        // Shows or hides the voice intro wave beside the avatar. With no chips and no extra rows
        // the wave just slides in; otherwise the chips or rows are hidden while it shows and
        // brought back afterwards. Playback starts only when the show animation ends.
        if (isBPanel) {
            if (friendFieldCount == 0 && index == 0) {
                matchWaveView.setVisibility(View.VISIBLE);
                // Fades the wave in while it moves 200 px in from the left and the avatar moves
                // 200 px back from the right, all together over 250 ms.
                ObjectAnimator waveAnim1 = ObjectAnimator.ofFloat(matchWaveView, "alpha", 0f, 1f);
                ObjectAnimator imgAnim = ObjectAnimator.ofFloat(matchWaveView, "translationX", -200f, 0f);
                ObjectAnimator countAnim2 = ObjectAnimator.ofFloat(avatarLayout, "translationX", 200f, 0f);
                final AnimatorSet animatorSet2 = new AnimatorSet();
                animatorSet2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        matchWaveView.startPlayback();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet2.play(waveAnim1).with(imgAnim).with(countAnim2);
                animatorSet2.setDuration(250);
                animatorSet2.start();
            } else {
                if (friendFieldCount > 0) {
                    friendFieldLayout.setVisibility(View.GONE);
                } else {
                    extraInfoLayout.setVisibility(View.GONE);
                }
                matchWaveView.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                // The avatar is constrained to the wave's side while the wave shows.
                params.rightToLeft = R.id.chat_vc;
                avatarLayout.setLayoutParams(params);
                ObjectAnimator waveAnim1 = ObjectAnimator.ofFloat(matchWaveView, "alpha", 0f, 1f);
                ObjectAnimator imgAnim = ObjectAnimator.ofFloat(matchWaveView, "translationX", -200f, 0f);
                // With three chips or rows the block filled the width, so the avatar does not
                // slide (offset 0); otherwise it starts 200 px to the right.
                int m = (friendFieldCount == 3 || index == 3) ? 0 : 200;
                ObjectAnimator countAnim2 = ObjectAnimator.ofFloat(avatarLayout, "translationX", m, 0f);
                final AnimatorSet animatorSet2 = new AnimatorSet();
                animatorSet2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        matchWaveView.startPlayback();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet2.play(waveAnim1).with(imgAnim).with(countAnim2);
                animatorSet2.setDuration(250);
                animatorSet2.start();
            }

        } else {
            // Hiding fades the wave out over 350 ms, then restores the layout that was there
            // before.
            ObjectAnimator waveAnim2 = ObjectAnimator.ofFloat(matchWaveView, "alpha", 1f, 0f);
            final AnimatorSet animatorSet3 = new AnimatorSet();
            animatorSet3.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (friendFieldCount == 0 && index == 0) {
                        matchWaveView.setVisibility(View.GONE);
                        ObjectAnimator countAnim2 = ObjectAnimator.ofFloat(avatarLayout, "translationX", -200f, 0f);
                        final AnimatorSet animatorSet2 = new AnimatorSet();
                        animatorSet2.play(countAnim2);
                        animatorSet2.setDuration(250);
                        animatorSet2.start();
                    } else {
                        if (friendFieldCount > 0) {
                            friendFieldLayout.setVisibility(View.VISIBLE);
                        } else {
                            extraInfoLayout.setVisibility(View.VISIBLE);
                        }
                        matchWaveView.setVisibility(View.GONE);
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                        // The avatar goes back to the chip block's constraint when chips exist and
                        // to the extra info block's constraint otherwise.
                        params.rightToLeft = (friendFieldCount > 0) ? R.id.chat_c1 : R.id.chat_c3;
                        avatarLayout.setLayoutParams(params);
                        int m = (friendFieldCount == 3 || index == 3) ? 0 : -200;
                        ObjectAnimator countAnim2 = ObjectAnimator.ofFloat(avatarLayout, "translationX", m, 0f);
                        final AnimatorSet animatorSet2 = new AnimatorSet();
                        animatorSet2.play(countAnim2);
                        animatorSet2.setDuration(250);
                        animatorSet2.start();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet3.play(waveAnim2);
            animatorSet3.setDuration(350);


            animatorSet3.start();
        }

    }


    /**
     * 显示文字输入面板
     */
    private void showTextInput() {
        // Switches the input bar back from voice to text and opens the soft keyboard. The 200 ms
        // delay before scrolling lets the keyboard resize the list first.
        emojiButton2.setVisibility(View.VISIBLE);
        addMoreIcon.setVisibility(View.GONE);
        giftPanelLayout.setVisibility(View.VISIBLE);
        audioButton.setVisibility(View.GONE);
        ViewUtils.showSoftInput(inputEditText);
        scrollToBottomDelayed(200);
    }


    /**
     * 初始化所有事件监听器
     */
    private void initListeners() {
        // 语音播放结束后刷新动画
        audioPlayer.setOnCompletionListener(new Runnable() {
            @Override
            public void run() {
                // Resets every visible voice row's animation once playback completes.
                refreshVoiceAnimations();
            }
        });


        // 语音消息的播放状态与点击监听
        chatAdapter.setmOnAudioPlayClickListener(new ChatAdapter.OnAudioPlayClickListener() {
            @Override
            public void onAudioBound(ImageView vip_voiceIcon, LottieAnimationView animView, ChatMessage currentMsg) {
                // Rebinds a recycled voice row: the playing animation shows only when the player
                // is playing this message's own file.
                if (audioPlayer != null && audioPlayer.getPath() != null && audioPlayer.isPlaying()) {
                    if (audioPlayer.getPath().equals(currentMsg.audioPath)) {
                        playLottieAnimation(vip_voiceIcon, animView); //正在播放当前消息
                    } else {
                        resetGiftAnimation(vip_voiceIcon, animView);
                    }
                } else {
                    resetGiftAnimation(vip_voiceIcon, animView);
                }
            }

            @Override
            public void onAudioClick(View vip_textIcon, ImageView vip_voiceIcon, LottieAnimationView animView, ChatMessage currentMsg) {
                if (VoiceCallManager.getInstance(IMChatActivity.this).isInCall()) {//通话中不播放语音
                    ToastUtils.showToast(IMChatActivity.this, getResources().getString(R.string.im_chat_4), Toast.LENGTH_SHORT);
                    return;
                }
                // isPlaying is set while the record button is held, so taps on voice messages
                // during a recording do nothing.
                if (isPlaying) return;
                // 没有音频文件路径时先上传
                if (TextUtils.isEmpty(currentMsg.audioPath)) {
                    uploadVoice(currentMsg);
                    return;
                }
                // Tapping the message that is already playing stops it; tapping any other message
                // stops the current one, resets all rows and plays the new file.
                if (audioPlayer.isPlaying() && audioPlayer.getPath().equals(currentMsg.audioPath)) {
                    // 停止当前播放
                    audioPlayer.stop();
                    resetGiftAnimation(vip_voiceIcon, animView);
                } else {
                    // 停止其他消息的播放
                    audioPlayer.stop();
                    refreshVoiceAnimations();

                    // 播放当前消息的音频
                    if (!TextUtils.isEmpty(currentMsg.audioPath)) {
                        audioPlayer.setDataSource(currentMsg.audioPath);
                        playLottieAnimation(vip_voiceIcon, animView);
                        audioPlayer.start();
                    }
                }
            }
        });


        // 音频录制按钮的事件监听
        audioButton.setOnEventListener(new AudioButton.AudioEventListener() {
            @Override
            public void onRecordStart() {
                // A new press clears the result flags of the last recording, marks a recording as
                // in progress (isCancelling), starts a fresh recorder, and stops any voice
                // playback.
                StatHelper.onEvent(IMChatActivity.this, R.string.chat_stat_press_audio);
                isRecording = false;
                isPermissionRequested = false;
                isInitialized = false;
                isAudioLevelPaused = false;
                isCancelling = true;
                initVoiceRecorder();
                isPlaying = true;
                audioPlayer.stop();
                refreshVoiceAnimations();
            }

            @Override
            public void onRecordFinish() {
                // A normal release (isAudioLevelPaused false) finishes and possibly sends the
                // recording; a release after a cancel only stops the recorder. Both branches need
                // isInitialized to be false.
                if (!isAudioLevelPaused) {
                    if (!isInitialized) {
                        finishVoiceRecord();
                    }
                } else {
                    if (!isInitialized) {
                        cancelRecord();
                    }
                }
                isCancelling = false;
                isAudioLevelPaused = false;
                isPlaying = false;
            }

            @Override
            public void onRecordCancel() {
                // Marks the recording as cancelled, so the onFinished callback does not take the
                // stop for a permission failure.
                isAudioLevelPaused = true;
                isCancelling = false;
                if (!isInitialized) {
                    cancelRecord();
                }
                isPlaying = false;
            }
        });


    }



    /**
     * 初始化视图布局与视图关联逻辑
     */
    private void initViews2() {
        // Sets up the list, adapter and the disabled starting state. Animation views get the
        // screen's short side as their height; when that size is unknown (0), the display height
        // is used instead.
        StatusBarUtil.fitStatusBarLight(this);
        int screenShortSide = ViewUtils.getScreenShortSide();
        if (screenShortSide == 0) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenShortSide = dm.heightPixels;
        }
        FrameLayout.LayoutParams animViewParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        animViewParams.height = screenShortSide;
        animView.setLayoutParams(animViewParams);
        FrameLayout.LayoutParams giftLottieViewParams = (FrameLayout.LayoutParams) giftLottieView.getLayoutParams();
        giftLottieViewParams.height = screenShortSide;
        giftLottieView.setLayoutParams(giftLottieViewParams);
        FrameLayout.LayoutParams surfaceViewParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        surfaceViewParams.height = screenShortSide;
        surfaceView.setLayoutParams(surfaceViewParams);
        // The adapter shares the `messages` list itself, so changes to it must be followed by a
        // notify call. `cursor` ("0" at first) is the last read mark.
        chatAdapter = new ChatAdapter(this, messages, cursor, myAvatar, avatarUrl);

        // A white spacer footer of 100 scaled units keeps the last message clear of the input bar.
        // It is the last adapter item, which scrollToBottomDelayed targets.
        View view = new View(this);
        view.setBackgroundColor(Color.WHITE);
        view.setMinimumHeight(ViewUtils.scaleToScreenWidth(100));
        chatAdapter.addFooterView(view);
        layoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(chatAdapter);
        chatAdapter.setRecyclerView(messageList);

        // With no item animator, status updates and row swaps redraw in place without animations.
        messageList.setItemAnimator(null);

        // Fetches the wallet balance and adds it to the badge number.
        WalletLauncher.fetchVirtualMoney(copyText, amount -> addToBadgeCount(amount));
        WalletManager.getInstance().setOnWalletBudsCountChangeClickListener(IMChatActivity.this);

        messageList.setVisibility(View.INVISIBLE); //隐藏消息
        // The send button and every input control start disabled and dimmed. initChat or
        // onRelationLoaded enables them once it is known what this chat allows.
        countText.setClickable(false);
        countText.setEnabled(false);
        countText.setAlpha(0.5f);
        setInputEnabled(false, false, false);
        actionBarLayout.setEnabled(false);
        if (relationType == 1) {//官方账号时隐藏底部布局
            bottomLayout3.setVisibility(View.GONE);
        } else {
            avatarView2.setVisibility(View.VISIBLE);
            bottomLayout3.setVisibility(View.VISIBLE);
        }
        // A pull loads older history. Before the first load, when local history exists, it reloads
        // relation and content instead. With lastMessageId at -1 it only shows the "all loaded"
        // toast; otherwise it asks for pageSize messages before lastMessageId.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                if (!isHistoryLoaded && hasLocalHistory) {
                    chatPresenter.loadUserRelation(peerUserId);
                    chatPresenter.loadChatContent();
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if (lastMessageId == -1L) {//记录已全部加载
                    ToastUtils.showToastWithStyle(IMChatActivity.this, "已加载全部记录", Toast.LENGTH_SHORT, 1);
                    refreshLayout.setRefreshing(false);
                } else {
                    chatPresenter.loadHistory(peerUserId, lastMessageId, pageSize);
                }
            }
        });
        // Tapping the full-screen gift animation cancels it.
        giftLottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftLottieView.cancelAnimation();
            }
        });
        // Tapping the surface gift player skips to its end.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftAnimator != null) {
                    giftAnimator.skipAnimation();
                }
            }
        });
    }


    /**
     * 读取传递的参数
     */
    private void readIntentExtras(Intent args) {
        // Reads the conversation's parameters from the intent. The caller's own id comes from
        // preferences, not the intent. A missing avatar makes the cached match lists fill the
        // gaps. With local history, the header text and origin label are built here.
        Bundle bundle = args.getExtras();
        if (bundle != null) {
            peerUserId = bundle.getString("user_id");
            selfUserId = copyText = UserPrefs.getUserId(this); // the media messages read it as selfUserId
            friendNewFlag = bundle.getInt("is_new");
            chatStatus = bundle.getInt("is_new_match");
            relationType = bundle.getInt("official");
            avatarUrl = bundle.getString("receiverIcon");
            myAvatar = UserPrefs.getUserIcon(this);
            hasLocalHistory = bundle.getBoolean("isAlreadyEngagement");
            friendNickName = bundle.getString("nikeName");
            addTime = bundle.getInt("add_time");
            matchFrom = bundle.getInt("type");
            playingVoiceStateInt = bundle.getInt("from");
        }

        if (TextUtils.isEmpty(avatarUrl)) {//用户头像为空时，从本地保存中获取
            loadUserFromEngagementLists();
            // Marks that the peer's details came from the cache.
            isCallShowing = true;
        }
        if (!TextUtils.isEmpty(friendNickName)) {
            avatarNameView.setText(friendNickName);
        }
        if (hasLocalHistory) {
            // Match time formatted with the suffix " 来自" (from), then the origin label: type 3 is
            // the chat radio, 1 is dating, any other value is friends.
            lastSearchKey = ViewUtils.formatPublishTime(addTime) + " 来自";
            int type = matchFrom;
            draftText = type == 3 ? "聊天电台" : type == 1 ? "约会" : "朋友";
        }
    }


    /**
     * Second static handler, used by the input's text watcher. Its delayed posts are not cleared
     * with mainHandler's, so the runnables posted to it check isDestroyed themselves.
     */
    static Handler mHandler = new Handler();

    private RelativeLayout bottomPanelLayout;

    /**
     * List index of the burn-after-reading image opened for preview; readImageDestroy marks that
     * message as destroyed.
     */
    private int clickedImageIndex = -1;

    /**
     * Output path of the video recorded by openCamera; onActivityResult with request code 10001
     * opens it in the player.
     */
    private String cameraImagePath;

    private EmotionInputManager chatSessionHelper;

    private LinearLayout hintLayout;

    private TextView tipText;

    private ImageView emojiButton;

    private LinearLayout bottomLayout4;

    private boolean hasTxtMessage;

    private RelativeLayout bannerLayout;

    private RelativeLayout againGiftLayout;

    private RelativeLayout photoLayout;

    private ImageView clearButton;

    private ImageView gameButton;

    private ImageView giftIcon2;

    private RelativeLayout againGiftLayout2;

    /**
     * shipInfo.is_master. With the value 1 the input unlocks once a message has arrived
     * (hasUnreadMessage); with 0 it unlocks once this user has sent one (hasSentMessage).
     */
    private int chatStatus2;

    /**
     * Set by onMessagesLoaded when, during the unmatched greeting state, a real message (not a
     * tip, custom message or system message) arrives.
     */
    private boolean hasUnreadMessage;

    private TextView userNameTitle;

    private ImageView blurIconView;

    private ImageView backButton2;

    /**
     * The message long-press menu. It is dismissed on scroll and before a delete.
     */
    PopupWindow popupWindow;

    /**
     * True when the relation's ship type is 0 (the greeting stage before a match).
     * refreshInputState clears it when the input unlocks.
     */
    private boolean isMatched;

    /**
     * Index of the message reported from a system tip, or -1 for a report started from the menu.
     * onReportReasons and onBaseResult branch on it.
     */
    private int pendingReportIndex = -1;

    /**
     * Id of the burn-after-reading video being watched, compared with msgId when the player
     * returns (request code 1003); -1 means none.
     */
    private long lastReadId = -1L;


    /**
     * Builds the emotion keyboard over the root layout, the input and its buttons, and fills the
     * pager with three fragments. The offscreen limit of size - 1 (2) keeps all three pages alive,
     * so the callbacks that search getFragments for the gifts and one-key pages can find them.
     */
    private void initEmotionPanel() {
        emotionContainer = (LinearLayout) findViewById(IdRes2.emotion_panel);
        emotionPager = (NoHorizontalScrollerViewPager) findViewById(IdRes2.vp_emotionview_layout);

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
        fragments.add(new EmotionFragment());
        fragments.add(new GiftsFragment());
        fragments.add(new OneKeySendFragment());
        EmotionGiftsFragmentAdapter adapter = new EmotionGiftsFragmentAdapter(getSupportFragmentManager(), fragments);
        emotionPager.setAdapter(adapter);
        emotionPager.setOffscreenPageLimit(fragments.size() - 1);
    }


    /**
     * 刷新输入框状态
     */
    private void refreshInputState() {
        // Unlocks the greeting-stage input once the rule below is met. The countdown views live in
        // the profile header, so nothing happens until that header (contentView) exists.
        if (isDestroyed) return;
        // The input is unlocked only for status 1 with an unread message, or status 0 once this
        // user has sent a message. Any other state leaves the input as it is.
        if ((chatStatus2 == 1 && hasUnreadMessage) ||
                (chatStatus2 == 0 && hasSentMessage)) {
            if (contentView != null) {
                if (hintLayout != null) {
                    hintLayout.setVisibility(View.GONE);
                }
                setInputHint("请输入内容");
                if (tipText != null) {
                    tipText.setVisibility(View.GONE);
                }
                emojiButton.setVisibility(View.GONE);
                // Unlocking enables every control, leaves the greeting state, and stops and hides
                // the expiry countdown.
                setInputEnabled(true, true, true);
                isMatched = false;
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
     * Wires press feedback (scale to 0.8) and click routing to onClick for the input bar buttons,
     * then the long-press voice call and every adapter callback. emojiButton and explainButton
     * were both bound from the same view id, so a tap on that view shows the explain popup.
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
        bottomPanelLayout.setOnTouchListener(ViewUtils.createAlphaPressListener());
        bottomLayout3.setOnClickListener(this);
        bottomLayout3.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        // 长按发起语音通话
        bottomLayout3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                StatHelper.onEventRes(IMChatActivity.this, StringRes2.voice_call_long_click);

                // The long press starts a call only with a network, no call already running, and
                // checkVoiceCallAllowed returning false. It then asks for the microphone and opens
                // the friend call screen with this user as the caller (isSender 1).
                if (ViewUtils.isNetworkAvailable(IMChatActivity.this)) {
                    if (VoiceCallManager.getInstance(IMChatActivity.this).isInCall()) {
                        ToastUtils.showToast(IMChatActivity.this, "当前正在语音通话", Toast.LENGTH_SHORT);
                    } else {
                        if (checkVoiceCallAllowed(relationModel)) {
                            return true;
                        }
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
                                callInfo.setSendId(copyText);
                                callInfo.setReceiveId(peerUserId);
                                callInfo.setIsSender(1);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("callInfo", callInfo);
                                HashMap<String, Object> extra = new HashMap<>();
                                extra.put("key", bundle);
                                ActivityRouter.open(IMChatActivity.this, ActivityRoutes.friendsCall, extra); // a friend call (isMatch 1) has its own screen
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
                // Returning true consumes the long press, so the view's plain click (the "long
                // press to call" tip) does not also fire.
                return true;
            }
        });
        // 聊天消息长按菜单回调
        chatAdapter.setOnMsgLongClickListener(new ChatAdapter.OnMsgLongClickListener() {
            @Override
            public void onClick(View itemView, final int position) {
                // A tap on a message row opens the resend menu; a long press opens the copy and
                // delete menu.
                showResendMenu(itemView, position);
            }

            @Override
            public void onLongClick(View itemView, int clickViewX, int itemWidth, boolean isMine) {
                showMenuPopup(itemView, clickViewX, itemWidth, isMine);
            }

        });

        // 消息区域点击回调
        chatAdapter.setOnItemViewClickListener(new ChatAdapter.OnItemViewClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when isEmotionKeyboardShown() returns false, and
                // that method returns emotionKeyboard.onBackPressed().
                if (!isEmotionKeyboardShown()) {
                    ViewUtils.hideKeyboard(IMChatActivity.this);
                }
            }

        });

        // 头像点击回调
        chatAdapter.setOnHeadIconClickListener(new ChatAdapter.OnHeadIconClickListener() {
            @Override
            public void onClick(View view, boolean isMine) {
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
            public void onClick(View view, int position, boolean isReport) {
                // A report remembers the row and fetches the reasons; onReportReasons then reports
                // with a fixed reason. Otherwise the chat is removed on the presenter and every
                // custom "dirty_send" message is deleted.
                if (isReport) {
                    chatPresenter.loadReports();
                    pendingReportIndex = position;

                } else {
                    chatPresenter.removeChat();
                    // Collects the positions whose store delete succeeded; the loop below deletes
                    // them again and takes them out of the list.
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
                        chatAdapter.notifyItemRemoved(removeIdx + getHeaderCount());
                    }
                    // The media rows are refreshed only when the activity is still alive.
                    if (isDestroyed) return;
                    chatAdapter.refreshMediaItems(getHeaderCount());
                }
            }
        });

        // 礼物播放回调
        chatAdapter.setOnGIftClickPlayListener(new ChatAdapter.OnGiftPlayClickListener() {
            @Override
            public void onClick(View view, String url, String giftName, int position) {
                // When the gift's resources are cached it plays at once; otherwise the row is
                // rebound.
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
                // The gift button opens the gift page unless the gift header is already open
                // (isBlocked). The other button closes the emotion panel and opens the keyboard.
                if (isGiftButton) {
                    if (!isBlocked) againGiftLayout.callOnClick();
                } else {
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
                // A covered (burn-after-reading) image opens alone in the preview and its row
                // index is kept for readImageDestroy; other images open in the browser starting at
                // the tapped one.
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
                // Needs both a first frame and a video path. lastReadId is cleared for every play
                // and set to the message's lastTime value only for covered videos, so only those
                // are marked viewed when the player returns.
                if (!TextUtils.isEmpty(firstFramePath) && !TextUtils.isEmpty(videoPath)) {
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
                    // Rotation is probed only for a file already on the device.
                    if (file.exists()) {
                        subInfo = new AVInfo();
                        AVUtils.avInfo(videoPath, subInfo, false);
                        videoPlayInfo.mVideoRotation = subInfo.videoRotation;
                    }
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
                // A banned user cannot start a call from a call message.
                if (BanChecker.isBanned(IMChatActivity.this)) return;
                if (ViewUtils.isNetworkAvailable(IMChatActivity.this)) {
                    if (VoiceCallManager.getInstance(IMChatActivity.this).isInCall()) {
                        ToastUtils.showToast(IMChatActivity.this, "当前正在语音通话", Toast.LENGTH_SHORT);
                    } else {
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
                        ActivityRouter.open(IMChatActivity.this, ActivityRoutes.friendsCall, extra); // a friend call (isMatch 1) has its own screen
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
        // Returns false, so the list still scrolls after the keyboard is hidden.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isEmotionKeyboardShown()) {
                    ViewUtils.hideKeyboard(IMChatActivity.this);
                }
                return false;
            }
        });
        messageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The message menu is anchored to a row, so any scroll closes it.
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
                // Blank or whitespace-only input disables the send button at once and dims it 300
                // ms later; any other text enables it and restores full alpha straight away. Each
                // change also scrolls to the end.
                if (s.toString().trim().length() == 0) {
                    countText.setClickable(false);
                    countText.setEnabled(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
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
                // Scans from the newest message back to the newest one created at or before the
                // receipt time, skipping messages whose ids are not numeric. With createTimes 100,
                // 200, 300 and a receipt at 250, the message at 200 is chosen.
                if (messages != null && messages.size() > 0) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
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
                if (readMsgId > 0) {
                    // startIndex is the first message whose id is above the old cursor, or 0 when
                    // none is; only rows from there on can change state. `cursor` must hold a
                    // numeric string here, or Long.valueOf throws.
                    int startIndex = 0;
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessage chatMessage = messages.get(i);
                        String id = chatMessage.msgId;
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
                    cursor = "" + readMsgId;
                    chatAdapter.setLastReadTime(cursor);
                    if (isDestroyed) return;
                    for (int i = startIndex; i < messages.size(); i++) {
                        ChatMessage chatMessage = messages.get(i);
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
        // Creates and attaches both presenters, then asks for the newest history page. With local
        // history the input unlocks straight away and the send listener is registered; otherwise
        // the relation is loaded first and onRelationLoaded unlocks the input.
        chatPresenter = new ChatPresenter2(this);
        chatPresenter.attachView(this);
        chatPresenter.setPeerId(peerUserId);
        reportPresenter = new ReportPresenter(this);
        reportPresenter.attachView(this);
        chatPresenter.loadHistory(peerUserId, System.currentTimeMillis(), pageSize);
        if (hasLocalHistory) {
            setInputHint("请输入内容");
            setInputEnabled(true, true, true);
            chatPresenter.registerSendListener();
        } else {
            chatPresenter.loadUserRelation(peerUserId);
        }
    }

    private int recordLevel;

    /**
     * Path of the recording in progress, set by initVoiceRecorder and sent by sendIntroMessage.
     */
    private String lastInputText;

    /**
     * shipInfo.match_time, formatted into the footer's match text.
     */
    private int accountStatus;

    private TextView leftTextView, nameTextView;

    private ImageView avatarView;

    private TextView hintText;

    private LottieAnimationView loadingAnimView;

    private ImageView emotionIconView;

    private RelativeLayout giftPanelLayout2;

    private TextView countdownText;

    private TextView onlineStatusView;

    private ImageView ambientIconView;

    /**
     * Footer text showing the match time; bindUserRelation and onStart rewrite it when it exists.
     */
    private TextView expireTextView;

    private FrameLayout lottieContainer;

    private RelativeLayout emojiPanelLayout;

    /**
     * Holds shipInfo.type from onRelationLoaded. The value 0 is the greeting stage: it sets
     * isMatched, and checkVoiceCallAllowed shows the friend tips dialog instead of calling.
     */
    private int firstVisibleItem;

    private LinearLayout headerLayout;

    private LinearLayout tagLayout;

    /**
     * Static and replaced by each new instance in initViews. onCreate requests focus on it and
     * onPause abandons it.
     */
    private static AudioFocusManager floatView;


    private void initViews() {
        // The focus helper must exist before onCreate calls requestFocus, so it is created here,
        // first.
        floatView = new AudioFocusManager();
        this.backButton = (ImageButton) this.findViewById(IdRes2.back_button);
        this.emojiPanelLayout = (RelativeLayout) this.findViewById(IdRes2.emoji_panel_layout);
        this.avatarNameView = (TextView) this.findViewById(IdRes2.avatar_name_view);
        this.onlineStatusView = (TextView) this.findViewById(IdRes2.online_status_view);
        this.avatarView2 = (ImageView) this.findViewById(IdRes2.avatar_view2);
        this.backButton2 = (ImageView) this.findViewById(IdRes2.back_button2);
        this.rootLayout = (RelativeLayout) this.findViewById(IdRes2.root_layout);
        this.refreshLayout = (PullRefreshLayout) this.findViewById(IdRes2.refresh_layout);
        this.messageList = (RecyclerView) this.findViewById(IdRes2.message_list);
        this.bottomLayout = (LinearLayout) this.findViewById(IdRes2.bottom_layout);
        this.bottomLayout2 = (LinearLayout) this.findViewById(IdRes2.bottom_layout2);
        this.nameView = (TextView) this.findViewById(IdRes2.name_view);
        this.hintText = (TextView) this.findViewById(IdRes2.hint_text);
        this.emojiButton = (ImageView) this.findViewById(IdRes2.emoji_button);
        // Same id as emojiButton: both fields name one view.
        this.explainButton = (ImageView) this.findViewById(IdRes2.emoji_button);
        this.emojiButton2 = (ImageView) this.findViewById(IdRes2.emoji_button2);
        this.addMoreIcon = (ImageView) this.findViewById(IdRes2.add_more_icon);
        this.giftPanelLayout = (LinearLayout) this.findViewById(IdRes2.gift_panel_layout);
        this.audioButton = (AudioButton) this.findViewById(IdRes2.audio_button);
        this.inputEditText = (AmendEditText) this.findViewById(IdRes2.input_edit_text);
        this.giftIcon = (ImageView) this.findViewById(IdRes2.gift_icon);
        // Same id as giftIcon: both fields name one view.
        this.giftButton = (ImageView) this.findViewById(IdRes2.gift_icon);
        this.addButton = (ImageView) this.findViewById(IdRes2.add_button);
        this.loadingAnimView = (LottieAnimationView) this.findViewById(IdRes2.loading_anim_view);
        this.countText = (TextView) this.findViewById(IdRes2.count_text);
        this.headerLayout = (LinearLayout) this.findViewById(IdRes2.header_layout);
        this.bannerLayout = (RelativeLayout) this.findViewById(IdRes2.banner_layout);
        this.againGiftLayout = (RelativeLayout) this.findViewById(IdRes2.again_gift_layout);
        this.photoLayout = (RelativeLayout) this.findViewById(IdRes2.photo_layout);
        this.callLayout = (RelativeLayout) this.findViewById(IdRes2.call_layout);
        this.emotionIconView = (ImageView) this.findViewById(IdRes2.emotion_icon_view);
        this.cameraButton = (ImageView) this.findViewById(IdRes2.camera_button);
        this.gameButton = (ImageView) this.findViewById(IdRes2.game_button);
        this.clearButton = (ImageView) this.findViewById(IdRes2.clear_button);
        this.giftPanelLayout2 = (RelativeLayout) this.findViewById(IdRes2.gift_panel_layout2);
        this.actionBarLayout = (LinearLayout) this.findViewById(IdRes2.action_bar_layout);
        this.countdownText = (TextView) this.findViewById(IdRes2.countdown_text);
        this.badgeTextView = (TextView) this.findViewById(IdRes2.badge_text_view);
        this.blurIconView = (ImageView) this.findViewById(IdRes2.blur_icon_view);
        this.animContainer = (FrameLayout) this.findViewById(IdRes2.anim_container);
        this.animView = (LottieAnimationView) this.findViewById(IdRes2.anim_view);
        this.lottieContainer = (FrameLayout) this.findViewById(IdRes2.lottie_container);
        this.giftLottieView = (LottieAnimationView) this.findViewById(IdRes2.gift_lottie_view);
        this.cameraContainer = (FrameLayout) this.findViewById(IdRes2.camera_container);
        this.surfaceView = (SurfaceView) this.findViewById(IdRes2.surface_view);
        this.ambientIconView = (ImageView) this.findViewById(IdRes2.ambient_icon_view);
        this.bottomPanelLayout = (RelativeLayout) this.findViewById(IdRes2.bottom_panel_layout);
        this.leftTextView = (TextView) this.findViewById(IdRes2.left_text_view);
        this.nameTextView = (TextView) this.findViewById(IdRes2.name_text_view);
        this.avatarView = (ImageView) this.findViewById(IdRes2.avatar_view);
        this.distanceView = (TextView) this.findViewById(IdRes2.distance_view);
        this.bottomLayout3 = (RelativeLayout) this.findViewById(IdRes2.bottom_layout3);
    }


    // Adds the local greeting tip once per conversation
    private void addTipsMessage() {
        // Adds a local greeting tip at the end of the list, unless the store reports this chat as
        // already started. The tip is saved with direction 2 and a time in seconds, and the
        // adapter is told about the one new row.
        if (ImClient.getInstance().hasInitiatedChat(this.peerUserId)) {
            Log.v("tipsmsg", "tips exist");
        } else {
            Log.v("tipsmsg", "tips not exist");
            ChatMessage message = new ChatMessage();
            message.time = System.currentTimeMillis() / 1000L;
            message.senderId = UserPrefs.getUserId(this);
            message.senderType = "client";
            message.tipText = "主动聊天的人，才会有故事哦";
            message.receiverId = message.conversationId = this.peerUserId;
            message.source = "client";
            message.direction = 2;
            message.readStatus = 1;
            message.sendStatus = 2;
            message.type = "tips";
            ImClient.getInstance().saveMessage(message);
            this.messages.add(message);
            this.chatAdapter.notifyItemInserted(this.getHeaderCount() + this.messages.size() - 1);
        }
    }


    // Shows the message menu above the anchor, unless the anchor is hidden under the title bar
    private void showMenuPopup(View view, int x, int y, boolean showExtraItems) {
        // The menu opens only when the anchor's top is below the 45 dp title bar plus the status
        // bar, so it never covers the bar. At 3x density with a 72 px status bar, the anchor's y
        // must be at least 135 + 72 = 207.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int titleBarHeight = ViewUtils.dpToPx(this, 45.0F);
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);
        if (location[1] >= titleBarHeight + statusBarHeight) {
            this.popupWindow = PopupHelper.createPopupWindow(this, ResourceIds.popup_chat_menu, true, android.R.style.Animation_Dialog, new MenuViewInitializer(this, showExtraItems, x));
            this.popupWindow.getContentView().measure(0, 0);
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            int popupWidth = this.popupWindow.getContentView().getMeasuredWidth();
            int popupHeight = this.popupWindow.getContentView().getMeasuredHeight();
            // Centered on the anchor. The y offset of -viewHeight - popupHeight moves the
            // drop-down from below the anchor to above it.
            PopupHelper.showPopupAsDropDown(this, this.popupWindow, view, 1.0F, (viewWidth - popupWidth) / 2, -viewHeight - popupHeight);
        }

    }


    /**
     * Fills the footer and title from the relation: match time with " 来自", origin label (1 is
     * dating, any other value is friends), nickname, and the online line, which stays visible only
     * when the formatted active time says both users are online.
     */
    private void bindUserRelation(UserRelationModel.FriendInfo friendInfo, UserRelationModel.ShipInfo shipInfo) {
        int matchFrom = shipInfo.match_from;
        this.accountStatus = shipInfo.match_time;
        String matchText = this.lastSearchKey = ViewUtils.formatPublishTime(this.accountStatus) + " 来自";
        TextView expireView = this.expireTextView;
        if (expireView != null) {
            expireView.setText(matchText);
        }

        this.draftText = matchFrom == 1 ? "约会" : "朋友";
        this.avatarNameView.setText(friendInfo.nickname);
        String onlineStatus = ViewUtils.formatActiveTime("" + friendInfo.offline_time);
        if (onlineStatus.equals("好巧，都在线")) {
            this.onlineStatusView.setText(onlineStatus);
        } else {
            this.onlineStatusView.setVisibility(View.GONE);
        }

    }


    // Turns official intro messages into plain text for the current app
    private ArrayList<ChatMessage> replaceOfficialIntroText(ArrayList<ChatMessage> list) {
        // Replaces official intro custom messages with plain text, in place, and returns the same
        // list (null stays null). AppConfig.appName selects which of five model branches supplies
        // txt_content, and unknown names use `other`; the selected branch must be present in the
        // JSON.
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ChatMessage message = list.get(i);
                if (message.type.equals("custom") && message.customType.equals("official_msg")) {
                    String extra = message.extra;
                    if (!TextUtils.isEmpty(extra)) {
                        OfficialIntroMsgModel model = new Gson().fromJson(extra, OfficialIntroMsgModel.class);
                        String content;
                        if (AppConfig.appName.equals("twenty_one_android")) {
                            content = model.twenty_one.items.txt_content;
                        } else if (AppConfig.appName.equals("camhomme_android")) {
                            content = model.camhomme.items.txt_content;
                        } else if (AppConfig.appName.equals("jianpin_app_android")) {
                            content = model.jianpin.items.txt_content;
                        } else {
                            content = AppConfig.appName.equals("art_camera_android") ? model.art_camera.items.txt_content : model.other.items.txt_content;
                        }

                        message.type = "text";
                        message.content = content;
                    }
                }
            }
        }
        return list;
    }


    /**
     * System picker for a single image; request code 10010 is handled in onActivityResult.
     */
    private void openImagePicker() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        this.startActivityForResult(intent, 10010);
    }


    /**
     * When the app check returns false, it asks for the camera permission and then shows the photo
     * or video choice dialog. Otherwise it sends the social center camera event 8002; request code
     * 8002 is also handled in onActivityResult.
     */
    private void requestCameraAccess() {
        if (!ViewUtils.isTwentyOneOrCamhommeApp()) {
            PermissionHelper.request(new String[]{Manifest.permission.CAMERA}, this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    StatHelper.onEventRes(IMChatActivity.this, StringRes2.stat_chat_camera);
                    IMChatActivity.this.showMenuDialog();
                }

                @Override
                public void onDenied() {
                }
            });
        } else {
            StatHelper.onEventRes(this, StringRes2.stat_chat_camera);
            HashMap<String, Object> extras = new HashMap<>();
            extras.put(SocialCenterExtras.cameraEntryExtra, SocialCenterExtras.chatEntryKey);
            extras.put(SocialCenterExtras.contextKey, this);
            SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(extras, 8002));
        }

    }


    // Creates the cache folders, each with a .nomedia file so the gallery skips them
    private void createCacheDirectories() {
        // Each of the three cache folders is created if missing and gets an empty .nomedia file.
        // Failures to create the file are only printed.
        File imageDir = new File(PathConfig.imageCachePath);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        File imageNoMedia = new File(PathConfig.imageCachePath + "/.nomedia");
        if (!imageNoMedia.exists()) {
            try {
                imageNoMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File mediaDir = new File(PathConfig.mediaCachePath);
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
        File mediaNoMedia = new File(PathConfig.mediaCachePath + "/.nomedia");
        if (!mediaNoMedia.exists()) {
            try {
                mediaNoMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File dataDir = new File(PathConfig.dataCachePath);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        File dataNoMedia = new File(PathConfig.dataCachePath + "/.nomedia");
        if (!dataNoMedia.exists()) {
            try {
                dataNoMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores non-blank input as a "draft" message for this peer; restoreDraftAndInit brings it
     * back and deletes it on the next open. Whitespace-only input is not saved.
     */
    private void saveDraft() {
        AppCompatEditText editText = this.inputEditText;
        if (editText != null) {
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text.trim())) {
                ChatMessage message = new ChatMessage();
                message.time = System.currentTimeMillis() / 1000L;
                message.senderId = UserPrefs.getUserId(this);
                message.senderType = "client";
                message.content = text;
                message.receiverId = message.conversationId = this.peerUserId;
                message.source = "client";
                message.type = "draft";
                ImClient.getInstance().saveMessage(message);
            }
        }
    }


    /**
     * Stops the current recorder, which must already exist; each cancel path runs after
     * onRecordStart has created it.
     */
    private void cancelRecord() {
        this.imageLoaderHelper.stop();
    }


    /**
     * Shows the full-screen heart animation and hides it when it ends. A new end listener is added
     * on each call.
     */
    private void playAnimationThenHide() {
        this.animContainer.setVisibility(View.VISIBLE);
        this.animView.setVisibility(View.VISIBLE);
        this.animView.playAnimation();
        this.animView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                IMChatActivity.this.animContainer.setVisibility(View.GONE);
                IMChatActivity.this.animView.setVisibility(View.GONE);
                super.onAnimationEnd(animator);
            }
        });
    }


    /**
     * A fresh recorder is made for each press, writing to a new .spx path on the background
     * runner.
     */
    private void initVoiceRecorder() {
        this.imageLoaderHelper = new AudioRecorder();
        this.imageLoaderHelper.setOnRecordListener(recordListener);

        this.lastInputText = this.createVoiceFilePath();
        this.imageLoaderHelper.setCallback(new AudioRecorder.RecordCallback() {
            @Override
            public void onFinished() {
                IMChatActivity.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An onFinished while neither isRecording (set on the too-short path) nor
                        // isAudioLevelPaused (set on cancel paths) is true is taken as a missing
                        // microphone permission. It shows a toast, sets isPermissionRequested so
                        // finishVoiceRecord skips its own warning, and closes the recording UI.
                        if (!IMChatActivity.this.isRecording && !IMChatActivity.this.isAudioLevelPaused) {
                            if (IMChatActivity.this.isDestroyed) {
                                return;
                            }
                            IMChatActivity.this.isPermissionRequested = true;
                            ToastUtils.showToast(IMChatActivity.this, "请先前往设置，开启语音权限", Toast.LENGTH_SHORT, 0);
                            IMChatActivity.this.audioButton.dismissRecording();
                        }
                    }
                });
            }
        });

        this.recordLevel = this.imageLoaderHelper.getDuration();
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IMChatActivity.this.imageLoaderHelper.startRecording(IMChatActivity.this.lastInputText);
            }
        });
    }


    // Returns the path of the compressed copy, or the source path if it can't be made
    private String saveCompressedImage(String path, int size) {
        // Decodes the image within size by size pixels (2048 for sending) and writes it as a
        // quality 90 JPEG. The file is named after the source, a time stamp and a random number
        // below 10000. If decoding or writing fails (WriteJpg must return 0), the source path is
        // returned.
        Bitmap bitmap = Utils.DecodeFinalImage(true, this, path, size, size);
        if (bitmap != null) {
            File cacheDir = new File(PathConfig.imageCachePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            String fileName = this.getFileNameWithoutExtension(path) + (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date())
                    + String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000.0D));
            String outputPath = PathConfig.imageCachePath + File.separatorChar + fileName + ".jpg";

            if (ImageUtils.WriteJpg(bitmap, 90, outputPath) == 0) {
                return outputPath;
            }
        }

        return path;
    }


    /**
     * Records a video with request code 10001 and keeps the output path for onActivityResult.
     */
    private void openCamera() {
        this.cameraImagePath = CameraLauncher.recordVideo(this, 10001, 300);
    }


    // Returns true when the voice call must not start
    private boolean checkVoiceCallAllowed(UserRelationModel model) {
        // Returns true whenever the call must not start: no relation yet, permissions missing, the
        // greeting stage (which also shows the friend tips dialog), a peer whose voice_call is 2,
        // or intimacy below the required level.
        boolean blocked = true;
        if (model == null) {
            return true;
        } else if (!PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
            return blocked;
        } else {
            if (this.firstVisibleItem == 0) {
                DialogUtils.showFriendTipsDialog(this, this.rootLayout);
            } else {
                UserRelationModel.FriendInfo friend;
                UserRelationModel.ShipInfo ship;
                if ((friend = model.friend) != null && friend.voice_call == 2) {
                    ToastUtils.showCenterToast(this, "对方版本太低\n暂不支持语音通话", Toast.LENGTH_SHORT);
                } else {
                    // Intimacy under the threshold (for example 30 against 50) shows a dialog
                    // whose button opens the intimacy page sorted by 8.
                    if ((ship = model.ship) != null && ship.intimacy < ship.voice_call_intimacy) {
                        DialogUtils.showVoiceCallIntimacyDialog(this, this.rootLayout, ship.voice_call_intimacy, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatHelper.onEventRes(IMChatActivity.this, StringRes2.stat_chat_intimacy_tips);
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("sort", 8);
                                ActivityRouter.openPage(IMChatActivity.this, ActivityRoutes.intimacyPage, params, 4369, -1);
                            }
                        });
                        return blocked;
                    }

                    blocked = false;
                }
            }

            return blocked;
        }
    }


    /**
     * Merges messages from the local store into the list. Delay-time tips, incoming tips and
     * system messages, and drafts are dropped, official intros become text, ids already shown are
     * skipped, voice messages without a sound URL are uploaded, and the list is re-sorted by
     * sequence.
     */
    private void handleReceivedMessages(ArrayList<ChatMessage> messages) {
        if (messages != null && messages.size() > 0) {
            // Drops "delayTime" tips
            ArrayList<ChatMessage> delayTips = new ArrayList<>();
            for (ChatMessage message : messages) {
                if (message.type.equals("tips")) {
                    String extra = message.extra;
                    try {
                        // The tip type is read from the message's extra JSON; extras that don't
                        // parse are printed and kept.
                        String type = new JSONObject(extra).getString("type");
                        if (!TextUtils.isEmpty(type) && type.equals("delayTime")) {
                            delayTips.add(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            messages.removeAll(delayTips);
        }

        ArrayList<ChatMessage> received = this.replaceOfficialIntroText(messages);
        if (received != null && received.size() != 0) {
            int size = received.size();
            List<Integer> hiddenIndices = new ArrayList<>();
            for (int i = 0; i < size; ++i) {
                ChatMessage message = received.get(i);
                String type = message.type;
                int direction = message.direction;
                if (direction == 1 && type.equals("tips") || direction == 1 && type.equals("sysmsg") || type.equals("draft")) {
                    hiddenIndices.add(i);
                }
            }

            // Removes from the back so earlier indices stay valid. intValue() selects remove(int
            // index); passing the Integer itself would call remove(Object) and remove nothing.
            for (int i = hiddenIndices.size() - 1; i >= 0; --i) {
                received.remove(hiddenIndices.get(i).intValue());
            }

            // Nothing left after filtering means nothing to add or redraw.
            if (received.size() == 0) {
                return;
            }

            // Drops messages that are already shown
            List<Integer> duplicateIndices = new ArrayList<>();
            for (int i = 0; i < received.size(); ++i) {
                String msgId = received.get(i).msgId;
                for (int j = 0; j < this.messages.size(); ++j) {
                    String shownId = this.messages.get(j).msgId;
                    if (!TextUtils.isEmpty(shownId) && shownId.equals(msgId)) {
                        duplicateIndices.add(i);
                    }
                }
            }

            for (int i = duplicateIndices.size() - 1; i >= 0; --i) {
                received.remove(duplicateIndices.get(i).intValue());
            }

            for (ChatMessage message : received) {
                if (message.type.equals("sound") && TextUtils.isEmpty(message.soundUrl)) {
                    this.uploadVoice(message);
                }
            }

            this.messages.addAll(received);
            this.sortAndRefresh();
        }
    }


    // Resets the voice play animations of visible items when nothing is playing
    private void refreshVoiceAnimations() {
        // Resets the play animation of every visible voice row, checking both voice views in each
        // row, but only while nothing is playing.
        String playingPath;
        if (this.audioPlayer.isPlaying()) {
            playingPath = this.audioPlayer.getPlayingPath();
        } else {
            playingPath = null;
        }
        int childCount = this.messageList.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = this.messageList.getChildAt(i);
            ImageView voiceIcon = (ImageView) child.findViewById(IdRes2.voice_icon);
            LottieAnimationView voiceAnim = (LottieAnimationView) child.findViewById(IdRes2.voice_anim);
            ImageView voiceIconAlt = (ImageView) child.findViewById(IdRes2.voice_icon_alt);
            LottieAnimationView voiceAnimAlt = (LottieAnimationView) child.findViewById(IdRes2.voice_anim_alt);
            if (playingPath == null && voiceIcon != null && voiceAnim != null) {
                this.resetGiftAnimation(voiceIcon, voiceAnim);
            }

            if (playingPath == null && voiceIconAlt != null && voiceAnimAlt != null) {
                this.resetGiftAnimation(voiceIconAlt, voiceAnimAlt);
            }
        }
    }


    /**
     * Deletes every stored draft for this peer.
     */
    private void deleteDraftMessages() {
        ChatMessage[] stored = ImClient.getInstance().queryMessages(this.peerUserId, "client");
        if (stored != null) {
            int length = stored.length;

            for (int i = 0; i < length; ++i) {
                if (stored[i].type.equals("draft")) {
                    ImClient.getInstance().deleteMessage(stored[i]);
                }
            }
        }
    }

    private int panelHeight;

    private long lastEventTime;

    private int scrollState;

    private String replyContent;

    private String replyName;

    private LinearLayout replyLayout;

    private TextView replyTextView;

    private boolean isReplying;

    /**
     * Set when a loaded message has sendStatus 2. From then on, resend results from
     * MatchSendMsgFinish are applied straight away instead of being dropped.
     */
    private boolean awaitingReply;

    private ImageView explainButton;


    private String stickerKey;

    /**
     * True on first creation and false after resetState. onHistoryLoaded treats true as a fresh
     * load (merge or refresh) and false as an older page to prepend.
     */
    private boolean isAutoRefresh = true;

    private int stickerType;

    private boolean isUploading;

    private boolean isEmojiShown;

    private PopupWindow explainPopup;

    private ImageView heartButton;

    private LottieAnimationView heartAnimView;

    private GiftPromptDao promptDao;

    private boolean hasGiftMessage;

    /**
     * Own user id, set together with copyText in readIntentExtras and used by the media and heart
     * message factories.
     */
    private String selfUserId;

    private String peerNickName;

    private String peerAvatar;

    private int peerSex;

    private ImageView moreButton;


    private boolean hasPeerMessage;

    private TextView titleTextView;

    private boolean hasOwnMessage;

    private LinearLayout countdownLayout;

    private FrameLayout videoContainer;

    private View headerView;

    private int chatType2;

    private int lastIndex;

    private View dividerView;

    private boolean isLoading = false;

    private boolean isLoadingMore = false;

    private boolean isRefreshing = false;

    private boolean isReporting = false;

    private boolean isFirstTick = true;

    private int pageStart = 0;

    private int giftLayoutVisibility = 8;

    private boolean isLoadEnabled = true;


    // 长按消息弹出重发菜单
    private void showResendMenu(View view, int position) {
        // Single-item menu that resends a failed message. The row is removed, its status is set to
        // 2, its extra gets a goto URI (a default social channel JSON is used when it is empty),
        // and a missing gift id is read back from the content JSON. Then it is sent again and
        // appended at the end.
        ViewUtils.hideKeyboard(this);
        BottomMenuPopup menu = new BottomMenuPopup(this);
        menu.addItem("", true, new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                menu.dismiss();
                ChatMessage message = messages.get(position);
                messages.remove(position);
                chatAdapter.notifyItemRemoved(position + getHeaderCount());
                chatAdapter.refreshMediaItems(getHeaderCount());
                message.sendStatus = 2;
                String extra = message.extra;
                message.extra = ChatMessageFactory.withGotoUri(TextUtils.isEmpty(extra) ? "{\"channel\":\"social\"}" : extra,
                        hasLocalHistory, delaySeconds, selfUserId);
                if (message.type.equals("gift") && TextUtils.isEmpty(message.giftId)) {
                    String content = message.content;
                    try {
                        message.giftId = new JSONObject(content).getString("gift_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                sendMessage(message, true);
            }
        });
        menu.show(view);
    }


    /**
     * Deletes the message at position; positions past the end are ignored. A sent message (status
     * 1) of a user-visible type is deleted remotely on the background runner and then looked up
     * again by localId, since the list may have shifted meanwhile. Any other message is deleted
     * locally and removed at once.
     */
    final void deleteMessage(int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (position >= messages.size()) {
            return;
        }
        ChatMessage message = messages.get(position);
        String type = message.type;
        if (message.sendStatus == 1 && (type.equals("text") || type.equals("image") || type.equals("video") || type.equals("sound")
                || type.equals("heart") || type.equals("gift") || type.equals("call"))) {
            BackgroundTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatMessage target = message;
                    boolean removed = chatPresenter.deleteMessage(target, true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed && removed) {
                                for (int i = 0; i < messages.size(); i++) {
                                    // localId identifies the row even after other rows were added
                                    // or removed.
                                    if (messages.get(i).localId == target.localId) {
                                        messages.remove(i);
                                        chatAdapter.notifyItemRemoved(i + getHeaderCount());
                                        chatAdapter.refreshMediaItems(getHeaderCount());
                                        return;
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } else if (chatPresenter.deleteMessage(messages.get(position), false)) {
            messages.remove(position);
            chatAdapter.notifyItemRemoved(position + getHeaderCount());
            chatAdapter.refreshMediaItems(getHeaderCount());
        }
    }


    /**
     * Sends one entry per message kind (text, voice, picture, video, gift) to the chat statistics.
     */
    private void reportSendTypes() {
        HashMap<String, String> map = new HashMap<>();
        map.put("text", hasTextMessage ? "" : "");
        map.put("voice", hasSoundMessage ? "" : "");
        map.put("picture", hasImageMessage ? "" : "");
        map.put("video", hasVideoMessage ? "" : "");
        map.put("gift", !hasGiftMessage ? "" : "");
        StatsReporter.reportChat(this, map);
    }


    /**
     * Returns per-conversation fields to their starting values before onNewIntent loads another
     * peer. Header references are dropped after onNewIntent has removed those rows, and cursor
     * goes back to "0". isAutoRefresh ends up false, so later history results are prepended.
     */
    private void resetState() {
        inputEditText.setText("");
        if (replyLayout != null) {
            replyLayout.setVisibility(View.GONE);
        }
        if (replyTextView != null) {
            replyTextView.setVisibility(View.GONE);
        }
        explainButton.setVisibility(View.GONE);
        cameraContainer.setVisibility(View.GONE);
        loadingAnimView.setVisibility(View.GONE);
        if (videoContainer != null) {
            videoContainer.setVisibility(View.GONE);
        }
        surfaceView.setVisibility(View.GONE);
        animContainer.setVisibility(View.GONE);
        if (giftAnimView != null) {
            giftAnimView.setVisibility(View.GONE);
        }
        headerView = null;
        footerView = null;
        giftLayout = null;
        hintText = null;
        dividerView = null;
        replyContent = null;
        replyName = null;
        isLoading = false;
        isLoadingMore = false;
        isRefreshing = false;
        isReporting = false;
        isSending = false;
        isReplying = false;
        stickerKey = null;
        stickerType = 0;
        isEmojiShown = false;
        hasTextMessage = false;
        hasSoundMessage = false;
        hasImageMessage = false;
        hasVideoMessage = false;
        isBlocked = false;
        hasGiftMessage = false;
        peerUserId = null;
        selfUserId = null;
        peerNickName = null;
        peerAvatar = null;
        pageIndex = 1;
        relationType = 0;
        hasLocalHistory = false;
        draftText = null;
        addTime = 0;
        peerSex = 0;
        matchFrom = 0;
        hasPeerMessage = false;
        hasOwnMessage = false;
        isFirstTick = true;
        pageStart = 0;
        cursor = "0";
        isMatched = false;
        cameraImagePath = null;
        copyText = null;
        chatType2 = 0;
        lastIndex = 0;
        delaySeconds = 0;
        firstVisibleItem = 0;
        lastEventTime = 0L;
        isDestroyed = false;
        scrollState = 0;
        giftLayoutVisibility = 8;
        isKeyboardShown = false;
        isLoadEnabled = true;
        lastMessageId = -1L;
        clickedImageIndex = -1;
        unreadCount = 0;
        lastSearchKey = null;
        isAtBottom = true;
        awaitingReply = false;
        isAutoRefresh = false;
        isRecording = false;
        isUploading = false;
        lastSendTime = -1L;
        explainPopup = null;
        isPopupShowing = false;
    }


    /**
     * Reports a gift from its JSON. The gift_id, gift_price and gift_scene keys must all be
     * present, or the JSONException is printed and nothing is reported; empty id or price values
     * are reported as "0".
     */
    private void reportGiftSent(String giftJson) {
        try {
            JSONObject object = new JSONObject(giftJson);
            String giftId = object.getString("gift_id");
            String giftPrice = object.getString("gift_price");
            String giftScene = object.getString("gift_scene");
            HashMap<String, String> map = new HashMap<>();
            map.put("gift_id", TextUtils.isEmpty(giftId) ? "0" : giftId);
            map.put("gift_price", TextUtils.isEmpty(giftPrice) ? "0" : giftPrice);
            map.put("gifts_type", giftScene);
            StatsReporter.reportGifts(this, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * Returns null for a null path or a size below 1; otherwise the compressed copy's path, or the
     * source path when compression fails.
     */
    private String getCompressedImage(String path, int maxSize) {
        if (path != null && maxSize >= 1) {
            return saveCompressedImage(path, maxSize);
        }
        return null;
    }


    /**
     * Sends each picked image from the background runner: existing files are prepared and posted
     * as image messages, and missing ones show a toast on the UI thread. The width and height come
     * from the prepared strings, "0" when no thumbnail loaded.
     */
    private void sendImages(String[] paths, boolean original) {
        if (paths != null) {
            BackgroundTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (String path : paths) {
                        if (new File(path).exists()) {
                            // 路径、缩略图、宽、高
                            String[] info = prepareImageFile(path);
                            sendImageMessage(info[0], info[1], Integer.parseInt(info[2]), Integer.parseInt(info[3]), original);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(IMChatActivity.this, "\u6587\u4ef6\u5df2\u7ecf\u88ab\u5220\u9664", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
            });
        }
    }


    /**
     * Starts the expiry timer from a number of seconds. The clock text is written first and then
     * parsed back into milliseconds, plus 50 ms, for a timer that ticks each second. Each tick
     * moves the clock down by one second, updates the progress ring and may refresh the reply tip;
     * when the timer ends the chat is left and closed.
     */
    private void startCountdown(int seconds) {
        countdownProgress.setProgress(seconds, chatType2);
        showReplyTip(ViewUtils.formatDurationText(seconds));
        timeTextView.setText(ViewUtils.formatDurationClock(seconds));
        long millis = ViewUtils.parseClockSeconds(timeTextView.getText().toString()) * 1000L;
        (countDownTimer = new CountDownTimer(millis + 50L, 1000L) {
            @Override
            public void onFinish() {
                reloadChat();
                IMChatActivity.this.finish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // 第一次回调不计时
                if (!isFirstTick) {
                    // The clock text is the countdown's state: each tick reads it, takes one
                    // second off and writes it back, so "00:10:00" becomes "00:09:59".
                    String oldTime = timeTextView.getText().toString();
                    long remaining = ViewUtils.parseClockSeconds(oldTime) - 1L;
                    String newTime = ViewUtils.formatDurationClock((int) remaining);
                    timeTextView.setText(newTime);
                    updateTimeDivider(remaining, oldTime, newTime);
                    countdownProgress.setProgress((int) remaining, chatType2);
                } else {
                    // CountDownTimer calls onTick right after start, so the first call is skipped
                    // to keep the clock from dropping a second at once. Only resetState sets
                    // isFirstTick back to true, so a restarted countdown also counts on its first
                    // tick.
                    isFirstTick = false;
                }
            }
        }).start();
    }


    /**
     * Swaps the heart button for its animation, plays the full-screen heart 800 ms later, and
     * sends a heart message.
     */
    private void sendHeartMessage() {
        heartButton.setVisibility(View.GONE);
        heartAnimView.setVisibility(View.VISIBLE);
        heartAnimView.playAnimation();
        heartAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                heartButton.setVisibility(View.VISIBLE);
                heartAnimView.setVisibility(View.GONE);
                heartButton.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}

            @Override
            public void onAnimationStart(Animator animator) {}
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) {
                    return;
                }
                playAnimationThenHide();
            }
        }, 800L);
        ChatMessage message = ChatMessageFactory.createHeartMessage(selfUserId, peerUserId, hasLocalHistory, delaySeconds);
        StatHelper.onEvent(this, Strings.statSendHeart);
        sendMessage(message, false);
    }


    /**
     * Shows the chat explanation above the explain button, right-aligned: x = 4 dp + buttonWidth -
     * popupWidth, so a 60 px button, a 400 px popup and 12 px of margin give -328. Any tap on the
     * popup closes it.
     */
    private void showChatExplainPopup() {
        (explainPopup = PopupHelper.createPopup(this, Layouts.chatExplainPopup, true, android.R.style.Animation_Dialog,
                new PopupHelper.PopupListener() {
            @Override
            public void onShow(View view) {
                TextView explainText = (TextView) view.findViewById(Ids.chatExplainText);
                explainText.setText((peerSex == 1 ? ""
                        : "") + explainText.getText());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        explainPopup.dismiss();
                    }
                });
            }

            @Override
            public void onDismiss() {}
        })).getContentView().measure(0, 0);
        int width = explainButton.getWidth();
        int height = explainButton.getHeight();
        int measuredWidth = explainPopup.getContentView().getMeasuredWidth();
        int measuredHeight = explainPopup.getContentView().getMeasuredHeight();
        // 显示在按钮上方，右对齐
        PopupHelper.showPopup(this, explainPopup, explainButton, 1.0F, ViewUtils.dp2px(this, 4.0F) + width - measuredWidth,
                -height - measuredHeight);
    }


    /**
     * Main-thread entry for every outgoing message. It stamps the sender, appends the row,
     * scrolls, and hands the send to the presenter on the background runner. onMessageUpdated
     * later finds the row again by localId; nothing is sent once the activity is destroyed.
     */
    private void sendMessage(ChatMessage message, boolean resend) {
        if (isDestroyed) {
            return;
        }
        message.senderId = UserPrefs.getUserId(this);
        messages.add(message);
        chatAdapter.notifyItemInserted(messages.size() - 1 + getHeaderCount());
        scrollToBottomDelayed(100);
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                chatPresenter.sendMessage(message, resend);
            }
        });
    }


    /**
     * Opens the picture preview on one path; a null path shows a toast instead.
     */
    private void openImagePreview(String path) {
        if (path != null) {
            HashMap map = new HashMap<>();
            map.put("", new String[]{path});
            ActivityRouter.open(this, ActivityRoutes.IMAGE_PREVIEW, map);
        } else {
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the image message on the main thread. Width and height go into its content JSON as
     * {"width":..., "height":...}.
     */
    private void sendImageMessage(String path, String thumbPath, int width, int height, boolean original) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatMessage message = ChatMessageFactory.createImageMessage(selfUserId,
                        peerUserId, path, thumbPath, original, hasLocalHistory, delaySeconds);
                JSONObject object = new JSONObject();
                try {
                    object.put("width", width);
                    object.put("height", height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.content = object.toString();
                sendMessage(message, false);
            }
        });
    }


    /**
     * Handles messages pushed for this chat. Messages from any sender other than the peer are
     * dropped. Read-state messages only raise the read time, and other types first trigger their
     * side effects (animations, uploads, closing on unmatch, ban and avatar flags, countdown
     * extension). New ids are then appended, the newest id is reported, and rows past the old read
     * mark are refreshed.
     */
    @Override
    public void onMessagesLoaded(ArrayList<ChatMessage> newMessages) {
        if (isDestroyed) {
            return;
        }
        ArrayList<ChatMessage> adjustedMessages = replaceOfficialIntroText(newMessages);
        if (adjustedMessages == null) {
            return;
        }

        for (int i = 0; i < adjustedMessages.size(); i++) {
            String sender = adjustedMessages.get(i).senderId;
            if (!TextUtils.isEmpty(sender) && !sender.equals(peerUserId)) {
                // Removing at i and stepping i back keeps the next element from being skipped.
                adjustedMessages.remove(i);
                i--;
            }
        }
        if (adjustedMessages.size() == 0) {
            return;
        }

        ArrayList<ChatMessage> messagesToInsert = new ArrayList<>();
        long stateMessageTime = 0L;
        // Any message from the peer shows the "both online" line.
        onlineStatusView.setText("好巧，都在线");
        for (int i = 0; i < adjustedMessages.size(); i++) {
            ChatMessage current = adjustedMessages.get(i);
            int sendStatus = current.status;
            // Read-state messages carry a read time and are never shown; the largest time seen
            // wins.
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
                        ToastUtils.showToast(this, "对方已解除匹配", Toast.LENGTH_SHORT, 0);
                        // The peer ended the match: the draft is saved, the chat rejoined and the
                        // page closed.
                        reloadChat();
                        finish();
                    } else if (customType.equals("ShowIconTypeChanged")) {
                        chatPresenter.loadUserRelation(peerUserId);
                        // An icon type change only reloads the relation; the notice itself is not
                        // shown.
                        continue;
                    } else if ("BanTalk".equals(current.customType)) {
                        // A ban notice with content updates the ban flags and is never shown,
                        // whether or not its JSON parses. With empty content it falls through and
                        // can be shown.
                        if (!TextUtils.isEmpty(current.content)) {
                            try {
                                JSONObject customJson = new JSONObject(current.content);
                                if (customJson.has("is_ban")) {
                                    UserPrefs.setBanTalk(this, customJson.getBoolean("is_ban"));
                                }
                                UserPrefs.setBanTalkInfo(this, customJson.getString("data"));
                                EventBus.getDefault().post(new EventMessage(EventId.BAN_TALK_STATUS));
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
                            // A delay tip adds one day. The countdown restarts from the clock's
                            // current seconds plus 86400, so 7200 seconds left become 93600.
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
                // Ids already in the list are skipped, so a message delivered twice is shown once.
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
            // Delay tips already extended the countdown above and are not added to the list.
            messagesToInsert.removeAll(filtered);
        }

        int insertCount = messagesToInsert.size();
        if (insertCount > 0) {
            this.messages.addAll(messagesToInsert);
            if (isDestroyed) {
                return;
            }
            // New rows start right after the old ones: with 10 shown, 2 added and 1 header, the
            // range starts at 12 - 2 + 1 = 11 and holds 2 rows.
            this.chatAdapter.notifyItemRangeInserted((this.messages.size() - messagesToInsert.size()) + getHeaderCount(), messagesToInsert.size());
            scrollToBottomDelayed(200);
            // Tracks the largest id among the new messages; every msgId must parse as a long here.
            this.lastMessageId2 = "0";
            for (int i = 0; i < insertCount; i++) {
                ChatMessage newMessage = messagesToInsert.get(i);
                String msgKey = newMessage.msgId;
                if (Long.valueOf(this.lastMessageId2).longValue() < Long.valueOf(msgKey).longValue()) {
                    this.lastMessageId2 = msgKey;
                }
                // A real message from the peer during the greeting stage may unlock the input.
                if (this.isMatched) {
                    String messageStatus = newMessage.msgType;
                    if (this.isMatched && !messageStatus.equals("tips") && !messageStatus.equals("custom") && !messageStatus.equals("sysmsg")) {
                        this.hasUnreadMessage = true;
                        refreshInputState();
                    }
                }
            }
            // While paused (isLoadEnabled false) the id is only kept; onStart reports it on
            // return.
            if (isLoadEnabled && Long.valueOf(lastMessageId2).longValue() > 0L) {
                this.chatPresenter.addPendingId(this.lastMessageId2);
            }
        }

        // Refresh the read state of messages newer than the previous read time
        if (stateMessageTime > 0L) {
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
            // Every row from the first one newer than the old mark is redrawn with the new read
            // time.
            this.cursor = "" + stateMessageTime;
            this.chatAdapter.setLastReadTime(this.cursor);
            if (isDestroyed) {
                return;
            }
            for (int i = readMarkerIndex; i < this.messages.size(); i++) {
                ChatMessage messageItem = this.messages.get(i);
                this.chatAdapter.updateStatus(messageItem, getHeaderCount() + i);
            }
        }
    }

    private RelativeLayout titleLayout;

    private int pendingCount;

    /**
     * Cleared by onMessageUpdated once no message in the list has status 2.
     */
    private boolean hasPendingMessages;

    private boolean reportSucceeded;

    private TextView timeText;

    private PopupWindow moreMenuPopup2;

    private TextView confirmText;

    private TextView cancelText;

    /**
     * Set when, during the greeting stage, one of this user's messages is reported sent
     * (sendStatus 1).
     */
    private boolean hasSentMessage;

    private ValueAnimator alphaAnimator;

    private TextView flowerLabel;

    private TextView flowerCountText;

    private View bottomView;

    /**
     * Holds the peer's sex from the relation; compared with 2 together with lastScrollPos.
     */
    private int chatType;

    /**
     * Holds this user's sex from the relation; compared with 1 together with chatType, and passed
     * to the message factories.
     */
    private int lastScrollPos;


    /**
     * Puts an older page at the top of the list and stops the refresh spinner. A page shorter than
     * twice pageSize (16) ends the history: the hot topic rows are added and lastMessageId becomes
     * -1. Otherwise the next request starts just before the page's first sequence, so a first
     * sequence of 120 gives 119.
     */
    private void prependMessages(ArrayList<ChatMessage> items) {
        if (this.isDestroyed) {
            return;
        }
        ArrayList<ChatMessage> replaced = this.replaceOfficialIntroText(items);
        this.refreshLayout.setRefreshing(false);
        if (replaced != null) {
            int size = replaced.size();
            this.messages.addAll(0, replaced);
            this.chatAdapter.notifyItemRangeInserted(this.getHeaderCount() + 0, size);
            // Scrolls up 80 dp so the newly added rows show above the old top.
            this.messageList.smoothScrollBy(0, -ViewUtils.dpToPx(this, 80.0F));
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!IMChatActivity.this.isDestroyed) {
                        IMChatActivity.this.chatAdapter.refreshMediaItems(IMChatActivity.this.getHeaderCount());
                    }
                }
            }, 300L);
            if (size < this.pageSize * 2) {
                // For that user and peer pairing in the greeting stage, only the info footer is
                // added and no topics are fetched (null topics).
                if (this.isMatched && this.lastScrollPos == 1 && this.chatType == 2) {
                    this.onHotTopicsLoaded(null);
                } else {
                    this.chatPresenter.loadHotTopics(this.peerUserId);
                }

                this.lastMessageId = -1L;
            } else {
                this.lastMessageId = replaced.get(0).sequence - 1L;
            }
        } else {
            if (this.isMatched && this.lastScrollPos == 1 && this.chatType == 2) {
                this.onHotTopicsLoaded(null);
            } else {
                this.chatPresenter.loadHotTopics(this.peerUserId);
            }

            this.lastMessageId = -1L;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!IMChatActivity.this.isDestroyed) {
                        IMChatActivity.this.messageList.smoothScrollBy(0, -ViewUtils.dpToPx(IMChatActivity.this, 45.0F));
                    }
                }
            }, 300L);
        }
    }


    /**
     * Enables and dims groups of controls: voiceMode covers the text input, emoji, gift and add
     * buttons; blocked covers the two panel buttons; loading covers the photo, call and voice call
     * buttons. A disabled control is shown at alpha 0.5.
     */
    private void setInputEnabled(boolean voiceMode, boolean blocked, boolean loading) {
        this.inputEditText.setEnabled(voiceMode);
        this.inputEditText.setAlpha(voiceMode ? 1f : 0.5f);
        this.emojiButton2.setEnabled(voiceMode);
        this.emojiButton2.setAlpha(voiceMode ? 1f : 0.5f);
        this.giftIcon.setEnabled(voiceMode);
        this.giftIcon.setAlpha(voiceMode ? 1f : 0.5f);
        this.addButton.setEnabled(voiceMode);
        this.addButton.setAlpha(voiceMode ? 1f : 0.5f);

        bannerLayout.setEnabled(blocked);
        bannerLayout.setAlpha(blocked ? 1f : 0.5f);
        againGiftLayout.setEnabled(blocked);
        againGiftLayout.setAlpha(blocked ? 1f : 0.5f);
        photoLayout.setEnabled(loading);
        photoLayout.setAlpha(loading ? 1f : 0.5f);
        callLayout.setEnabled(loading);
        callLayout.setAlpha(loading ? 1f : 0.5f);
        bottomLayout3.setEnabled(loading);
        bottomLayout3.setAlpha(loading ? 1f : 0.5f);
    }


    /**
     * A fresh load of the conversation (local history merged with what the server kept): shows
     * the list, new messages below the old ones, and the hot topics once history ends.
     */
    private void onLocalMessagesLoaded(ArrayList<ChatMessage> list) {
        int i = 0;
        // Held false until onStart, so ids from this load are not reported while the page is still
        // settling.
        isLoadEnabled = false;
        // With local history, the relation is refreshed and recent stored records are merged on
        // the main thread after being read on the background runner.
        if (hasLocalHistory) {
            chatPresenter.loadUserRelation(peerUserId);
            BackgroundTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ImClient.getInstance().loadRecentMessages(peerUserId, new ImClient.RecordCallback() {
                        @Override
                        public void onRecords(ArrayList<ChatMessage> records) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed) {
                                        return;
                                    }
                                    handleReceivedMessages(records);
                                }
                            });
                        }
                    });
                }
            });
        }
        if (lastIndex != 0) {
            hasLocalHistory = true;
        }
        if (list != null) {
            // 去重
            for (int j = 0; j < list.size(); j++) {
                for (int k = list.size() - 1; k > j; k--) {
                    if (list.get(k).id == list.get(j).id) {
                        list.remove(k);
                    }
                }
            }
            int size = list.size();
            // 过滤收到的提示消息和草稿
            List<Integer> itemsToRemove = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                ChatMessage message = list.get(j);
                String type = message.type;
                int direction = message.direction;
                if (direction == 1 && type.equals("tips") || direction == 1 && type.equals("") || type.equals("draft")) {
                    itemsToRemove.add(j);
                }
            }
            for (int j = itemsToRemove.size() - 1; j >= 0; j--) {
                list.remove((int) itemsToRemove.get(j));
            }
            // 移除页面上已有的消息
            for (int j = 0; j < list.size(); j++) {
                for (int k = messages.size() - 1; k >= 0; k--) {
                    if (messages.get(k).id == list.get(j).id) {
                        list.remove(j);
                        j--;
                        break;
                    }
                }
            }
            int addedCount = list.size();
            ArrayList<ChatMessage> displayList = replaceOfficialIntroText(list);
            // During the greeting stage it records whether the peer's messages were delivered and
            // whether this user sent a real message.
            if (isMatched) {
                for (int j = 0; j < addedCount; j++) {
                    ChatMessage message = displayList.get(j);
                    if (message.direction == 1) {
                        if (message.sendStatus == 1) {
                            hasPeerMessage = true;
                        }
                    } else {
                        String type = message.type;
                        if (!type.equals("tips") && !type.equals("custom") && !type.equals("")) {
                            hasOwnMessage = true;
                        }
                    }
                }
            }
            // A load that isn't a fresh refresh fetches the hot topics; a fresh load with new rows
            // sets the next page to start just before the first new timestamp.
            if (!isAutoRefresh) {
                if (delaySeconds == 1 && chatType2 == 2 && isMatched) {
                    onHotTopicsLoaded(null);
                } else {
                    chatPresenter.loadHotTopics(peerUserId);
                }
            } else if (addedCount > 0) { // messages already shown (delivered while the page loaded) leave nothing to add
                lastMessageId = displayList.get(0).timestamp - 1L;
            }
            if (isDestroyed) {
                return;
            }
            messages.addAll(displayList);
            chatAdapter.notifyItemRangeInserted(messages.size() - addedCount + getHeaderCount(), addedCount);
            // Scrolls to the spacer footer, which is the adapter's last item.
            messageList.smoothScrollToPosition(messages.size() + getHeaderCount());
            // After 50 ms the list is scrolled, its scrolling set through setScrollEnabled(false),
            // and shown, and the gifts are loaded. A non-official chat whose newest message is
            // more than a day old (for example 90000 s) gets the greeting tip.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }
                    scrollToBottomDelayed(200);
                    layoutManager.setScrollEnabled(false);
                    messageList.setVisibility(View.VISIBLE);
                    chatPresenter.loadGifts();
                    // 最后一条消息超过一天
                    if (hasLocalHistory && relationType == 0 && messages.size() > 0) {
                        long lastTime = messages.get(messages.size() - 1).timestamp;
                        if (System.currentTimeMillis() / 1000L - lastTime > 86400L) {
                            addTipsMessage();
                        }
                    }
                }
            }, 50L);
            // Restores the draft after the rows are in place.
            restoreDraftAndInit();
            // Posted so the input state is checked after the list has laid out.
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    refreshInputState();
                }
            });
            for (int j = 0; j < addedCount; j++) {
                ChatMessage message = displayList.get(j);
                String type = message.type;
                // A message with sendStatus 2 means resend results should be applied directly from
                // now on.
                if (message.sendStatus == 2) {
                    awaitingReply = true;
                }
                String fileUrl = message.fileUrl;
                // 上传失败的语音消息
                if (type.equals("sound") && TextUtils.isEmpty(fileUrl)) {
                    uploadVoice(message);
                }
            }
            // Replays resend results that were queued during the load and then clears the queue.
            if (awaitingReply) {
                for (; i < pendingMessages.size(); i++) {
                    onMessageUpdated(pendingMessages.get(i), true);
                }
                pendingMessages.clear();
            }
        } else {
            if (isDestroyed) {
                return;
            }
            // With no list, the empty chat still shows the hot topics. In the greeting stage it
            // also shows the explain popup the first time (remembered through the
            // "ChatExplainFlag" help flag) and the gift prompt while its stored mode is "0".
            messageList.setVisibility(View.VISIBLE);
            layoutManager.setScrollEnabled(false);
            if (isMatched && delaySeconds == 1 && chatType2 == 2) {
                onHotTopicsLoaded(null);
            } else {
                chatPresenter.loadHotTopics(peerUserId);
            }
            if (isMatched) {
                if (UserPrefs.isHelpNotShown(this, "ChatExplainFlag")) {
                    explainButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed && explainButton.getVisibility() == View.VISIBLE) {
                                UserPrefs.addHelpFlag(IMChatActivity.this, "ChatExplainFlag");
                                showChatExplainPopup();
                            }
                        }
                    });
                }
                if ((promptDao = new GiftPromptDao(this)).findModeByReceiver(peerUserId).equals("0")) {
                    showPopupMenu(giftButton);
                }
            }
        }
    }


    /**
     * Merges server items into local messages: items whose packetId already occurs among the local
     * ones are dropped, the rest are appended, and the result goes to onLocalMessagesLoaded.
     * Either list may be null or empty. `messages` here is the parameter, which hides the field of
     * the same name.
     */
    final void mergeMessages(ArrayList<ChatMessage> messages, ArrayList<ChatMessage> dateItems) {
        if (dateItems != null && dateItems.size() != 0) {
            if (messages != null && messages.size() != 0) {
                List<Integer> indexList = new ArrayList<>();

                for (int i = 0; i < dateItems.size(); ++i) {
                    String packetId = dateItems.get(i).packetId;
                    for (int j = 0; j < messages.size(); ++j) {
                        String existId = messages.get(j).packetId;
                        if (!TextUtils.isEmpty(existId) && existId.equals(packetId)) {
                            indexList.add(Integer.valueOf(i));
                        }
                    }
                }

                for (int i = indexList.size() - 1; i >= 0; --i) {
                    dateItems.remove(indexList.get(i).intValue());
                }

                messages.addAll(dateItems);
                this.onLocalMessagesLoaded(messages);
            } else {
                this.onLocalMessagesLoaded(dateItems);
            }

        } else {
            this.onLocalMessagesLoaded(messages);
        }
    }


    //发送视频消息
    private void sendVideo(final boolean isOriginal, final String path) {
        // On the background runner it saves a frame of the video, probes the video size, and
        // prepares the frame as the thumbnail (second entry of prepareImageFile's result). It then
        // sends through the video message builder; a null path sends nothing.
        if (path != null) {
            BackgroundTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String videoImgPath = ViewUtils.saveVideoFrame(path);
                    AVInfo info = VideoCompressor.probeInfo(path, false);
                    String[] tempImgPath = IMChatActivity.this.prepareImageFile(videoImgPath);
                    int width = info.width;
                    int height = info.height;
                    String tempImagePath = tempImgPath[1];
                    IMChatActivity.this.sendImageMessage(width, height, tempImagePath, path, isOriginal);
                }
            });
        }

    }


    //重新加入
    private void reloadChat() {
        // Run before the page closes: saves the draft, rejoins the chat on the presenter and
        // reports the kinds of messages sent.
        this.saveDraft();
        this.chatPresenter.joinChat();
        this.reportSendTypes();
    }


    //上传录制音频
    private void uploadVoice(ChatMessage msg) {
        // Gives the message and a fresh .spx file name (time stamp plus a random number) to
        // AudioUploadTask on the background runner.
        String fileName = ((new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + "_" + (int) (Math.random() * 100000.0D))
                .replaceAll(" ", "_").replaceAll(":", "_");
        String spxName = (new File(fileName)).getName() + ".spx";
        BackgroundTaskRunner.getInstance().execute(new AudioUploadTask(this, msg, spxName));
    }


    //显示回复提示
    private void showReplyTip(String nickname) {
        // Puts the remaining time text into the name view, coloured green. Span flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE. The span starts at 3, after the three-character prefix, so a
        // 3-character time covers characters 3 to 6.
        SpannableStringBuilder builder = new SpannableStringBuilder("请在" + nickname + "内彼此互动（点赞也算），否则配对就会解除。");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#2ed352"));
        builder.setSpan(span, 2, nickname.length() + 2, 33);

        SpannableStringBuilder builders = new SpannableStringBuilder("你还剩" + nickname + "可以回复对方！");
        ForegroundColorSpan spans = new ForegroundColorSpan(Color.parseColor("#2ed352"));
        builders.setSpan(spans, 3, nickname.length() + 3, 33);
        this.nameView.setText(builders);
    }


    //加载音频
    private void loadAudio(final MatchWavePlayView view, String url) {
        // Downloads the voice intro into the user record folder as m4a, reusing a cached copy. The
        // player is ready only if the file really exists; every other outcome shows the failed
        // state.
        view.showLoadingState();
        FileDownloader.getInstance().downloadCached(url, PathConfig.userRecordPath, "m4a", new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String cachePath) {
                if ((new File(cachePath)).exists()) {
                    view.showSuccessState();
                    view.setAudioPath(cachePath);
                } else {
                    view.showFailState();
                }

            }

            @Override
            public void onError(Exception e) {
                view.showFailState();
            }
        });
    }


    /**
     * Photo or video choice dialog, built once and reused. Its two buttons go to onClick: confirm
     * takes a photo, cancel records a video. It opens centered over a 0.5 dim.
     */
    private void showMenuDialog() {
        if (this.moreMenuPopup2 == null) {
            this.moreMenuPopup2 = PopupHelper.createPopup(this, ResourceIds.dialogConfirm, true, android.R.style.Animation_Dialog, new PopupHelper.PopupListener() {
                @Override
                public void onShow(View view) {
                    IMChatActivity.this.confirmText = (TextView) view.findViewById(IdRes2.confirmButton);
                    IMChatActivity.this.cancelText = (TextView) view.findViewById(IdRes2.cancelButton);
                    IMChatActivity.this.confirmText.setOnClickListener(IMChatActivity.this);
                    IMChatActivity.this.cancelText.setOnClickListener(IMChatActivity.this);
                }

                @Override
                public void onDismiss() {
                }
            });
        }

        PopupHelper.showPopupAtGravity(this, this.moreMenuPopup2, Gravity.CENTER, 0.5F);
    }


    /**
     * Applies a send status update on the main thread. It saves the message, may unlock the
     * greeting-stage input once the user's message is sent, and replaces the row with the same
     * localId at the same index. It also clears hasPendingMessages when no message is still being
     * sent.
     */
    @Override
    public void onMessageUpdated(final ChatMessage msg, boolean isSelf) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (IMChatActivity.this.isDestroyed) {
                    return;
                }
                if (msg != null) {
                    IMChatActivity.this.chatPresenter.updateMessage(msg);
                    if (IMChatActivity.this.isMatched && msg.sendStatus == 1) {
                        IMChatActivity.this.hasSentMessage = true;
                        IMChatActivity.this.refreshInputState();
                    }
                    long localId = msg.localId;
                    for (int i = 0; i < IMChatActivity.this.messages.size(); i++) {
                        if (localId == IMChatActivity.this.messages.get(i).localId) {
                            IMChatActivity.this.messages.remove(i);
                            IMChatActivity.this.messages.add(i, msg);
                            IMChatActivity.this.chatAdapter.updateStatus(msg, i + IMChatActivity.this.getHeaderCount());
                            break;
                        }
                    }
                    if (IMChatActivity.this.hasPendingMessages) {
                        // status 2: a message that is still being sent
                        int sending = 0;
                        for (int i = 0; i < IMChatActivity.this.messages.size(); i++) {
                            if (IMChatActivity.this.messages.get(i).status == 2) {
                                sending = 1;
                            }
                        }
                        if (sending == 0) {
                            IMChatActivity.this.hasPendingMessages = false;
                        }
                    }
                }
            }
        });
    }


    /**
     * A report succeeded. For a report from a system tip, the reported message is deleted from the
     * store and the list, and the complaint is sent to statistics.
     */
    @Override
    public void onBaseResult(BaseModel object) {
        this.reportSucceeded = true;
        ToastUtils.showToast(this, "举报成功", Toast.LENGTH_SHORT, 1);
        StatHelper.onEventRes(this, StringRes2.reportSuccess);
        if (this.pendingReportIndex != -1) {
            this.chatPresenter.deleteMessage(this.messages.get(this.pendingReportIndex), false);
            this.messages.remove(this.pendingReportIndex);
            if (this.isDestroyed) {
                return;
            }
            this.chatAdapter.notifyItemRemoved(this.pendingReportIndex + this.getHeaderCount());
            this.chatAdapter.refreshMediaItems(this.getHeaderCount());

            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("report_type", "系统提示举报");
                hashMap.put("report_reson", "色情低俗");
                hashMap.put("report_from", "聊天");
                StatsReporter.reportComplaint(this, hashMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Number of rows above the messages, one for each of: profile header, info footer, hot topic
     * divider and greeting card. With all four present it is 4. Every adapter notify adds this
     * offset to the list index.
     */
    public int getHeaderCount() {
        int count;
        if (this.contentView != null) {
            count = 1;
        } else {
            count = 0;
        }
        if (this.footerView != null) {
            count++;
        }
        if (this.dividerView != null) {
            count++;
        }
        return this.bottomView != null ? count + 1 : count;
    }


    /**
     * The wallet balance changed: the badge is set to the fetched amount.
     */
    @Override
    public void onBudsCountChangeClick() {
        WalletLauncher.fetchVirtualMoney(UserPrefs.getUserId(this), new WalletLauncher.AmountCallback() {
            @Override
            public void onAmount(int count) {
                IMChatActivity.this.badgeTextView.setText("" + count);
            }
        });
    }


    @Override
    public void onCancelResult(Object obj, int errorCode, String msg) {
        ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT, 0);
    }


    /**
     * A call message created elsewhere is appended to the end of this chat.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void Event(EventMessage message) {
        EventId messageId = message.getEventId();
        Object[] args = message.getArgs();
        if (messageId == EventId.INSERT_CALL_MESSAGE && args != null && args.length > 0) {
            ChatMessage msg = (ChatMessage) args[0];
            this.messages.add(msg);
            this.chatAdapter.notifyItemInserted(this.getHeaderCount() + this.messages.size() - 1);
            this.scrollToBottomDelayed(100);
        }
    }


    /**
     * Bubble sort by sequence, n passes of n - 1 comparisons. Equal sequences are never swapped,
     * so their order is kept. It ends with a full redraw and a scroll to the end.
     */
    public void sortAndRefresh() {
        for (int i = 0; i < this.messages.size(); ++i) {
            for (int j = 0; j < this.messages.size() - 1; ++j) {
                if (this.messages.get(j).sequence > this.messages.get(j + 1).sequence) {
                    Collections.swap(this.messages, j, j + 1);
                }
            }
        }

        if (!this.isDestroyed) {
            this.chatAdapter.notifyDataSetChanged();
            this.scrollToBottomDelayed(200);
        }
    }


    /**
     * For a report from a system tip with more than four reasons, the fifth reason (index 4) is
     * used directly. Otherwise a menu lists every reason and the chosen one is reported against
     * the peer; an empty or null list shows nothing.
     */
    @Override
    public void onReportReasons(final ArrayList<ReportData> data) {
        if (data != null && data.size() != 0) {
            if (this.pendingReportIndex != -1 && data.size() > 4) {
                data.get(4).reportUserId = this.peerUserId;
                this.chatPresenter.reportUser(data.get(4));
                return;
            }
            final BottomMenuPopup popup = new BottomMenuPopup(this);

            for (int i = 0; i < data.size(); ++i) {
                final int position = i;
                popup.addItem(data.get(i).content, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        data.get(position).reportUserId = IMChatActivity.this.peerUserId;
                        IMChatActivity.this.reportPresenter.report(data.get(position).reportUserId, 1, 0,
                                data.get(position).type, data.get(position).content);
                    }
                });
            }

            popup.show(this.emojiPanelLayout);
        }
    }


    /**
     * Saves a non-empty greeting text and tells the one-key send page.
     */
    @Override
    public void onGreetMsgLoaded(UserGreetMsgModel model) {
        if (model != null) {
            String greetingContent = model.greeting_content;
            if (!TextUtils.isEmpty(greetingContent)) {
                UserPrefs.setGreetingContent(this, greetingContent);
                List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof OneKeySendFragment) {
                        ((OneKeySendFragment) fragment).onGreetingSent();
                    }
                }
            }
        }
    }


    public void onGiftSelected(IMChatGiftsModel.GiftDetail gift) {
        this.selectedGift = gift;
        StatHelper.onEventRes(this, StringRes2.giftSendClick);
        // Both the shown balance and the price must be plain integers, or parseInt throws. The
        // balance text is the number written by addToBadgeCount and onBudsCountChangeClick.
        if (Integer.parseInt(this.badgeTextView.getText().toString()) >= Integer.parseInt(gift.price)) {
            // canSendGift is cleared before the request and is set back once the server answers
            // (onGradualGift), so taps meanwhile send nothing.
            if (this.canSendGift) {
                this.canSendGift = false;
                this.chatPresenter.loadGradualGift(this.peerUserId, gift.id);
            }
        } else {
            StatHelper.onEventRes(this, StringRes2.flowerNotEnough);
            this.showFlowerRechargeDialog(this.badgeTextView);
        }
    }


    /**
     * Puts a voice or gift row back in its idle state: default icon, animation stopped at frame 0.
     * It also stops the player if it is playing.
     */
    public void resetGiftAnimation(ImageView view, LottieAnimationView animationView) {
        view.setImageResource(DrawableIds.giftBoxDefault);
        animationView.cancelAnimation();
        animationView.setFrame(0);
        if (this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
        }
    }


    @Override
    public void onObjectResult(BaseModel<Object> model) {
        NotificationCenter.getInstance().refreshUnread(this.getApplicationContext());
    }

    private int reloadPage;


    /**
     * Newest incoming message id as a numeric string, "0" when none. onStart parses it and reports
     * it after a pause.
     */
    private String lastMessageId2;


    /**
     * Avatar display type, 1 or 2; the bottom panel toggles between them, and the server's result
     * code replaces it.
     */
    private int iconType = 1;

    private int playingVoiceState = 0;


    @Override
    public void onActionFailed(Object request, int errorCode, String errorMsg) {
        ToastUtils.showToast(this, errorMsg, Toast.LENGTH_SHORT, 0);
        isFirstLoad = true;
    }


    /**
     * Handles the presenter's flag: true announces the unmatch through the event bus and closes
     * the chat; false does nothing.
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
     * Leaves voice mode for text. A recording still in progress is cancelled, marked first so no
     * permission toast follows. Nothing happens when text mode is already shown.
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


    /**
     * Resend results are queued while a fresh load runs and applied at once when awaitingReply is
     * set; otherwise they are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MatchSendMsgFinish(RepeatSendMsgFinish event) {
        ChatMessage message = event.getMqttChatMsgVerS();
        if (isAutoRefresh) {
            pendingMessages.add(message);
        } else if (awaitingReply) {
            onMessageUpdated(message, true);
        }
    }


    @Override
    public void onError(int result, String error) {
        ToastUtils.showToast(this, error, Toast.LENGTH_SHORT, 0);
    }


    /**
     * Opening the gift header enables the wallet bar, changes the hint and sets isBlocked. The
     * normal header slides out to the right as the gift header slides in from the left, both in
     * 300 ms. Closing only resets the icon.
     */
    public void showGiftPanel(boolean isShowing) {
        if (isShowing) {
            actionBarLayout.setEnabled(true);
            actionBarLayout.setVisibility(View.VISIBLE);
            emotionIconView.setImageResource(DrawableIds.chat_icon_keyboard);
            setInputHint("送个什么见面礼？");
            isBlocked = true;
            final LinearLayout targetView = headerLayout;
            SwipeAnimations.animateTranslationX(targetView, 0, targetView.getWidth(), 300);
            SwipeAnimations.animateAlpha(headerLayout, 1.0f, 0.0f, 300);
            final RelativeLayout giftPanel = giftPanelLayout2;
            SwipeAnimations.animateTranslationX(giftPanel, -giftPanel.getWidth(), 0, 300);
            SwipeAnimations.animateAlpha(giftPanelLayout2, 0.0f, 1.0f, 300);
        } else {
            emotionIconView.setImageResource(DrawableIds.chat_icon_emotion);
        }
    }


    /**
     * Slides the normal header back and the gift header out. With false only the icon changes. The
     * end listener resets the camera icon and, for the greeting-stage pairing with no message yet,
     * hides the keyboard.
     */
    public void hideGiftPanel(final boolean panelHidden) {
        emotionIconView.setImageResource(DrawableIds.chat_icon_keyboard);
        if (!panelHidden) {
            return;
        }

        actionBarLayout.setEnabled(false);
        StatHelper.onEventRes(this, StringIds.stat_gift_panel_hide);
        if (!isMatched) {
            setInputHint("请输入内容");
        }
        isBlocked = false;
        final LinearLayout targetView = headerLayout;
        final ObjectAnimator animator1 = SwipeAnimations.animateTranslationX(targetView, targetView.getWidth(), 0, 300);
        SwipeAnimations.animateAlpha(headerLayout, 0.0f, 1.0f, 300);
        final RelativeLayout giftPanel = giftPanelLayout2;
        SwipeAnimations.animateTranslationX(giftPanel, 0, -giftPanel.getWidth(), 300);
        SwipeAnimations.animateAlpha(giftPanelLayout2, 1.0f, 0.0f, 300);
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


    /**
     * The server's result code becomes the new icon type, and the relation is reloaded to show it.
     */
    @Override
    public void onResultWithCode(BaseModel<Object> response, int errorCode) {
        iconType = errorCode;
        chatPresenter.loadUserRelation(peerUserId);
    }


    @Override
    public void onSuccessResult(BaseModel<Object> response) {
        NotificationCenter.getInstance().loadNewArticles(getApplicationContext());
    }


    @Override
    public void onHotTopicsFailed(ArrayList<HotChatTopic> response, int errorCode, String errorMsg) {
        onHotTopicsLoaded(null);
    }


    /**
     * Applies the relation result: it enables input, sends the pending friend actions, and shows
     * verification, VIP, distance and changed avatars. It copies the ship fields that drive the
     * greeting stage, the header rows and the call checks. It then either refreshes sent rows or,
     * without local history, registers the send listener and loads the first page.
     */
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
        lastScrollPos = userInfo.sex;
        chatType = friendInfo.sex;
        firstVisibleItem = shipInfo.type;
        matchFrom = shipInfo.match_from;
        chatStatus2 = shipInfo.is_master;
        lastEventTime = System.currentTimeMillis() / 1000;
        // Ship type 0 is the greeting stage. For that user and peer pairing, except origin 2, text
        // input stays off while the panels and call buttons stay on.
        if (firstVisibleItem == 0) {
            isMatched = true;
            if (lastScrollPos == 1 && chatType == 2 && matchFrom != 2) {
                setInputEnabled(false, true, true);
            }
            // Origin 2 adds a greeting card as the third header: who greeted whom, plus a
            // verification shortcut when this user's status is 3.
            if (model.ship.from == 2) {
                bottomView = LayoutInflater.from(this).inflate(LayoutIds.layout_chat_bottom_item, null, false);
                TextView titleView = (TextView) bottomView.findViewById(ViewIds.tv_chat_find_title);
                TextView subtitleView = (TextView) bottomView.findViewById(ViewIds.tv_chat_find_one);
                TextView actionView = (TextView) bottomView.findViewById(ViewIds.tv_chat_find_two);
                subtitleView.setVisibility(View.VISIBLE);
                actionView.setOnTouchListener(ViewUtils.createAlphaPressListener());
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
            setInputHint("请输入内容");
        }
        // Only non-official chats get the profile header; the avatar toggle panel shows for ship
        // type 1 when the cartoon state is enabled.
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
                int status = message.sendStatus;
                if (status == 1) {
                    chatAdapter.updateStatus(message, i + getHeaderCount());
                }
            }
        } else {
            chatPresenter.registerSendListener();
            chatPresenter.loadHistory(peerUserId, System.currentTimeMillis(), pageSize);
        }
    }


    @Override
    public void onDeleteFailed(Object response, int reason, String msg) {
        ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT, 0);
    }


    /**
     * Returns emotionKeyboard.onBackPressed(). onBackPressed leaves the page only when this
     * returns false.
     */
    public boolean isEmotionKeyboardShown() {
        return emotionKeyboard.onBackPressed();
    }


    /**
     * Releases the voice channel only when the voice state is 1 and a call is running, and returns
     * whether it did.
     */
    public boolean stopVoicePlaying() {
        if (playingVoiceState == 1 && VoiceCallManager.getInstance(this).isInCall()) {
            VoiceCallManager.getInstance(this).releaseVoiceChannel();
            return true;
        }
        return false;
    }


    /**
     * Even when the relation fails, a chat without local history still loads its first page.
     */
    @Override
    public void onRelationError(UserRelationModel response, int code, String message) {
        ToastUtils.showToast(this, message, Toast.LENGTH_SHORT, 0);
        if (!hasLocalHistory) {
            chatPresenter.loadHistory(peerUserId, System.currentTimeMillis(), pageSize);
        }
    }


    /**
     * Error code 22012 shows the VIP upgrade dialog; every other failure shows the message.
     */
    @Override
    public void onProlongFailed(ProlongTimeModel response, int code, String message) {
        if (code == 22012) {
            showPromptRaiseVIPDialog(avatarNameView);
        }else {
            ToastUtils.showToast(this,message,Toast.LENGTH_SHORT,0);
        }
    }

   /**
    * A layout click handler that goes through onBackPressed, so the same draft saving and rejoin
    * run.
    */
   public void backChat(View view){
        onBackPressed();
   }


    /**
     * A positive leave_time adds one day to delaySeconds; the running timer is not restarted here.
     */
    @Override
    public void onProlongSuccess(ProlongTimeModel result) {
        String overtime = result.leave_time;
        if (!TextUtils.isEmpty(overtime) && Long.valueOf(overtime).longValue() > 0) {
            delaySeconds += 86400;
        }
    }


    /**
     * Plays the row's animation and switches its icon to the playing image.
     */
    public void playLottieAnimation(ImageView target, LottieAnimationView anim) {
        anim.playAnimation();
        target.setImageResource(DrawableIds.bottom_bar_old_idle);
    }


    @Nullable
    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    private RelativeLayout matchHeader;

    /**
     * Set by the gift's onBackgroundColor callback and read by onStart to build the fade.
     */
    private int giftDurationSeconds;

    private boolean isAutoScroll = true;


    /**
     * Plays a full-screen gift through the lazily built player; callbacks are replaced on each
     * call. onStart fades the container in and out around the gift's duration, onFinish hides it
     * and stops the sound, and Lottie gifts load their composition and images from the given
     * files.
     */
    public void playGiftAnimation(final String id, String url) {
        if (giftAnimator == null) {
            giftAnimator = new VoiceHelper.Builder(surfaceView)
                    .setFrameCount(5)
                    .setDensity(50)
                    .setBarCount(6)
                    .build();
        }
        giftAnimator.setCallback(new VoiceHelper.PlayCallback() {
            @Override
            public void onStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            return;
                        }
                        cameraContainer.setVisibility(View.VISIBLE);
                        surfaceView.setVisibility(View.VISIBLE);
                        int durationMs = giftDurationSeconds * 1000;
                        // one keyframe per 200 ms: fade in, stay visible, fade out
                        int count = durationMs / 200;
                        float[] alphas = new float[count];
                        alphas[0] = 0;
                        for (int i = 1; i < count - 1; i++) {
                            alphas[i] = 1;
                        }
                        alphas[count - 1] = 0;
                        alphaAnimator = ValueAnimator.ofFloat(alphas);
                        alphaAnimator.setDuration(durationMs + 200);
                        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float alpha = (float) animation.getAnimatedValue();
                                cameraContainer.setAlpha(alpha);
                            }
                        });
                        alphaAnimator.start();
                    }
                });
            }

            @Override
            public void onFinish() {
                //播放完成
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            return;
                        }
                        cameraContainer.setVisibility(View.GONE);
                        surfaceView.setVisibility(View.GONE);
                        com.elnenor.socialitylib.chat.audio2.AudioPlayer.stop();
                        if (alphaAnimator != null) {
                            alphaAnimator.cancel();
                        }

                    }
                });
            }
        });

        giftAnimator.setmOnGiftTypeExistsListener(new VoiceHelper.GiftTypeListener() {

            @Override
            public void onBackgroundColor(String imgPath, int secondTime, String colorHex) {
                //播放声音
                if (imgPath != null) {
                    com.elnenor.socialitylib.chat.audio2.AudioPlayer.play(imgPath, null);
                }
                //设置背景颜色
                giftDurationSeconds = secondTime;
                // Adds a missing '#', so "ff0000" becomes "#ff0000"; Color.parseColor throws on
                // any other malformed value.
                if (!colorHex.contains("#")) {
                    colorHex = "#" + colorHex;
                }
                cameraContainer.setBackgroundColor(Color.parseColor(colorHex));
            }

            @Override
            public void onLottieFiles(String name, File directory, File lottieFile) {
                ToastUtils.showToast(IMChatActivity.this, "播放Lottie动画", Toast.LENGTH_SHORT, 0);
                if (lottieFile == null || !lottieFile.exists()) {
                    return;
                }
                FileInputStream inputStream = null;
                if (lottieFile.exists()) {
                    try {
                        inputStream = new FileInputStream(lottieFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (directory != null && directory.exists()) {
                    String imagePath = directory.getAbsolutePath();

                    // Lottie images are read from the unpacked folder at a base density of 160
                    // with scaling on, so they are resized to the screen's density.
                    giftLottieView.setImageAssetDelegate(new ImageAssetDelegate() {
                        @Override
                        public Bitmap fetchBitmap(LottieImageAsset asset) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inScaled = true;
                            opts.inDensity = 160;
                            return BitmapFactory.decodeFile(imagePath + File.separator + asset.getFileName(), opts);
                        }
                    });
                }
                LottieComposition.Factory.fromInputStream(inputStream, new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        lottieContainer.setVisibility(View.VISIBLE);
                        giftLottieView.setVisibility(View.VISIBLE);
                        giftLottieView.setComposition(composition);
                        giftLottieView.playAnimation();
                    }
                });
                // Hides the Lottie layer when the animation ends; a listener is added on each gift
                // played.
                giftLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lottieContainer.setVisibility(View.GONE);
                        giftLottieView.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                });
            }

            @Override
            public void onLoadFailed() {
                ToastUtils.showToast(IMChatActivity.this, "加载动画失败", Toast.LENGTH_SHORT, 0);
            }
        });
        giftAnimator.play(id, url);
    }


    /**
     * Hands the gift list to every attached gifts page.
     */
    @Override
    public void onGiftsLoaded(ArrayList<IMChatGiftsModel> gifts) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof GiftsFragment) {
                    GiftsFragment f = ((GiftsFragment) fragment);
                    f.setGifts(gifts);
                }
            }
        }
    }


    /**
     * Applies a read time on the main thread. An empty or "null" time, or an empty list, resets
     * the cursor to "0". Otherwise, if the last message has direction 2 and a time later than the
     * cursor, the cursor moves to it, the time is reported, and an unplayed gift or heart
     * animates. Then every row is redrawn and the chat is rejoined.
     */
    @Override
    public void showMessage(final String lastReadTime) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) {
                    return;
                }
                chatAdapter.setLastReadTime(lastReadTime);
                cursor = lastReadTime;
                if (TextUtils.isEmpty(cursor) || cursor.equals("null") || messages.size() == 0) {
                    cursor = "0";
                    chatPresenter.joinChat();
                    return;
                }
                ChatMessage msg = messages.get(messages.size() - 1);
                String time = "0";
                if (msg.direction == 2) {
                    if (msg.time != 0) {
                        time = String.valueOf(msg.time);
                    }
                }
                if (Long.valueOf(time) > Long.valueOf(cursor)) {
                    cursor = time;
                    chatPresenter.addPendingId(String.valueOf(msg.time));
                    String cmdMsgType = msg.type;
                    int cmdType = msg.state;

                    if (cmdMsgType.equals("gift") && cmdType == 0) {
                        String text = msg.content;
                        try {
                            JSONObject json = new JSONObject(text);
                            final String id = json.getString("gift_id");
                            final String url = json.getString("gift_resource_url");

                            if (GiftResourceCache.verifyOrClean(id, url)) {
                                cameraContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyed) {
                                            playGiftAnimation(id, url);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (cmdMsgType.equals("heart") && cmdType == 0) {
                        animContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed) {
                                    playAnimationThenHide();
                                }
                            }
                        });
                    }
                }

                chatAdapter.setLastReadTime(cursor);
                if (isDestroyed) {
                    return;
                }
                for (int i = 0; i < messages.size(); i++) {
                    ChatMessage message = messages.get(i);
                    chatAdapter.updateStatus(message, i + getHeaderCount());
                }
                chatPresenter.joinChat();
            }
        });
    }


    /**
     * The more menu always offers the peer's profile. A non-official chat adds a report item, plus
     * "not interested" during the greeting stage or "unmatch" (which first loads reasons) after a
     * match.
     */
    public void ibMore(View v) {
        StatHelper.onEventRes(this, StringRes2.chat_more);
        ViewUtils.hideKeyboard(this);
        BottomMenuPopup menu = new BottomMenuPopup(this);
        menu.addItem("查看个人主页", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(IMChatActivity.this, StringRes2.chat_more_homepage);
                menu.dismiss();
                HashMap map = new HashMap();
                map.put("user_id", peerUserId);
                map.put("isFromChat", true);
                ActivityRouter.openForResult(IMChatActivity.this, ActivityRoutes.userHome, map, -1);
            }
        });

        if (relationType == 0) {
            menu.addItem("举报", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasLocalHistory) {
                        StatHelper.onEventRes(IMChatActivity.this, StringRes2.chat_report_with_history);
                    } else {
                        StatHelper.onEventRes(IMChatActivity.this, StringRes2.chat_report);
                    }
                    menu.dismiss();
                    pendingReportIndex = -1;
                    // Reasons are fetched 300 ms later, after the menu has closed.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed) {
                                chatPresenter.loadReports();
                            }
                        }
                    }, 300);
                }
            });
        }
        if (relationType == 0) {
            if (isMatched) {
                menu.addItem("对Ta不感兴趣", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEventRes(IMChatActivity.this, StringRes2.chat_not_interested);
                        chatPresenter.dropEngagement(peerUserId, "", "");
                        menu.dismiss();
                    }
                });
            } else {
                menu.addItem("解除匹配", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEventRes(IMChatActivity.this, StringRes2.chat_unmatch);
                        chatPresenter.loadDropReasons();
                        menu.dismiss();
                    }
                });
            }
        }

        menu.show(emojiPanelLayout);
    }


    /**
     * Scrolls to position size + headers, which is the spacer footer and so the adapter's last
     * item, after the given delay; it is skipped once destroyed.
     */
    public void scrollToBottomDelayed(int delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) {
                    return;
                }
                messageList.smoothScrollToPosition(messages.size() + getHeaderCount());
            }
        }, delay);
    }


    @Override
    public void onReportListError(ArrayList<ReportData> reasons, int code, String msg) {
        ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT, 0);
    }


    @Override
    public void showReportMessage(String msg) {
        reportSucceeded = true;
        ToastUtils.showToast(this, "举报成功", Toast.LENGTH_SHORT, 1);
        StatHelper.onEventRes(this, StringRes2.chat_report_success);
    }


    @Override
    public void onGiftsError(ArrayList<IMChatGiftsModel> gifts, int code, String msg) {
        ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT, 0);
    }



    @Override
    public void onSendError(Object message, int code, String msg) {
        ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT, 0);
    }



    /**
     * Handles results of the pickers, cameras and players; results that aren't RESULT_OK are
     * ignored. 10000: picked media. 10001: recorded video. 8002: social center camera. 10002:
     * one-key page. 10011: photo. 10010: image picker. 1003: video player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10000://多图或者视频，选择
                ArrayList<Media> mediaList = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                boolean toIdentify = data.getBooleanExtra("destory_after_read", false);
                if (mediaList == null || mediaList.size() == 0) {
                    return;
                }
                if (toIdentify) {
                    StatHelper.onEventRes(this, StringRes2.chat_send_burn_after_read);
                } else {
                    StatHelper.onEventRes(this, StringRes2.chat_send_media);
                }
                // More than one item comes from the image picker and is sent as images; a single
                // item is sent as a video or as one image depending on its type.
                if (mediaList.size() > 1) {
                    //大于1个文件认为是正常图片选择器选择
                    String[] paths = new String[mediaList.size()];
                    for (int i = 0; i < mediaList.size(); i++) {
                        paths[i] = mediaList.get(i).path;
                    }
                    sendPictureReadDestroy(new SendPictureReadDestroyEvent(toIdentify, paths));
                } else {
                    //只有一个文件 选择器就当作一个图片或视频  这里需要判断一下是图片还是视频
                    Media media = mediaList.get(0);
                    if (media.isVideo()) {
                        //是视频文件
                        sendVideo(toIdentify, media.path);
                    } else {
                        //是图片文件
                        String[] paths = new String[mediaList.size()];
                        paths[0] = media.path;
                        sendPictureReadDestroy(new SendPictureReadDestroyEvent(toIdentify, paths));
                    }
                }
                break;
            case 10001:
                if (!TextUtils.isEmpty(cameraImagePath)) {
                    File videoFile = new File(cameraImagePath);
                    if (videoFile.exists()) {
                        openVideoPlayer(cameraImagePath, true, false);
                    }
                }
                break;
            case 8002:
                if (data != null) {
                    String path = data.getStringExtra(SocialCenterExtras.cameraExtra);
                    String type = data.getStringExtra(SocialCenterExtras.mediaTypeExtra);
                    // A missing media type counts as an image.
                    if (TextUtils.isEmpty(type)) {
                        type = SocialCenterExtras.imageTypeKey;
                    }
                    File file = new File(path);
                    if (file.exists()) {
                        if (type.equals(SocialCenterExtras.imageTypeKey)) {
                            HashMap<String, Object> maps = new HashMap<>();
                            maps.put("pic", new String[]{path});
                            ActivityRouter.open(this, ActivityRoutes.picturePreview, maps);
                        } else if (type.equals(SocialCenterExtras.videoTypeKey)) {
                            openVideoPlayer(path, true, false);
                        }
                    }
                }
                break;
            case 10002:
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof OneKeySendFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 10011:
                if (!TextUtils.isEmpty(pageTitle)) {
                    File imageFile = new File(pageTitle);
                    if (imageFile.exists()) {
                        HashMap<String, Object> paramMap = new HashMap<>();
                        paramMap.put("pic", new String[]{pageTitle});
                        ActivityRouter.open(this, ActivityRoutes.picturePreview, paramMap);
                    }
                }
                break;
            case 10010: // 选择本地图片
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    handleDocumentUri(data);
                } else {
                    onPickImageResult(data);
                }
                break;

            case 1003:
                // Marks the watched burn-after-reading video as viewed, saves it and redraws its
                // row.
                if (lastReadId != -1) {
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessage message = messages.get(i);
                        if (String.valueOf(lastReadId).equals(message.msgId)) {
                            message.viewed = true;
                            chatPresenter.saveMessage(message);
                            chatAdapter.notifyItemChanged(i + getHeaderCount());
                            break;
                        }
                    }
                }
                break;
        }
    }



    /**
     * Back first gives the emotion keyboard a chance to handle it; the page closes only when
     * isEmotionKeyboardShown() returns false, after the voice channel is released and the chat
     * saved and rejoined.
     */
    @Override
    public void onBackPressed() {
        if (!isEmotionKeyboardShown()) {
            stopVoicePlaying();

            StatHelper.onEventRes(this, StringRes2.chat_back);
            reloadChat();

            super.onBackPressed();
        }
    }


    /**
     * Routes the input bar and dialog buttons; a banned user gets nothing. Most actions first pass
     * the permission check. The send button clears the input before sending its text.
     */
    @Override
    public void onClick(View v) {
        if (BanChecker.isBanned(this)) {
            return;
        }
        if (v == countText) {
            if (PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
                String s = inputEditText.getText().toString();
                inputEditText.setText("");
                sendMqttText(s);
            }
        } else if (v == photoLayout) {
            if (PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
                StatHelper.onEventRes(this, StringRes2.chat_photo);
                openMediaPicker();
            }
        } else if (v == addButton) {
            if (PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
                showPopupMenu(addButton);
            }
        } else if (v == actionBarLayout) {
            WalletLauncher.openWallet(this, copyText);
            StatHelper.onEventRes(this, StringRes2.chat_wallet);
        } else if (v == emojiButton2) {
            if (PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
                if (VoiceCallManager.getInstance(this).isInCall()) {
                    ToastUtils.showShort(this, getResources().getString(StringRes2.in_voice_call), 0);
                } else {
                    PermissionHelper.request(new String[]{"android.permission.RECORD_AUDIO"}, this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            hideEmotionPanel();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                }
            }
        } else if (v == addMoreIcon) {
            showTextInput();
        } else if (v == callLayout) {
            if (PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
                if (VoiceCallManager.getInstance(this).isInCall()) {
                    ToastUtils.showShort(this, getResources().getString(StringRes2.in_voice_call), 0);
                } else {
                    requestCameraAccess();
                }
            }
        } else if (v == confirmText) {
            moreMenuPopup2.dismiss();
            loadLocalConfig();
        } else if (v == cancelText) {
            openCamera();
            moreMenuPopup2.dismiss();
        } else if (v == emojiButton) {
            showChatExplainPopup();
        } else if (v == bottomPanelLayout) {
            // The panel flips between 1 and 2: 1 becomes 2 and 2 becomes 1. Switching to 1 needs
            // the avatar permissions and a confirmation; switching to 2 needs a cartoon avatar,
            // and when none exists the avatar editor opens on page 2 instead.
            int newType = iconType == 1 ? 2 : 1;
            if (newType == 1) {
                if (PermissionChecker2.checkPermissions(this, PermissionChecker2.identifyAvatarPermissions())) {
                    StatHelper.onEventRes(this, StringRes2.chat_real_avatar);
                    DialogUtils.showConfirmDialog(this, bottomPanelLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            chatPresenter.updateFriendStatus(peerUserId, newType);
                        }
                    });
                }
            } else {
                if (TextUtils.isEmpty(UserPrefs.getCartoonIcon(this))) {
                    Intent intent = new Intent(this, RegisterAvatarActivity.class);
                    intent.putExtra("page", 2);
                    startActivity(intent);
                    return;
                }
                StatHelper.onEventRes(this, StringRes2.chat_cartoon_avatar);
                chatPresenter.updateFriendStatus(peerUserId, newType);
            }
        } else if (v == bottomLayout3) {
            if (VoiceCallManager.getInstance(this).isInCall()) {
                ToastUtils.showTip(this, "当前正在语音通话", 0);
            } else {
                // A tap on the voice call button only explains that a long press starts the call.
                ToastUtils.showTip(this, "长按可以语音通话", 0);
            }
        }
    }

    private LinearLayout bottomInputLayout;


    private TextView tipTextView;

    private RecyclerView recyclerView;

    private LinearLayout contentLayout;

    private FriendFieldGroupView friendFieldView;


    /**
     * The init steps run in a fixed order: views, extras, list, listeners, presenters, emotion
     * panel, playback listeners. The event bus is joined after all of them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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


    /**
     * Saves the read mark, rejoins and detaches both presenters, then stops timers, audio and
     * animations and removes every pending mainHandler post.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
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
        com.elnenor.socialitylib.chat.audio2.AudioPlayer.release();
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
        giftAnimator = null;
        animView.cancelAnimation();
        mainHandler.removeCallbacksAndMessages(null);
        WalletManager.getInstance().setOnWalletBudsCountChangeClickListener(null);
        chatAdapter.detach();
        if (matchWaveView != null) {
            matchWaveView.stopPlayback();
        }
    }


    /**
     * Reuses this page for another conversation. It stops everything from the old one, clears the
     * list, removes the divider and footer rows, resets the fields and reruns the setup with the
     * new intent. initViews and initEmotionPanel are not rerun, so the views and the three pager
     * fragments are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EventBus.getDefault().post(new EventMessage(EventId.GIFT_PROMPT_CANCEL, ""));
        emotionKeyboard.hidePanel();
        // The panel is hidden again after the next layout, in case it reopened.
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
        reportSendTypes();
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
        animView.cancelAnimation();
        mainHandler.removeCallbacksAndMessages(null);
        this.messages.clear();
        chatAdapter.notifyDataSetChanged();
        if (dividerView != null) {
            chatAdapter.removeSecondHeaderView();
        }
        if (footerView != null) {
            chatAdapter.removeHeaderView();
        }
        chatAdapter.notifyDataSetChanged();
        resetState();
        readIntentExtras(intent);
        initViews2();
        setupListeners();
        initChat();
        initListeners();
    }


    /**
     * Pauses gift audio and gives up audio focus. In voice mode it cancels any recording and
     * returns to text input, and it stops voice and intro playback. Ids that arrive while paused
     * are kept until onStart (isLoadEnabled false).
     */
    @Override
    protected void onPause() {
        super.onPause();
        com.elnenor.socialitylib.chat.audio2.AudioPlayer.pause();
        floatView.abandonFocus();
        if (audioButton.getVisibility() == View.VISIBLE) {
            if (isCancelling) {
                isAudioLevelPaused = true;
                isCancelling = false;
                if (!isInitialized) {
                    cancelRecord();
                }
                isPlaying = false;
            }
            if (imageLoaderHelper != null) {
                isAudioLevelPaused = true;
                isCancelling = false;
                cancelRecord();
                emojiButton2.setVisibility(View.VISIBLE);
                addMoreIcon.setVisibility(View.GONE);
                giftPanelLayout.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.GONE);
                audioButton.dismissRecording();
            }
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            refreshVoiceAnimations();
        }
        if (matchWaveView != null) {
            matchWaveView.stopPlayback();
        }
        lastMessageId2 = "0";
        isLoadEnabled = false;
    }


    /**
     * Request code 1 opens the image picker once the first permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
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


    /**
     * The notice button shows only while notifications are off; the first recharge countdown shows
     * when needShow is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        com.elnenor.socialitylib.chat.audio2.AudioPlayer.resume();
        if (backButton2 != null) {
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


    /**
     * Reports an id held while paused, then recounts the greeting-stage expiry from the time the
     * relation loaded. With delaySeconds 3600 and 600 s passed, 3000 seconds remain; no time left
     * closes the page. The footer's match time also moves on by the elapsed time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isLoadEnabled) {
            isLoadEnabled = true;
            long messageIdLong = Long.valueOf(lastMessageId2);
            if (messageIdLong > 0) {
                chatPresenter.addPendingId(lastMessageId2);
            }
        }
        if (!isAutoRefresh && isMatched && delaySeconds > 0) {
            int elapsed = (int) (System.currentTimeMillis() / 1000 - lastEventTime);
            int remaining = delaySeconds - elapsed;
            if (remaining <= 0) {
                finish();
            } else {
                // Only an existing timer is restarted; none is created here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    startCountdown(remaining);
                }
            }
        }
        if (lastEventTime > 0 && expireTextView != null) {
            if (addTime > 0) {
                long elapsed = System.currentTimeMillis() / 1000 - lastEventTime;
                if (elapsed > 0) {
                    lastSearchKey = ViewUtils.formatDuration((int) (elapsed + addTime)) + " 来自";
                    expireTextView.setText(lastSearchKey);
                }
            }
        }
    }


    public void openNotice(View view) {
        StatHelper.onEvent(this, StringRes2.eventOpenNotice);
        DialogUtils.showOpenNoticeDialog(this, backButton, this.avatarUrl);
    }


    /**
     * Lists the unmatch reasons; choosing one drops the match for non-official chats. An empty or
     * null list shows nothing.
     */
    @Override
    public void onDropReasonsLoaded(ArrayList<EngagementDropReasons> dropReasons) {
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
                    if (relationType == 0) {
                        chatPresenter.dropEngagement(peerUserId, reason.drop_id, reason.drop_reason);
                    }
                }
            });
        }
        popup.show(avatarNameView);
    }


    /**
     * Drops delay tips and invalid messages, then routes the page. On a fresh load, a full page
     * (at least 16 messages) sets isEmojiShown; local history is merged after 70 ms, otherwise a
     * RefreshRunnable runs on the background runner. Any other load is prepended as older history.
     */
    @Override
    public void onHistoryLoaded(final ArrayList<ChatMessage> unreadMessages) {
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
        if (isAutoRefresh) {
            if (unreadMessages != null) {
                if (unreadMessages.size() < pageSize * 2) {
                    this.isEmojiShown = false;
                } else {
                    this.isEmojiShown = true;
                }
            }
            if (hasLocalHistory) {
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


    /**
     * Marks the previewed burn-after-reading image as destroyed. clickedImageIndex must be a valid
     * index, or get throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void readImageDestroy(ReadImageDestroyEvent message) {
        ChatMessage msg = messages.get(clickedImageIndex);
        msg.destroyed = true;
        chatPresenter.saveMessage(msg);
        chatAdapter.notifyItemChanged(clickedImageIndex + getHeaderCount());
    }


    /**
     * Adds the info footer once and then the hot topics; official chats get neither. The footer is
     * skipped when there is no match text. Topics are added only once (no divider yet), either as
     * a custom list message while isKeyboardShown is set, or as a header row showing up to three.
     */
    @Override
    public void onHotTopicsLoaded(ArrayList<HotChatTopic> unreadMessages) {
        if (relationType == 1 || isDestroyed) {
            return;
        }
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(hasLocalHistory ? ResourceIds.chatInfoHeaderHistory : ResourceIds.chatInfoHeader, null, false);
            bottomInputLayout = footerView.findViewById(IdRes2.infoContentLayout);
            if (contentView != null) {
                // With a profile header above, the footer gets a 13 dp top margin.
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
            chatAdapter.addHeaderView(footerView);
        }
        if (unreadMessages == null || dividerView != null) {
            return;
        }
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
                // At most three topics are stored by name, and count holds the total number of
                // topics read.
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
        // A divider with no topics is discarded, so getHeaderCount stays right.
        if (index > 0) {
            chatAdapter.addSecondHeaderView(dividerView);
        } else {
            dividerView = null;
        }
    }


    /**
     * Also called directly by onActivityResult for picked images.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendPictureReadDestroy(SendPictureReadDestroyEvent message) {
        sendImages(message.getImgPath(), message.isReadDestroy());
    }


    /**
     * Sends a recorded video with its first frame and size, counting normal and burn-after-reading
     * sends separately.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendVideoReadDestroy(SendVideoReadDestroyEvent message) {
        String firstFramePath = message.getFirstFramePath();
        boolean isReadDestroy = message.isReadDestroy();
        String videoPath = message.getVideoPath();
        int videoWidth = message.getWidth();
        int videoHeight = message.getHeight();
        if (isReadDestroy) {
            StatHelper.onEvent(this, StringRes2.eventSendBurnVideo);
        } else {
            StatHelper.onEvent(this, StringRes2.eventSendVideo);
        }
        sendImageMessage(videoWidth, videoHeight, firstFramePath, videoPath, isReadDestroy);
    }


    /**
     * Low balance dialog; the positive button opens recharging for this user.
     */
    public void showFlowerRechargeDialog(View view) {
        final CallbackPopup popup = new CallbackPopup(this);
        CustomDialogView content = new CustomDialogView(this)
                .setMessage("当前余额不足，请充值")
                .setPositiveButton("立即充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        WalletLauncher.openRecharging(IMChatActivity.this, copyText);
                        StatHelper.onEvent(IMChatActivity.this, StringRes2.eventRecharge);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        popup.show(view, content, StyleIds.popupDialogStyle);
    }


    /**
     * Shown when prolonging is refused with code 22012; the positive button opens the VIP level 2
     * page.
     */
    public void showPromptRaiseVIPDialog(View view) {
        final CallbackPopup popup = new CallbackPopup(this);
        CustomDialogView content = new CustomDialogView(this)
                .setMessage("今日次数已用完，\n成为VIP2可对所有人使用此功能")
                .setPositiveButton("了解更多", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("vip_level", 2);
                        ActivityRouter.open(IMChatActivity.this, ActivityRoutes.vipInfo, paramsMap);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        popup.show(view, content, StyleIds.popupDialogStyle);
    }


    /**
     * Asks the user to turn on notifications and opens the system settings on confirm.
     */
    public void showStartNotifyDialog(View view) {
        StatHelper.onEvent(this, StringRes2.eventShowNotifyDialog);
        final CallbackPopup popup = new CallbackPopup(this);
        NormalDialogView content = new NormalDialogView(this)
                .setTitle("推送通知")
                .setMessageWithGravity("当有新配对或其他用户与你互动时，\n第一时间收到消息通知", Gravity.CENTER)
                .setPositiveButton("开启通知", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        ViewUtils.openNotificationSettings(IMChatActivity.this);
                    }
                })
                .setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        popup.show(view, content, StyleIds.popupDialogStyle);
    }


    /**
     * Builds a text message with this user's sex and the history flag and sends it.
     */
    public void sendMqttText(String mqttText) {
        StatHelper.onEvent(this, StringRes2.eventSendText);
        final ChatMessage message = ChatMessageFactory.createTextMessage(this.copyText, this.peerUserId, mqttText, this.hasLocalHistory, this.lastScrollPos);
        sendMessage(message, false);
    }


    /**
     * The server accepted the gift. It sends a gift message whose extra JSON holds the gift's
     * details and the server's tips, takes the price off the badge but not below 0 (50 - 66 gives
     * 0), and adds the intimacy increase to the relation.
     */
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
            message.extra = jsonObject.toString();
            sendMessage(message, false);
            int resultPrice = Integer.parseInt(badgeTextView.getText().toString()) - Integer.parseInt(price);
            if (resultPrice < 0) {
                resultPrice = 0;
            }
            badgeTextView.setText("" + resultPrice);
            if (relationModel != null) {
                if (relationModel.ship != null) {
                    relationModel.ship.intimacy += data.incr_intimacy;
                }
            }
        }
        // Set whether or not a gift message was sent: the next gift can be sent.
        canSendGift = true;
    }


    @Override
    public void onBlockError(Object data, int errorNo, String errorMsg) {
        ToastUtils.showToast(this, "展示真实形象失败，请稍后再试", Toast.LENGTH_SHORT);
    }


    @Override
    public void onDropReasonsError(ArrayList<EngagementDropReasons> dropReasons, int errorNo, String errorMsg) {
        ToastUtils.show(this, errorMsg, Toast.LENGTH_SHORT, 0);
    }


    @Override
    public void onGreetMsgError(UserGreetMsgModel data, int errorNo, String errorMsg) {
        ToastUtils.show(this, errorMsg, Toast.LENGTH_SHORT, 0);
    }


    /** The message menu's recall / delete item: the message at index leaves the store and the list. */
    void retryOrRemoveMessage(int index) {
        // Ignores indices outside the list. Unlike deleteMessage, the media rows are not
        // refreshed.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (index < 0 || index >= messages.size()) {
            return;
        }
        chatPresenter.deleteMessage(messages.get(index), false);
        messages.remove(index);
        chatAdapter.notifyItemRemoved(index + getHeaderCount());
    }

    /** Sends the voice just recorded (lastInputText) as a sound message. */
    private void sendIntroMessage() {
        // audioPath points at the local file, so the sender can play the message before it is
        // uploaded.
        ChatMessage message = ChatMessageFactory.createSoundMessage(this.copyText, this.peerUserId, this.lastInputText, this.hasLocalHistory, this.lastScrollPos);
        message.audioPath = this.lastInputText;
        message.duration = this.imageLoaderHelper.getDuration();
        sendMessage(message, false);
    }

    private void setInputHint(String hint) {
        inputEditText.setHint(hint);
    }

    private void onDraftChanged(String text) {}
}
