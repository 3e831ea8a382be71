package com.elnenor.socialitylib.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.media.audio.record.AudioBuffer;

import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.socialitylib.R;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.custom.CameraLauncher;
import com.elnenor.socialitylib.chat.custom.CustomLinearLayoutManager;
import com.elnenor.socialitylib.chat.custom.ThumbnailCache;
import com.elnenor.socialitylib.chat.database.dao.GiftPromptDao;
import com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview.NoHorizontalScrollerViewPager;
import com.elnenor.socialitylib.chat.gift.GiftAnimator;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import app.dialog.StatusBarUtil;
import com.elnenor.socialitylib.util.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;
import com.airbnb.lottie.LottieAnimationView;
import com.imsdk.mqtt.entity.ChatMessage;
import com.yueus.audio.AudioPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener, WalletManager.BudsCountChangeClickListener, ReportView {
    /**
     * Handler() binds to the looper of the thread that initializes this class. Every post in this
     * class runs there.
     */
    static Handler mainHandler = new Handler();
    private int index;
    private RelativeLayout extraInfoLayout;
    private String pageTitle;
    private PullRefreshLayout refreshLayout;
    private RecyclerView messageList;
    private boolean isAudioLevelPaused;
    private AudioBuffer imageLoaderHelper;
    private ImageView emojiButton2;
    private ImageView addMoreIcon;
    private boolean isPopupShowing;
    private LinearLayout giftPanelLayout;
    private AudioButton audioButton;
    private AmendEditText inputEditText;
    private boolean isHistoryLoaded;
    private PopupWindow moreMenuPopup;
    private ImageView giftIcon;
    private GiftPromptDao toolbarHelper;
    private TextView countText;
    private boolean isCallShowing;
    private String peerUserId;
    private String copyText;
    private String lastSearchKey;
    private String draftText;
    private int friendNewFlag;
    private RelativeLayout cameraButton;
    private int chatStatus;
    private int relationType;//1 官方账号
    private RelativeLayout bottomLayout;
    private boolean hasLocalHistory;
    public ChatPresenter2 chatPresenter;
    private String friendNickName;
    private ImageView gameIcon;
    private int addTime;
    private int matchFrom;//1约会，3聊天电台，其他为朋友
    private GiftAnimator giftAnimator;
    private RelativeLayout bottomLayout2;
    private LinearLayout actionBarLayout;
    private TextView avatarNameView;
    private LinearLayout emotionContainer;
    private ImageView avatarView2;
    private NoHorizontalScrollerViewPager emotionPager;
    private FrameLayout animContainer;
    ChatAdapter chatAdapter;
    private LinearLayout avatarLayout;
    private LottieAnimationView animView;
    private CustomLinearLayoutManager layoutManager;
    private LottieAnimationView giftLottieView;
    private FrameLayout cameraContainer;
    private SurfaceView surfaceView;
    private RelativeLayout bottomLayout3;
    private String avatarUrl;
    private MatchWavePlayView matchWaveView;
    private String myAvatar;
    private RelativeLayout friendFieldLayout;
    private int sceneType;
    private int friendFieldCount;
    ArrayList<ChatMessage> messages = new ArrayList<>();
    private AudioPlayer audioPlayer = new AudioPlayer();
    private boolean isRecording = false;
    private boolean isPermissionRequested = false;
    private boolean isInitialized = false;
    private boolean isCancelling = false;
    private boolean isPlaying = false;
    private String cursor = "0";
    private int pageSize = 8; //每页条数
    /**
     * −1 is the sentinel for "no older history to load".
     */
    private long lastMessageId = -1L;
    private List<ChatMessage> pendingMessages = new ArrayList<>();
    private int playingVoiceStateInt = 0;

    private String[] prepareImageFile(String filePath) {
        createCache();
        // Paths ending in "gif", in any letter case, keep their original value; all others go
        // through getLimitedText with 2048.
        if (!filePath.toLowerCase().endsWith("gif")) {
            filePath = getLimitedText(filePath, 2048);
        }
        ThumbnailCache.ThumbnailRequest request = new ThumbnailCache.ThumbnailRequest();
        request.filePath = filePath;
        // The cache key is the file length in bytes, so two files of equal size share a key.
        request.cacheKey = new File(request.filePath).length();
        Bitmap bitmap = ThumbnailCache.loadThumbnail(this, request);
        String diskPath = ThumbnailCache.buildDiskPath(request);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        File file = new File(diskPath);
        // The new name is the 14-digit yyyyMMddHHmmss timestamp followed by the cached file's own
        // name, so files saved in different seconds do not collide.
        String newFilePath = PathConfig.chatRecPath + File.separator + simpleDateFormat.format(new Date()) + file.getName();
        // 重命名最多尝试几次，成功后使用新路径
        boolean res = false;
        int count = 0;
        // Makes at most four rename attempts, since count is checked after each try. If all fail,
        // diskPath keeps the cache path.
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
        // Returns {path used, disk path, width, height}. Width and height are strings and are "0"
        // when no thumbnail could be loaded.
        return new String[]{filePath, diskPath, (bitmap != null) ? bitmap.getWidth() + "" : "0", (bitmap != null) ? bitmap.getHeight() + "" : "0"};
    }

    /**
     * 更多弹框
     *
     * @param view
     */
    private void showPopupMenu(View view) {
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
                                // moreMenuPopup is read at click time, after it was assigned the
                                // value returned from createPopup.
                                moreMenuPopup.dismiss();
                                cameraButton.performClick();
                            }
                        });
                    }

                    @Override
                    public void onDismiss() {
                        // Each dismissal saves "1" for this peer. This is skipped when
                        // toolbarHelper is null.
                        if (toolbarHelper != null)
                            toolbarHelper.saveGiftPrompt(peerUserId, "1");
                    }
                });
        moreMenuPopup = popupWindow;
        if (popupWindow != null) {
            if (popupWindow.getContentView() != null) {
                // measure(0, 0) uses an UNSPECIFIED spec, giving the content a measured size
                // before the popup is shown.
                moreMenuPopup.getContentView().measure(0, 0);
                int top = view.getWidth();
                view.getHeight();
                int width = moreMenuPopup.getContentView().getMeasuredWidth();
                int height = moreMenuPopup.getContentView().getMeasuredHeight();
                // The x offset is (anchor width − popup width) / 2. For example, 100 and 300 give
                // −100. The y offset is the negative popup height.
                PopupHelper.showPopup(IMChatActivity.this, moreMenuPopup, view, 1.0f, (top - width) / 2, -height);
            }
        }
    }

    private void loadLocalConfig() {
        // 10011 is the request code the camera result returns under.
        pageTitle = CameraLauncher.openCamera(this, 10011);
    }

    private void onPickImageResult(Intent data) {
        Uri uri = data.getData();
        showImage(getPathFromUri(uri, null));
    }

    /**
     * 结束语音录制
     *
     */
    private void finishVoiceRecord() {
        AudioBuffer recorder = imageLoaderHelper;
        if (recorder != null) {
            recorder.cancel();
        }
        //音频时长小于1秒时舍弃
        if (!imageLoaderHelper.isStopped() && imageLoaderHelper.getDuration() >= 1) {
            sendIntroMessage();
            audioButton.dismissRecording();
        } else {
            if (imageLoaderHelper.getDuration() < 1) {
                // A recording that is too short is marked paused and cancelled. The "too short"
                // popup shows only when no permission request happened during this press.
                isAudioLevelPaused = true;
                cancelRecord();
                isRecording = true;
                if (!isPermissionRequested) {
                    audioButton.showPopup();
                    mainHandler.postDelayed(() -> {
                        //800毫秒隐藏
                        audioButton.dismissRecording();
                    }, 800L);
                }
            }
        }
    }

    /**
     * DocumentsContract needs API 19, which is why the method carries that target.
     */
    @TargetApi(19)
    private void handleDocumentUri(Intent data) {
        String path = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form "type:id". The part after the colon becomes the
                // _ID selection on external images.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = getPathFromUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A downloads document id is parsed as a long, so it must be numeric, or
                // Long.valueOf throws.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                path = getPathFromUri(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getPathFromUri(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        // path stays null for other authorities and schemes, and showImage is called with null.
        showImage(path);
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
        // The current user id (copyText) is the sender and peerUserId is the receiver. Image width
        // and height travel in extInfo as JSON, e.g. {"width":1080,"height":1920}.
        ChatMessage msg = ChatMessageFactory.createVideoMessage(copyText, peerUserId,
                originPath, thumbPath, isAutoSend, hasLocalHistory, sceneType);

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
        emojiButton2.setVisibility(View.GONE);
        addMoreIcon.setVisibility(View.VISIBLE);
        giftPanelLayout.setVisibility(View.GONE);
        audioButton.setVisibility(View.VISIBLE);
        ViewUtils.hideSoftInput(this);
        // Each pager page restores its own icon state before the panel is hidden: pages 1 and 2 go
        // through hideGiftPanel, and page 0 resets the emoji icon.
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
        if (isBPanel) {
            if (friendFieldCount == 0 && index == 0) {
                matchWaveView.setVisibility(View.VISIBLE);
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
                        // Wave playback starts only after the 250 ms fade and slide-in ends.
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
                // The avatar layout is re-anchored to the left of chat_vc so the wave view takes
                // the slot freed by the hidden info layout.
                params.rightToLeft = R.id.chat_vc;
                avatarLayout.setLayoutParams(params);
                ObjectAnimator waveAnim1 = ObjectAnimator.ofFloat(matchWaveView, "alpha", 0f, 1f);
                ObjectAnimator imgAnim = ObjectAnimator.ofFloat(matchWaveView, "translationX", -200f, 0f);
                // When friendFieldCount or index is 3, the avatar layout does not slide (start
                // offset 0). Otherwise it slides in from 200 px.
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
            ObjectAnimator waveAnim2 = ObjectAnimator.ofFloat(matchWaveView, "alpha", 1f, 0f);
            final AnimatorSet animatorSet3 = new AnimatorSet();
            animatorSet3.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Layout and visibility are restored only after the 350 ms fade-out ends, so
                    // the wave view stays in place while fading.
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
                        // The anchor goes back to chat_c1 when friend fields exist, otherwise to
                        // chat_c3, matching whichever layout was hidden on show.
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
                refreshVoiceAnimations();
            }
        });


        // 语音消息的播放状态与点击监听
        chatAdapter.setmOnAudioPlayClickListener(new ChatAdapter.OnAudioPlayClickListener() {
            @Override
            public void onBindAudioState(ImageView vip_voiceIcon, LottieAnimationView animView, ChatMessage currentMsg) {
                // Only the message whose audioPath equals the player's current path shows the
                // playing animation. Every other bound row is reset, so recycled rows never keep a
                // stale animation.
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
                if (VoiceCallManager.getInstance(IMChatActivity.this).isCalling()) {//通话中不播放语音
                    ToastUtils.showToast(IMChatActivity.this, getResources().getString(R.string.im_chat_4), Toast.LENGTH_SHORT);
                    return;
                }
                // isPlaying is true only while the record button is held (set in onRecordStart,
                // cleared in onRecordFinish and onRecordCancel), so playback cannot start during
                // recording.
                if (isPlaying) return;
                // 没有音频文件路径时先上传
                if (TextUtils.isEmpty(currentMsg.audioPath)) {
                    uploadVoice(currentMsg);
                    return;
                }
                // A tap on the message that is already playing only stops it. A tap on any other
                // message stops the current one, resets every voice animation and then plays the
                // tapped one.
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
                StatHelper.onEvent(IMChatActivity.this, R.string.chat_stat_press_audio);
                isRecording = false;
                isPermissionRequested = false;
                isInitialized = false;
                isAudioLevelPaused = false;
                isCancelling = true;
                initVoiceRecorder();
                isPlaying = true;
                // isPlaying stays true from here until the record finishes or is cancelled, so
                // taps on voice messages are ignored while recording, and any playing audio is
                // stopped before the recorder starts.
                audioPlayer.stop();
                refreshVoiceAnimations();
            }

            @Override
            public void onRecordFinish() {
                // When paused by a cancel or by a short recording, finishing discards the audio
                // instead of sending it. All three flags are reset afterwards for the next press.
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
                // Marks the recording as paused so that a following finish cancels instead of
                // sending.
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
        StatusBarUtil.fitStatusBarLight(this);
        int screenShortSide = ViewUtils.getScreenShortSide();
        // When the short side is reported as 0, the display height in pixels is used instead.
        if (screenShortSide == 0) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenShortSide = dm.heightPixels;
        }
        // The animation, gift and surface views are all sized to the screen's short side.
        FrameLayout.LayoutParams animViewParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        animViewParams.height = screenShortSide;
        animView.setLayoutParams(animViewParams);
        FrameLayout.LayoutParams giftLottieViewParams = (FrameLayout.LayoutParams) giftLottieView.getLayoutParams();
        giftLottieViewParams.height = screenShortSide;
        giftLottieView.setLayoutParams(giftLottieViewParams);
        FrameLayout.LayoutParams surfaceViewParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        surfaceViewParams.height = screenShortSide;
        surfaceView.setLayoutParams(surfaceViewParams);
        chatAdapter = new ChatAdapter(this, messages, cursor, myAvatar, avatarUrl);

        View view = new View(this);
        view.setBackgroundColor(Color.WHITE);
        // A blank white footer, 100 scaled units tall, sits after the last message.
        view.setMinimumHeight(ViewUtils.scaleToScreenWidth(100));
        chatAdapter.addFooterView(view);
        layoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(chatAdapter);
        chatAdapter.setRecyclerView(messageList);

        // With the item animator removed, inserts and updates redraw without change animations.
        messageList.setItemAnimator(null);

        WalletLauncher.fetchVirtualMoney(copyText, amount -> addToBadgeCount(amount));
        WalletManager.getInstance().setOnWalletBudsCountChangeClickListener(IMChatActivity.this);

        // The list starts hidden and input and the count button start disabled (dimmed to 0.5
        // alpha) until the conversation is loaded.
        messageList.setVisibility(View.INVISIBLE); //隐藏消息
        countText.setClickable(false);
        countText.setEnabled(false);
        countText.setAlpha(0.5f);
        setInputEnabled(false, false, false);
        actionBarLayout.setEnabled(false);
        // Official accounts (relationType 1) get no bottom layout.
        if (relationType == 1) {//官方账号时隐藏底部布局
            bottomLayout3.setVisibility(View.GONE);
        } else {
            avatarView2.setVisibility(View.VISIBLE);
            bottomLayout3.setVisibility(View.VISIBLE);
        }
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // When local history exists but has not been loaded yet, a pull reloads the
                // relation and content instead of paging, and the spinner stops at once.
                if (!isHistoryLoaded && hasLocalHistory) {
                    chatPresenter.loadUserRelation(peerUserId);
                    chatPresenter.loadChatContent();
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // lastMessageId of -1 means there are no older records. Otherwise the next page of
                // pageSize (8) messages before lastMessageId is requested.
                if (lastMessageId == -1L) {//记录已全部加载
                    ToastUtils.showToastWithStyle(IMChatActivity.this, "已加载全部记录", Toast.LENGTH_SHORT, 1);
                    refreshLayout.setRefreshing(false);
                } else {
                    chatPresenter.loadHistory(peerUserId, lastMessageId, pageSize);
                }
            }
        });
        giftLottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftLottieView.h();
            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surface skips a running gift animation, if there is one.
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
        Bundle bundle = args.getExtras();
        if (bundle != null) {
            peerUserId = bundle.getString("user_id");
            // The sender id comes from the stored prefs, not the intent. It is set only when
            // extras are present, so without extras both ids stay null.
            copyText = UserPrefs.getUserId(this);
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

        // An empty avatar URL triggers a lookup from the saved engagement lists and sets
        // isCallShowing.
        if (TextUtils.isEmpty(avatarUrl)) {//用户头像为空时，从本地保存中获取
            loadUserFromEngagementLists();
            isCallShowing = true;
        }
        if (!TextUtils.isEmpty(friendNickName)) {
            avatarNameView.setText(friendNickName);
        }
        if (hasLocalHistory) {
            // The source label follows matchFrom: 3 gives 聊天电台, 1 gives 约会, anything else gives
            // 朋友.
            lastSearchKey = ViewUtils.formatRelativeTime(addTime) + " 来自";
            int type = matchFrom;
            draftText = type == 3 ? "聊天电台" : type == 1 ? "约会" : "朋友";
        }
    }
}
