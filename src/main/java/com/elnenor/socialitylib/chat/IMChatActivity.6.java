package com.elnenor.socialitylib.chat;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.media.util.VideoCompressor;
import app.stats.StatsReporter;
import core.social.lib.util.FlowerBalanceHelper;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.datingwalletlib.wallet.manager.BudsCountChangeClickListener;
import com.elnenor.media.AVInfo;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.bean.chatmodel.UserGreetMsgModel;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.audio2.VoiceHelper;
import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.OneKeySendFragment;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.notification.NotificationCenter;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.imsdk.mqtt.entity.ChatMessage;
import com.yueus.audio.AudioPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener, BudsCountChangeClickListener, ReportView {

    static Handler mainHandler = new Handler();
    private int index;
    private View dividerView;
    boolean isDestroyed;
    private RelativeLayout titleLayout;
    private boolean isBlocked;
    private String pageTitle;
    private PullRefreshLayout refreshLayout;
    private RecyclerView messageList;
    private int pendingCount;
    private TextView nameView;
    private boolean hasPendingMessages;
    private ImageView emojiButton2;
    private boolean reportSucceeded;
    private AudioButton audioButton;
    private AmendEditText inputEditText;
    private ImageView addButton;
    private boolean hasVideoMessage;
    private ImageView giftIcon;
    private TextView timeText;
    private boolean fromHotTopic;
    private String peerUserId;
    private RelativeLayout bannerLayout;
    private RelativeLayout againGiftLayout;
    private RelativeLayout photoLayout;
    private PopupWindow moreMenuPopup2;
    private RelativeLayout callLayout;
    private TextView confirmText;
    public ChatPresenter2 chatPresenter;
    private TextView cancelText;
    public ReportPresenter reportPresenter;
    private IMChatGiftsModel.GiftDetail selectedGift;
    private ImageView gameButton;
    private VoiceHelper giftAnimator;
    private RelativeLayout emojiPanelLayout;
    private boolean hasSentMessage;
    private ValueAnimator alphaAnimator;
    private TextView flowerLabel;
    private TextView flowerCountText;
    ChatAdapter chatAdapter;
    private ImageView emojiButton;
    private boolean isMatched;
    private RelativeLayout bottomLayout3;
    private View bottomView;
    private View contentView;
    private int chatType;
    private FriendFieldGroupView fieldGroupView;
    private int lastScrollPos;
    private View footerView;
    ArrayList<ChatMessage> messages = new ArrayList<>();
    private AudioPlayer audioPlayer = new AudioPlayer();
    private boolean isRecording = false;
    private String cursor = "0";
    private int pageSize = 8;
    private long lastMessageId = -1L;
    private int pendingReportIndex = -1;
    // guards against sending a gift again before the previous request returns
    private boolean canSendGift = true;

    /**
     * Inserts an older page above the current list. Adapter positions are offset by
     * getHeaderCount(), and the list is nudged up 80dp so the new rows come into view. A null
     * result from replaceOfficialIntroText is treated as no more history.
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
            this.messageList.smoothScrollBy(0, -ViewUtils.dpToPx(this, 80.0F));
            // Media items are refreshed only after 300ms, once the insert and scroll have settled.
            // The isDestroyed check skips the refresh if the screen closed meanwhile.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!IMChatActivity.this.isDestroyed) {
                        IMChatActivity.this.chatAdapter.refreshMediaItems(IMChatActivity.this.getHeaderCount());
                    }
                }
            }, 300L);
            // With pageSize 8, a page of fewer than 16 items ends the history: lastMessageId goes
            // back to -1 and hot topics are shown or requested. A full page keeps paging, e.g.
            // first sequence 120 makes the next load start from 119.
            if (size < this.pageSize * 2) {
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
            // A null page means no more history, so hot topics are handled the same way as for a
            // short page. The list is then nudged by 45dp after a delay.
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

    private void setInputEnabled(boolean voiceMode, boolean blocked, boolean loading) {
        this.inputEditText.setEnabled(true);
        this.inputEditText.setAlpha(1f);
        this.emojiButton2.setEnabled(true);
        this.emojiButton2.setAlpha(1f);
        this.giftIcon.setEnabled(true);
        this.giftIcon.setAlpha(1f);
        this.addButton.setEnabled(true);
        this.addButton.setAlpha(1f);

        bannerLayout.setEnabled(true);
        bannerLayout.setAlpha(1f);
        againGiftLayout.setEnabled(true);
        againGiftLayout.setAlpha(1f);
        photoLayout.setEnabled(true);
        photoLayout.setAlpha(1f);
        callLayout.setEnabled(true);
        callLayout.setAlpha(1f);
        bottomLayout3.setEnabled(true);
        bottomLayout3.setAlpha(1f);
    }

    /**
     * Appends dateItems to messages, first dropping any dateItem whose packetId equals that of a
     * message already present. An existing message with an empty packetId never counts as a match.
     * If either list is null or empty, the other one is handed on unchanged.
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

                // Indexes are removed from the highest down so each removal leaves the lower
                // positions still to be removed unchanged.
                for (int i = indexList.size() - 1; i >= 0; --i) {
                    // intValue() picks List.remove(int), so the element at that position is
                    // dropped; passing the Integer would call remove(Object) and look for an equal
                    // value instead.
                    dateItems.remove(indexList.get(i).intValue());
                }

                messages.addAll(dateItems);
                this.handleLoadedMessages(messages);
            } else {
                this.handleLoadedMessages(dateItems);
            }

        } else {
            this.handleLoadedMessages(messages);
        }
    }

    //发送视频消息
    private void sendVideo(final boolean isOriginal, final String path) {
        if (path != null) {
            // Frame extraction, probing and file preparation run off the UI thread. A null path
            // sends nothing.
            BackgroundTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String videoImgPath = ViewUtils.saveVideoFrame(path);
                    AVInfo info = VideoCompressor.probeInfo(path, false);
                    String[] tempImgPath = IMChatActivity.this.prepareImageFile(videoImgPath);
                    int width = info.width;
                    int height = info.height;
                    // The second entry of prepareImageFile's result is used as the thumbnail path.
                    String tempImagePath = tempImgPath[1];
                    IMChatActivity.this.sendVideoMessage(width, height, tempImagePath, path, isOriginal);
                }
            });
        }

    }

    //重新加入
    private void reloadChat() {
        this.saveDraft();
        this.chatPresenter.joinChat();
        this.trackChatEvents();
    }

    //上传录制音频
    private void uploadVoice(ChatMessage msg) {
        // The name is a timestamp plus a random number from 0 to 99999, e.g. yyyyMMddHHmmss_12345,
        // which makes clashes within one second unlikely.
        String fileName = ((new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + "_" + (int) (Math.random() * 100000.0D))
                .replaceAll(" ", "_").replaceAll(":", "_");
        String spxName = (new File(fileName)).getName() + ".spx";
        BackgroundTaskRunner.getInstance().execute(new AudioUploadTask(this, msg, spxName));
    }

    //显示回复提示
    private void showReplyTip(String nickname) {
        SpannableStringBuilder builder = new SpannableStringBuilder("请在" + nickname + "内彼此互动（点赞也算），否则配对就会解除。");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#2ed352"));
        // Span bounds skip the two-character prefix "请在", and 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        builder.setSpan(span, 2, nickname.length() + 2, 33);

        SpannableStringBuilder builders = new SpannableStringBuilder("你还剩" + nickname + "可以回复对方！");
        ForegroundColorSpan spans = new ForegroundColorSpan(Color.parseColor("#2ed352"));
        // Offset 3 is the length of "你还剩", so only the nickname is colored.
        builders.setSpan(spans, 3, nickname.length() + 3, 33);
        this.nameView.setText(builders);
    }

    //加载音频
    private void loadAudio(final MatchWavePlayView view, String url) {
        view.showLoadingState();
        FileDownloader.getInstance().downloadCached(url, PathConfig.userRecordPath, "m4a", new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String cachePath) {
                // Success is shown only when the cached file really exists on disk. Otherwise the
                // view falls back to the failure state.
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

    private void showMenuDialog() {
        // The popup is built once and reused. Its buttons are bound to this activity's onClick on
        // each show.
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

        // Gravity 17 is Gravity.CENTER.
        PopupHelper.showPopupAtGravity(this, this.moreMenuPopup2, 17, 0.5F);
    }

    /**
     * The update is run through mainHandler, and isDestroyed is checked again inside because the
     * screen may have closed before it runs. The stored message with the same localId is replaced
     * in place, and only the first match is replaced.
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
                    IMChatActivity.this.refreshMessageState(msg);
                    // In a matched chat, a status of 1 marks that the user has sent a message,
                    // which drives the reply state.
                    if (IMChatActivity.this.isMatched && msg.status == 1) {
                        IMChatActivity.this.hasSentMessage = true;
                        IMChatActivity.this.updateReplyState();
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
                    // hasPendingMessages is cleared only after a full pass finds no message left
                    // with status 2.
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

    @Override
    public void showReportResult(BaseModel object) {
        this.reportSucceeded = true;
        ToastUtils.showToast(this, "举报成功", 0, 1);
        StatHelper.onEventRes(this, StringRes2.reportSuccess);
        // pendingReportIndex is an index into messages, not an adapter position. The message is
        // deleted through the presenter before it leaves the list, and the header count is added
        // back for the adapter.
        if (this.pendingReportIndex != -1) {
            this.chatPresenter.deleteMessage(this.messages.get(this.pendingReportIndex), false);
            this.messages.remove(this.pendingReportIndex);
            // The list is already changed at this point, so returning here only skips the view
            // updates and statistics.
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
     * Each of the four extra views counts once when it is non-null, and message index plus this
     * count gives the adapter position. For example, contentView and footerView set give 2, so
     * message 0 sits at adapter position 2.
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

    @Override
    public void refreshFlowerCount() {
        FlowerBalanceHelper.query(UserPrefs.getUserId(this), new FlowerBalanceHelper.Callback() {
            @Override
            public void onResult(int count) {
                // The balance is stored as plain digits, and onGiftSelected parses this text back
                // into a number.
                IMChatActivity.this.flowerCountText.setText("" + count);
            }
        });
    }

    @Override
    public void showRequestError(Object obj, int errorCode, String msg) {
        ToastUtils.showToast(this, msg, 0, 0);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void Event(EventMessage message) {
        EventId messageId = message.getId();
        Object[] args = message.getArgs();
        if (messageId == EventId.INSERT_CALL_MESSAGE && args != null && args.length > 0) {
            ChatMessage msg = (ChatMessage) args[0];
            this.messages.add(msg);
            // The call message is appended at the end, so its adapter position is the header count
            // plus the last index.
            this.chatAdapter.notifyItemInserted(this.getHeaderCount() + this.messages.size() - 1);
            this.scrollToBottomDelayed(100);
        }
    }

    /**
     * Adjacent swaps sort by ascending sequence. Messages are swapped only when strictly greater,
     * so equal sequences keep their order. The cost grows with the square of the list size.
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

    @Override
    public void showReportReasons(final ArrayList<ReportData> data) {
        if (data != null && data.size() != 0) {
            // When a reported message is pending and more than four reasons exist, the fifth
            // reason is sent directly and no menu is shown.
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

    @Override
    public void onGreetMessageLoaded(UserGreetMsgModel model) {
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
        // balance text is the number written by refreshFlowerCount.
        if (Integer.parseInt(this.flowerCountText.getText().toString()) >= Integer.parseInt(gift.price)) {
            // canSendGift is cleared before the request and is not set back in this method, so
            // later taps send nothing until it is reset.
            if (this.canSendGift) {
                this.canSendGift = false;
                this.chatPresenter.sendGift(this.peerUserId, gift.id);
            }
        } else {
            StatHelper.onEventRes(this, StringRes2.flowerNotEnough);
            this.showFlowerRechargeDialog(this.flowerLabel);
        }
    }

    public void resetGiftAnimation(ImageView view, LottieAnimationView animationView) {
        view.setImageResource(DrawableIds.giftBoxDefault);
        animationView.h();
        // The animation is returned to frame 0 so it can start again from the beginning. Audio is
        // stopped only when it is playing.
        animationView.setFrame(0);
        if (this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
        }
    }

    @Override
    public void onUnreadCleared(BaseModel<Object> model) {
        NotificationCenter.getInstance().refreshUnread(this.getApplicationContext());
    }
}
