package com.elnenor.socialitylib.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AppConfig;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.permission.PermissionHelper;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.stat.StatHelper;
import cn.garmevio.imagecore.Utils;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.chatmodel.OfficialIntroMsgModel;
import com.elnenor.socialitylib.bean.chatmodel.UserRelationModel;
import com.elnenor.socialitylib.chat.audio.AudioButton;
import com.elnenor.socialitylib.chat.audio2.VoiceHelper;
import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.elnenor.socialitylib.chat.custom.CameraLauncher;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.engagementlist.load.PullRefreshLayout;
import com.elnenor.socialitylib.floatview.AudioFocusManager;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.imsdk.mqtt.entity.ChatMessage;
import com.yueus.audio.AudioPlayer;
import im.message.AudioRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class IMChatActivity extends BaseActivity implements IMChatView, View.OnClickListener, WalletManager.BudsCountChangeClickListener, ReportView {

    private AudioPlayer audioPlayer = new AudioPlayer();
    private int recordLevel;
    private AudioRecorder imageLoaderHelper;
    private boolean isAudioLevelPaused;
    private String lastInputText;
    private LinearLayout bottomLayout;
    private FrameLayout animContainer;
    private LottieAnimationView animView;
    private int accountStatus;
    private TextView leftTextView, nameTextView;
    private ImageView avatarView;
    private PullRefreshLayout refreshLayout;
    private VoiceHelper giftAnimator;
    private LottieAnimationView giftLottieView;
    private TextView nameView;
    private TextView hintText;
    private ImageView emojiButton;
    private ImageView addMoreIcon;
    private LinearLayout giftPanelLayout;
    private AudioButton audioButton;
    private AmendEditText inputEditText;
    private ImageView giftIcon;
    private ImageView addButton;
    private LottieAnimationView loadingAnimView;
    private TextView countText;
    private RelativeLayout bannerLayout;
    private RelativeLayout photoLayout;
    private ImageView emotionIconView;
    private ImageView cameraButton;
    private ImageView gameButton;
    private ImageView clearButton;
    private RelativeLayout giftPanelLayout2;
    private TextView countdownText;
    private TextView badgeTextView;
    private ImageView blurIconView;
    private ImageView avatarView2;
    private TextView avatarNameView;
    private TextView onlineStatusView;
    private ImageButton backButton;
    private ImageView backButton2;
    private FrameLayout cameraContainer;
    private SurfaceView surfaceView;
    private ImageView ambientIconView;
    PopupWindow popupWindow;
    private TextView expireTextView;
    private FriendFieldGroupView fieldGroupView;
    private FrameLayout lottieContainer;
    private RelativeLayout emojiPanelLayout;
    private String cameraImagePath;
    private String peerUserId;
    private String lastSearchKey;
    private String draftText;
    private int firstVisibleItem;
    private RelativeLayout rootLayout;
    private RelativeLayout bottomPanelLayout;
    private RelativeLayout callLayout;
    private LinearLayout headerLayout;
    private TextView distanceView;
    private LinearLayout avatarLayout;
    private LinearLayout tagLayout;
    private RelativeLayout againGiftLayout;
    private MatchWavePlayView matchWaveView;
    private LinearLayout bottomLayout2;
    private RelativeLayout bottomLayout3;
    private RecyclerView messageList;
    private ImageView emojiButton2;
    private LinearLayout actionBarLayout;
    private int chatStatus;
    private boolean hasWaveText = false;
    private static AudioFocusManager floatView;

    /**
     * Created once when the class loads and shared by every instance.
     */
    static Handler mainHandler = new Handler();
    private boolean isRecording = false;
    boolean isDestroyed;

    private boolean isPermissionRequested = false;
    ChatAdapter chatAdapter;
    /**
     * Backs the adapter; adapter positions equal header count plus the index in this list.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();

    private void initViews() {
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
        this.emojiButton2 = (ImageView) this.findViewById(IdRes2.emoji_button2);
        this.addMoreIcon = (ImageView) this.findViewById(IdRes2.add_more_icon);
        this.giftPanelLayout = (LinearLayout) this.findViewById(IdRes2.gift_panel_layout);
        this.audioButton = (AudioButton) this.findViewById(IdRes2.audio_button);
        this.inputEditText = (AmendEditText) this.findViewById(IdRes2.input_edit_text);
        this.giftIcon = (ImageView) this.findViewById(IdRes2.gift_icon);
        this.addButton = (ImageView) this.findViewById(IdRes2.add_button);
        this.loadingAnimView = (LottieAnimationView) this.findViewById(IdRes2.loading_anim_view);
        this.countText = (TextView) this.findViewById(IdRes2.count_text);
        this.headerLayout = (LinearLayout) this.findViewById(IdRes2.header_layout);
        this.bannerLayout = (RelativeLayout) this.findViewById(IdRes2.banner_layout);
        this.againGiftLayout = (RelativeLayout) this.findViewById(IdRes2.again_gift_layout);
        // The repeat-gift layout starts hidden.
        this.againGiftLayout.setVisibility(View.GONE);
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
        if (ImClient.getInstance().hasTipsMessage(this.peerUserId)) {
            Log.v("tipsmsg", "tips exist");
        } else {
            Log.v("tipsmsg", "tips not exist");
            ChatMessage message = new ChatMessage();
            // Message times are in seconds, not milliseconds.
            message.time = System.currentTimeMillis() / 1000L;
            message.senderId = UserPrefs.getUserId(this);
            message.senderType = "client";
            message.tipText = "主动聊天的人，才会有故事哦";
            // A local message uses the peer id as both receiver and conversation id.
            message.receiverId = message.conversationId = this.peerUserId;
            message.source = "client";
            message.direction = 2;
            message.readStatus = 1;
            message.sendStatus = 2;
            message.type = "tips";
            ImClient.getInstance().saveMessage(message, this.peerUserId);
            this.messages.add(message);
            // Adapter positions are offset by the header rows, so the new last message sits at
            // headers + size - 1.
            this.chatAdapter.notifyItemInserted(this.getHeaderCount() + this.messages.size() - 1);
        }
    }

    // Shows the message menu above the anchor, unless the anchor is hidden under the title bar
    private void showMenuPopup(View view, int x, int y, boolean showExtraItems) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int titleBarHeight = ViewUtils.dpToPx(this, 45.0F);
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);
        // No popup is shown when the anchor's top is within 45dp plus the status bar from the
        // screen top, where the title bar covers it.
        if (location[1] >= titleBarHeight + statusBarHeight) {
            this.popupWindow = PopupHelper.createPopupWindow(this, ResourceIds.popup_chat_menu, true, android.R.style.Animation_Dialog, new MenuViewInitializer(this, showExtraItems, x));
            // Measuring with 0,0 (unspecified) gives the popup's size before it is shown, which
            // the offsets below need.
            this.popupWindow.getContentView().measure(0, 0);
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            int popupWidth = this.popupWindow.getContentView().getMeasuredWidth();
            int popupHeight = this.popupWindow.getContentView().getMeasuredHeight();
            // The x offset centres the popup over the anchor and the y offset lifts it above it.
            // Example: an anchor 200 wide and 80 high with a popup 120 by 50 gives x = 40 and y =
            // -130, so the popup's bottom sits on the anchor's top.
            PopupHelper.showPopupAsDropDown(this, this.popupWindow, view, 1.0F, (viewWidth - popupWidth) / 2, -viewHeight - popupHeight);
        }

    }

    private void bindUserRelation(UserRelationModel.FriendInfo friendInfo, UserRelationModel.ShipInfo shipInfo) {
        int matchFrom = shipInfo.match_from;
        // accountStatus holds the match time, which is formatted as a relative time just below.
        this.accountStatus = shipInfo.match_time;
        String matchText = this.lastSearchKey = ViewUtils.formatRelativeTime(this.accountStatus) + " 来自";
        TextView expireView = this.expireTextView;
        if (expireView != null) {
            expireView.setText(matchText);
        }

        // match_from 1 means a date match; any other value is shown as a friend match.
        this.draftText = matchFrom == 1 ? "约会" : "朋友";
        this.avatarNameView.setText(friendInfo.nickname);
        String onlineStatus = ViewUtils.formatOnlineStatus("" + friendInfo.offline_time);
        // The status line is shown only when the formatter returns the both-online phrase; any
        // other status hides it.
        if (onlineStatus.equals("好巧，都在线")) {
            this.onlineStatusView.setText(onlineStatus);
        } else {
            this.onlineStatusView.setVisibility(View.GONE);
        }

    }

    // Turns official intro messages into plain text for the current app
    private ArrayList<ChatMessage> replaceOfficialIntroText(ArrayList<ChatMessage> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ChatMessage message = list.get(i);
                // type and customType must be non-null, or equals throws.
                if (message.type.equals("custom") && message.customType.equals("official_msg")) {
                    String extra = message.extra;
                    // A custom message with an empty extra stays of type "custom" and is not shown
                    // as text.
                    if (!TextUtils.isEmpty(extra)) {
                        OfficialIntroMsgModel model = new Gson().fromJson(extra, OfficialIntroMsgModel.class);
                        String content;
                        // The app name picks which block of the model supplies the text. Any name
                        // not listed falls back to the "other" block.
                        if (AppConfig.appName.equals("twenty_one_android")) {
                            content = model.twenty_one.items.txt_content;
                        } else if (AppConfig.appName.equals("camhomme_android")) {
                            content = model.camhomme.items.txt_content;
                        } else if (AppConfig.appName.equals("jianpin_app_android")) {
                            content = model.jianpin.items.txt_content;
                        } else {
                            content = AppConfig.appName.equals("art_camera_android") ? model.art_camera.items.txt_content : model.other.items.txt_content;
                        }

                        // Converted messages become plain "text" messages, so they render like any
                        // text message.
                        message.type = "text";
                        message.content = content;
                    }
                }
            }
        }
        // The same list is returned, changed in place; null comes back as null.
        return list;
    }

    private void openImagePicker() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        // 10010 is the request code that identifies the picked image in the result.
        this.startActivityForResult(intent, 10010);
    }

    private void requestCameraAccess() {
        // The two apps checked here open the camera through the social center event 8002 and need
        // no permission prompt. Other apps ask for the camera first, and a denial does nothing.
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
            SocialCenterManager.getInstance().handleEvent(new EventMessage<>(extras, 8002));
        }

    }

    // Creates the cache folders, each with a .nomedia file so the gallery skips them
    private void createCacheDirectories() {
        File imageDir = new File(PathConfig.imageCachePath);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // Each folder gets a .nomedia file. A failure to create it is only logged and does not
        // stop the other folders.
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

    private void saveDraft() {
        AppCompatEditText editText = this.inputEditText;
        if (editText != null) {
            String text = editText.getText().toString();
            // Whitespace-only input is not saved, but the saved content keeps the text untrimmed.
            if (!TextUtils.isEmpty(text.trim())) {
                ChatMessage message = new ChatMessage();
                message.time = System.currentTimeMillis() / 1000L;
                message.senderId = UserPrefs.getUserId(this);
                message.senderType = "client";
                message.content = text;
                message.receiverId = message.conversationId = this.peerUserId;
                message.source = "client";
                // Drafts are stored with source "client". deleteDraftMessages queries that source,
                // and handleReceivedMessages hides the draft type.
                message.type = "draft";
                ImClient.getInstance().saveMessage(message, this.peerUserId);
            }
        }
    }

    private void cancelRecord() {
        this.imageLoaderHelper.stop();
    }

    private void playAnimationThenHide() {
        this.animContainer.setVisibility(View.VISIBLE);
        this.animView.setVisibility(View.VISIBLE);
        this.animView.p();
        // When the animation ends, the container and the view are hidden again.
        this.animView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                IMChatActivity.this.animContainer.setVisibility(View.GONE);
                IMChatActivity.this.animView.setVisibility(View.GONE);
                super.onAnimationEnd(animator);
            }
        });
    }

    private void initVoiceRecorder() {
        this.imageLoaderHelper = new AudioRecorder();
        this.imageLoaderHelper.setOnRecordListener(audioListener);

        // The output path is fixed before recording starts, and the background task below records
        // into it.
        this.lastInputText = this.createVoiceFilePath();
        this.imageLoaderHelper.setCallback(new AudioRecorder.RecordCallback() {
            @Override
            public void onFinished() {
                // The UI changes run through mainHandler rather than on the callback's thread.
                IMChatActivity.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A finish that comes while neither recording nor paused is treated as the
                        // microphone being refused. The user is told to enable it in settings and
                        // the button leaves recording mode.
                        if (!IMChatActivity.this.isRecording && !IMChatActivity.this.isAudioLevelPaused) {
                            // Skips the toast and view change once the activity is destroyed.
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
        // startRecording runs on the background runner so the caller is not blocked while
        // recording begins.
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IMChatActivity.this.imageLoaderHelper.startRecording(IMChatActivity.this.lastInputText);
            }
        });
    }

    // Returns the path of the compressed copy, or the source path if it can't be made
    private String saveCompressedImage(String path, int size) {
        // Decodes within size by size before recompressing, so the copy is bounded in both
        // dimensions.
        Bitmap bitmap = Utils.DecodeFinalImage(true, this, path, size, size);
        if (bitmap != null) {
            File cacheDir = new File(PathConfig.imageCachePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // The name is the source base name, a 14-digit yyyyMMddHHmmss timestamp and a 1–4
            // digit random number from 0 to 9999. This keeps two saves of one source within a
            // second apart.
            String fileName = this.getFileNameWithoutExtension(path) + (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date())
                    + String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000.0D));
            String outputPath = PathConfig.imageCachePath + File.separatorChar + fileName + ".jpg";

            try {
                FileOutputStream stream = new FileOutputStream(outputPath);
                // JPEG quality 90; the ".jpg" extension above matches this format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.close();
                return outputPath;
            } catch (Exception e) {
                e.printStackTrace();
                // On a write failure the caller gets the original path back, so it can still use
                // the uncompressed image.
                return path;
            }
        }

        return path;
    }

    private void openCamera() {
        // 10001 is the request code for the photo result; the returned path is kept so the taken
        // picture can be found later.
        this.cameraImagePath = CameraLauncher.takePicture(this, 10001, 300);
    }

    // Returns true when the voice call must not start
    private boolean checkVoiceCallAllowed(UserRelationModel model) {
        boolean blocked = true;
        if (model == null) {
            return true;
        } else if (!PermissionChecker2.checkPermissions(this, PermissionChecker2.cartoonPermissions())) {
            return blocked;
        } else {
            if (this.firstVisibleItem == 0) {
                DialogUtils.showMatchFriendTips(this, this.rootLayout);
            } else {
                UserRelationModel.FriendInfo friend;
                UserRelationModel.ShipInfo ship;
                if ((friend = model.friend) != null && friend.voice_call == 2) {
                    ToastUtils.showCenterToast(this, "对方版本太低\n暂不支持语音通话", Toast.LENGTH_SHORT);
                } else {
                    if ((ship = model.ship) != null && ship.intimacy < ship.voice_call_intimacy) {
                        DialogUtils.showIntimacyTips(this, this.rootLayout, ship.voice_call_intimacy, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatHelper.onEventRes(IMChatActivity.this, StringRes2.stat_chat_intimacy_tips);
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("sort", 8);
                                // Opens the intimacy page with sort 8; 4369 is the request code
                                // for its result.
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
     * Filters an incoming batch and appends what is left to the shown list. The parameter shadows
     * the messages field, so plain "messages" in the first block is the batch and this.messages is
     * the shown list. The batch list is changed in place, so the caller sees the removals.
     */
    private void handleReceivedMessages(ArrayList<ChatMessage> messages) {
        if (messages != null && messages.size() > 0) {
            // Drops "delayTime" tips
            ArrayList<ChatMessage> delayTips = new ArrayList<>();
            for (ChatMessage message : messages) {
                if (message.type.equals("tips")) {
                    String extra = message.extra;
                    try {
                        // A tip whose extra is not JSON or has no "type" key throws here and is
                        // kept, since only a parsed "delayTime" type adds it to the drop list.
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
        // replaceOfficialIntroText passes null through, so a null batch ends here with nothing
        // added.
        if (received != null && received.size() != 0) {
            int size = received.size();
            List<Integer> hiddenIndices = new ArrayList<>();
            for (int i = 0; i < size; ++i) {
                ChatMessage message = received.get(i);
                String type = message.type;
                int direction = message.direction;
                // Incoming (direction 1) tips and system messages are hidden, while locally made
                // ones stay. Drafts are hidden whatever their direction, because saveDraft stores
                // them only to be restored into the input.
                if (direction == 1 && type.equals("tips") || direction == 1 && type.equals("sysmsg") || type.equals("draft")) {
                    hiddenIndices.add(i);
                }
            }

            for (int i = hiddenIndices.size() - 1; i >= 0; --i) {
                // intValue() makes this call remove(int index); passing the Integer itself would
                // pick remove(Object), which matches no ChatMessage and removes nothing. Indices
                // are removed from the highest down, so earlier indices still point at the same
                // items.
                received.remove(hiddenIndices.get(i).intValue());
            }

            // Stops here when everything was filtered, so the adapter is not refreshed for an
            // empty batch.
            if (received.size() == 0) {
                return;
            }

            // Drops messages that are already shown
            List<Integer> duplicateIndices = new ArrayList<>();
            for (int i = 0; i < received.size(); ++i) {
                String msgId = received.get(i).msgId;
                for (int j = 0; j < this.messages.size(); ++j) {
                    String shownId = this.messages.get(j).msgId;
                    // A shown message with an empty msgId never counts as a duplicate, so such
                    // messages can be added again.
                    if (!TextUtils.isEmpty(shownId) && shownId.equals(msgId)) {
                        duplicateIndices.add(i);
                    }
                }
            }

            for (int i = duplicateIndices.size() - 1; i >= 0; --i) {
                received.remove(duplicateIndices.get(i).intValue());
            }

            for (ChatMessage message : received) {
                // A sound message with no soundUrl has not reached the server yet, so it is
                // uploaded before being shown.
                if (message.type.equals("sound") && TextUtils.isEmpty(message.soundUrl)) {
                    this.uploadVoice(message);
                }
            }

            this.messages.addAll(received);
            // New messages are appended at the end and order is restored only by this sort, so the
            // batch may arrive in any order.
            this.sortAndRefresh();
        }
    }

    // Resets the voice play animations of visible items when nothing is playing
    private void refreshVoiceAnimations() {
        String playingPath;
        if (this.audioPlayer.isPlaying()) {
            playingPath = this.audioPlayer.getPlayingPath();
        } else {
            playingPath = null;
        }
        int childCount = this.messageList.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = this.messageList.getChildAt(i);
            // Items without voice views return null here and are skipped; each item may hold a
            // normal and an alternate icon and animation pair.
            ImageView voiceIcon = (ImageView) child.findViewById(IdRes2.voice_icon);
            LottieAnimationView voiceAnim = (LottieAnimationView) child.findViewById(IdRes2.voice_anim);
            ImageView voiceIconAlt = (ImageView) child.findViewById(IdRes2.voice_icon_alt);
            LottieAnimationView voiceAnimAlt = (LottieAnimationView) child.findViewById(IdRes2.voice_anim_alt);
            // playingPath is only checked for null. While anything is playing, no item is reset.
            if (playingPath == null && voiceIcon != null && voiceAnim != null) {
                this.resetGiftAnimation(voiceIcon, voiceAnim);
            }

            if (playingPath == null && voiceIconAlt != null && voiceAnimAlt != null) {
                this.resetGiftAnimation(voiceIconAlt, voiceAnimAlt);
            }
        }
    }

    /**
     * Removes every stored draft for this conversation; a null query result means there is nothing
     * to delete.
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
}
