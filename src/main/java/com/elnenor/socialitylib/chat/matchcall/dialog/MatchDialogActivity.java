/*
 * Shows an incoming match offer as a full-screen dialog. It loads the offering user's profile,
 * runs a ten-second countdown and, on accept, asks the matching pool to pair the two users.
 * Control runs from onCreate through the profile presenter into showUserProfile. The accept button
 * then goes through MatchRequestPresenter into onMatchSuccess, which joins the voice channel, and
 * the call listener's onUserJoined leads to launchCallActivity, which hands over to the voice call
 * screen. The callConnected flag, set by the voice callbacks, decides in onDestroy whether the
 * voice service stays bound.
 */
package com.elnenor.socialitylib.chat.matchcall.dialog;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.voicecall.MatchingPoolInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.chat.voice.listener.CallEventListener;
import com.elnenor.socialitylib.mine.opus.ProfilePresenter;
import com.elnenor.socialitylib.mine.opus.UserProfileView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 匹配通话弹窗
 *
 */

public class MatchDialogActivity extends BaseActivityV2 implements UserProfileView, MatchDialogView, CallEventListener {


    /**
     * Id of the user who made the offer, read from the intent. It is used for the profile request
     * and is sent as from_user in every call action and in the pool join request.
     */
    private String userId;

    private RelativeLayout rootLayout;
    private TextView countdownText;
    private ImageView avatarImage;
    private ImageView genderImage;
    private ImageView authenticateImage;
    private ImageView vipImage;
    private LinearLayout fieldLayout0;
    private LinearLayout fieldLayout1;
    private LinearLayout fieldLayout2;
    private ImageView fieldImage0;
    private ImageView fieldImage1;
    private ImageView fieldImage2;
    private TextView fieldName0;
    private TextView fieldName1;
    private TextView fieldName2;
    /**
     * Filled in findViews in slot order 0, 1, 2, so index i in all three lists refers to the same
     * dating field row; showUserProfile relies on that alignment.
     */
    private ArrayList<LinearLayout> fieldLayouts = new ArrayList<>();
    private ArrayList<ImageView> fieldImages = new ArrayList<>();
    private ArrayList<TextView> fieldNames = new ArrayList<>();
    private TextView acceptButton;
    private TextView rejectButton;

    private ProfilePresenter userPresenter;
    private MatchRequestPresenter matchPresenter;
    /**
     * Profile of the offering user, stored when the profile arrives.
     */
    private MineInfo mineInfo;
    /**
     * Pool response kept by onMatchSuccess. onUserJoined reads it to build the call screen's
     * arguments, so if it is not set when the remote user joins, no call screen opens.
     */
    private MatchingPoolInfo matchInfo;
    /**
     * True from onUserJoined until onUserOffline, a match error or a cancellation. onDestroy keeps
     * the voice service bound only while it is true.
     */
    private boolean callConnected;

    /**
     * Countdown subscription. It is disposed on accept so the timeout cannot refuse an offer the
     * user already accepted, and again in onDestroy.
     */
    private Disposable countdownDisposable;

    /**
     * Matching pool endpoint, taken from the intent, or from ApiConfig when the extra is missing
     * or empty.
     */
    private String matchUrl;

    /**
     * Animates the root background from fully transparent to the mask colour resource over 300 ms,
     * starting 100 ms after this call.
     */
    private void startBackgroundFadeIn() {
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                ValueAnimator maskAnimator = ValueAnimator.ofInt(0x00000000, getResources().getColor(ColorRes2.match_dialog_mask));
                maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        rootLayout.setBackgroundColor(value);
                    }
                });
                // ArgbEvaluator interpolates each colour channel separately; interpolating the
                // packed int directly would pass through unrelated colours.
                maskAnimator.setEvaluator(new ArgbEvaluator());
                animatorSet.play(maskAnimator);
                animatorSet.start();

            }
        }, 100);
    }

    /**
     * Reverse of the fade-in, from 0x80000000 to transparent in 200 ms; unlike the fade-in it does
     * not read the mask colour resource.
     */
    private void startBackgroundFadeOut() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        ValueAnimator maskAnimator = ValueAnimator.ofInt(0x80000000, 0x00000000);
        maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                rootLayout.setBackgroundColor(value);
            }
        });
        maskAnimator.setEvaluator(new ArgbEvaluator());
        animatorSet.play(maskAnimator);
        animatorSet.start();
    }

    /**
     * Copies the matched user's id, avatar, nickname, gender, verification and VIP values, plus
     * the channel token and name, from the pool result into a CallInfo. It adds the local user's
     * name and avatar (the cartoon icon when that preference is on) and sets speaker and mute to
     * 0. It then opens the voice call route with no transition and closes this dialog.
     */
    private void launchCallActivity(MatchingPoolInfo matchInfo) {
        CallInfo callInfo = new CallInfo();
        callInfo.setFriendId(matchInfo.getResult().match_user_info.user_id);
        callInfo.setFriendUserIcon(matchInfo.getResult().match_user_info.user_avatar);
        callInfo.setFriendNickName(matchInfo.getResult().match_user_info.user_nickname);
        if (UserPrefs.isShowCartoonState(MatchDialogActivity.this)) {
            callInfo.setMineUserIcon(UserPrefs.getCartoonIcon(MatchDialogActivity.this));
        } else {
            callInfo.setMineUserIcon(UserPrefs.getUserIcon(MatchDialogActivity.this));
        }
        callInfo.setMineNickName(UserPrefs.getUsername(MatchDialogActivity.this));
        callInfo.setRelation(matchInfo.getResult().getRelation());
        callInfo.setLoudSpeaker(0);
        callInfo.setMute(0);
        callInfo.setToken(matchInfo.getResult().getToken());
        callInfo.setChannelName(matchInfo.getResult().getChannel());
        callInfo.setUser_gender(matchInfo.getResult().match_user_info.user_gender);
        callInfo.setAuthenticate_status(matchInfo.getResult().match_user_info.authenticate_status);
        callInfo.setIs_vip(matchInfo.getResult().match_user_info.is_vip);


        // The CallInfo travels as a Parcelable under "callInfo" inside a Bundle, and that Bundle
        // is passed to the router under "key".
        Bundle bundle = new Bundle();
        bundle.putParcelable("callInfo", callInfo);
        HashMap extras = new HashMap();
        extras.put("key", bundle);
        ActivityRouter.open(MatchDialogActivity.this, ActivityRoutes.VOICE_CALL, extras);
        overridePendingTransition(0, 0);
        // Reached from onUserJoined after callConnected is set, so the onDestroy that follows
        // leaves the voice service bound for the call screen.
        finish();
    }

    /**
     * Must run before initPresenters, which requests the profile for userId.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        matchUrl = intent.getStringExtra("match_url");
        if (TextUtils.isEmpty(matchUrl)) {
            matchUrl = app.api.ApiConfig.matchUrl("http://203.0.113.10:9502/");
        }
    }


    /**
     * If the profile cannot be loaded, the offer is answered with action 0, as on timeout, and the
     * dialog closes.
     */
    @Override
    public void onProfileError(int code, String msg) {
        matchPresenter.sendCallAction(userId, 0);
        finish();
    }

    /**
     * Called when the pool pairs the users; joins the RTC channel from the result unless a call is
     * already in progress. The call screen opens later, in onUserJoined, when the other side
     * arrives.
     */
    @Override
    public void onMatchSuccess(MatchingPoolInfo matchInfo) {
        this.matchInfo = matchInfo;
        if (!VoiceCallManager.getInstance(MatchDialogActivity.this).isInCall())
            VoiceCallManager.getInstance(MatchDialogActivity.this).joinRtcChannel(matchInfo.getResult().getToken(), matchInfo.getResult().getChannel());
    }

    @Override
    public void onMatchError(MatchingPoolInfo.ErrorInfo errorInfo) {
        // Fallback text used when the server sends no error message.
        String msg = "用户已离开，可到聊天陪伴电台找小伙伴";
        if (errorInfo != null && errorInfo.message != null) {
            msg = errorInfo.message;
        }
        ToastUtils.show(MatchDialogActivity.this, msg, Toast.LENGTH_SHORT);
        // Ends the call service and clears callConnected, so onDestroy also unbinds the service.
        VoiceCallManager.getInstance(MatchDialogActivity.this).endCallService();
        callConnected = false;
        finish();
    }

    /**
     * Reached when the pool request itself fails. Cleans up the same way as a match error, but
     * without a toast.
     */
    @Override
    public void onMatchCancelled() {
        VoiceCallManager.getInstance(MatchDialogActivity.this).endCallService();
        callConnected = false;
        finish();
    }

    @Override
    public void onSessionStart() {

    }

    @Override
    public void onSessionEnd() {

    }

    @Override
    public void onError(int error) {

    }

    /**
     * Clearing the flag makes onDestroy unbind the voice service if the dialog closes afterwards.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        callConnected = false;
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }

    /**
     * Uses runOnUiThread so the launch runs on the main thread, whatever thread delivers this
     * callback.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        callConnected = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the call screen only when a pool result with the matched user's info is
                // present; a join without one leaves the dialog open.
                if (matchInfo != null && matchInfo.getResult() != null && matchInfo.getResult().match_user_info != null)
                    launchCallActivity(matchInfo);
            }
        });
    }

    /**
     * Renders the offering user's profile and starts the countdown, so the timer only runs once
     * the profile has arrived.
     */
    @Override
    public void showUserProfile(MineInfo mineInfo, boolean isMember) {
        this.mineInfo = mineInfo;
        Glide.with(MatchDialogActivity.this).asBitmap().load(mineInfo.user_info.user_icon).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                avatarImage.setImageBitmap(ViewUtils.blurBitmapCopy(resource, 0x33000000));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        // 10-second countdown; the match is refused when it runs out
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(11)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    // interval emits 0, 1, 2, and so on, and take(11) stops after 10, so the label
                    // reads 10S down to 0S. On the eleventh tick (value 10), the offer is answered
                    // with action 0 and the dialog closes.
                    @Override
                    public void accept(Long aLong) throws Exception {
                        countdownText.setText((10 - aLong) + "S");
                        if (aLong == 10) {
                            if (matchPresenter != null) {
                                matchPresenter.sendCallAction(userId, 0);
                            }
                            finish();
                        }
                    }
                });

        // Up to three dating fields are shown and rows past the list's size are hidden. For
        // example, with two fields, row 2 becomes GONE.
        for (int i = 0; i < 3; i++) {
            if (mineInfo.dating_field.size() > i) {
                Glide.with(MatchDialogActivity.this).load(mineInfo.dating_field.get(i).dating_field_img).into(fieldImages.get(i));
                fieldNames.get(i).setText(mineInfo.dating_field.get(i).dating_field_name);
            } else {
                fieldLayouts.get(i).setVisibility(View.GONE);
            }
        }

        // Sex 1 picks the male icon; any other value shows the female one.
        if (mineInfo.user_info.sex == 1) {
            genderImage.setImageResource(DrawableIds.ic_gender_male);
        } else {
            genderImage.setImageResource(DrawableIds.ic_gender_female);
        }

        // authenticate_status is compared as the string "1", while is_vip below is compared as the
        // integer 1.
        if ("1".equals(this.mineInfo.user_info.authenticate_status)) {
            authenticateImage.setVisibility(View.VISIBLE);
        } else {
            authenticateImage.setVisibility(View.GONE);
        }

        if (1 == (this.mineInfo.is_vip)) {
            vipImage.setVisibility(View.VISIBLE);
        } else {
            vipImage.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the loudspeaker on as soon as the channel is joined.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        VoiceCallManager.getInstance(MatchDialogActivity.this).setLoudSpeaker(true);
    }

    /**
     * Accept disposes the countdown first, then asks the pool to match. Reject sends action 2 and
     * closes at once.
     */
    public void bindClickListeners() {
        acceptButton.setOnTouchListener(ViewUtils.createPressListener(0.8F));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                    countdownDisposable.dispose();
                    countdownDisposable = null;
                }
                // The dialog stays open until the pool answers and, on success, until the other
                // user joins the channel.
                matchPresenter.joinMatchPool(matchUrl, userId);
            }
        });

        rejectButton.setOnTouchListener(ViewUtils.createAlphaPressListener());
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchPresenter.sendCallAction(userId, 2);
                finish();
            }
        });
    }

    /**
     * Starts the profile request for userId; its result arrives through showUserProfile or
     * onProfileError.
     */
    public void initPresenters() {
        userPresenter = new ProfilePresenter(MatchDialogActivity.this);
        userPresenter.attachView(this);
        userPresenter.fetchUserProfile(userId);

        matchPresenter = new MatchRequestPresenter(MatchDialogActivity.this);
        matchPresenter.attachView(this);
    }

    public void findViews() {
        rootLayout = (RelativeLayout) findViewById(IdRes2.root_layout);
        countdownText = (TextView) findViewById(IdRes2.countdown_text);
        avatarImage = (ImageView) findViewById(IdRes2.avatar_image);
        genderImage = (ImageView) findViewById(IdRes2.gender_image);
        authenticateImage = (ImageView) findViewById(IdRes2.authenticate_image);
        vipImage = findViewById(IdRes2.vip_image);
        fieldLayout0 = (LinearLayout) findViewById(IdRes2.field_layout_0);
        fieldLayouts.add(fieldLayout0);
        fieldLayout1 = (LinearLayout) findViewById(IdRes2.field_layout_1);
        fieldLayouts.add(fieldLayout1);
        fieldLayout2 = (LinearLayout) findViewById(IdRes2.field_layout_2);
        fieldLayouts.add(fieldLayout2);
        fieldImage0 = (ImageView) findViewById(IdRes2.field_image_0);
        fieldImage1 = (ImageView) findViewById(IdRes2.field_image_1);
        fieldImage2 = (ImageView) findViewById(IdRes2.field_image_2);
        fieldImages.add(fieldImage0);
        fieldImages.add(fieldImage1);
        fieldImages.add(fieldImage2);
        fieldName0 = (TextView) findViewById(IdRes2.field_name_0);
        fieldName1 = (TextView) findViewById(IdRes2.field_name_1);
        fieldName2 = (TextView) findViewById(IdRes2.field_name_2);
        fieldNames.add(fieldName0);
        fieldNames.add(fieldName1);
        fieldNames.add(fieldName2);
        acceptButton = (TextView) findViewById(IdRes2.accept_button);
        rejectButton = (TextView) findViewById(IdRes2.reject_button);
    }

    /**
     * The voice service is bound and this activity is registered as a call listener before
     * anything else. readIntentExtras must precede initPresenters because the profile request
     * needs userId.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_match_dialog);
        StatusBarUtil.setTransparentFlags(this);
        VoiceCallManager.getInstance(MatchDialogActivity.this).bindVoiceService();
        VoiceCallManager.getInstance(MatchDialogActivity.this).addOnVoiceCallListener(this);
        readIntentExtras();
        findViews();
        startBackgroundFadeIn();
        bindClickListeners();
        initPresenters();
    }

    /**
     * Stops the countdown and detaches both presenters. It unbinds the voice service only if no
     * call connected, then removes this listener and clears the manager's matchDialogShown flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        startBackgroundFadeOut();
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }

        if (userPresenter != null) {
            userPresenter.detachView();
        }

        if (matchPresenter != null) {
            matchPresenter.detachView();
        }
        // the voice service stays bound when the call went through
        if (!callConnected)
            VoiceCallManager.getInstance(MatchDialogActivity.this).unbindVoiceService();
        VoiceCallManager.getInstance(MatchDialogActivity.this).removeVoiceCallListener(this);
        VoiceCallManager.getInstance(MatchDialogActivity.this).matchDialogShown = false;
    }


}
