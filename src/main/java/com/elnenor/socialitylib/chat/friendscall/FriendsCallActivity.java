/*
 * Runs a one-to-one voice call screen for both the dialing and the answering side. onCreate reads
 * a CallInfo from the intent, creates the presenter, binds views, starts the looping ringtone, and
 * starts dialing or answering through the shared VoiceCallManager, then asks for microphone
 * access. The activity registers itself as timer and call listener there, and the callbacks it
 * receives switch between the dialing, incoming and connected layouts, drive the ringtone and
 * duration text, and close the screen, many of them after a 500 ms delay on the handler. callType,
 * isSender, mute and loudSpeaker are ints copied from CallInfo, and the mute and speaker toggles
 * write their new values back into it.
 */
package com.elnenor.socialitylib.chat.friendscall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.stat.StatHelper;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.permission.PermissionHelper;
import app.dialog.DebugLog;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;

import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.chat.friendscall.util.DurationFormatter;
import com.elnenor.socialitylib.chat.friendscall.util.TouchFeedback;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.chat.voice.listener.CallEventListener;
import com.elnenor.socialitylib.chat.voice.listener.VoiceControlListener;
import com.elnenor.socialitylib.ui.widget.CircleImageView;
import com.bumptech.glide.Glide;

public class FriendsCallActivity extends AbsCallActivity implements View.OnClickListener, FriendsCallView, VoiceControlListener, CallEventListener {

    /**
     * Sent by the hang-up button with a 500 ms delay; the handler finishes the activity when it
     * arrives.
     */
    private static final int MSG_END_CALL = 34;

    private ImageView permissionButton;
    private TextView hintText;
    private TextView nicknameText;
    private CircleImageView avatarView;
    private RelativeLayout dialingLayout;
    private RelativeLayout callingLayout;
    private TextView statusText;
    private TextView timerText;
    private ImageView speakerButton;
    private TextView speakerLabel;
    private ImageView hangupButton;
    private TextView overtimeText;
    private ImageView muteButton;
    private TextView muteLabel;
    private LinearLayout speakerLayout;
    private RelativeLayout incomingLayout;
    private ImageView retryButton;
    private ImageView cancelButton;

    private String mineUserIcon;
    private String mineNickName;
    private String friendUserIcon;
    private String friendNickName;
    private String sendId;
    private String receiveId;
    /**
     * 0 selects the dialing flow, layout and ringtone; any other value is handled as the answering
     * side.
     */
    private int callType;
    /**
     * Kept as 0 or 1 by the toggles; nonzero means muted.
     */
    private int mute;
    /**
     * Kept as 0 or 1; 0 routes audio to the earpiece and nonzero to the speaker.
     */
    private int loudSpeaker;
    /**
     * Compared with 1 and 0 to decide which side reacts to the timer callbacks and which no-answer
     * toasts appear.
     */
    private int isSender;
    /**
     * Start as empty strings and are replaced from CallInfo; the answer button joins the channel
     * with these values.
     */
    private String token = "";
    private String channelName = "";

    private CallInfo callInfo;
    private PowerManager.WakeLock wakeLock;
    private FriendsCallPresenter presenter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_END_CALL) {
                FriendsCallActivity.this.finish();
            }
        }
    };


    /**
     * Shown on the receiving side: only the incoming layout is visible, and the caller's name and
     * avatar are filled in when present.
     */
    private void showIncomingView() {
        this.callingLayout.setVisibility(View.GONE);
        this.dialingLayout.setVisibility(View.GONE);
        this.incomingLayout.setVisibility(View.VISIBLE);
        this.hintText.setText(getString(StringRes2.call_hint_incoming));
        this.statusText.setText(getString(StringRes2.call_status_default));

        if (!TextUtils.isEmpty(this.friendNickName)) {
            this.nicknameText.setText(this.friendNickName);
        }
        if (!TextUtils.isEmpty(this.friendUserIcon)) {
            Glide.with(this).load(this.friendUserIcon).into(this.avatarView);
        }
    }

    /**
     * Used once the other party joins or when the call is already connected. It hides the overtime
     * notice that onTimeChanged may have shown.
     */
    private void showConnectedView() {
        this.callingLayout.setVisibility(View.VISIBLE);
        this.overtimeText.setVisibility(View.GONE);
        this.dialingLayout.setVisibility(View.VISIBLE);
        this.incomingLayout.setVisibility(View.GONE);
        this.hintText.setText(getString(StringRes2.call_hint_connected));
        this.statusText.setText(getString(StringRes2.call_status_default));
    }

    private void showDialingView() {
        this.incomingLayout.setVisibility(View.GONE);
        this.callingLayout.setVisibility(View.GONE);
        this.dialingLayout.setVisibility(View.VISIBLE);
        this.hintText.setText(getString(StringRes2.call_hint_dialing));
        this.statusText.setText(getString(StringRes2.call_status_dialing));
        if (!TextUtils.isEmpty(this.friendNickName)) {
            this.nicknameText.setText(this.friendNickName);
        }
        if (!TextUtils.isEmpty(this.friendUserIcon)) {
            Glide.with(this).load(this.friendUserIcon).into(this.avatarView);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("morgan", "onAnswerTime isSender = " + FriendsCallActivity.this.isSender + ", time = " + volume);
                // Only the isSender == 0 side reacts, and only when isStartTime matches, for
                // example a value of 1000.
                if (FriendsCallActivity.this.isSender == 0 && FriendsCallActivity.this.isStartTime(volume)) {
                    FriendsCallActivity.this.toggleRingtone();
                }
            }
        });
    }

    @Override
    public void onStateChanged(int currentTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("morgan", "onCurrentTime isSender = " + FriendsCallActivity.this.isSender + ", time = " + currentTime);
                // At a start value (0 or 1000) the ringtone stops, so it is silenced as the
                // counted time begins; the text is refreshed on every tick.
                if (FriendsCallActivity.this.isStartTime(currentTime)) {
                    FriendsCallActivity.this.pauseRingtone();
                }
                FriendsCallActivity.this.timerText.setText(DurationFormatter.formatDuration(currentTime));
            }
        });
    }


    @Override
    public void onSessionStart() {
        ToastUtils.showToast(this, getString(StringRes2.call_session_start), Toast.LENGTH_SHORT);
        // The pending finish is dropped if the activity is destroyed first, because onDestroy
        // clears the handler.
        handler.postDelayed(() -> closeCallAfterToast(), 500);
    }

    @Override
    public void onSessionEnd() {
        // isSender == 1 sees the no-answer message; every other value sees the cancelled message.
        if (isSender == 1) {
            Toast.makeText(this, getString(StringRes2.call_no_answer), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(StringRes2.call_cancelled), Toast.LENGTH_SHORT).show();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the call service before the screen closes, on both branches.
                VoiceCallManager.getInstance(FriendsCallActivity.this).endCallService();
                FriendsCallActivity.this.finish();
            }
        }, 500);
    }


    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onCallError(int errorCode, String msg) {
        // Two specific error codes get their own messages and the rest share a default one. In
        // every case dialing is ended and the screen closes 500 ms later. The presenter also calls
        // this when the token request fails.
        if (errorCode == 10300) {
            Toast.makeText(this, getString(StringRes2.call_error_code_10300), Toast.LENGTH_SHORT).show();
        } else if (errorCode == 10301) {
            Toast.makeText(this, getString(StringRes2.call_error_code_10301), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(StringRes2.call_error_default), Toast.LENGTH_SHORT).show();
        }
        VoiceCallManager.getInstance(this).handleDialingEnd();
        this.handler.postDelayed(() -> closeCall(), 500L);
    }

    private void closeCall() {
        finish();
    }

    private void closeCallAfterToast() {
        finish();
    }


    @Override
    public void onIndexChanged(final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("morgan", "onFinish isSender = " + FriendsCallActivity.this.isSender + ", time = " + time);
                // The time value is only logged; any call shows the ended toast and closes the
                // screen.
                Toast.makeText(FriendsCallActivity.this, FriendsCallActivity.this.getString(StringRes2.call_ended), Toast.LENGTH_LONG).show();
                FriendsCallActivity.this.handler.postDelayed(() -> FriendsCallActivity.this.finish(), 500L);
            }
        });
    }

    /**
     * Called from bindViews and later from the toggles; the null check skips the update before the
     * button is bound.
     */
    private void updateMuteButton(boolean muted) {
        if (this.muteButton != null) {
            this.muteButton.setImageResource(muted ? DrawableIds.ic_mute_on : DrawableIds.ic_mute_off);
            // The on state uses the more opaque of two white tints, so an active control stands
            // out.
            this.muteLabel.setTextColor(Color.parseColor(muted ? "#ccffffff" : "#4dffffff"));
        }
    }

    private void updateSpeakerButton(boolean loud) {
        if (this.speakerButton != null) {
            this.speakerButton.setImageResource(loud ? DrawableIds.ic_speaker_on : DrawableIds.ic_speaker_off);
            this.speakerLabel.setTextColor(Color.parseColor(loud ? "#ccffffff" : "#4dffffff"));
            // The speaker layout is shown only while the earpiece is in use.
            this.speakerLayout.setVisibility(loud ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected String getRingtoneUrl() {
        // Selects the bundled dial tone for callType 0 and the answer tone for any other value;
        // readCallInfo must run first.
        return this.callType == 0 ? "file:///android_asset/audio/ringtone_dial.mp3" : "file:///android_asset/audio/ringtone_answer.mp3";
    }

    @Override
    protected void startCallManager() {
        super.startCallManager();
        // Routes the ringtone through the route chosen in CallInfo before any call audio exists.
        if (this.loudSpeaker == 0) {
            useEarpiece();
        } else { //loud speaker
            useSpeaker();
        }
    }

    private void startCallFlow() {
        VoiceCallManager.getInstance(this).bindVoiceService();
        // The checks keep a reopened screen from restarting a call that is already in progress:
        // the dialer asks for a token and dials only when no call is active, and the receiver
        // starts answering only when neither answering nor connected.
        if (this.callType == 0 && !VoiceCallManager.getInstance(this).isInCall()) {
            this.presenter.requestVoiceToken(this.receiveId);
            VoiceCallManager.getInstance(this).startDialing();
        } else if (this.callType == 1 && !VoiceCallManager.getInstance(this).isAnswering() && !VoiceCallManager.getInstance(this).isConnected()) {
            VoiceCallManager.getInstance(this).startAnswering();
        }
    }

    /**
     * Picks the page name for the start and end statistics events; both must use the same value,
     * so callType must not change in between.
     */
    private int getCallTitleId() {
        if (this.callType == 0) {
            return StringRes2.stat_page_dial;
        }
        return StringRes2.stat_page_answer;
    }

    private void createWakeLock() {
        // The proximity wake lock is created only on Lollipop and later, so wakeLock stays null on
        // older devices and both lifecycle hooks skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) getSystemService("power");
            if (powerManager != null) {
                // It is acquired in onResume
                // and released in onPause, which keeps the hold count balanced.
                this.wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getClass().getName());
            }
        }
    }

    private void readCallInfo() {
        // The instanceof check covers both a missing extra and one of the wrong type, and leaves
        // callInfo null in either case.
        if (getIntent().getExtras() != null && (getIntent().getExtras().getParcelable("callInfo") instanceof CallInfo)) {
            this.callInfo = (CallInfo) getIntent().getExtras().getParcelable("callInfo");
        }
        if (this.callInfo == null) {
            // finish() does not stop onCreate, so onCreate checks callInfo again and returns
            // before any view or call setup.
            finish();
            return;
        }
        // Each setting is copied into a field here; the later toggles write their changes back
        // into callInfo.
        this.callType = this.callInfo.isDial();
        this.mineUserIcon = this.callInfo.getMineUserIcon();
        this.mineNickName = this.callInfo.getMineNickName();
        this.friendUserIcon = this.callInfo.getFriendUserIcon();
        this.friendNickName = this.callInfo.getFriendNickName();
        this.mute = this.callInfo.getMute();
        this.loudSpeaker = this.callInfo.getLoudSpeaker();
        this.sendId = this.callInfo.getSendId();
        this.receiveId = this.callInfo.getReceiveId();
        this.token = this.callInfo.getToken();
        this.channelName = this.callInfo.getChannelName();
        this.isSender = this.callInfo.getIsSender();
        // Hands the call data to the shared manager before the views and listeners are set up.
        VoiceCallManager.getInstance(this).prepareCallWithListener(this.callInfo, false);
    }


    @Override
    public void onUserJoined(int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConnectedView();
                // Re-enables the answer button that the answer click disabled to block repeated
                // joins.
                if (!retryButton.isEnabled()) {
                    retryButton.setEnabled(true);
                    retryButton.setClickable(true);
                }

                // The dialing side applies its chosen speaker and mute settings to the live call.
                // The answering side switches whichever of the two is on back off, and keeps the
                // UI, the field and callInfo in step.
                if (callType == 0) {
                    VoiceCallManager.getInstance(FriendsCallActivity.this).setLoudSpeaker(loudSpeaker != 0);
                    VoiceCallManager.getInstance(FriendsCallActivity.this).setMute(mute != 0);
                } else {
                    if (loudSpeaker != 0) {
                        loudSpeaker = 0;
                        updateSpeakerButton(false);
                        callInfo.setLoudSpeaker(loudSpeaker);
                        VoiceCallManager.getInstance(FriendsCallActivity.this).setLoudSpeaker(false);
                    }
                    if (mute != 0) {
                        mute = 0;
                        updateMuteButton(false);
                        callInfo.setMute(mute);
                        VoiceCallManager.getInstance(FriendsCallActivity.this).setMute(false);
                    }
                }
            }
        });
    }


    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    @Override
    public void onNetworkQuality(int rx, int tx, int delay) {
    }

    @Override
    public void onUserOffline(int uid, int reason) {
    }

    @Override
    public void onSpeakerphoneChanged(final boolean open) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("morgan", "onDialFailed isSender = " + FriendsCallActivity.this.isSender + ", isOvertime = " + open);
                // The no-answer toast appears only for isSender == 1 with open set; the ringtone
                // stops and the screen closes in every case.
                if (FriendsCallActivity.this.isSender == 1 && open) {
                    Toast.makeText(FriendsCallActivity.this, FriendsCallActivity.this.getString(StringRes2.call_no_answer), Toast.LENGTH_LONG).show();
                }
                FriendsCallActivity.this.pauseRingtone();
                FriendsCallActivity.this.finish();
            }
        });
    }

    @Override
    public void onMuteChanged(final boolean open) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("morgan", "onAnswerFailed isSender = " + FriendsCallActivity.this.isSender + ", isOvertime = " + open);
                // The mirror of onSpeakerphoneChanged for isSender == 0: the toast appears only
                // then, and the stop and finish always happen.
                if (FriendsCallActivity.this.isSender == 0 && open) {
                    Toast.makeText(FriendsCallActivity.this, FriendsCallActivity.this.getString(StringRes2.call_no_answer), Toast.LENGTH_LONG).show();
                }
                FriendsCallActivity.this.pauseRingtone();
                FriendsCallActivity.this.finish();
            }
        });
    }

    /**
     * True only for exactly 0 or 1000: isStartTime(1000) is true, while isStartTime(2000) and
     * isStartTime(999) are false.
     */
    private boolean isStartTime(int time) {
        if (time == 0 || time == 1000) {
            return true;
        }
        return false;
    }

    @Override
    public void onTimeChanged(final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("morgan", "onDialTime isSender = " + FriendsCallActivity.this.isSender + ", time = " + time);
                // Only the isSender == 1 side starts the ringtone here, and only on a start value.
                if (FriendsCallActivity.this.isSender == 1 && FriendsCallActivity.this.isStartTime(time)) {
                    FriendsCallActivity.this.toggleRingtone();
                }
                // Past 35000 the overtime notice is shown once; the visibility check keeps later
                // ticks such as 36000 and 37000 from setting it again.
                if (time > 35000 && FriendsCallActivity.this.overtimeText.getVisibility() == View.GONE) {
                    FriendsCallActivity.this.overtimeText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used when the overlay settings screen is opened from
        // requestOverlayPermission.
        if (requestCode == 17) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The permission is read again after the delay. When granted, the call
                        // moves to the manager's minimized handling and this screen closes; when
                        // denied, only a toast appears and the screen stays.
                        if (Settings.canDrawOverlays(FriendsCallActivity.this)) {
                            Toast.makeText(FriendsCallActivity.this, FriendsCallActivity.this.getString(StringRes2.overlay_permission_granted), Toast.LENGTH_SHORT).show();
                            VoiceCallManager.getInstance(FriendsCallActivity.this).startCallWith(FriendsCallActivity.this.callInfo);
                            FriendsCallActivity.this.finish();
                            return;
                        }
                        Toast.makeText(FriendsCallActivity.this, FriendsCallActivity.this.getString(StringRes2.overlay_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it never closes the screen directly. On
        // Marshmallow and later it asks for the overlay permission or minimizes the call; on older
        // versions it does nothing.
        requestOverlayPermission();
    }

    @Override
    public void onClick(View v) {
        if (v == this.permissionButton) {
            requestOverlayPermission();
        } else if (v == this.speakerButton) {
            // Flips between 0 and 1, for example 0 to 1, which also hides the speaker layout.
            this.loudSpeaker = this.loudSpeaker == 0 ? 1 : 0;
            updateSpeakerButton(this.loudSpeaker != 0);
            this.callInfo.setLoudSpeaker(this.loudSpeaker);
            // During a live call the manager switches the route. Before the call connects, the
            // AudioManager helpers move the ringtone to the new route instead.
            if (VoiceCallManager.getInstance(this).isConnected()) {
                StatHelper.onEventRes(this, StringRes2.stat_speaker);
                VoiceCallManager.getInstance(this).setLoudSpeaker(this.loudSpeaker != 0);
            } else if (this.loudSpeaker == 0) {
                useEarpiece();
            } else { //loud speaker
                useSpeaker();
            }
        } else if (v == this.hangupButton) {
            // Only the statistics event and the toast depend on whether dialing is still in
            // progress; the call always ends, and the screen closes through MSG_END_CALL.
            if (VoiceCallManager.getInstance(this).isDialing()) {
                StatHelper.onEventRes(this, StringRes2.stat_cancel_dialing);
                Toast.makeText(this, getString(StringRes2.call_cancelled), Toast.LENGTH_LONG).show();
            } else {
                StatHelper.onEventRes(this, StringRes2.stat_hangup);
                Toast.makeText(this, getString(StringRes2.call_ended), Toast.LENGTH_LONG).show();
            }
            VoiceCallManager.getInstance(this).handleDialingEnd();
            this.handler.sendEmptyMessageDelayed(MSG_END_CALL, 500);
        } else if (v == this.muteButton) {
            // Mute changes only during a connected call; before that, the click is ignored and the
            // icon stays the same.
            if (VoiceCallManager.getInstance(this).isConnected()) {
                StatHelper.onEventRes(this, StringRes2.stat_mute);
                this.mute = this.mute == 0 ? 1 : 0;
                updateMuteButton(this.mute != 0);
                this.callInfo.setMute(this.mute);
                VoiceCallManager.getInstance(this).setMute(this.mute != 0);
            }
        } else if (v == this.retryButton) {
            // Acts only while the call is being answered. Disabling the button blocks repeat taps
            // until onUserJoined re-enables it, and the answering timer is stopped before the
            // channel is joined with the token and channel from CallInfo.
            if (VoiceCallManager.getInstance(this).isAnswering()) {
                StatHelper.onEventRes(this, StringRes2.stat_answer);
                this.retryButton.setEnabled(false);
                this.retryButton.setClickable(false);
                this.hintText.setText(getString(StringRes2.call_connecting));
                VoiceCallManager.getInstance(this).stopAnsweringTimer();
                VoiceCallManager.getInstance(this).joinRtcChannelAndStartDialing(token, channelName);
            }
        } else if (v == this.cancelButton) {
            StatHelper.onEventRes(this, StringRes2.stat_decline);
            // Declines the call, then closes the screen at once without a delay.
            VoiceCallManager.getInstance(this).refuseCall();
            FriendsCallActivity.this.finish();
        }
    }

    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, a dialog leads to the system overlay settings for this
            // package, and the result returns to onActivityResult. With it, the call is minimized
            // and this screen closes, unless the call is already minimized.
            if (!Settings.canDrawOverlays(this)) {
                DialogUtils.showOverlayPermissionDialog(this, this.permissionButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendsCallActivity.this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + FriendsCallActivity.this.getPackageName())), 17);
                    }
                });
            } else if (!VoiceCallManager.getInstance(this).isMinimized()) {
                VoiceCallManager.getInstance(this).startCallWith(this.callInfo);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass onCreate must run first so the AudioManager exists before
        // startCallManager routes audio.
        setContentView(ResourceIds.activity_friends_call);
        StatusBarUtil.setTransparentFlags(this);
        StatusBarUtil.applyStatusBarDark(this);
        createWakeLock();
        readCallInfo();
        StatHelper.onPageStartRes(this, getCallTitleId());
        // readCallInfo may have finished the activity already; returning here keeps the later
        // steps, which all use callInfo, from running.
        if (this.callInfo == null) {
            return;
        }
        // Order matters: listeners use the bound views, and startCallManager reads callType and
        // loudSpeaker from readCallInfo.
        initPresenter();
        bindViews();
        setListeners();
        startCallManager();
        startCallFlow();
        // Denying the microphone permission declines the call and closes the screen; granting it
        // needs no further action.
        PermissionHelper.request(new String[]{"android.permission.RECORD_AUDIO"}, this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                VoiceCallManager.getInstance(FriendsCallActivity.this).refuseCall();
                FriendsCallActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.detachView();
        }
        // Drops pending delayed finishes and MSG_END_CALL so none runs against the destroyed
        // activity. The listener removals pair with the registrations in setListeners.
        this.handler.removeCallbacksAndMessages(null);
        VoiceCallManager.getInstance(this).removeVoiceCallTimerListener(this);
        VoiceCallManager.getInstance(this).removeVoiceCallListener(this);
        StatHelper.onPageEndRes(this, getCallTitleId());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only replaces the stored intent; the CallInfo already read is not reloaded.
            setIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.wakeLock != null) {
            this.wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from minimized mode, leaveRtcChannel is called and the flag is cleared.
        if (VoiceCallManager.getInstance(this).isMinimized()) {
            VoiceCallManager.getInstance(this).leaveRtcChannel();
            VoiceCallManager.getInstance(this).setMinimized(false);
        }
        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }
    }

    @Override
    public void onTokenLoaded(String token, String channelName) {
        // Called by the presenter after the token request succeeds. It sends the call message with
        // the new token and channel, along with this user's name and icon.
        VoiceCallManager.getInstance(this).sendCustomCallMessage(this.sendId, this.receiveId, token, channelName, this.mineNickName, this.mineUserIcon);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setListeners() {
        this.permissionButton.setOnClickListener(this);
        this.permissionButton.setOnTouchListener(TouchFeedback.createPressScaleListener(0.8f));
        this.speakerButton.setOnClickListener(this);
        this.speakerButton.setOnTouchListener(TouchFeedback.createPressScaleListener(0.8f));
        this.hangupButton.setOnClickListener(this);
        this.hangupButton.setOnTouchListener(TouchFeedback.createPressScaleListener(0.8f));
        this.muteButton.setOnClickListener(this);
        this.muteButton.setOnTouchListener(TouchFeedback.createPressScaleListener(0.8f));
        this.retryButton.setOnClickListener(this);
        // The answer button gets a configurable touch effect; the other buttons share the 0.8
        // press scale.
        this.retryButton.setOnTouchListener(TouchFeedback.createConfigurableTouchListener(0.8f, 0.8f, true, false));
        this.cancelButton.setOnClickListener(this);
        this.cancelButton.setOnTouchListener(TouchFeedback.createPressScaleListener(0.8f));
        // These registrations route the timer and call callbacks to this activity until onDestroy
        // removes them.
        VoiceCallManager.getInstance(this).addVoiceCallTimerListener(this);
        VoiceCallManager.getInstance(this).addOnVoiceCallListener(this);
    }

    public void initPresenter() {
        this.presenter = new FriendsCallPresenter(this);
        // The view is detached again in onDestroy.
        this.presenter.attachView(this);
    }

    public void bindViews() {
        this.permissionButton = (ImageView) findViewById(IdRes2.permission_button);
        this.hintText = (TextView) findViewById(IdRes2.hint_text);
        this.nicknameText = (TextView) findViewById(IdRes2.nickname_text);
        this.avatarView = (CircleImageView) findViewById(IdRes2.avatar_view);
        this.dialingLayout = (RelativeLayout) findViewById(IdRes2.dialing_layout);
        this.speakerButton = (ImageView) findViewById(IdRes2.speaker_button);
        this.speakerLabel = (TextView) findViewById(IdRes2.speaker_label);
        this.hangupButton = (ImageView) findViewById(IdRes2.hangup_button);
        this.statusText = (TextView) findViewById(IdRes2.status_text);
        this.muteButton = (ImageView) findViewById(IdRes2.mute_button);
        this.muteLabel = (TextView) findViewById(IdRes2.mute_label);
        this.callingLayout = (RelativeLayout) findViewById(IdRes2.calling_layout);
        this.timerText = (TextView) findViewById(IdRes2.timer_text);
        this.incomingLayout = (RelativeLayout) findViewById(IdRes2.incoming_layout);
        this.retryButton = (ImageView) findViewById(IdRes2.retry_button);
        this.cancelButton = (ImageView) findViewById(IdRes2.cancel_button);
        this.overtimeText = (TextView) findViewById(IdRes2.overtime_text);
        this.speakerLayout = (LinearLayout) findViewById(IdRes2.speaker_layout);

        // Applies the initial mute and speaker state from CallInfo before any layout is chosen.
        updateMuteButton(this.mute != 0);
        updateSpeakerButton(this.loudSpeaker != 0);
        if (this.callType == 0) {
            showDialingView();
        } else {
            showIncomingView();
        }
        // A call that is already connected overrides the dialing or incoming layout chosen above.
        if (VoiceCallManager.getInstance(this).isConnected()) {
            showConnectedView();
        }
        // The earpiece tip appears only when the call starts on the earpiece.
        if (this.loudSpeaker == 0) {
            ToastUtils.showTip(this, getString(StringRes2.call_earpiece_hint), 1);
        }
    }
}
