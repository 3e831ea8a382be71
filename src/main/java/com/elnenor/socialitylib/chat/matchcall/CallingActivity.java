/*
 * Runs the screen for a one-to-one voice call between the signed-in user and a matched partner,
 * built from a CallInfo parcel in the launching intent. onCreate parses that parcel, binds and
 * fills the views, wires the click handlers, then registers with the VoiceCallManager singleton
 * and starts the call. callInfo holds the mute, loudspeaker, public and relation state that each
 * handler changes and mirrors into the manager. Once both sides are public, the want-to-meet and
 * go-to-chat flow runs through MeetTaManager, the relation callbacks and EventBus. Timer ticks
 * arrive in onIndexSelected, and the page finishes from onIndexChanged with a toast chosen from
 * flags set by the hang-up, report and remote-offline paths.
 */
package com.elnenor.socialitylib.chat.matchcall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.res.StyleIds;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.dialog.UserPrefs;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;

import cn.garmevio.imagecore.ImageProcessJni;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;
import com.elnenor.socialitylib.bean.voicecall.VoiceRecordInfo;
import com.elnenor.socialitylib.chat.voice.VoiceCallPresenter;
import com.elnenor.socialitylib.chat.voice.VoiceCallView;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.chat.voice.listener.CallActionListener;
import com.elnenor.socialitylib.chat.voice.listener.CallEventListener;
import com.elnenor.socialitylib.chat.voice.listener.IndexListener;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.MeetTaManager;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.TaInfoActivity;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.ReportSuccessView;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import app.stat.StatHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 双人通话页面。
 */
public class CallingActivity extends BaseActivityV2 implements View.OnClickListener, VoiceCallView, ReportView, IndexListener, CallEventListener {

    private TextView timerText;// 通话计时
    private TextView friendPublicLabel;
    private TextView friendNameText;
    private RoundedImageView friendAvatar;
    private ImageView friendGenderIcon;
    private ImageView friendVipIcon;
    private ImageView friendAuthIcon;

    private TextView minePublicLabel;
    private RoundedImageView mineAvatar;
    private ImageView mineGenderIcon;
    private ImageView mineVerifiedIcon;
    private ImageView mineAuthIcon;
    private TextView mineNameText;

    private TextView statusText;
    private TextView actionButton;
    private ImageView actionIcon;
    private FrameLayout meetFrame;

    private TextView networkHintText;
    private TextView hintLabel;
    private ImageView backButton;
    private TextView reportButton;
    private TextView loudSpeakerLabel;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private TextView loudSpeakerText;
    private ImageView loudSpeakerIcon;
    private TextView muteLabel;
    private ImageView loudSpeakerButton;
    private ImageView hangUpButton;
    private ImageView muteButton;

    /**
     * Set to this activity in onCreate so that anonymous listeners and the Glide and toast calls
     * can reach a Context without qualifying the outer class.
     */
    private Context activityContext;
    /**
     * Single copy of the call state for this page; every toggle writes it first, then pushes the
     * same value into VoiceCallManager so the two stay in step.
     */
    private CallInfo callInfo;
    private String token = "";
    private String channelName = "";
    private String friendNickName;
    private String friendAvatarUrl;
    private String friendId;
    private String mineNickName;
    private String mineAvatarUrl;
    private VoiceCallPresenter callPresenter;
    private ReportPresenter reportPresenter;

    private RelativeLayout.LayoutParams topLayoutParams;
    private SimpleDateFormat timeFormat;

    /**
     * Carries the openChatAfterGrant choice across the trip to system settings, because
     * onActivityResult needs it after ensureOverlayPermission has returned.
     */
    private boolean overlayPermissionPending;

    /**
     * Makes the near-limit vibration in onIndexSelected fire at most once per call, even though
     * the tick callback runs many times past the threshold.
     */
    private boolean vibrated = false;

    /**
     * Together with hangUpRequested, this decides which end-of-call toast onIndexChanged shows;
     * both must be set before endCallService is called.
     */
    private boolean reportSubmitted;
    private boolean hangUpRequested;

    private VoiceRecordInfo voiceRecordInfo = new VoiceRecordInfo();

    /**
     * Created once in onCreate, acquired in onResume and released in onPause, so it is held only
     * while the page is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Constructed with the looper of the thread that creates the activity, the main thread, so the
     * delayed runnables below run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Reads the CallInfo parcel and copies its fields into the plain fields used by the view code;
     * returns false after calling finish() when the extra is missing or of another type, and
     * onCreate then stops before binding any view. The time formatter is built first, so it exists
     * on every path that continues.
     */
    private boolean parseCallIntent() {
        timeFormat = new SimpleDateFormat("mm:ss");
        // Ticks are formatted as milliseconds from the epoch, so the UTC zone keeps the local
        // offset out of the result; for example 65000 gives 01:05 on any device.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getParcelable("callInfo") instanceof CallInfo) {
            callInfo = getIntent().getExtras().getParcelable("callInfo");
        }
        if (callInfo == null) {
            finish();
            return false;
        }
        token = callInfo.getToken();
        channelName = callInfo.getChannelName();
        friendNickName = callInfo.getFriendNickName();
        friendAvatarUrl = callInfo.getFriendUserIcon();
        friendId = callInfo.getFriendId();
        mineAvatarUrl = callInfo.getMineUserIcon();
        mineNickName = callInfo.getMineNickName();
        return true;
    }

    /**
     * Receives the outcome of MeetTaManager.requestMeetTa. A result relation of 1 hides the action
     * button behind the waiting icon, 2 turns the button into the go-to-chat state, and any other
     * value leaves the UI unchanged; in each handled case callInfo and VoiceCallManager are given
     * the same value.
     */
    private MeetTaManager.MeetTaListener meetTaListener = new MeetTaManager.MeetTaListener() {
        @Override
        public void onSuccess(View v, MeetTaInfo meetTaInfo) {
            if (meetTaInfo.relation == 1) {//已点“想认识”
                actionButton.setVisibility(View.GONE);
                actionIcon.setVisibility(View.VISIBLE);
                callInfo.setRelation(1);
                VoiceCallManager.getInstance(CallingActivity.this).setRelation(1);
            } else if (meetTaInfo.relation == 2) {//双方都“想认识”
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(DrawableIds.bgChatButton);
                actionButton.setText("\u53bb\u804a\u5929");
                actionIcon.setVisibility(View.GONE);
                callInfo.setRelation(2);
                VoiceCallManager.getInstance(CallingActivity.this).setRelation(2);
                callInfo.setMatch_user_relation(2);
                VoiceCallManager.getInstance(CallingActivity.this).setMatchUserRelation(2);

                //下方显示“去聊天”
                statusText.setText(StringRes2.strGoChat);
            }
        }

        @Override
        public void onError(View v, String code, MeetTaInfo meetTaInfo) {
            // The error code string is shown as the toast text exactly as received.
            ToastUtils.showToast(activityContext, code, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Moves the call out of this page into the manager's minimized mode, which needs the
     * draw-over-other-apps permission. Without it, a dialog leads to the system settings page
     * under request code 17, and onActivityResult finishes the job. With it, chat may open first,
     * then the manager takes over the call and the page finishes. Below API 23 nothing happens.
     */
    private void ensureOverlayPermission(boolean openChatAfterGrant) {
        overlayPermissionPending = openChatAfterGrant;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                DialogUtils.showOverlayPermissionDialog(this, backButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 17);
                    }
                });
            } else {
                if (openChatAfterGrant) {
                    openChatPage();
                }
                // If the manager already reports the call as minimized, it is neither restarted
                // nor is the page finished.
                if (!VoiceCallManager.getInstance(this).isMinimized()) {
                    VoiceCallManager.getInstance(this).startCallWith(callInfo);
                    finish();
                }
            }
        }
    }

    /**
     * Fills both user cards from callInfo and UserPrefs and applies the starting mute and
     * loudspeaker state. Any avatar whose owner is not public is shown only after passing through
     * ImageProcessJni.fakeGlass. If both sides are already public it goes straight to the relation
     * UI; otherwise the partner's avatar is disabled so it cannot open the profile.
     */
    private void refreshUserViews() {
        Glide.with(this)
                .asBitmap()
                .load(mineAvatarUrl)
                .centerCrop()
                .override(ViewUtils.dpToPx(activityContext, 120f))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (callInfo.isMePublic()) {
                            mineAvatar.setImageBitmap(resource);
                        }else{
                            // Glide owns the bitmap it delivers, so the native routine is given a
                            // mutable ARGB_8888 copy instead of the delivered one.
                            Bitmap mineAvatarBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                            mineAvatarBitmap = ImageProcessJni.fakeGlass(mineAvatarBitmap,0x33000000);
                            mineAvatar.setImageBitmap(mineAvatarBitmap);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        mineNameText.setText(mineNickName);
        if (callInfo.isMePublic()) {
            minePublicLabel.setAlpha(1f);
            minePublicLabel.setText("\u5df2\u516c\u5f00");
            minePublicLabel.setTextColor(Color.parseColor("#ac91ff"));
        }
        // The user's own gender is stored as text and matched against the localized strMale and
        // strFemale strings; any other value hides the icon. The partner's gender below uses the
        // numbers 1 and 2 instead.
        if (UserPrefs.getUserSex(CallingActivity.this).equals(getString(StringRes2.strMale))) {
            mineGenderIcon.setVisibility(View.VISIBLE);
            mineGenderIcon.setImageResource(DrawableIds.iconMale);
        } else if (UserPrefs.getUserSex(CallingActivity.this).equals(getString(StringRes2.strFemale))) {
            mineGenderIcon.setVisibility(View.VISIBLE);
            mineGenderIcon.setImageResource(DrawableIds.iconFemale);
        } else {
            mineGenderIcon.setVisibility(View.GONE);
        }
        if (UserPrefs.isVip(activityContext)) {
            mineVerifiedIcon.setVisibility(View.VISIBLE);
            mineNameText.setTextColor(Color.parseColor("#f7b500"));
        } else {
            mineVerifiedIcon.setVisibility(View.GONE);
            mineNameText.setTextColor(Color.parseColor("#ffffff"));
        }
        // Only an identify state of exactly 1 shows the own verification badge.
        if (1 == UserPrefs.getIdentifyState(activityContext)) {
            mineAuthIcon.setVisibility(View.VISIBLE);
        } else {
            mineAuthIcon.setVisibility(View.GONE);
        }

        Glide.with(this)
                .asBitmap()
                .load(friendAvatarUrl)
                .centerCrop()
                .override(ViewUtils.dpToPx(activityContext, 120f))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (callInfo.isFriendPublic()) {
                            friendAvatar.setImageBitmap(resource);
                        }else{
                            Bitmap friendAvatarBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                            friendAvatarBitmap = ImageProcessJni.fakeGlass(friendAvatarBitmap,0x33000000);
                            friendAvatar.setImageBitmap(friendAvatarBitmap);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
        // The partner's name, gender, VIP and verification details are shown only when the partner
        // is public; otherwise the card reads "TA" with every badge hidden.
        if (callInfo.isFriendPublic()) {
            friendNameText.setText(friendNickName);
            friendPublicLabel.setAlpha(1f);
            friendPublicLabel.setText("\u5df2\u516c\u5f00");
            friendPublicLabel.setTextColor(Color.parseColor("#ac91ff"));
            if (1 == callInfo.getUser_gender()) {
                friendGenderIcon.setVisibility(View.VISIBLE);
                friendGenderIcon.setImageResource(DrawableIds.iconMale);
            } else if (2 == callInfo.getUser_gender()) {
                friendGenderIcon.setVisibility(View.VISIBLE);
                friendGenderIcon.setImageResource(DrawableIds.iconFemale);
            } else {
                friendGenderIcon.setVisibility(View.GONE);
            }
            if (1 == callInfo.getIs_vip()) {
                friendVipIcon.setVisibility(View.VISIBLE);
                friendNameText.setTextColor(Color.parseColor("#f7b500"));
            } else {
                friendVipIcon.setVisibility(View.GONE);
                friendNameText.setTextColor(Color.parseColor("#ffffff"));
            }
            if (1 == callInfo.getAuthenticate_status()) {
                friendAuthIcon.setVisibility(View.VISIBLE);
            } else {
                friendAuthIcon.setVisibility(View.GONE);
            }
        }else{
            friendNameText.setText("TA");
            friendNameText.setTextColor(Color.parseColor("#ffffff"));
            friendGenderIcon.setVisibility(View.GONE);
            friendVipIcon.setVisibility(View.GONE);
            friendAuthIcon.setVisibility(View.GONE);
        }

        // A mute value of 0 means the mic is live; the icon, the label colour and the manager's
        // mute flag are all derived from the same value.
        muteButton.setImageResource(callInfo.getMute() == 0 ? DrawableIds.iconMicOn : DrawableIds.iconMicOff);
        muteLabel.setTextColor(callInfo.getMute() == 0 ? Color.parseColor("#4dffffff") : Color.parseColor("#ccffffff"));
        VoiceCallManager.getInstance(CallingActivity.this).setMute(callInfo.getMute() != 0);

        loudSpeakerButton.setImageResource(callInfo.getLoudSpeaker() == 0 ? DrawableIds.iconSpeakerOff : DrawableIds.iconSpeakerOn);
        loudSpeakerLabel.setTextColor(callInfo.getLoudSpeaker() == 0 ? Color.parseColor("#4dffffff") : Color.parseColor("#ccffffff"));
        VoiceCallManager.getInstance(CallingActivity.this).setLoudSpeaker(callInfo.getLoudSpeaker() != 0);
        // When the call starts with the loudspeaker off, the user is warned by a long toast and a
        // 100 ms vibration.
        if (callInfo.getLoudSpeaker() == 0) {
            ToastUtils.showToastSimple(CallingActivity.this, getString(StringRes2.strSpeakerOffTip), Toast.LENGTH_LONG);
            ViewUtils.vibrate2(CallingActivity.this, 100);
        }

        // Both public: the countdown text is cleared and replaced by the timer background, and
        // onIndexSelected stops writing to it from then on.
        if (callInfo.isBothPublic()) {
            timerText.setText("");
            timerText.setBackground(getResources().getDrawable(DrawableIds.bgCallingTimer));
            minePublicLabel.setVisibility(View.GONE);
            friendPublicLabel.setVisibility(View.GONE);
            updateRelationButton();
        } else {
            if (callInfo.isMePublic()) {
                statusText.setText(getResources().getString(StringRes2.strMinePublicWait));
                meetFrame.setVisibility(View.GONE);
            }
            // A disabled view does not deliver clicks, so the profile opening in onClick cannot
            // run until updateRelationButton enables the avatar again.
            friendAvatar.setEnabled(false);
        }
    }

    /**
     * Shows the relation stage once both users are public: enables the partner's avatar, shows the
     * meet frame, fades both public labels and then picks the action button from
     * callInfo.getRelation(). 2 gives go-to-chat, 1 gives the waiting icon, and 0 gives
     * want-to-meet, with a different prompt when the partner has already asked (match relation 1).
     * Any other relation value changes only the shared parts.
     */
    private void updateRelationButton() {
        friendAvatar.setEnabled(true);
        meetFrame.setVisibility(View.VISIBLE);
        minePublicLabel.animate().alpha(0).start();
        friendPublicLabel.animate().alpha(0).start();
        timerText.setText("");
        timerText.setBackground(getResources().getDrawable(DrawableIds.bgCallingTimer));
        if (callInfo.getRelation() == 2) {//已经认识
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(DrawableIds.bgChatButton);
            actionButton.setText("\u53bb\u804a\u5929");
            actionIcon.setVisibility(View.GONE);
            statusText.setText(StringRes2.strGoChat);
        } else if (callInfo.getRelation() == 1) {//已点“想认识”
            actionButton.setVisibility(View.GONE);
            actionIcon.setVisibility(View.VISIBLE);
            statusText.setText(StringRes2.strWaitingRelation);
        } else if (callInfo.getRelation() == 0) {//“想认识”
            if (callInfo.getMatch_user_relation() == 1) {
                statusText.setText(getResources().getString(StringRes2.strMatchedWantMeet));
            } else {
                statusText.setText(getResources().getString(StringRes2.strWantToMeet));
            }
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(DrawableIds.bgKnowButton);
            actionButton.setText("\u60f3\u8ba4\u8bc6");
            actionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The chat route reads its arguments from a Bundle stored under the "key" entry of the params
     * map, with the partner as user_id.
     */
    private void openChatPage() {
        // 跳转聊天界面
        Bundle bundle = new Bundle();
        bundle.putString("user_id", friendId);
        bundle.putInt("official", 0);
        bundle.putInt("from", 1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", bundle);
        ActivityRouter.navigate(activityContext, ActivityRoutes.chatPage, params);
    }

    /**
     * The order matters: the window flags and wake lock are set up first, the intent is parsed
     * (the page stops if it has no CallInfo), then views are bound and filled, listeners wired and
     * the call started. bindListeners needs the views from bindViews, and refreshUserViews needs
     * the parsed callInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activityCalling);
        // Registered before the intent check, so onDestroy always has a matching unregister, even
        // when the page finishes early.
        EventBus.getDefault().register(this);
        activityContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTransparentFlags(this);
        StatusBarUtil.applyStatusBarDark(this);
        createWakeLock();
        // On failure, finish() has already been called and the presenters stay null, which is why
        // onDestroy checks them before detaching.
        if (!parseCallIntent()) return;
        MeetTaManager.getInstance().addListener(meetTaListener);
        bindViews();
        bindListeners();
        startCallServices();
    }

    /**
     * Undoes the registrations made in onCreate, startCallServices and bindListeners, so the
     * singleton managers keep no reference to this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (reportPresenter != null) reportPresenter.detachView();
        if (callPresenter != null) callPresenter.detachView();
        VoiceCallManager.getInstance(CallingActivity.this).setOnMeetMeListener(null);
        VoiceCallManager.getInstance(CallingActivity.this).removeMatchRadioCallTimerListener(this);
        VoiceCallManager.getInstance(CallingActivity.this).removeVoiceCallListener(this);
        MeetTaManager.getInstance().removeListener(meetTaListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) wakeLock.release();
    }

    /**
     * Returning to this page while the manager has the call minimized makes the manager leave its
     * RTC channel and clear the minimized flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (VoiceCallManager.getInstance(CallingActivity.this).isMinimized()) {
            VoiceCallManager.getInstance(CallingActivity.this).leaveRtcChannel();
            VoiceCallManager.getInstance(CallingActivity.this).setMinimized(false);
        }
        if (wakeLock != null) wakeLock.acquire();
    }

    /**
     * Runs on the main thread. For UPDATE_USER_RELATION the first argument must be a boxed
     * Integer, because the (int) cast unboxes it; the new relation is always stored, but the
     * screen is redrawn only when both users are public.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage msg) {
        if (msg != null) {
            EventId eventId = msg.getEventId();
            Object[] args = msg.getArgs();
            if (EventId.UPDATE_USER_RELATION == eventId && args != null && args.length > 0) {
                int relation = (int) args[0];
                callInfo.setRelation(relation);
                if (callInfo.isBothPublic()) {
                    timerText.setText("");
                    timerText.setBackground(getResources().getDrawable(DrawableIds.bgCallingTimer));
                    minePublicLabel.setVisibility(View.GONE);
                    friendPublicLabel.setVisibility(View.GONE);
                    updateRelationButton();
                }
            }
        }
    }

    /**
     * Handles the return from the overlay settings page opened with request code 17. The
     * permission is checked again 500 ms later rather than at once; when granted it repeats the
     * grant branch of ensureOverlayPermission, opening chat if overlayPermissionPending is set,
     * but without the minimized check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(CallingActivity.this)) {
                            Toast.makeText(CallingActivity.this, getString(StringRes2.strOverlayDenied), Toast.LENGTH_SHORT).show();
                        } else {
                            if (overlayPermissionPending) {
                                openChatPage();
                            }
                            Toast.makeText(CallingActivity.this, getString(StringRes2.strOverlayGranted), Toast.LENGTH_SHORT).show();
                            VoiceCallManager.getInstance(CallingActivity.this).startCallWith(callInfo);
                            finish();
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * The system back key does not just close the page; it follows the same minimize path as the
     * on-screen back button.
     */
    @Override
    public void onBackPressed() {
        ensureOverlayPermission(false);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {//返回，显示小窗
            ensureOverlayPermission(false);
        } else if (v == reportButton) {//举报功能
            if (!ViewUtils.isNetworkAvailable(CallingActivity.this)) {
                ToastUtils.showToast(CallingActivity.this, getResources().getString(StringRes2.strNoNetwork), Toast.LENGTH_LONG);
                return;
            }
            StatHelper.onEventRes(this, StringRes2.statReport);
            callPresenter.loadReports();
        } else if (v == actionButton) {//去聊天 or 想认识 or 显示公开
            if (!ViewUtils.isNetworkAvailable(CallingActivity.this)) {
                ToastUtils.showToast(CallingActivity.this, getResources().getString(StringRes2.strNoNetwork), Toast.LENGTH_LONG);
                return;
            }
            if (!callInfo.isMePublic()) {// 显示公开
                StatHelper.onEventRes(this, StringRes2.statMinePublic);
                minePublicLabel.setVisibility(View.VISIBLE);
                minePublicLabel.setAlpha(1f);
                minePublicLabel.setText("\u5df2\u516c\u5f00");
                minePublicLabel.setTextColor(Color.parseColor("#ac91ff"));
                callInfo.setMinePublic(1);
                VoiceCallManager.getInstance(CallingActivity.this).setMinePublic(true);
                // Invites the partner to go public as well; the last argument is true only when
                // the two already know each other (relation 2).
                VoiceCallManager.getInstance(activityContext).sendRadioInvitation(UserPrefs.getUserId(activityContext),
                        friendId, callInfo.getRelation() == 2);
                // The real avatar replaces the processed one straight away, without the fakeGlass
                // step.
                Glide.with(this)
                        .load(mineAvatarUrl)
                        .centerCrop()
                        .override(ViewUtils.dpToPx(activityContext, 120f))
                        .into(mineAvatar);
                // If the partner was already public, the relation stage opens at once; otherwise
                // the page waits and hides the meet frame.
                if (callInfo.isBothPublic()) {
                    updateRelationButton();
                } else {
                    statusText.setText(getResources().getString(StringRes2.strMinePublicWait));
                    meetFrame.setVisibility(View.GONE);
                }
            } else if (callInfo.getRelation() == 2) {//去聊天
                ensureOverlayPermission(true);
            } else if (callInfo.getRelation() == 0) {//想认识
                // Want-to-meet runs only when every permission in fullPermissions() is granted;
                // otherwise the tap has no effect.
                if (PermissionChecker2.checkPermissions(CallingActivity.this, PermissionChecker2.fullPermissions())) {
                    // The relation moves to 1 locally before the request goes out; meetTaListener
                    // later applies the server's answer on top of it.
                    callInfo.setRelation(1);
                    VoiceCallManager.getInstance(CallingActivity.this).setRelation(1);
                    MeetTaManager.getInstance().requestMeetTa(activityContext, meetFrame, friendId);
                    // If the partner had already asked, the local request completes the match, and
                    // the page switches to go-to-chat without waiting for meetTaListener.
                    if (callInfo.isBothWantToMeet()) {//双方都“想认识”，则变为彼此状态
                        callInfo.setRelation(2);
                        VoiceCallManager.getInstance(CallingActivity.this).setRelation(2);
                        callInfo.setMatch_user_relation(2);
                        VoiceCallManager.getInstance(CallingActivity.this).setMatchUserRelation(2);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setBackgroundResource(DrawableIds.bgChatButton);
                        actionButton.setText("\u53bb\u804a\u5929");
                        actionIcon.setVisibility(View.GONE);
                        statusText.setText(StringRes2.strGoChat);
                    } else {
                        statusText.setText(StringRes2.strWaitingRelation);
                        actionButton.setVisibility(View.GONE);
                        actionIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (v == loudSpeakerButton) {//扬声器设置
            StatHelper.onEventRes(this,StringRes2.statLoudSpeaker);
            // Each tap flips the loudspeaker between 0 and 1, updating the hint text and the
            // button before the manager is told the new state.
            if (callInfo.getLoudSpeaker() == 0) {
                callInfo.setLoudSpeaker(1);
                loudSpeakerIcon.setVisibility(View.GONE);
                loudSpeakerText.setText(getString(StringRes2.strSpeakerOnLabel));
                loudSpeakerText.setTextColor(Color.parseColor("#ffffff"));
            } else {
                callInfo.setLoudSpeaker(0);
                loudSpeakerIcon.setVisibility(View.VISIBLE);
                loudSpeakerText.setText(getString(StringRes2.strSpeakerOffTip));
                loudSpeakerText.setTextColor(Color.parseColor("#99ffffff"));
            }
            loudSpeakerButton.setImageResource(callInfo.getLoudSpeaker() == 0 ? DrawableIds.iconSpeakerOff : DrawableIds.iconSpeakerOn);
            loudSpeakerLabel.setTextColor(callInfo.getLoudSpeaker() == 0 ? Color.parseColor("#4dffffff") : Color.parseColor("#ccffffff"));
            VoiceCallManager.getInstance(CallingActivity.this).setLoudSpeaker(callInfo.getLoudSpeaker() != 0);
        } else if (v == hangUpButton) {//挂断
            StatHelper.onEventRes(this,StringRes2.statHangUp);
            // The flag is set before endCallService, so the toast chosen in onIndexChanged tells
            // of a call ended by this user rather than by the partner.
            hangUpRequested = true;
            VoiceCallManager.getInstance(CallingActivity.this).setActiveHandUp(true);
            VoiceCallManager.getInstance(CallingActivity.this).endCallService();
        } else if (v == muteButton) {//静音设置
            StatHelper.onEventRes(this,StringRes2.statMute);
            // Toggles mute between 0 and 1, then redraws it the same way as refreshUserViews.
            if (callInfo.getMute() == 0) {
                callInfo.setMute(1);
            } else {
                callInfo.setMute(0);
            }
            muteButton.setImageResource(callInfo.getMute() == 0 ? DrawableIds.iconMicOn : DrawableIds.iconMicOff);
            muteLabel.setTextColor(callInfo.getMute() == 0 ? Color.parseColor("#4dffffff") : Color.parseColor("#ccffffff"));
            VoiceCallManager.getInstance(CallingActivity.this).setMute(callInfo.getMute() != 0);
        } else if (v == friendAvatar) {//查看 TA 详情
            // Reachable only after updateRelationButton has enabled the avatar, and it also needs
            // a network before opening the partner's profile.
            if (!ViewUtils.isNetworkAvailable(CallingActivity.this)) {
                ToastUtils.showToast(CallingActivity.this, getResources().getString(StringRes2.strNoNetwork), Toast.LENGTH_LONG);
                return;
            }
            TaInfoActivity.start(activityContext, friendId);
        }
    }

    /**
     * A proximity wake lock lets the screen go dark while the phone is held to the ear; it is only
     * created on API 21 and above, and stays null if the PowerManager service is missing.
     */
    private void createWakeLock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        getClass().getName());
            }
        }
    }

    /**
     * Looks up every view, pushes the top block down by a margin scaled from 60 to the screen
     * width, then calls refreshUserViews, which depends on these lookups.
     */
    public void bindViews() {
        backButton = (ImageView) findViewById(IdRes2.backButtonId);
        reportButton = (TextView) findViewById(IdRes2.reportButtonId);
        topLayout = (LinearLayout) findViewById(IdRes2.topLayoutId);
        mineAvatar = (RoundedImageView) findViewById(IdRes2.mineAvatarId);
        mineNameText = (TextView) findViewById(IdRes2.mineNameTextId);
        mineAuthIcon = (ImageView) findViewById(IdRes2.mineAuthIconId);
        mineVerifiedIcon = (ImageView) findViewById(IdRes2.mineVerifiedIconId);
        mineGenderIcon = (ImageView) findViewById(IdRes2.mineGenderIconId);
        minePublicLabel = (TextView) findViewById(IdRes2.minePublicLabelId);
        friendAvatar = (RoundedImageView) findViewById(IdRes2.friendAvatarId);
        friendGenderIcon = (ImageView) findViewById(IdRes2.friendGenderIconId);
        friendAuthIcon = (ImageView) findViewById(IdRes2.friendAuthIconId);
        friendVipIcon = (ImageView) findViewById(IdRes2.friendVipIconId);
        friendNameText = (TextView) findViewById(IdRes2.friendNameTextId);
        friendPublicLabel = (TextView) findViewById(IdRes2.friendPublicLabelId);
        statusText = (TextView) findViewById(IdRes2.statusTextId);
        timerText = (TextView) findViewById(IdRes2.timerTextId);
        meetFrame = (FrameLayout) findViewById(IdRes2.meetFrameId);
        actionButton = (TextView) findViewById(IdRes2.actionButtonId);
        actionIcon = (ImageView) findViewById(IdRes2.actionIconId);
        networkHintText = (TextView) findViewById(IdRes2.networkHintTextId);
        loudSpeakerLabel = (TextView) findViewById(IdRes2.loudSpeakerLabelId);
        hintLabel = (TextView) findViewById(IdRes2.hintLabelId);
        muteLabel = (TextView) findViewById(IdRes2.muteLabelId);
        loudSpeakerButton = (ImageView) findViewById(IdRes2.loudSpeakerButtonId);
        hangUpButton = (ImageView) findViewById(IdRes2.hangUpButtonId);
        muteButton = (ImageView) findViewById(IdRes2.muteButtonId);
        bottomLayout = (LinearLayout) findViewById(IdRes2.bottomLayoutId);
        loudSpeakerText = (TextView) findViewById(IdRes2.loudSpeakerTextId);
        loudSpeakerIcon = (ImageView) findViewById(IdRes2.loudSpeakerIconId);
        topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        topLayoutParams.topMargin = ViewUtils.scaleToScreenWidth(60);
        topLayout.setLayoutParams(topLayoutParams);
        refreshUserViews();
    }

    /**
     * Creates and attaches both presenters, then adds this page as timer and call listener before
     * prepareCall and startRadioCall, so it is already registered when the call begins.
     */
    public void startCallServices() {
        callPresenter = new VoiceCallPresenter(CallingActivity.this);
        callPresenter.attachView(this);
        reportPresenter = new ReportPresenter(this);
        reportPresenter.attachView(this);
        VoiceCallManager.getInstance(CallingActivity.this).addMatchRadioCallTimerListener(this);
        VoiceCallManager.getInstance(CallingActivity.this).addOnVoiceCallListener(this);
        VoiceCallManager.getInstance(CallingActivity.this).prepareCall(callInfo);

        VoiceCallManager.getInstance(CallingActivity.this).startRadioCall();
    }

    /**
     * Adds press feedback via touch listeners and routes every tap to onClick. It also installs
     * the manager's CallActionListener, which brings in the partner's actions: going public,
     * asking to meet and resetting the relation.
     */
    public void bindListeners() {
        backButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        reportButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        actionButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        loudSpeakerButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        hangUpButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        muteButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        backButton.setOnClickListener(CallingActivity.this);
        reportButton.setOnClickListener(CallingActivity.this);
        actionButton.setOnClickListener(CallingActivity.this);
        loudSpeakerButton.setOnClickListener(CallingActivity.this);
        hangUpButton.setOnClickListener(CallingActivity.this);
        muteButton.setOnClickListener(CallingActivity.this);
        friendAvatar.setOnClickListener(CallingActivity.this);
        VoiceCallManager.getInstance(CallingActivity.this).setOnMeetMeListener(new CallActionListener() {
            // Partner went public: stores that, loads the real avatar, fills the partner's name
            // and badges by the same rules as refreshUserViews, and opens the relation stage if
            // this user is public too.
            @Override
            public void onStart() {
                callInfo.setFriendPublic(1);
                VoiceCallManager.getInstance(CallingActivity.this).setFriendPublic(true);
                Glide.with(activityContext)
                        .load(friendAvatarUrl)
                        .centerCrop()
                        .override(ViewUtils.dpToPx(activityContext, 120f))
                        .into(friendAvatar);
                friendNameText.setText(friendNickName);
                if (1 == callInfo.getUser_gender()) {
                    friendGenderIcon.setVisibility(View.VISIBLE);
                    friendGenderIcon.setImageResource(DrawableIds.iconMale);
                } else if (2 == callInfo.getUser_gender()) {
                    friendGenderIcon.setVisibility(View.VISIBLE);
                    friendGenderIcon.setImageResource(DrawableIds.iconFemale);
                } else {
                    friendGenderIcon.setVisibility(View.GONE);
                }
                if (1 == callInfo.getIs_vip()) {
                    friendVipIcon.setVisibility(View.VISIBLE);
                    friendNameText.setTextColor(Color.parseColor("#f7b500"));
                } else {
                    friendVipIcon.setVisibility(View.GONE);
                    friendNameText.setTextColor(Color.parseColor("#ffffff"));
                }
                if (1 == callInfo.getAuthenticate_status()) {
                    friendAuthIcon.setVisibility(View.VISIBLE);
                } else {
                    friendAuthIcon.setVisibility(View.GONE);
                }
                friendPublicLabel.setAlpha(1f);
                friendPublicLabel.setText("\u5df2\u516c\u5f00");
                friendPublicLabel.setTextColor(Color.parseColor("#ac91ff"));
                if (callInfo.isBothPublic()) {
                    updateRelationButton();
                }
            }

            @Override
            public void onStop() {
                callInfo.setMatch_user_relation(1);
                if (callInfo.isBothWantToMeet()) {
                    callInfo.setRelation(2);
                    VoiceCallManager.getInstance(CallingActivity.this).setRelation(2);
                    callInfo.setMatch_user_relation(2);
                    VoiceCallManager.getInstance(CallingActivity.this).setMatchUserRelation(2);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setBackgroundResource(DrawableIds.bgChatButton);
                    actionButton.setText("\u53bb\u804a\u5929");
                    actionIcon.setVisibility(View.GONE);
                    statusText.setText(StringRes2.strGoChat);
                } else {
                    statusText.setText(getResources().getString(StringRes2.strMatchedWantMeet));
                }
            }

            @Override
            public void onReset() {
                callInfo.setRelation(0);
                callInfo.setMatch_user_relation(0);
                updateRelationButton();
            }
        });
    }

    @Override
    public void showReports(ArrayList<ReportData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        BottomMenuPopup menu = new BottomMenuPopup(this);
        for (int i = 0; i < list.size(); i++) {
            // A fresh local per loop pass gives each anonymous click listener its own fixed index.
            int index = i;
            menu.addItem(list.get(i).content, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    // The chosen reason is bound to the current partner before it is sent to the
                    // report presenter.
                    list.get(index).reportUserId = friendId;
                    reportPresenter.report(list.get(index).reportUserId, 5, 0, list.get(index).type, list.get(index).content);
                }
            });
        }
        menu.show(reportButton);
    }

    @Override
    public void onSessionStart() {

    }

    @Override
    public void onVoiceMatched(VoiceMatchInfo info, int match_type) {

    }

    @Override
    public void onSessionEnd() {
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hangUpRequested = false;
                VoiceCallManager.getInstance(CallingActivity.this).endCallService();
            }
        });
    }

    @Override
    public void onNetworkQuality(int txQuality, int rxQuality, int delay) {
        if (txQuality < 4 && rxQuality < 4) {
            networkHintText.setVisibility(View.GONE);
        } else {
            networkHintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancelSuccess() {
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onReportsFailed(ArrayList<ReportData> list, int type, String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT, 0);
    }

    /**
     * After a report succeeds, its confirmation popup ends the call when confirmed, after marking
     * it as reported both here and in the manager.
     */
    @Override
    public void showReportMessage(String msg) {
        CallbackPopup popup = new CallbackPopup(this);
        ReportSuccessView reportView = new ReportSuccessView(this);
        reportView.setOnPositiveClickListener(new ReportSuccessView.PositiveClickListener() {
            @Override
            public void onPositiveClick(View v) {
                if (popup != null) {
                    popup.dismissPopup();
                }
                reportSubmitted = true;
                VoiceCallManager.getInstance(CallingActivity.this).setReported(true);
                VoiceCallManager.getInstance(CallingActivity.this).endCallService();
            }
        });
        popup.showWithStyle(reportButton, reportView, StyleIds.popupStyle);
    }

    @Override
    public void onIndexChanged(int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message;
                if (reportSubmitted || hangUpRequested) {
                    message = "\u901a\u8bdd\u7ed3\u675f";
                } else if (ViewUtils.isNetworkAvailable(CallingActivity.this)) {
                    message = "\u5bf9\u65b9\u5df2\u6302\u65ad";
                } else {
                    message = "\u7f51\u7edc\u5f02\u5e38\uff0c\u901a\u8bdd\u5df2\u7ed3\u675f";
                }
                ToastUtils.showToast(CallingActivity.this, message, Toast.LENGTH_SHORT);
                handler.postDelayed(() -> {
                    finishSelf();
                }, 300);
            }
            private void finishSelf(){
                finish();
            }
        });
    }

    @Override
    public void onIndexSelected(int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String timeString = timeFormat.format(index);
                if (!callInfo.isBothPublic()) {
                    timerText.setText(timeString);
                }
                if (index < 60000) {
                    if (!callInfo.isBothPublic()) {
                        timerText.setTextColor(Color.parseColor("#df4847"));
                        // The pattern array alternates off and on times in milliseconds, and
                        // repeat index -1 plays it once.
                        if (!vibrated && index > 58000) {
                            long pattern[] = {10, 100, 80, 100, 80, 100};
                            ViewUtils.vibratePattern(CallingActivity.this, pattern, -1);
                            vibrated = true;
                        }
                    }
                    // Only one side public, or neither, changes the prompt; the user's own-public
                    // case also hides the meet frame.
                    if (callInfo.isMePublic() && !callInfo.isFriendPublic()) {
                        statusText.setText(getResources().getString(StringRes2.strMineOnlyPublic));
                        meetFrame.setVisibility(View.GONE);
                    } else if (!callInfo.isMePublic() && callInfo.isFriendPublic()) {
                        statusText.setText(getResources().getString(StringRes2.strFriendOnlyPublic));
                    } else if (!callInfo.isMePublic() && !callInfo.isFriendPublic()) {
                        statusText.setText(getResources().getString(StringRes2.strNoPublic));
                    }
                } else {
                    // From one minute on, the same three cases pick the longer waiting prompts
                    // instead.
                    if (callInfo.isMePublic() && !callInfo.isFriendPublic()) {
                        statusText.setText(getResources().getString(StringRes2.strMinePublicWait));
                        meetFrame.setVisibility(View.GONE);
                    } else if (!callInfo.isMePublic() && callInfo.isFriendPublic()) {
                        statusText.setText(getResources().getString(StringRes2.strFriendPublicLong));
                    } else if (!callInfo.isMePublic() && !callInfo.isFriendPublic()) {
                        statusText.setText(getResources().getString(StringRes2.strNoPublicLong));
                    }
                }
            }
        });
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
    }

    @Override
    public void onRecordSaved(BaseModel<Object> obj) {

    }

    @Override
    public void onRecordFailed(int code, String msg) {

    }
}
