package com.elnenor.socialitylib.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;
import app.permission.PermissionHelper;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.stat.StatHelper;

import cn.garmevio.albumlibs.model.Media;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.SendPictureReadDestroyEvent;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.chat.audio2.AudioPlayer;
import com.elnenor.socialitylib.chat.audio2.GiftResourceCache;
import com.elnenor.socialitylib.chat.audio2.VoiceHelper;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.EmotionKeyboard;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.GiftsFragment;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.OneKeySendFragment;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CircleProgressbar;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.imsdk.mqtt.entity.ChatMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener, WalletManager.BudsCountChangeClickListener, ReportView {
    /**
     * This handler is shared by every instance. Each runnable posted on it checks isDestroyed
     * before touching views.
     */
    static Handler mainHandler = new Handler();

    private int addTime;
    private RelativeLayout bottomPanelLayout;
    boolean isDestroyed;
    private String cameraImagePath;
    private boolean isBlocked;
    private LinearLayout inputBarLayout;
    private String pageTitle;
    private RelativeLayout matchHeader;
    private RecyclerView messageList;
    private ImageView emojiButton;
    private ImageView emojiButton2;
    private ImageView addMoreIcon;
    private boolean reportSucceeded;
    private boolean hasVideoMessage;
    private AmendEditText inputEditText;
    private ImageView addButton;
    private boolean hasImageMessage;
    private boolean hasTextMessage;
    private TextView countText;
    private String peerUserId;
    private String copyText;
    private ImageView avatarView;
    private RelativeLayout photoLayout;
    private int relationType;
    private PopupWindow moreMenuPopup2;
    private RelativeLayout callLayout;
    private boolean hasLocalHistory;
    private TextView confirmText;
    public ChatPresenter2 chatPresenter;
    private TextView cancelText;
    private int pageIndex;
    private ImageView clearButton;
    private VoiceHelper giftAnimator;
    private RelativeLayout emojiPanelLayout;
    private int giftDurationSeconds;
    private LinearLayout actionBarLayout;
    private ValueAnimator alphaAnimator;
    private TextView avatarNameView;
    private ImageView backButton2;
    private FrameLayout animContainer;
    ChatAdapter chatAdapter;
    private EmotionKeyboard emotionKeyboard;
    private LinearLayout avatarLayout;
    private CircleProgressbar countdownProgress;
    private FrameLayout lottieContainer;
    private LottieAnimationView giftLottieView;
    private FrameLayout cameraContainer;
    private SurfaceView surfaceView;
    private boolean isMatched;
    private RelativeLayout bottomLayout3;
    private MatchWavePlayView matchWaveView;
    private View footerView;
    private FriendFieldGroupView fieldGroupView;
    ArrayList<ChatMessage> messages = new ArrayList<>();
    private boolean isPermissionRequested = false;
    private boolean hasWaveText = false;
    private boolean isCancelling = false;
    private boolean isAutoScroll = true;
    /**
     * A numeric time kept as a string; "0" means no read time is known.
     */
    private String cursor = "0";
    /**
     * -1 means no report index is selected.
     */
    private int pendingReportIndex = -1;
    /**
     * -1 means no message is waiting to be marked viewed on result 1003.
     */
    private long lastReadId = -1L;
    /**
     * Holds 1 or 2; the bottomPanelLayout click toggles between them.
     */
    private int iconType = 1;
    private boolean isFirstLoad = true;

    public void playGiftAnimation(final String id, String url) {
        if (giftAnimator == null) {
            // Built once and reused for later gifts. The callbacks below are replaced on every
            // call, so only the latest gift's listeners receive events.
            giftAnimator = new VoiceHelper.Builder(surfaceView)
                    .setFrameCount(5)
                    .setDensity(50)
                    .setBarCount(6)
                    .build();
        }
        giftAnimator.setCallback(new VoiceHelper.PlayCallback() {
            @Override
            public void onStart() {
                // The view work is posted to mainHandler and runs later, so the activity may
                // already be destroyed by then. That is why isDestroyed is checked first.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            return;
                        }
                        cameraContainer.setVisibility(View.VISIBLE);
                        surfaceView.setVisibility(View.VISIBLE);
                        // Worked example: giftDurationSeconds 3 gives durationMs 3000 and count
                        // 15, so alphas[0] = 0, alphas[1..13] = 1 and alphas[14] = 0, played over
                        // 3200 ms. giftDurationSeconds is set in onBackgroundColor; if that has
                        // not run yet for this gift, the previous gift's value is used.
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
                                // The alpha is set on the whole container, so the surface inside
                                // fades with it.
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
                        // On finish, the gift views are hidden and the audio started in
                        // onBackgroundColor is stopped. The fade is cancelled so it stops writing
                        // alpha to a hidden container.
                        cameraContainer.setVisibility(View.GONE);
                        surfaceView.setVisibility(View.GONE);
                        AudioPlayer.stop();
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
                    AudioPlayer.play(imgPath, null);
                }
                //设置背景颜色
                giftDurationSeconds = secondTime;
                // Color.parseColor only accepts hex with a leading '#', so a bare hex value gets
                // one. A value that still does not parse throws IllegalArgumentException.
                if (!colorHex.contains("#")) {
                    colorHex = "#" + colorHex;
                }
                cameraContainer.setBackgroundColor(Color.parseColor(colorHex));
            }

            @Override
            public void onLottieFiles(String name, File directory, File lottieFile) {
                ToastUtils.showToast(IMChatActivity.this, "播放Lottie动画", 0, 0);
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
                // Image assets are decoded from files inside directory and tagged with density
                // 160. Without a directory, no delegate is set here.
                if (directory != null && directory.exists()) {
                    String imagePath = directory.getAbsolutePath();

                    giftLottieView.setImageAssetDelegate(new ImageAssetDelegate() {
                        @Override
                        public Bitmap fetchBitmap(LottieImageAsset asset) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inScaled = true;
                            opts.inDensity = 160;
                            return BitmapFactory.decodeFile(imagePath + File.separator + asset.b(), opts);
                        }
                    });
                }
                // The composition loads asynchronously. The Lottie views are shown and started
                // only once it has loaded.
                LottieComposition.Factory.fromInputStream(inputStream, new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        lottieContainer.setVisibility(View.VISIBLE);
                        giftLottieView.setVisibility(View.VISIBLE);
                        giftLottieView.setComposition(composition);
                        giftLottieView.p();
                    }
                });
                // The listener hides the Lottie container and view when the animation ends.
                giftLottieView.e(new AnimatorListenerAdapter() {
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
                ToastUtils.showToast(IMChatActivity.this, "加载动画失败", 0, 0);
            }
        });
        giftAnimator.play(id, url);
    }

    @Override
    public void onGiftsLoaded(ArrayList<IMChatGiftsModel> gifts) {
        // The list is pushed to every attached GiftsFragment. If none is attached, the gifts are
        // dropped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof GiftsFragment) {
                    GiftsFragment f = ((GiftsFragment) fragment);
                    f.setGiftList(gifts);
                }
            }
        }
    }

    @Override
    public void showMessage(final String lastReadTime) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) {
                    return;
                }
                chatAdapter.setPeerOnline(lastReadTime);
                cursor = lastReadTime;
                // The literal string "null" counts as no read time, just like an empty one. With
                // no read time or no messages, the cursor resets to "0" and the chat is joined
                // without refreshing any message status.
                if (TextUtils.isEmpty(cursor) || cursor.equals("null") || messages.size() == 0) {
                    cursor = "0";
                    chatPresenter.joinChat();
                    return;
                }
                ChatMessage msg = messages.get(messages.size() - 1);
                String time = "0";
                if (msg.direction == 2) {
                    if (!TextUtils.isEmpty(msg.time)) {
                        time = msg.time;
                    }
                }
                // Both strings must parse as a long, because Long.valueOf throws
                // NumberFormatException otherwise. Only a peer message (direction 2) supplies a
                // time; any other message leaves it "0", which never passes a cursor of 0 or more.
                // Example: cursor "1000" and a peer message at "1500" moves the cursor to "1500".
                if (Long.valueOf(time) > Long.valueOf(cursor)) {
                    cursor = time;
                    chatPresenter.addPendingId(msg.time);
                    String cmdMsgType = msg.type;
                    int cmdType = msg.state;

                    // Effects run only for state 0 messages newer than the cursor. Advancing the
                    // cursor first keeps a later call with the same read time from replaying the
                    // same gift or heart.
                    if (cmdMsgType.equals("gift") && cmdType == 0) {
                        String text = msg.content;
                        try {
                            // The content must be JSON with both gift_id and gift_resource_url.
                            // getString throws JSONException when either is missing, and that
                            // skips the animation.
                            JSONObject json = new JSONObject(text);
                            final String id = json.getString("gift_id");
                            final String url = json.getString("gift_resource_url");

                            // The animation is queued only when GiftResourceCache reports the
                            // resource valid for this id and url. It goes through the view's post
                            // and checks isDestroyed again when it runs.
                            if (GiftResourceCache.isResourceValid(id, url)) {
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

                // The adapter receives the cursor whether or not it advanced. Status refresh then
                // covers every message at its adapter position, i + getHeaderCount().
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

        // Report and unmatch entries appear only when relationType is 0.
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
                    // -1 clears any earlier report index. The report list loads 300 ms after the
                    // menu closes, and isDestroyed is checked again by then.
                    pendingReportIndex = -1;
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
            // When isMatched is true, the engagement is dropped directly with empty reasons.
            // Otherwise the drop reasons are loaded first.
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

    public void scrollToBottomDelayed(int delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed) {
                    return;
                }
                // The target is messages.size() + header count, one past the last message's
                // position. Example: 10 messages and 1 header scroll to 11, while the last message
                // sits at 10.
                messageList.smoothScrollToPosition(messages.size() + getHeaderCount());
            }
        }, delay);
    }

    @Override
    public void onReportListError(ArrayList<ReportData> reasons, int code, String msg) {
        ToastUtils.showToast(this, msg, 0, 0);
    }

    @Override
    public void showReportMessage(String msg) {
        // Set only on a successful report.
        reportSucceeded = true;
        ToastUtils.showToast(this, "举报成功", 0, 1);
        StatHelper.onEventRes(this, StringRes2.chat_report_success);
    }

    @Override
    public void onGiftsError(ArrayList<IMChatGiftsModel> gifts, int code, String msg) {
        ToastUtils.showToast(this, msg, 0, 0);
    }


    @Override
    public void onSendError(Object message, int code, String msg) {
        ToastUtils.showToast(this, msg, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, so every case below runs only on success.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10000://多图或者视频，选择
                ArrayList<Media> mediaList = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                // When this flag is set, the media is logged as burn-after-read. The flag is
                // passed with the paths to whichever send method is chosen.
                boolean toIdentify = data.getBooleanExtra("destory_after_read", false);
                if (mediaList == null || mediaList.size() == 0) {
                    return;
                }
                if (toIdentify) {
                    StatHelper.onEventRes(this, StringRes2.chat_send_burn_after_read);
                } else {
                    StatHelper.onEventRes(this, StringRes2.chat_send_media);
                }
                // With more than one item, every path goes through sendPictureReadDestroy, and
                // isVideo is not checked.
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
                    // A single item is checked here: a video goes to sendImageMessage, and an
                    // image is sent as a one-element path array.
                    if (media.isVideo()) {
                        //是视频文件
                        sendImageMessage(toIdentify, media.path);
                    } else {
                        //是图片文件
                        String[] paths = new String[mediaList.size()];
                        paths[0] = media.path;
                        sendPictureReadDestroy(new SendPictureReadDestroyEvent(toIdentify, paths));
                    }
                }
                break;
            case 10001:
                // cameraImagePath must be set before the camera is launched. The player opens only
                // if that file exists.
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
                    // With no media type extra, the result is treated as an image.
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
                // The result comes back to the activity, so it is forwarded to each attached
                // OneKeySendFragment.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof OneKeySendFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 10011:
                // pageTitle is used here as a file path. A preview opens only when that file
                // exists.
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
                // API 19 and above goes through handleDocumentUri; older versions use
                // onPickImageResult.
                if (Build.VERSION.SDK_INT >= 19) {
                    handleDocumentUri(data);
                } else {
                    onPickImageResult(data);
                }
                break;

            case 1003:
                // -1 means no message is waiting. Only the first message whose msgId matches is
                // marked viewed, saved and redrawn.
                if (lastReadId != -1) {
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessage message = messages.get(i);
                        if (message.msgId == lastReadId) {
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


    @Override
    public void onBackPressed() {
        // While isEmotionKeyboardShown() returns true, the activity stays open: nothing below runs
        // and super is not called.
        if (!isEmotionKeyboardShown()) {
            stopVoicePlaying();

            StatHelper.onEventRes(this, StringRes2.chat_back);
            // Voice playback is stopped and reloadChat runs before super.onBackPressed finishes
            // the activity.
            reloadChat();

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // A banned user's clicks are all dropped before any view is matched.
        if (BanChecker.isBanned(this)) {
            return;
        }
        if (v == countText) {
            if (PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
                // The text is read before the field is cleared, so the captured string is what
                // gets sent.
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
                sendQuickMessage();
            }
        } else if (v == actionBarLayout) {
            WalletLauncher.launch(this, copyText);
            StatHelper.onEventRes(this, StringRes2.chat_wallet);
        } else if (v == emojiButton2) {
            if (PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
                // Both voice entry points are blocked while a voice call is active.
                if (VoiceCallManager.getInstance(this).isInCall()) {
                    ToastUtils.showShort(this, getResources().getString(StringRes2.in_voice_call), 0);
                } else {
                    // hideEmotionPanel runs only once RECORD_AUDIO is granted. A denial does
                    // nothing.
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
            // The popup is dismissed before loadLocalConfig here, but only after openCamera for
            // cancelText.
            moreMenuPopup2.dismiss();
            loadLocalConfig();
        } else if (v == cancelText) {
            openCamera();
            moreMenuPopup2.dismiss();
        } else if (v == emojiButton) {
            showChatExplainPopup();
        } else if (v == bottomPanelLayout) {
            // iconType toggles between 1 and 2. It is not changed here; only updateFriendStatus
            // receives newType.
            int newType = iconType == 1 ? 2 : 1;
            if (newType == 1) {
                // Switching to type 1 needs permissions and a confirmation. The update is sent
                // only from the dialog's click.
                if (PermissionChecker2.checkPermissions(this, PermissionChecker2.identifyAvatarPermissions())) {
                    StatHelper.onEventRes(this, StringRes2.chat_real_avatar);
                    DialogUtils.showCustomConfirm(this, bottomPanelLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            chatPresenter.updateFriendStatus(peerUserId, newType);
                        }
                    });
                }
            } else {
                // Without a stored cartoon icon, RegisterAvatarActivity opens at page 2 and no
                // update is sent.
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
                ToastUtils.showTip(this, "长按可以语音通话", 0);
            }
        }
    }

}
