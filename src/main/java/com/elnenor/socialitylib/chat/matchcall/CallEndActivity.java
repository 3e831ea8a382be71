/*
 * Shows the screen that follows a voice match call. It reads the call info and the call record
 * from the launching Intent and fills the header with the peer's avatar (blurred unless both sides
 * are public), name and badges. From there the user can rate the call, report the peer, or start
 * another match. Ratings go through VoiceCallPresenter.submitRecord, and onRecordSaved swaps in
 * the thanks panel. The price or free-times line comes from a VoiceMatchInfo cached in
 * PrefsHelper, or from requestVoiceMatch, whose answer arrives in onVoiceMatched. After three
 * short, self-ended calls in a row, finishOnExit makes both exits simply finish instead of
 * relaunching matching.
 */
package com.elnenor.socialitylib.chat.matchcall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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
import app.res.StringRes2;
import app.res.StyleIds;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.PrefsHelper;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;
import app.stat.StatHelper;

import cn.garmevio.imagecore.ImageProcessJni;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;
import com.elnenor.socialitylib.bean.voicecall.VoiceRecordInfo;
import com.elnenor.socialitylib.chat.voice.VoiceCallPresenter;
import com.elnenor.socialitylib.chat.voice.VoiceCallView;
import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.TaInfoActivity;
import com.elnenor.socialitylib.realavatarupload.RealAvatarNewActivity;
import com.elnenor.socialitylib.realavatarupload.ReloadAvatarActivity;
import com.elnenor.socialitylib.sayhi.ShareForMatchActivity;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.BuyFlowersView;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.FlowerInvestView;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallEndActivity extends BaseActivity implements View.OnClickListener, VoiceCallView, ReportView {
    private ImageView closeButton;
    private TextView reportButton;
    private RoundedImageView friendAvatar;
    private TextView friendName;
    private ImageView genderIcon;
    private ImageView authIcon;
    private ImageView vipIcon;
    private LinearLayout evaluateLayout;
    private ImageView likeButton;
    private ImageView dislikeButton;
    private LinearLayout thanksLayout;
    private LinearLayout retryLayout;
    private TextView retryTitle;
    private TextView retryHint;
    private TextView actionButton;
    private TextView priceText;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    /**
     * Set on the first exit request and never cleared, so the exit animation and its navigation
     * run at most once.
     */
    private boolean animating;
    private VoiceCallPresenter voiceCallPresenter;
    /**
     * True only after three abnormal endings in a row; it turns the action button into a plain
     * close and makes the exit animation finish this screen.
     */
    private boolean finishOnExit;
    private VoiceMatchInfo matchInfo;
    private VoiceRecordInfo recordInfo;
    /**
     * Peer id as text, taken from the record, and written into the chosen report item.
     */
    private String peerUserId;
    /**
     * Set once the server accepts a rating, so onDestroy does not submit a default rating on top
     * of it.
     */
    private boolean evaluated;
    private Handler handler = new Handler();
    public ReportPresenter reportPresenter;

    /**
     * Fades the root background from transparent to the mask colour while the content slides up
     * from its own height to zero over 300 ms. It reads contentLayout.getHeight(), so it must run
     * after layout; onCreate posts it for that reason.
     */
    private void playEnterAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ValueAnimator colorAnimator = ValueAnimator.ofInt(0x00000000, getResources().getColor(ColorRes2.mask_background));
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                rootLayout.setBackgroundColor(value);
            }
        });
        // ofInt alone would interpolate the packed colour as one integer and give wrong in-between
        // colours, so ArgbEvaluator blends each channel separately.
        colorAnimator.setEvaluator(new ArgbEvaluator());

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", contentLayout.getHeight(), 0);
        animatorSet.playTogether(colorAnimator, translationYAnimator);
        animatorSet.start();
    }

    /**
     * Reverse of the enter animation, shorter and accelerating, used by both the close button and
     * back.
     */
    private void playExitAnimation() {
        if (animating) {
            return;
        }
        animating = true;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        ValueAnimator colorAnimator = ValueAnimator.ofInt(0x80000000, 0x00000000);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                rootLayout.setBackgroundColor(value);
            }
        });
        colorAnimator.setEvaluator(new ArgbEvaluator());

        // Slides the content down by its full height so it leaves the screen while the mask fades
        // out.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, contentLayout.getHeight());
        animatorSet.playTogether(colorAnimator, translationYAnimator);
        animatorSet.start();
        // The listener is added after start() but still gets onAnimationEnd, because the end is
        // reported later on the main thread.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // In the normal case the matching screen is launched and this screen is not
                // finished here; with finishOnExit set, it only closes.
                if (!finishOnExit) {
                    MatchCallMainActivity.launch(CallEndActivity.this);
                } else {
                    finish();
                }
                // Disables the system window transition, since the slide has already animated the
                // exit.
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Fills the header from the "callInfo" parcelable, then uses the "recordInfo" extra to track
     * abnormal call endings, then sets the price line. Each step is skipped on its own if its data
     * is missing.
     */
    private void bindCallInfo() {
        //获取呼叫信息
        if (getIntent().getExtras() != null) {
            // instanceof also rejects null, so a missing or wrong-typed extra leaves the header
            // views as laid out.
            if (getIntent().getExtras().getParcelable("callInfo") instanceof CallInfo) {
                CallInfo callInfo = getIntent().getExtras().getParcelable("callInfo");
                if (callInfo.isBothPublic()) {
                    Glide.with(this).load(callInfo.getFriendUserIcon()).centerCrop().override(300, 300).into(friendAvatar);
                } else {
                    // 非双方公开时头像做毛玻璃处理
                    Glide.with(this)
                            .asBitmap()
                            .load(callInfo.getFriendUserIcon())
                            .centerCrop().override(300, 300).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The delivered bitmap is copied into a mutable ARGB_8888 bitmap, and
                            // the result of fakeGlass on that copy is what gets shown.
                            Bitmap bitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                            bitmap = ImageProcessJni.fakeGlass(bitmap, 0x33000000);
                            friendAvatar.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                }
                if (callInfo.isFriendPublic()) {
                    friendName.setText(callInfo.getFriendNickName());
                } else {
                    // When the peer's profile is not public, the fixed label TA replaces the
                    // nickname.
                    friendName.setText("TA");
                }
                // A gender of 1 selects the female icon; every other value, including 0, selects
                // the male icon.
                if (1 == callInfo.getUser_gender()) {
                    genderIcon.setImageResource(DrawableIds.ic_gender_female);
                } else {
                    genderIcon.setImageResource(DrawableIds.ic_gender_male);
                }
                // A VIP value of 1 shows the badge and tints the name; any other value hides the
                // badge and resets the name colour.
                if (1 == callInfo.getIs_vip()) {
                    vipIcon.setVisibility(View.VISIBLE);
                    friendName.setTextColor(Color.parseColor("#f7b500"));
                } else {
                    vipIcon.setVisibility(View.GONE);
                    friendName.setTextColor(Color.parseColor("#ffffff"));
                }
                if (1 == callInfo.getAuthenticate_status()) {
                    authIcon.setVisibility(View.VISIBLE);
                } else {
                    authIcon.setVisibility(View.GONE);
                }
            }
        }
        recordInfo = (VoiceRecordInfo) getIntent().getSerializableExtra("recordInfo");
        if (recordInfo != null) {
            peerUserId = recordInfo.getToUserId() + "";
            // Stores the current time in whole seconds in the shared user prefs.
            UserPrefs.setCurrentTime(this,(int) (System.currentTimeMillis() / 1000));
            // A call counts as an abnormal ending when it lasted under 30 seconds, the user hung
            // up, and it was not reported. The counter lives in prefs, so it carries across
            // screens. For example, three such calls of 10, 20 and 5 seconds raise it to 1, 2 and
            // 3.
            if (recordInfo.getDuration() < 30 && recordInfo.isActiveHandUp() && !recordInfo.isIs_report()) {
                int countAbnomal = UserPrefs.getAbnormalEndCall(this);
                UserPrefs.setAbnormalEndCall(this,countAbnomal + 1);
                //连续异常结束三次
                if (UserPrefs.getAbnormalEndCall(this) >= 3) {
                    evaluateLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    retryTitle.setVisibility(View.GONE);
                    retryHint.setVisibility(View.VISIBLE);
                    actionButton.setText("返回");
                    priceText.setVisibility(View.INVISIBLE);
                    finishOnExit = true;
                } else {
                    // Below three, the rating row is swapped for the normal retry panel with its
                    // title and price.
                    evaluateLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // 重置次数
                UserPrefs.setAbnormalEndCall(this,0);
            }
        }
        // Match info cached by an earlier screen under this key; onDestroy removes it so a later
        // screen does not reuse it.
        if (PrefsHelper.getObject(this, "voice_match_info") instanceof VoiceMatchInfo) {
            matchInfo = (VoiceMatchInfo) PrefsHelper.getObject(this, "voice_match_info");
        }
        if (matchInfo != null) {
            // With free_times 2, the free-times format is filled with 2; with 0 or less, the price
            // format is filled with bud_price.
            if (matchInfo.getFree_times() <= 0) {
                priceText.setText(String.format(getString(StringRes2.match_price_format), matchInfo.getBud_price()));
            } else {
                priceText.setText(String.format(getString(StringRes2.match_free_times_format), matchInfo.getFree_times()));
            }
        } else {
            // initPresenters has already run, so this request goes out; its answer is handled in
            // onVoiceMatched.
            if (voiceCallPresenter != null) {
                voiceCallPresenter.requestVoiceMatch(1);
            }
        }

    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // The three action buttons get press feedback that scales them to 0.9.
        likeButton.setOnTouchListener(ViewUtils.getScaleTouchListener(0.9f));
        dislikeButton.setOnTouchListener(ViewUtils.getScaleTouchListener(0.9f));
        actionButton.setOnTouchListener(ViewUtils.getScaleTouchListener(0.9f));
    }

    /**
     * Must run before bindCallInfo, which may call requestVoiceMatch; both presenters are detached
     * in onDestroy.
     */
    private void initPresenters() {
        voiceCallPresenter = new VoiceCallPresenter(this);
        voiceCallPresenter.attachView(this);
        reportPresenter = new ReportPresenter(this);
        reportPresenter.attachView(this);
    }

    private void findViews() {
        closeButton = findViewById(IdRes2.close_button);
        reportButton = findViewById(IdRes2.report_button);
        friendAvatar = findViewById(IdRes2.friend_avatar);
        friendName = findViewById(IdRes2.friend_name);
        genderIcon = findViewById(IdRes2.gender_icon);
        authIcon = findViewById(IdRes2.auth_icon);
        vipIcon = findViewById(IdRes2.vip_icon);
        evaluateLayout = findViewById(IdRes2.evaluate_layout);
        likeButton = findViewById(IdRes2.like_button);
        dislikeButton = findViewById(IdRes2.dislike_button);
        thanksLayout = findViewById(IdRes2.thanks_layout);
        retryLayout = findViewById(IdRes2.retry_layout);
        retryTitle = findViewById(IdRes2.retry_title);
        retryHint = findViewById(IdRes2.retry_hint);
        actionButton = findViewById(IdRes2.action_button);
        priceText = findViewById(IdRes2.price_text);
        rootLayout = findViewById(IdRes2.root_layout);
        // Status bar flags let the window draw under the status bar, so the content gets a top
        // margin equal to the status bar height.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
        contentLayout = findViewById(IdRes2.content_layout);
        contentLayout.setLayoutParams(rootParams);
    }

    private void runEnterAnimation() {
        playEnterAnimation();
    }

    /**
     * Reached only from showBuyFlowersDialog, which returns early on null matchInfo. With user_bud
     * 50 and bud_price 30, matching starts with argument 1; with user_bud 20, the recharge dialog
     * opens instead. The popup is dismissed in both cases.
     */
    private void onBuyFlowersConfirm(final CallbackPopup mPopupWindow, View v) {
        StatHelper.onEventRes(this, StringRes2.event_buy_flowers_confirm);
        if (matchInfo.getUser_bud() >= matchInfo.getBud_price()) {
            // 直接购买
            MatchCallMainActivity.launch(this, 1);
        } else {
            // 前往充值
            showFlowerRechargeDialog(actionButton);
        }
        mPopupWindow.dismissPopup();
    }

    // 弹出分享或充值花蕾的窗口
    private void showBuyFlowersDialog(View v) {
        // Without match info there is no price to offer, so nothing is shown.
        if (matchInfo == null) return;
        final CallbackPopup mPopupWindow = new CallbackPopup(this);
        BuyFlowersView botton = new BuyFlowersView(this);
        botton.setData(matchInfo);
        botton.setPrimaryListener(clickedView -> {
            onBuyFlowersConfirm(mPopupWindow, clickedView);

        });
        botton.setSecondaryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(CallEndActivity.this, StringRes2.event_open_flower_shop);
                HashMap<String, Object> params = new HashMap<>();
                // Opens the flower shop with sort 6 under request code 4369, which
                // onActivityResult checks for a successful payment.
                params.put("sort", 6);
                ActivityRouter.openForResult(CallEndActivity.this, ActivityRoutes.flowerShop, params, 4369, -1);
            }
        });
        botton.setHintListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismissPopup();
                }
                // The tapped view's tag picks the path. "market" opens this app's store page and
                // then cancels the pending match, and onCancelSuccess requests match info again.
                // "share" opens the share screen, and a later VIP_SHARE_SUCCESS event refreshes
                // the info.
                if ("market".equals(v.getTag())) {
                    //应用市场
                    try {
                        ViewUtils.openMarketDetail(CallEndActivity.this, getApplicationContext().getPackageName());
                        if (voiceCallPresenter != null) {
                            voiceCallPresenter.cancelMatch();
                        }
                    } catch (Exception e) {
                        // A failure to open the store is only printed; the popup is already closed
                        // and cancelMatch is skipped.
                        e.printStackTrace();
                    }
                } else if ("share".equals(v.getTag())) {
                    //分享
                    ShareForMatchActivity.launch(CallEndActivity.this);
                }
            }
        });
        mPopupWindow.show(v, botton);
    }

    /**
     * Order matters: views must exist before listeners and data binding, and presenters before
     * bindCallInfo. The EventBus registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_call_end);
        StatusBarUtil.setTransparentFlags(this);
        EventBus.getDefault().register(this);
        initPresenters();
        findViews();
        bindClickListeners();
        bindCallInfo();

        // Posting defers the enter animation until after the first layout pass, when contentLayout
        // has a real height to slide from.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                runEnterAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a saved rating submits the record with evaluation type 0; likes use 1
        // and dislikes 2. The request is issued before the presenter is detached below.
        if (null != recordInfo && !evaluated) {
            recordInfo.setEvaluationType(0);
            voiceCallPresenter.submitRecord(recordInfo);
        }
        EventBus.getDefault().unregister(this);
        PrefsHelper.remove(this, "voice_match_info");
        handler.removeCallbacksAndMessages(null);
        voiceCallPresenter.detachView();
        reportPresenter.detachView();
    }

    @Override
    public void onClick(View v) {
        // Every click listener set in bindClickListeners lands here and is matched by view
        // identity.
        if (v == closeButton) {
            StatHelper.onEventRes(this, StringRes2.event_close);
            playExitAnimation();
        } else if (v == likeButton) {
            StatHelper.onEventRes(this, StringRes2.event_like);
            // The rating row is hidden only when onRecordSaved confirms the save, so a failed
            // submission leaves the buttons available.
            if (recordInfo != null) {
                recordInfo.setEvaluationType(1);
                voiceCallPresenter.submitRecord(recordInfo);
            }
        } else if (v == dislikeButton) {
            StatHelper.onEventRes(this, StringRes2.event_dislike);
            if (recordInfo != null) {
                recordInfo.setEvaluationType(2);
                voiceCallPresenter.submitRecord(recordInfo);
            }
        } else if (v == actionButton) {
            // With finishOnExit set, the button closes at once, without the exit animation.
            if (finishOnExit) {
                finish();
            } else {
                // Any new match attempt needs the network, so offline users only get a toast.
                if (!ViewUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(this, getResources().getString(StringRes2.network_error));
                    return;
                }
                // Only a known zero or negative free count opens the buy dialog. Unknown match
                // info (null) falls through and starts matching directly.
                if (matchInfo != null && matchInfo.getFree_times() <= 0) {
                    // 弹出分享，去充值框
                    showBuyFlowersDialog(actionButton);
                } else {
                    StatHelper.onEventRes(this, StringRes2.event_match_again);
                    MatchCallMainActivity.launch(this, 1);
                }
            }
        } else if (v == reportButton) {
            StatHelper.onEventRes(this, StringRes2.event_report);
            // The list of report reasons arrives in showReports, or an error arrives in
            // onReportsFailed.
            voiceCallPresenter.loadReports();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so this screen leaves only when the exit animation ends.
        playExitAnimation();
    }

    @Override
    public void onVoiceMatched(VoiceMatchInfo matchInfo, int matchCount) {
        // The field is assigned before the null check, so a null result clears the cached info,
        // and both purchase dialogs then return early.
        this.matchInfo = matchInfo;
        if (matchInfo == null) return;
        if (matchInfo.getFree_times() <= 0) {
            this.priceText.setText((String.format(getString(StringRes2.match_price_format), matchInfo.getBud_price())));
        } else {
            this.priceText.setText((String.format(getString(StringRes2.match_free_times_format),
                    new Object[]{Integer.valueOf(matchInfo.getFree_times())})));
        }
    }

    @Override
    public void onRecordSaved(BaseModel<Object> result) {
        // Marks the rating as done so onDestroy skips its default submission, then swaps the
        // rating row for the thanks panel.
        evaluated = true;
        evaluateLayout.setVisibility(View.GONE);
        thanksLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelSuccess() {
        if (voiceCallPresenter != null) {
            voiceCallPresenter.requestVoiceMatch(1);
        }
    }

    @Override
    public void showReports(final ArrayList<ReportData> reports) {
        // A null or empty list shows no menu at all.
        if (null == reports || reports.size() == 0) {
            return;
        }
        final BottomMenuPopup menu = new BottomMenuPopup(CallEndActivity.this);
        for (int i = 0; i < reports.size(); i++) {
            // A final copy of the loop index lets each item's listener report its own entry.
            final int index = i;
            menu.addItem(reports.get(index).content, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    // The peer id is written into the chosen entry, then sent with the fixed
                    // arguments 5 and 0, the entry's type and its content.
                    reports.get(index).reportUserId = peerUserId;
                    reportPresenter.report(reports.get(index).reportUserId, 5, 0, reports.get(index).type, reports.get(index).content);
                }
            });
        }
        menu.show(reportButton);
    }

    @Override
    public void onReportsFailed(ArrayList<ReportData> oldReportData, int errorCode, String errorMessage) {
        // Only the server's message is shown, as a short toast.
        ToastUtils.showToastWithStyleAndDuration(CallEndActivity.this, errorMessage, 0, Toast.LENGTH_SHORT);
    }

    @Override
    public void showReportMessage(String msg) {
        // The message text is not used; a fixed success dialog is shown, anchored at the report
        // button.
        DialogUtils.showReportSuccessDialog(CallEndActivity.this, reportButton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Match info is refreshed only for request 4369, with RESULT_OK, data present and
        // is_pay_success true.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4369 && data != null) {
                //充值成功返回
                if (data.getBooleanExtra("is_pay_success", false)) {
                    if (voiceCallPresenter != null) {
                        voiceCallPresenter.requestVoiceMatch(1);
                    }
                }
            }
        }
    }

    @Override
    public void onRecordFailed(int errorCode, String errorMessage) {
        // The rating row stays visible, so the user can rate again.
        ToastUtils.showToastWithStyle(this, "评价失败", Toast.LENGTH_SHORT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage msg) {
        // Delivered on the main thread; VIP_SHARE_SUCCESS is the only event handled, and it
        // triggers a fresh match info request.
        if (null == msg) {
            return;
        }
        EventId eventId = msg.getEventId();
        msg.getArgs();
        if (eventId == EventId.VIP_SHARE_SUCCESS) {
            //分享免费次数
            if (voiceCallPresenter != null) {
                voiceCallPresenter.requestVoiceMatch(1);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time this screen becomes visible, any open peer profile and avatar upload screens
        // are closed.
        ActivityStack.finishActivitiesOf(TaInfoActivity.class);
        ActivityStack.finishActivitiesOf(RealAvatarNewActivity.class);
        ActivityStack.finishActivitiesOf(ReloadAvatarActivity.class);
    }

    /**
     * Opened when the balance is below the match price. The info line shows the current balance;
     * with user_bud 20 it reads 当前余额：20花蕾. The recharge button dismisses the popup before opening
     * the wallet for the current user id.
     */
    public void showFlowerRechargeDialog(View v) {
        if (matchInfo == null) return;
        final CallbackPopup mPopupWindow = new CallbackPopup(this);
        FlowerInvestView investView = new FlowerInvestView(this).setSubtitle("花蕾余额不足，请先充值花蕾")
                .setInfo("当前余额：" + matchInfo.getUser_bud() + "花蕾")
                .setTitle(getString(StringRes2.recharge), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEventRes(CallEndActivity.this, StringRes2.event_recharge);
                        mPopupWindow.dismissPopup();
                        //打开充值
                        WalletLauncher.openRecharging(CallEndActivity.this, UserPrefs.getUserId(CallEndActivity.this));
                    }
                });
        mPopupWindow.showWithStyle(v, investView, StyleIds.popup_style);
    }
}
