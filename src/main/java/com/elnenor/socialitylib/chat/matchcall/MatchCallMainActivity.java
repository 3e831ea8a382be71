/*
 * Runs a random voice-match screen: a tap on the animated button asks the data presenter for match
 * quota and price, then joins a matching pool (free or paid) or offers a purchase popup. A pool
 * result makes VoiceCallManager join an RTC channel. When the peer joins, a deduction request is
 * sent, and on its success an avatar animation plays, the voice call screen is opened and this
 * activity finishes. Five Lottie views, a MediaPlayer and a status Timer are switched between
 * idle, searching, found and ended states by resetToStart, startMatch, startFoundAnimation and
 * showEndState. The volatile flags userJoined and matchCancelled tie channel callbacks to cancel
 * taps.
 */
package com.elnenor.socialitylib.chat.matchcall;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.stat.StatHelper;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.social.lib.RawIds;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.res.StyleIds;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.social.lib.utils.AudioHelper;
import app.dialog.DateUtils;
import app.dialog.DebugLog;
import app.dialog.NoOpLogger;
import app.dialog.PrefsHelper;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.bean.voicecall.MatchingPoolInfo;
import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;
import com.elnenor.socialitylib.chat.BanChecker;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.chat.voice.listener.CallEventListener;
import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.sayhi.ShareForMatchActivity;
import com.elnenor.socialitylib.ui.widget.BuyFlowersView;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.FlowerInvestView;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchCallMainActivity extends BaseActivityV2 implements View.OnClickListener, MatchCallView, CallEventListener {

    /**
     * Gender filter passed to joinPool. It is set from prefs in initData and replaced by the
     * filter screen's result. A stored -1 means unset and is turned into the opposite of the
     * user's gender, or 0 when that gender is neither 1 nor 2.
     */
    private int sexType = 0;

    private ImageView closeButton;
    private ImageView sexFilterButton;
    private RelativeLayout animationContainer;
    private LottieAnimationView buttonAnim;
    private LinearLayout actionLayout;
    private TextView actionText;
    private TextView costText;
    private LinearLayout matchingInfoLayout;
    private ImageView avatarImage;
    private TextView statusText;
    private TextView cancelButton;
    private LinearLayout resultLayout;
    private LottieAnimationView loopAnim;
    private LottieAnimationView foundAnim;
    private LottieAnimationView avatarAnim;
    private LottieAnimationView endAnim;

    /**
     * Handed to AudioHelper in onCreate; not used directly afterwards.
     */
    private AudioManager audioManager;
    /**
     * Owned by playSound and stopSound: a new player is created only after the previous one has
     * been stopped, released and nulled.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created per search by startStatusTimer and cancelled and nulled by stopStatusTimer, because
     * a cancelled Timer cannot be scheduled again.
     */
    private Timer statusTimer;
    /**
     * True once the peer has entered the channel. It blocks cancelMatch and keeps the voice
     * service bound in onDestroy. It is cleared by onUserOffline, showEndState and a late cancel.
     */
    private volatile boolean userJoined;
    /**
     * Set by cancelMatch. The next onUserJoined consumes it by resetting it to false and dropping
     * the join. startMatch clears it for a fresh attempt.
     */
    private volatile boolean matchCancelled;
    /**
     * Tracks onResume/onPause. prepareCall plays the avatar reveal only while the screen is in
     * front; otherwise it opens the call at once.
     */
    private boolean resumed;

    /**
     * Pool result from the current attempt. It is stored in onMatchFound, cleared in startMatch,
     * and read by onUserJoined and onDeductSuccess.
     */
    MatchingPoolInfo poolInfo;
    /**
     * Chooses which balance onUserJoined asks to deduct: "user_bud" when true, "free_times"
     * otherwise.
     */
    boolean paidMatch;
    /**
     * Cartoon icon or normal user icon, chosen in initData. It is loaded as the own avatar and
     * copied into CallInfo.
     */
    private String myAvatarUrl;
    /**
     * Last quota response with a non-empty match address. prepareCall decrements its free_times
     * locally and saves it.
     */
    private VoiceMatchInfo voiceMatchInfo;
    private MatchCallDataPresenter dataPresenter;
    private MatchPoolPresenter poolPresenter;
    /**
     * Starting offset for the bobbing status icon; hideMatchingInfo restores it.
     */
    private float baseTranslationY;
    private ObjectAnimator translateAnimator;
    /**
     * The status timer picks an index with nextInt(4), so this array must keep at least four
     * entries.
     */
    private int[] matchIcons = new int[]{
            DrawableIds.matchIcon1,
            DrawableIds.matchIcon2,
            DrawableIds.matchIcon3,
            DrawableIds.matchIcon4
    };
    /**
     * Fade that moves from the idle view to the searching view in startMatch; hideMatchingInfo
     * cancels it.
     */
    private ValueAnimator fadeAnimator;

    /**
     * Search timeout: when foundAnim's animated fraction reaches 1, any pending pool join is
     * cancelled and the ended state is shown. startMatch and setupAnimations attach it.
     * showEndState and prepareCall remove it together with every other foundAnim listener.
     */
    private final ValueAnimator.AnimatorUpdateListener searchTimeoutListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation.getAnimatedFraction() >= 1.0f) {
                if (poolPresenter != null)
                    poolPresenter.cancelJoin();
                showEndState();
            }
        }
    };
    /**
     * Milliseconds since the search began, in steps of 2000. The timer thread writes it and the UI
     * thread resets it, hence volatile.
     */
    private volatile int elapsedMs = 0;
    /**
     * Circle-cropped own avatar. It is null until Glide delivers it, and the Lottie image
     * delegates keep the asset's built-in bitmap until then.
     */
    private Bitmap avatarBitmap;

    /**
     * Value of the "page_in" extra, -1 when absent
     */
    private int pageIn = -1;

    /**
     * No extra is added, so pageIn stays -1 and the screen opens idle with the start button.
     */
    public static void launch(Context context) {
        ActivityRouter.route(context, ActivityRoutes.routeMatchCall, null);
    }

    /**
     * A pageIn of 1 makes the screen skip the idle state: it plays the found animation and
     * requests quota with acType 3 (rematch). Other values open idle.
     */
    public static void launch(Context context, int pageIn) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("page_in", pageIn);
        ActivityRouter.route(context, ActivityRoutes.routeMatchCall, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        StatusBarUtil.applyStatusBarDark(this);
        StatusBarUtil.setTransparentFlags(this);
        VoiceCallManager.getInstance(this).bindVoiceService();
        VoiceCallManager.getInstance(this).addOnVoiceCallListener(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        AudioHelper.setAudioManager(audioManager);
        EventBus.getDefault().register(this);
        setContentView(ResourceIds.layoutMatchCallMain);
        initData();
        initViews();
        bindListeners();
        initPresenters();
    }

    /**
     * Resolves sexType, reading the "page_in" extra first. With no stored choice, a user gender of
     * 1 gives 2 and 2 gives 1, and that value is saved. Any other gender gives 0, which is not
     * saved and so is worked out again on each launch.
     */
    private void initData() {
        pageIn = getIntent().getIntExtra("page_in", -1);
        sexType = UserPrefs.getMatchCallSex(this);
        if (sexType == -1) {
            if (UserPrefs.getUserSexual(this) == 1) {
                sexType = 2;
                UserPrefs.setMatchCallSex(this, 2);
            } else if (UserPrefs.getUserSexual(this) == 2) {
                sexType = 1;
                UserPrefs.setMatchCallSex(this, 1);
            } else {
                sexType = 0;
            }
        }
        if (UserPrefs.isShowCartoonState(this)) {
            myAvatarUrl = UserPrefs.getCartoonIcon(this);
        } else {
            myAvatarUrl = UserPrefs.getUserIcon(this);
        }
        // Loads the own avatar at 200x200 center-cropped. It is masked with 0x33000000 and
        // circle-cropped from Glide's bitmap pool into avatarBitmap for the image delegates. The
        // load is asynchronous, so early animation frames may show the default asset.
        Glide.with(this).asBitmap().load(myAvatarUrl).centerCrop().override(200, 200).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                avatarBitmap = TransformationUtils.circleCrop(Glide.get(MatchCallMainActivity.this).getBitmapPool(), ViewUtils.maskBitmap(resource, 0x33000000), 200, 200);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Press-scale listeners shrink the three buttons to 0.8 while touched. The two update
     * listeners turn the Lottie frame ranges into a one-time intro followed by a loop.
     */
    public void bindListeners() {
        sexFilterButton.setOnClickListener(this);
        sexFilterButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        closeButton.setOnClickListener(this);
        buttonAnim.setOnClickListener(this);
        buttonAnim.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        cancelButton.setOnClickListener(this);
        cancelButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        loopAnim.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The first time frame 25 is reached while the minimum is still 0, the minimum
                // becomes 25. From then on the infinite repeat loops from 25, so the intro before
                // it plays once.
                if (loopAnim.getFrame() >= 25 && loopAnim.getMinFrame() == 0)
                    loopAnim.setMinFrame(25);
            }
        });
        avatarAnim.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = avatarAnim.getFrame();
                // Frame 25 from a 0 minimum holds the avatar on a single frame (range 25–25), and
                // from there it never reaches 60. startMatch sets 26–60; reaching frame 60 then
                // switches to the 60–88 range, which repeats indefinitely. prepareCall's 88–134
                // range matches neither test and is left alone.
                if (frame >= 25 && avatarAnim.getMinFrame() == 0) {
                    avatarAnim.setMinAndMaxFrame(25, 25);
                } else if (frame >= 60 && (avatarAnim.getMinFrame() == 25 || avatarAnim.getMinFrame() == 26)) {
                    avatarAnim.setMinAndMaxFrame(60, 88);
                }
            }
        });
    }

    public void initViews() {
        costText = findViewById(IdRes2.costText);
        closeButton = findViewById(IdRes2.closeButton);
        sexFilterButton = (ImageView) findViewById(IdRes2.sexFilterButton);
        actionLayout = (LinearLayout) findViewById(IdRes2.actionLayout);
        cancelButton = findViewById(IdRes2.cancelButton);
        matchingInfoLayout = (LinearLayout) findViewById(IdRes2.matchingInfoLayout);
        avatarImage = (ImageView) findViewById(IdRes2.avatarImage);
        statusText = (TextView) findViewById(IdRes2.statusText);
        resultLayout = (LinearLayout) findViewById(IdRes2.resultLayout);
        animationContainer = (RelativeLayout) findViewById(IdRes2.animationContainer);
        buttonAnim = (LottieAnimationView) findViewById(IdRes2.buttonAnim);
        actionText = (TextView) findViewById(IdRes2.actionText);
        loopAnim = (LottieAnimationView) findViewById(IdRes2.loopAnim);
        foundAnim = (LottieAnimationView) findViewById(IdRes2.foundAnim);
        avatarAnim = (LottieAnimationView) findViewById(IdRes2.avatarAnim);
        endAnim = (LottieAnimationView) findViewById(IdRes2.endAnim);
        // Makes the animation container a square with each side equal to the screen width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewUtils.screenWidth(), ViewUtils.screenWidth());
        animationContainer.setLayoutParams(param);
        setupAnimations();
        // Show the match tips when the stored tips date is not today
        buttonAnim.post(new Runnable() {
            @Override
            public void run() {
                if (DateUtils.daysFromToday((String) PrefsHelper.getPref(MatchCallMainActivity.this, "date_match_tips", "")) != 0) {
                    showDateMatchTips(buttonAnim);
                }
            }
        });
    }

    /**
     * Disables composition caching, loads the five Lottie files, and makes four of them repeat
     * indefinitely. endAnim's repeat count is left for showEndState to set to 0.
     */
    private void setupAnimations() {
        loopAnim.setCacheComposition(false);
        buttonAnim.setCacheComposition(false);
        foundAnim.setCacheComposition(false);
        avatarAnim.setCacheComposition(false);
        endAnim.setCacheComposition(false);
        // One random choice applies to both loopAnim and foundAnim, so the two always use images
        // from the same folder set.
        if (new Random().nextBoolean()) {
            loopAnim.setImageAssetsFolder("match/loop/images");
            foundAnim.setImageAssetsFolder("match/loop/images/");
        } else {
            loopAnim.setImageAssetsFolder("match/loop/images1");
            foundAnim.setImageAssetsFolder("match/loop/images1/");
        }
        buttonAnim.setImageAssetsFolder("match/btn/images");
        avatarAnim.setImageAssetsFolder("match/avatar/");
        endAnim.setImageAssetsFolder("match/avatar/");
        buttonAnim.setAnimation(RawIds.rawButtonAnim);
        loopAnim.setAnimation(RawIds.rawLoopAnim);
        foundAnim.setAnimation(RawIds.rawFoundAnim);
        avatarAnim.setAnimation(RawIds.rawAvatarAnim);
        endAnim.setAnimation(RawIds.rawEndAnim);
        buttonAnim.setRepeatCount(ValueAnimator.INFINITE);
        loopAnim.setRepeatCount(ValueAnimator.INFINITE);
        foundAnim.setRepeatCount(ValueAnimator.INFINITE);
        avatarAnim.setRepeatCount(ValueAnimator.INFINITE);
        buttonAnim.setMinFrame(0);
        buttonAnim.setProgress(0f);
        loopAnim.setMinFrame(0);
        loopAnim.setProgress(0f);
        foundAnim.setMinFrame(0);
        foundAnim.setProgress(0f);
        avatarAnim.setMinFrame(0);
        avatarAnim.setProgress(0f);
        // Swaps three image assets by id: "image_3" gets the own avatar once it has loaded,
        // "image_1" gets a badge built from the stored name, gender, identity state and VIP flag,
        // and "image_0" gets a "TA" label sized to the screen width. Every other id, and "image_3"
        // before the avatar arrives, keeps the asset's own bitmap.
        avatarAnim.setImageAssetDelegate(new ImageAssetDelegate() {
                                             @Nullable
                                             @Override
                                             public Bitmap fetchBitmap(LottieImageAsset asset) {
                                                 Bitmap bitmap = asset.getBitmap();
                                                 if ("image_3".equals(asset.getId())) {
                                                     if (avatarBitmap != null) {
                                                         asset.setBitmap(avatarBitmap);
                                                         bitmap = avatarBitmap;
                                                     }
                                                 } else if ("image_1".equals(asset.getId())) {
                                                     MatchingPoolInfo.MatchUserInfo info = new MatchingPoolInfo.MatchUserInfo();
                                                     info.user_nickname = UserPrefs.getUsername(MatchCallMainActivity.this);
                                                     info.user_gender = UserPrefs.getUserSexual(MatchCallMainActivity.this);
                                                     info.authenticate_status = UserPrefs.getIdentifyState(MatchCallMainActivity.this);
                                                     info.is_vip = UserPrefs.isVip(MatchCallMainActivity.this) ? 1 : 0;
                                                     bitmap = ViewUtils.drawUserBadgeBitmap(MatchCallMainActivity.this, info, 20, asset.getWidth(), asset.getHeight());
                                                     asset.setBitmap(bitmap);
                                                 } else if ("image_0".equals(asset.getId())) {
                                                     bitmap = ViewUtils.drawCenteredTextBitmap(ViewUtils.scaleToScreenWidth(22), "TA", asset.getWidth(), asset.getHeight());
                                                     asset.setBitmap(bitmap);
                                                 }
                                                 return bitmap;
                                             }
                                         }
        );
        // Same swaps as avatarAnim, except that the avatar goes into "image_2" and "image_0"
        // becomes a fixed-size "啊哦~" label.
        endAnim.setImageAssetDelegate(new ImageAssetDelegate() {
                                          @Nullable
                                          @Override
                                          public Bitmap fetchBitmap(LottieImageAsset asset) {
                                              Bitmap bitmap = asset.getBitmap();
                                              if ("image_2".equals(asset.getId())) {
                                                  if (avatarBitmap != null) {
                                                      asset.setBitmap(avatarBitmap);
                                                      bitmap = avatarBitmap;
                                                  }
                                              } else if ("image_1".equals(asset.getId())) {
                                                  MatchingPoolInfo.MatchUserInfo info = new MatchingPoolInfo.MatchUserInfo();
                                                  info.user_nickname = UserPrefs.getUsername(MatchCallMainActivity.this);
                                                  info.user_gender = UserPrefs.getUserSexual(MatchCallMainActivity.this);
                                                  info.authenticate_status = UserPrefs.getIdentifyState(MatchCallMainActivity.this);
                                                  info.is_vip = UserPrefs.isVip(MatchCallMainActivity.this) ? 1 : 0;
                                                  bitmap = ViewUtils.drawUserBadgeBitmap(MatchCallMainActivity.this, info, 20, asset.getWidth(), asset.getHeight());
                                                  asset.setBitmap(bitmap);
                                              } else if ("image_0".equals(asset.getId())) {
                                                  bitmap = ViewUtils.drawCenteredTextBitmap(20, "啊哦~", asset.getWidth(), asset.getHeight());
                                                  asset.setBitmap(bitmap);
                                              }
                                              return bitmap;
                                          }
                                      }
        );
        endAnim.setVisibility(View.GONE);
        endAnim.cancelAnimation();
        // A pageIn of 1 starts the looping match sound and the found animation directly. Otherwise
        // the one-shot result sound plays with the idle animations.
        if (pageIn == 1) {
            playSound(false);
            startFoundAnimation();
        } else {
            playSound(true);
            buttonAnim.playAnimation();
            loopAnim.playAnimation();
            avatarAnim.playAnimation();
        }
        // Added after the branch, so the timeout also covers a found animation started here.
        foundAnim.addAnimatorUpdateListener(searchTimeoutListener);
    }

    /**
     * The initial quota request uses acType 3 when pageIn is 1, so onVoiceMatchInfo may start a
     * rematch straight away. With acType 1 it only fills in the cost text.
     */
    public void initPresenters() {
        dataPresenter = new MatchCallDataPresenter(this);
        dataPresenter.attachView(this);
        if (pageIn == 1) {
            dataPresenter.getVoiceMatchInfo(3);
        } else {
            dataPresenter.getVoiceMatchInfo(1);
        }
        poolPresenter = new MatchPoolPresenter(this);
        poolPresenter.attachView(this);
    }

    /**
     * Delivered on the main thread. A successful VIP share only refreshes the quota and cost text
     * (acType 1); it does not start a match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage eventMessage) {
        if (eventMessage != null) {
            EventId eventId = eventMessage.getEventId();
            eventMessage.getArgs();
            if (eventId == EventId.VIP_SHARE_SUCCESS) {
                if (dataPresenter != null) {
                    dataPresenter.getVoiceMatchInfo(1);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any open CallEndActivity whenever this screen comes to the front.
        ActivityStack.finishActivitiesOf(CallEndActivity.class);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Cancels any pending pool join and stops the timer, the sound and the bobbing icon. The voice
     * service is unbound only when no peer joined; after startVoiceCall the flag is still true, so
     * the service stays bound for the call screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseAnimations();
        dataPresenter.detachView();
        poolPresenter.cancelJoin();
        poolPresenter.detachView();
        stopStatusTimer();
        stopSound();
        hideMatchingInfo();
        if (!userJoined)
            VoiceCallManager.getInstance(this).unbindVoiceService();
        VoiceCallManager.getInstance(this).removeVoiceCallListener(this);
    }

    /**
     * Handles only RESULT_OK. Request 101 comes from openSexFilter; without a "sex_type" extra the
     * stored preference is read again. Request 4369 comes from the purchase route in
     * showBuyFlowersPopup, and a successful payment refreshes the quota.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (data != null && data.hasExtra("sex_type")) {
                    sexType = data.getIntExtra("sex_type", 0);
                } else sexType = UserPrefs.getMatchCallSex(MatchCallMainActivity.this);
            } else if (requestCode == 4369) {
                if (data != null && data.getBooleanExtra("is_pay_success", false)) {
                    if (dataPresenter != null) {
                        dataPresenter.getVoiceMatchInfo(1);
                    }
                }
            }
        }
    }

    /**
     * The close button and cancel button both go through cancelMatch, which ignores the tap once a
     * peer has joined. The main button runs a chain of guards that each return early with a toast
     * before any request is made.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            cancelMatch(true);
        } else if (v == sexFilterButton) {
            openSexFilter();
        } else if (v == buttonAnim) {
            //音视频通话中
            if (VoiceCallManager.getInstance(this).isInCall()) {
                ToastUtils.show(this, getResources().getString(StringRes2.strInCall), Toast.LENGTH_LONG);
                return;
            }
            if (BanChecker.isBanned(this)) return;
            //检查网络
            if (!ViewUtils.isNetworkAvailable(this)) {
                ToastUtils.show(this, getResources().getString(StringRes2.strNetworkUnavailable), Toast.LENGTH_LONG);
                return;
            }
            //异常挂断次数限制
            if (System.currentTimeMillis() / 1000 - UserPrefs.getCurrentTime(this) > 24 * 60 * 60) {
                UserPrefs.setAbnormalEndCall(this, 0);
            }
            if (UserPrefs.getAbnormalEndCall(this) >= 3) {
                if (System.currentTimeMillis() / 1000 - UserPrefs.getCurrentTime(this) > 15 * 60) {
                    UserPrefs.setAbnormalEndCall(this, 0);
                } else {
                    ToastUtils.show(this, getResources().getString(StringRes2.strLimitReached), Toast.LENGTH_LONG);
                    return;
                }
            }
            // The action is chosen by comparing the label with the start and rematch strings:
            // start requests quota with acType 2, rematch with acType 3. Any other label does
            // nothing.
            if (getString(StringRes2.strStartMatch).equals(actionText.getText())) {
                StatHelper.onEventRes(this, StringRes2.statStartMatch);
                if (dataPresenter != null) {
                    dataPresenter.getVoiceMatchInfo(2);
                }
            } else if (getString(StringRes2.strRematch).equals(actionText.getText())) {
                StatHelper.onEventRes(this, StringRes2.statRematch);
                if (dataPresenter != null) {
                    dataPresenter.getVoiceMatchInfo(3);
                }
            }
        } else if (v == cancelButton) {
            StatHelper.onEventRes(this, StringRes2.statCancelMatch);
            cancelMatch(false);
        }
    }

    /**
     * Ignores a null response or one with no match address, keeping the previous voiceMatchInfo.
     * acType 1 only updates the cost label; acType 2 and 3 also decide whether and how to match.
     */
    @Override
    public void onVoiceMatchInfo(VoiceMatchInfo info, int acType) {
        if (info == null || TextUtils.isEmpty(info.getMatch_address())) {
            return;
        }
        voiceMatchInfo = info;
        if (acType == 2 || acType == 3) {
            if (info.getIs_banned() == 1) {
                ToastUtils.show(this, getResources().getString(StringRes2.strLimitReached), Toast.LENGTH_LONG);
                return;
            }
            // Free times are used before flowers. Any positive free count starts an unpaid match
            // and shows the remaining count.
            if (voiceMatchInfo.getFree_times() > 0) {
                costText.setText(String.format(getString(StringRes2.fmtFreeTimes), voiceMatchInfo.getFree_times()));
                startMatch(acType, false);
            } else {
                costText.setText(String.format(getString(StringRes2.fmtBudPrice), voiceMatchInfo.getBud_price()));
                // A paid rematch starts without asking only for acType 3 with pageIn 1 and enough
                // balance; for example, a price of 10 with a balance of 12 starts it. Any other
                // acType 3 falls back to idle, and acType 2 opens the purchase popup.
                if (acType == 3 && pageIn == 1 && voiceMatchInfo.getUser_bud() >= voiceMatchInfo.getBud_price()) {
                    startMatch(acType, true);
                } else {
                    if (acType == 3) {
                        resetToStart();
                    } else showBuyFlowersPopup(actionLayout, acType);
                }
            }
        } else if (acType == 1) {
            if (info.getFree_times() > 0) {
                costText.setText(String.format(getString(StringRes2.fmtFreeTimes), voiceMatchInfo.getFree_times()));
            } else {
                costText.setText(String.format(getString(StringRes2.fmtBudPrice), voiceMatchInfo.getBud_price()));
            }
        }
    }

    @Override
    public void onJoinPoolSuccess(MatchingPoolInfo info, boolean paid) {
        // Pool results go through onMatchFound's validation before any channel is joined.
        onMatchFound(info, paid);
    }

    @Override
    public void onQuitSuccess() {
        // Reached after quitMatch in the market-link handler; refreshes the quota and cost text.
        if (dataPresenter != null) {
            dataPresenter.getVoiceMatchInfo(1);
        }
    }

    @Override
    public void onRequestError(int code, String message) {
        // Every error code and message gives the same network toast and changes no state.
        ToastUtils.show(this, "网络出错了，请检查网络");
    }

    @Override
    public void onDeductSuccess(BaseModel<Object> object) {//扣费成功后准备通话
        // Uses the pool result that onMatchFound stored; onUserJoined requests the deduction only
        // after checking that this result has user info.
        prepareCall(poolInfo);
    }

    /**
     * 购买弹框的主按钮：花蕾足够则付费匹配，否则弹出充值框
     */
    private void onBuyFlowersClicked(int acType, CallbackPopup popup, View v) {
        StatHelper.onEventRes(this, StringRes2.statBuyFlowers);
        // The balance is checked again at click time against the price from the last quota
        // response. A shortfall opens the recharge popup instead of a paid match.
        if (voiceMatchInfo.getUser_bud() >= voiceMatchInfo.getBud_price()) {
            startMatch(acType, true);
        } else {
            showFlowerRechargeDialog(actionLayout);
        }
        // Dismissed after either branch.
        if (popup != null) popup.dismissPopup();
    }

    private void onMatchFound(MatchingPoolInfo info, boolean paid) {
        // A result without match_user_info cannot be turned into a call, so the attempt ends in
        // the rematch state.
        if (info == null || info.getResult() == null || info.getResult().match_user_info == null) {
            showEndState();
            return;
        }
        poolInfo = info;
        paidMatch = paid;
        // The channel is joined only if the user has not cancelled and no other call is active.
        // Success shows up as onUserJoined and failure as onJoinFailed.
        if (!matchCancelled && !VoiceCallManager.getInstance(this).isInCall())
            VoiceCallManager.getInstance(this).joinRtcChannel(info.getResult().getToken(), info.getResult().getChannel());
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Only clears the flag; the visible state is not changed here.
        userJoined = false;
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        DebugLog.debug("voice_debug", "对方已加入通话频道");
        NoOpLogger.log("onUserJoined" + matchCancelled);
        // A pending cancel is consumed here, so the join that was under way is ignored and the
        // flag is ready for the next attempt.
        if (matchCancelled) {
            matchCancelled = false;
            return;
        }
        userJoined = true;
        // Hops to the UI thread and checks matchCancelled again, because a cancel tap can land
        // between the first check and this run. If the match is still valid, the free-times or
        // flower deduction is requested; onDeductSuccess then continues.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (matchCancelled) {
                    matchCancelled = false;
                    userJoined = false;
                    return;
                }
                if (poolInfo != null && poolInfo.getResult() != null && poolInfo.getResult().match_user_info != null && dataPresenter != null) {
                    dataPresenter.deductCoins(paidMatch ? "user_bud" : "free_times");
                }
            }
        });
    }

    @Override
    public void onError(int err) {

    }

    @Override
    public void onJoinFailed(String channel) {
        // A failed channel join ends the attempt like a timeout, so the user sees the rematch
        // state.
        showEndState();
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        DebugLog.debug("voice_debug", "我已加入通话频道");
        // Turns the loudspeaker on as soon as this side is in the channel.
        VoiceCallManager.getInstance(this).setLoudSpeaker(true);
    }

    @Override
    public void onSessionStart() {
        ;
    }

    @Override
    public void onSessionEnd() {
        ;
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }


    /**
     * 开始匹配
     */
    private void startMatch(int acType, boolean paid) {
        // Cleared so a join from this new attempt is not mistaken for a cancelled one.
        matchCancelled = false;
        NoOpLogger.log("matching" + matchCancelled);
        // The filter is disabled and dimmed while searching; resetToStart and showEndState enable
        // it again.
        sexFilterButton.setEnabled(false);
        ViewUtils.setImageColorFilter(this, sexFilterButton, 0x1AFFFFFF);
        if (voiceMatchInfo == null || TextUtils.isEmpty(voiceMatchInfo.getMatch_address())) {
            return;
        }
        // Sends the address, match times, score, gender filter and paid flag from the last quota
        // response; the result comes back through onJoinPoolSuccess.
        poolPresenter.joinPool(voiceMatchInfo.getMatch_address(), voiceMatchInfo.getMatch_times(), voiceMatchInfo.getMatch_score(), sexType, paid);
        startStatusTimer();
        playSound(false);
        // Cleared so that a deduction cannot use a previous attempt's result or paid flag.
        poolInfo = null;
        paidMatch = false;
        // A first search fades from idle to searching. foundAnim is rewound and its listeners are
        // replaced with only the timeout, and avatarAnim is given the 26–60 range so the
        // bindListeners switch to 60–88 applies at frame 60.
        if (acType == 2) {//开始匹配
            resultLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            loopAnim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            loopAnim.setVisibility(View.VISIBLE);
            foundAnim.setMinFrame(0);
            foundAnim.setAlpha(1.f);
            foundAnim.setProgress(0f);
            foundAnim.cancelAnimation();
            foundAnim.removeAllUpdateListeners();
            foundAnim.addAnimatorUpdateListener(searchTimeoutListener);
            endAnim.setVisibility(View.GONE);
            endAnim.cancelAnimation();
            avatarAnim.setVisibility(View.VISIBLE);
            avatarAnim.setMinAndMaxFrame(26, 60);
            avatarAnim.setProgress(0f);
            // Over 440 ms, loopAnim shrinks and fades to zero while the status text, icon and
            // cancel button fade in. At the last value foundAnim starts, which begins the timeout
            // pass.
            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.setDuration(440);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    loopAnim.setScale(1 - animation.getAnimatedFraction());
                    loopAnim.setAlpha(1 - animation.getAnimatedFraction());
                    matchingInfoLayout.setVisibility(View.VISIBLE);
                    statusText.setAlpha(animation.getAnimatedFraction());
                    avatarImage.setAlpha(animation.getAnimatedFraction());
                    // The bobbing animation is created only if none is running. It moves through
                    // base, base minus 10 scaled units, 0, base plus 10 and back to base every
                    // 2000 ms, linearly and indefinitely.
                    if (translateAnimator == null || !translateAnimator.isStarted()) {
                        baseTranslationY = avatarImage.getTranslationX();
                        translateAnimator = ObjectAnimator.ofFloat(avatarImage, "translationY", baseTranslationY, baseTranslationY - ViewUtils.scaleToScreenWidth(10), 0, baseTranslationY + ViewUtils.scaleToScreenWidth(10), baseTranslationY);
                        translateAnimator.setDuration(2000);
                        translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        translateAnimator.setInterpolator(new LinearInterpolator());
                        translateAnimator.start();
                    }
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setAlpha(animation.getAnimatedFraction());
                    if ((float) animation.getAnimatedValue() >= 1.f) {
                        foundAnim.playAnimation();
                    }
                }
            });
            fadeAnimator.start();
            avatarAnim.playAnimation();
        } else if (acType == 3) {
            // A rematch skips the fade and uses the found animation directly.
            startFoundAnimation();
        }
    }

    /**
     * 点击性别筛选，跳转至性别筛选页面
     */
    private void openSexFilter() {
        Intent intent = new Intent(MatchCallMainActivity.this, SexFilterActivity.class);
        // Presets the filter screen: the current sexType when a choice is stored, otherwise the
        // opposite of the user's gender, otherwise no extra at all. Request code 101 is read in
        // onActivityResult.
        if (UserPrefs.getMatchCallSex(MatchCallMainActivity.this) != -1) {
            intent.putExtra("sex_type", sexType);
        } else if (UserPrefs.getUserSexual(MatchCallMainActivity.this) == 1) {
            intent.putExtra("sex_type", 2);
        } else if (UserPrefs.getUserSexual(MatchCallMainActivity.this) == 2) {
            intent.putExtra("sex_type", 1);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 101);
    }

    /**
     * 回到开始状态
     */
    private void resetToStart() {
        // Returns to idle without sound, unlike the first launch. loopAnim restarts with a minimum
        // of 25, skipping its intro, and the avatar holds on frame 25 until the next search.
        stopSound();
        stopStatusTimer();
        loopAnim.setAlpha(1f);
        loopAnim.setScale(1f);
        loopAnim.setMinFrame(25);
        loopAnim.setProgress(0f);
        loopAnim.playAnimation();
        loopAnim.setVisibility(View.VISIBLE);
        foundAnim.setMinFrame(0);
        foundAnim.setProgress(0f);
        foundAnim.cancelAnimation();
        endAnim.setVisibility(View.GONE);
        endAnim.cancelAnimation();
        avatarAnim.setVisibility(View.VISIBLE);
        avatarAnim.setMinAndMaxFrame(25, 25);
        avatarAnim.setProgress(0f);
        actionText.setText(StringRes2.strStartMatch);
        actionLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        sexFilterButton.setEnabled(true);
        sexFilterButton.clearColorFilter();
        hideMatchingInfo();
    }

    /**
     * 释放动画资源
     */
    private void releaseAnimations() {
        // Each view is rewound, stopped and stripped of listeners, so callbacks such as
        // searchTimeoutListener cannot call showEndState after the activity is destroyed.
        if (buttonAnim != null) {
            buttonAnim.setMinFrame(0);
            buttonAnim.setProgress(0f);
            buttonAnim.cancelAnimation();
            buttonAnim.removeAllAnimatorListeners();
            buttonAnim.removeAllUpdateListeners();
            buttonAnim.clearAnimation();
        }
        if (loopAnim != null) {
            loopAnim.setMinFrame(0);
            loopAnim.setProgress(0f);
            loopAnim.cancelAnimation();
            loopAnim.removeAllAnimatorListeners();
            loopAnim.removeAllUpdateListeners();
            loopAnim.clearAnimation();
        }
        if (avatarAnim != null) {
            avatarAnim.setMinFrame(0);
            avatarAnim.setProgress(0f);
            avatarAnim.cancelAnimation();
            avatarAnim.removeAllAnimatorListeners();
            avatarAnim.removeAllUpdateListeners();
            avatarAnim.clearAnimation();
        }
        if (endAnim != null) {
            endAnim.setMinFrame(0);
            endAnim.setProgress(0f);
            endAnim.cancelAnimation();
            endAnim.removeAllAnimatorListeners();
            endAnim.removeAllUpdateListeners();
            endAnim.clearAnimation();
        }
        if (foundAnim != null) {
            foundAnim.setMinFrame(0);
            foundAnim.setProgress(0f);
            foundAnim.cancelAnimation();
            foundAnim.removeAllAnimatorListeners();
            foundAnim.removeAllUpdateListeners();
            foundAnim.clearAnimation();
        }
    }

    /**
     * 匹配次数用完时，开始匹配按钮弹出借花砸人/购买匹配次数
     */
    private void showBuyFlowersPopup(View v, int acType) {
        // The popup is captured by all three handlers, which dismiss it themselves. The primary
        // button goes to onBuyFlowersClicked with the same acType.
        CallbackPopup popup = new CallbackPopup(this);
        BuyFlowersView buyFlowersView = new BuyFlowersView(this);
        buyFlowersView.setData(voiceMatchInfo);
        buyFlowersView.setPrimaryListener(clickedView -> onBuyFlowersClicked(acType, popup, clickedView));
        buyFlowersView.setSecondaryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) popup.dismissPopup();
                StatHelper.onEventRes(MatchCallMainActivity.this, StringRes2.statBuyFlowersMore);
                HashMap<String, Object> params = new HashMap<>();
                // Opens the purchase route with sort 6. Request code 4369 is read in
                // onActivityResult to refresh the quota after payment.
                params.put("sort", 6);
                ActivityRouter.routeForResult(MatchCallMainActivity.this, ActivityRoutes.routePurchase, params, 4369, -1);
            }
        });
        buyFlowersView.setHintListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) popup.dismissPopup();
                // The view's tag picks the action. "market" opens this package's store page and
                // then quits the match, and onQuitSuccess refreshes the quota. If opening the
                // store throws, quitMatch is skipped. "share" opens the share screen instead.
                if ("market".equals(v.getTag())) {
                    try {
                        ViewUtils.openMarketDetail(MatchCallMainActivity.this, getApplicationContext().getPackageName());
                        if (dataPresenter != null) {
                            dataPresenter.quitMatch();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("share".equals(v.getTag())) {
                    ShareForMatchActivity.launch(MatchCallMainActivity.this);
                }
            }
        });
        popup.show2(v, buyFlowersView);
    }

    /**
     * 匹配按钮小tips，显示后记录当天日期
     */
    private void showDateMatchTips(View v) {
        final CallbackPopup popup = new CallbackPopup(this);
        View contentView = LayoutInflater.from(this).inflate(ResourceIds.layoutDateMatchTips, null);
        // Today's date is saved only when the popup is actually shown, so a missing layout or
        // anchor means the tips are tried again next time.
        if (contentView != null && v != null) {
            TextView tvIKnow = contentView.findViewById(IdRes2.tipsIKnowText);
            tvIKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null) popup.dismissPopup();
                }
            });
            popup.showWithStyle(v, contentView, StyleIds.styleDialog);
            PrefsHelper.putPref(this, "date_match_tips", DateUtils.getToday());
        }
    }

    /**
     * 开始匹配播放音乐
     */
    private void playSound(boolean result) {
        try {
            // Stops the current player first, so only one sound plays at a time. true plays the
            // one-shot result sound; false plays one of two match sounds, picked at random and
            // looped until stopSound.
            stopSound();
            if (result) {
                mediaPlayer = MediaPlayer.create(this, RawIds.rawResultSound);
                mediaPlayer.setLooping(false);
            } else {
                if (new Random().nextBoolean()) {
                    mediaPlayer = MediaPlayer.create(this, RawIds.rawMatchSound1);
                } else {
                    mediaPlayer = MediaPlayer.create(this, RawIds.rawMatchSound2);
                }
                mediaPlayer.setLooping(true);
            }
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 每30s切换搜索状态文字，每2s随机切换搜索图标
     */
    private void startStatusTimer() {
        // Starts a fixed-delay task every 2000 ms with no initial delay. Each run posts the
        // current elapsedMs to the UI thread and then adds 2000, so the first post shows 0.
        statusTimer = new Timer();
        statusText.setText(getResources().getString(StringRes2.strSearchStage1));
        elapsedMs = 0;
        TimerTask timerTask = new TimerTask() {
            private void updateStatus(int ms) {
                if (statusText != null && avatarImage != null) {
                    // 根据当前时间显示不同的状态文本
                    if (ms == 0) {
                        statusText.setText(getResources().getString(StringRes2.strSearchStage1));
                    } else if (ms == 30000) {
                        statusText.setText(getResources().getString(StringRes2.strSearchStage2));
                    } else if (ms == 60000) {
                        statusText.setText(getResources().getString(StringRes2.strSearchStage3));
                    } else if (ms == 90000) {
                        statusText.setText(getResources().getString(StringRes2.strSearchStage4));
                    }
                    int iconIndex = new Random().nextInt(4);
                    avatarImage.setImageResource(matchIcons[iconIndex]);
                }
            }

            @Override
            public void run() {
                final int ms = elapsedMs;
                runOnUiThread(() -> updateStatus(ms));
                elapsedMs += 2000;
            }
        };
        statusTimer.schedule(timerTask, 0, 2000);
    }

    /**
     * 停止mediaplayer
     */
    private void stopSound() {
        try {
            // Releases the player and nulls the field, so a second call does nothing.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束匹配
     */
    private void showEndState() {
        // Ends the call service and clears userJoined before resetting the UI. This puts the
        // screen in the rematch state, whatever the cause: timeout, failed join or bad pool
        // result.
        VoiceCallManager.getInstance(this).endCallService();
        userJoined = false;
        stopSound();
        stopStatusTimer();
        hideMatchingInfo();
        actionText.setText(StringRes2.strRematch);
        cancelButton.setVisibility(View.GONE);
        sexFilterButton.clearColorFilter();
        sexFilterButton.setEnabled(true);
        loopAnim.setScale(1.f);
        loopAnim.setAlpha(1.f);
        loopAnim.setVisibility(View.GONE);
        avatarAnim.setVisibility(View.GONE);
        avatarAnim.cancelAnimation();
        endAnim.removeAllUpdateListeners();
        endAnim.setVisibility(View.VISIBLE);
        endAnim.cancelAnimation();
        // The ending plays once from frame 88. The result and action layouts appear only when its
        // fraction reaches 1, so the rematch button shows after the animation.
        endAnim.setMinFrame(88);
        endAnim.setRepeatCount(0);
        endAnim.setProgress(0f);
        endAnim.playAnimation();
        endAnim.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                NoOpLogger.log(" " + endAnim.getMinFrame() + " " + endAnim.getMaxFrame() + " " + animation.getAnimatedFraction());
                if (animation.getAnimatedFraction() >= 1f) {
                    resultLayout.setVisibility(View.VISIBLE);
                    actionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // foundAnim is hidden and loses all listeners, so the timeout cannot fire a second time
        // during the ending.
        foundAnim.cancelAnimation();
        foundAnim.setAlpha(0f);
        foundAnim.removeAllUpdateListeners();
        foundAnim.removeAllAnimatorListeners();
    }

    /**
     * 开始通话
     */
    private void startVoiceCall(MatchingPoolInfo poolInfo) {
        // Builds the call from the pool result and the own profile, with the speaker and mute
        // flags at 0. It needs a non-null result and match_user_info, which onMatchFound and
        // onUserJoined check before this path is reached.
        CallInfo callInfo = new CallInfo();
        callInfo.setFriendId(poolInfo.getResult().match_user_info.user_id);
        callInfo.setFriendUserIcon(poolInfo.getResult().match_user_info.user_avatar);
        callInfo.setFriendNickName(poolInfo.getResult().match_user_info.user_nickname);
        callInfo.setMineUserIcon(myAvatarUrl);
        callInfo.setMineNickName(UserPrefs.getUsername(MatchCallMainActivity.this));
        callInfo.setRelation(poolInfo.getResult().getRelation());
        callInfo.setLoudSpeaker(0);
        callInfo.setMute(0);
        callInfo.setToken(poolInfo.getResult().getToken());
        callInfo.setChannelName(poolInfo.getResult().getChannel());
        callInfo.setUser_gender(poolInfo.getResult().match_user_info.user_gender);
        callInfo.setAuthenticate_status(poolInfo.getResult().match_user_info.authenticate_status);
        callInfo.setIs_vip(poolInfo.getResult().match_user_info.is_vip);
        Bundle bundle = new Bundle();
        // The CallInfo goes into a Bundle under "callInfo", and that Bundle is routed under "key".
        // The transition is suppressed and this screen finishes.
        bundle.putParcelable("callInfo", callInfo);
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("key", bundle);
        ActivityRouter.route(MatchCallMainActivity.this, ActivityRoutes.routeVoiceCall, stringObjectHashMap);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Does nothing once a peer has joined. Otherwise it cancels the pool join and the call
     * service, then either returns to idle (cancel button) or leaves via back navigation (close
     * button).
     */
    private void cancelMatch(boolean close) {
        if (!userJoined) {
            // Set before the reset or back navigation, so a join already in flight is dropped by
            // onUserJoined.
            matchCancelled = true;
            poolPresenter.cancelJoin();
            VoiceCallManager.getInstance(this).endCallService();
            if (!close) resetToStart();
            else onBackPressed();
            NoOpLogger.log("cancelMatch" + matchCancelled);
        }
    }

    /**
     * 停止计时器
     */
    private void stopStatusTimer() {
        // Also rewinds elapsedMs, so the next search starts again at the first status text.
        elapsedMs = 0;
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    private void hideMatchingInfo() {
        // Stops the bobbing and puts the icon back at baseTranslationY, and cancels any fade still
        // running, so the matching info cannot appear again.
        matchingInfoLayout.setVisibility(View.GONE);
        if (translateAnimator != null)
            translateAnimator.cancel();
        avatarImage.setTranslationY(baseTranslationY);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    private void prepareCall(MatchingPoolInfo info) {
        stopSound();
        stopStatusTimer();
        // Takes one free time off the local copy and saves it in prefs under "voice_match_info"
        // before the call starts.
        voiceMatchInfo.setFree_times(voiceMatchInfo.getFree_times() - 1);
        PrefsHelper.putObject(MatchCallMainActivity.this, voiceMatchInfo, "voice_match_info");
        // In the foreground, the peer's avatar (224x224) replaces "image_2" and a badge copy with
        // the nickname "TA" replaces "image_0". Then frames 88–134 play once and startVoiceCall
        // runs at the end. In the background the call opens immediately.
        if (resumed) {
            Glide.with(this).asBitmap().load(info.getResult().match_user_info.user_avatar).centerCrop().override(224, 224).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    Bitmap bitmap = TransformationUtils.circleCrop(Glide.get(MatchCallMainActivity.this).getBitmapPool(), ViewUtils.maskBitmap(resource, 0x33000000), 224, 224);
                    avatarAnim.updateBitmap("image_2", bitmap);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            try {
                // Cloned so the "TA" nickname change does not touch poolInfo's user info.
                MatchingPoolInfo.MatchUserInfo copy = (MatchingPoolInfo.MatchUserInfo) poolInfo.getResult().match_user_info.clone();
                copy.user_nickname = "TA";
                avatarAnim.updateBitmap("image_0", ViewUtils.drawUserBadgeBitmap(MatchCallMainActivity.this, copy, 20, 224, 22));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            endAnim.setVisibility(View.GONE);
            endAnim.cancelAnimation();
            avatarAnim.setVisibility(View.VISIBLE);
            avatarAnim.cancelAnimation();
            avatarAnim.setMinAndMaxFrame(88, 134);
            avatarAnim.setRepeatCount(0);
            avatarAnim.setProgress(0f);
            avatarAnim.playAnimation();
            foundAnim.removeAllUpdateListeners();
            foundAnim.removeAllAnimatorListeners();
            avatarAnim.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedFraction() >= 1f) {
                        startVoiceCall(info);
                    }
                }
            });
            // Fades foundAnim out over ValueAnimator's default duration while the avatar reveal
            // plays.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foundAnim.setAlpha(1 - animation.getAnimatedFraction());
                }
            });
            valueAnimator.start();
        } else startVoiceCall(info);
    }

    /**
     * 重新匹配动画
     */
    private void startFoundAnimation() {
        // Shows the found animation from frame 16 and the matching info at full opacity, with no
        // fade.
        resultLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        loopAnim.setVisibility(View.GONE);
        foundAnim.setVisibility(View.VISIBLE);
        foundAnim.setMinFrame(16);
        foundAnim.setAlpha(1f);
        foundAnim.setProgress(0f);
        foundAnim.playAnimation();
        foundAnim.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The first update with progress starts the avatar's 60–88 loop if it is idle.
                // Because this is an else-if, the timeout branch runs only while the avatar is
                // already animating; it cancels the join and shows the ending.
                if (animation.getAnimatedFraction() > 0f && !avatarAnim.isAnimating()) {
                    endAnim.setVisibility(View.GONE);
                    endAnim.cancelAnimation();
                    avatarAnim.setVisibility(View.VISIBLE);
                    avatarAnim.setMinAndMaxFrame(60, 88);
                    avatarAnim.setProgress(0f);
                    avatarAnim.playAnimation();
                } else if (animation.getAnimatedFraction() >= 1f) {
                    if (poolPresenter != null)
                        poolPresenter.cancelJoin();
                    showEndState();
                }
            }
        });
        matchingInfoLayout.setVisibility(View.VISIBLE);
        statusText.setAlpha(1f);
        avatarImage.setAlpha(1f);
        // Same bobbing setup as in startMatch, except that here a new animator is always created
        // and started.
        baseTranslationY = avatarImage.getTranslationX();
        translateAnimator = ObjectAnimator.ofFloat(avatarImage, "translationY", baseTranslationY, baseTranslationY - ViewUtils.scaleToScreenWidth(10), 0, baseTranslationY + ViewUtils.scaleToScreenWidth(10), baseTranslationY);
        translateAnimator.setDuration(2000);
        translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.start();
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setAlpha(1f);
    }

    /**
     * 显示花蕾余额不足,充值弹框
     */
    private void showFlowerRechargeDialog(View anchor) {
        // Does nothing until a quota response has arrived, because the balance line comes from
        // voiceMatchInfo.
        if (voiceMatchInfo == null) return;
        CallbackPopup popup = new CallbackPopup(MatchCallMainActivity.this);
        // Shows the current flower balance. The recharge button logs a statistic, dismisses the
        // popup and opens the wallet recharge page for the stored user id.
        popup.showWithStyle(anchor, new FlowerInvestView(this).setSubtitle("花蕾余额不足，请先充值花蕾").setInfo("当前余额：" + voiceMatchInfo.getUser_bud() + "花蕾").setTitle(getString(StringRes2.strRecharge), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(MatchCallMainActivity.this, StringRes2.statRechargeFlowers);
                popup.dismissPopup();
                WalletLauncher.openRecharging(MatchCallMainActivity.this, UserPrefs.getUserId(MatchCallMainActivity.this));
            }
        }), StyleIds.styleDialog);
    }
}
