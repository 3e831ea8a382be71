package com.elnenor.socialitylib.chat;

import android.animation.Animator;
import android.os.CountDownTimer;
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
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.social.res.Ids;
import app.social.res.Layouts;
import app.social.res.Strings;
import app.router.ActivityRoutes;
import app.stats.StatsReporter;
import app.dialog.ActivityRouter;
import app.social.utils.CommonUtils;
import app.social.utils.ToastUtils;
import app.dialog.UserPrefs;
import com.elnenor.datingwalletlib.wallet.manager.BudsCountChangeClickListener;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.camera.CameraManager;
import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.elnenor.socialitylib.chat.custom.CustomLinearLayoutManager;
import com.elnenor.socialitylib.chat.database.dao.GiftPromptDao;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CircleProgressbar;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.imsdk.mqtt.entity.ChatMessage;
import im.sdk.core.callback.MessageListCallback;
import im.sdk.core.media.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener,
        BudsCountChangeClickListener, ReportView {
    static Handler mainHandler = new Handler();
    private int panelHeight;
    private long lastEventTime;
    boolean isDestroyed;
    private int scrollState;
    private String replyContent;
    private boolean isKeyboardShown;
    private String replyName;
    private RelativeLayout rootLayout;
    private RecyclerView messageList;
    private LinearLayout bottomLayout;
    private int unreadCount;
    private LinearLayout replyLayout;
    private String lastSearchKey;
    private TextView replyTextView;
    private boolean isReplying;
    private boolean awaitingReply;
    private ImageView explainButton;
    private MediaInfo selectedMedia;
    private String stickerKey;
    private boolean isAutoRefresh;
    private ImageView emojiButton;
    private int stickerType;
    private boolean isRecording;
    private boolean isUploading;
    private boolean isEmojiShown;
    private AudioButton audioButton;
    private boolean hasTextMessage;
    private AmendEditText inputEditText;
    private boolean hasSoundMessage;
    private PopupWindow explainPopup;
    private ImageView heartButton;
    private boolean hasImageMessage;
    private boolean isPopupShowing;
    private LottieAnimationView heartAnimView;
    private boolean hasVideoMessage;
    private boolean isBlocked;
    private GiftPromptDao promptDao;
    private boolean hasGiftMessage;
    private String peerUserId;
    private String selfUserId;
    private String peerNickName;
    private String peerAvatar;
    private int pageIndex;
    private int relationType;
    private boolean hasLocalHistory;
    public ChatPresenter2 chatPresenter;
    private String draftText;
    private ImageView giftButton;
    private int addTime;
    private int peerSex;
    private ImageView moreButton;
    private int matchFrom;
    private CameraManager cameraManager;
    private boolean hasPeerMessage;
    private TextView titleTextView;
    private TextView badgeTextView;
    private boolean hasOwnMessage;
    private CountDownTimer countDownTimer;
    private FrameLayout cameraContainer;
    ChatAdapter chatAdapter;
    private LinearLayout countdownLayout;
    private LottieAnimationView loadingAnimView;
    private CustomLinearLayoutManager layoutManager;
    private CircleProgressbar countdownProgress;
    private FrameLayout animContainer;
    PopupWindow menuPopup;
    private LottieAnimationView giftAnimView;
    private FrameLayout videoContainer;
    private SurfaceView surfaceView;
    private boolean isMatched;
    private TextView timeTextView;
    private String cameraImagePath;
    private MatchWavePlayView matchWaveView;
    private View headerView;
    private String copyText;
    private View footerView;
    private int chatType2;
    private FriendFieldGroupView fieldGroupView;
    private LinearLayout giftLayout;
    private int lastIndex;
    private TextView hintText;
    private int delaySeconds;
    private View dividerView;
    private int firstVisibleItem;
    ArrayList<ChatMessage> messages = new ArrayList<>();
    private boolean isLoading = false;
    private boolean isLoadingMore = false;
    private boolean isRefreshing = false;
    private boolean isReporting = false;
    private boolean isSending = false;
    private boolean isFirstTick = true;
    private int pageStart = 0;
    private String cursor = "0";
    private int giftLayoutVisibility = 8;
    private boolean isLoadEnabled = true;
    private long lastMessageId = -1L;
    private int clickedImageIndex = -1;
    private boolean isAtBottom = true;
    private List<ChatMessage> pendingMessages = new ArrayList<>();
    private long lastSendTime = -1L;

    // 长按消息弹出重发菜单
    private void showResendMenu(View view, int position) {
        CommonUtils.hideKeyboard(this);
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
                String extra = new ChatMessage().extra;
                message.extra = ChatMessageFactory.buildExtra(TextUtils.isEmpty(extra) ? "{\"channel\":\"social\"}" : extra,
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

    final void deleteMessage(int position) {
        menuPopup.dismiss();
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
                    ChatMessage target = messages.get(position);
                    boolean removed = chatPresenter.removeMessage(messages.get(position), true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed && removed) {
                                for (int i = 0; i < messages.size(); i++) {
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
        } else if (chatPresenter.removeMessage(messages.get(position), false)) {
            messages.remove(position);
            chatAdapter.notifyItemRemoved(position + getHeaderCount());
            chatAdapter.refreshMediaItems(getHeaderCount());
        }
    }

    private void reportSendTypes() {
        HashMap<String, String> map = new HashMap<>();
        map.put("text", hasTextMessage ? "" : "");
        map.put("voice", hasSoundMessage ? "" : "");
        map.put("picture", hasImageMessage ? "" : "");
        map.put("video", hasVideoMessage ? "" : "");
        map.put("gift", !hasGiftMessage ? "" : "");
        StatsReporter.onChatSendTypes(this, map);
    }

    private void resetState() {
        inputEditText.setText("");
        replyLayout.setVisibility(View.GONE);
        replyTextView.setVisibility(View.GONE);
        explainButton.setVisibility(View.GONE);
        cameraContainer.setVisibility(View.GONE);
        loadingAnimView.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        animContainer.setVisibility(View.GONE);
        giftAnimView.setVisibility(View.GONE);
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
        selectedMedia = null;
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
        menuPopup = null;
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
            StatsReporter.onGiftSent(this, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendStickerMessage() {
        StatHelper.onEvent(this, Strings.statSendSticker);
        ChatMessage message = ChatMessageFactory.createStickerMessage(selfUserId, peerUserId, stickerKey, hasLocalHistory, delaySeconds);
        message.stickerType = stickerType;
        sendMessage(message, false);
    }

    private String getCompressedImage(String path, int maxSize) {
        if (path != null && maxSize >= 1) {
            return saveCompressedImage(path, maxSize);
        }
        return null;
    }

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
                                    ToastUtils.show(IMChatActivity.this, "\u6587\u4ef6\u5df2\u7ecf\u88ab\u5220\u9664", 0);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void startCountdown(int seconds) {
        countdownProgress.setProgress(seconds, chatType2);
        showReplyTip(CommonUtils.formatReplyTime(seconds));
        timeTextView.setText(CommonUtils.formatTime(seconds));
        long millis = CommonUtils.parseTime(timeTextView.getText().toString()) * 1000L;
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
                    String oldTime = timeTextView.getText().toString();
                    long remaining = CommonUtils.parseTime(oldTime) - 1L;
                    String newTime = CommonUtils.formatTime((int) remaining);
                    timeTextView.setText(newTime);
                    updateTimeDivider(remaining, oldTime, newTime);
                    countdownProgress.setProgress(remaining, chatType2);
                } else {
                    isFirstTick = false;
                }
            }
        }).start();
    }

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

    private void showChatExplainPopup() {
        (explainPopup = PopupHelper.createPopup(this, Layouts.chatExplainPopup, true, android.R.style.Animation_Dialog,
                new PopupHelper.PopupListener() {
            @Override
            public void onViewCreated(View view) {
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
        PopupHelper.showPopup(this, explainPopup, explainButton, 1.0F, CommonUtils.dp2px(this, 4.0F) + width - measuredWidth,
                -height - measuredHeight);
    }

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

    private void openImagePreview(String path) {
        if (path != null) {
            HashMap map = new HashMap<>();
            map.put("", new String[]{path});
            ActivityRouter.open(this, ActivityRoutes.IMAGE_PREVIEW, map);
        } else {
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }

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

    private void onMessagesLoaded(ArrayList<ChatMessage> list) {
        int i = 0;
        isLoadEnabled = false;
        if (hasLocalHistory) {
            chatPresenter.loadUserRelation(peerUserId);
            BackgroundTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ImClient.getInstance().loadLocalMessages(peerUserId, new MessageListCallback() {
                        @Override
                        public void onResult(ArrayList<ChatMessage> records) {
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
                    if (list.get(k).messageId == list.get(j).messageId) {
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
                    if (messages.get(k).messageId == list.get(j).messageId) {
                        list.remove(j);
                        j--;
                        break;
                    }
                }
            }
            int addedCount = list.size();
            ArrayList<ChatMessage> displayList = replaceOfficialIntroText(list);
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
            if (!isAutoRefresh) {
                if (delaySeconds == 1 && chatType2 == 2 && isMatched) {
                    onHotTopicsLoaded(null);
                } else {
                    chatPresenter.loadHotTopics(peerUserId);
                }
            } else {
                lastMessageId = displayList.get(0).timestamp - 1L;
            }
            if (isDestroyed) {
                return;
            }
            messages.addAll(displayList);
            chatAdapter.notifyItemRangeInserted(messages.size() - addedCount + getHeaderCount(), addedCount);
            messageList.smoothScrollToPosition(messages.size() + getHeaderCount());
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
            restoreDraftAndInit();
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    refreshInputState();
                }
            });
            for (int j = 0; j < addedCount; j++) {
                ChatMessage message = displayList.get(j);
                String type = message.type;
                if (message.sendStatus == 2) {
                    awaitingReply = true;
                }
                String fileUrl = message.fileUrl;
                // 上传失败的语音消息
                if (type.equals("sound") && TextUtils.isEmpty(fileUrl)) {
                    uploadVoice(message);
                }
            }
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
            messageList.setVisibility(View.VISIBLE);
            layoutManager.setScrollEnabled(false);
            if (isMatched && delaySeconds == 1 && chatType2 == 2) {
                onHotTopicsLoaded(null);
            } else {
                chatPresenter.loadHotTopics(peerUserId);
            }
            if (isMatched) {
                if (UserPrefs.shouldShowGuide(this, "ChatExplainFlag")) {
                    explainButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed && explainButton.getVisibility() == View.VISIBLE) {
                                UserPrefs.markGuideShown(IMChatActivity.this, "ChatExplainFlag");
                                showChatExplainPopup();
                            }
                        }
                    });
                }
                if ((promptDao = new GiftPromptDao(this)).getPromptState(peerUserId).equals("0")) {
                    showPopupMenu(giftButton);
                }
            }
        }
    }
}
