/*
 * Screen where the user shares an invite to earn greeting chances. onCreate binds views, builds a
 * SharePresenter that starts fetching invite data, wires clicks, and plays an enter animation
 * after layout. A share button sends the cached ShareInfo with a channel to SocialCenterManager
 * under request code 8001. On RESULT_OK, onActivityResult reports the share, and the presenter's
 * success calls onShareFinished, which raises SayHiManager's remainder. A tap on the backdrop or
 * Back plays the exit animation, which finishes the screen.
 */
package com.elnenor.socialitylib.sayhi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.levelinfo.InviteInfo;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;

import java.util.HashMap;

public class ShareForMatchActivity extends BaseActivity implements View.OnClickListener, SayHiView {

    /**
     * The full-screen backdrop: its background colour is animated, and a click on it dismisses the
     * screen.
     */
    RelativeLayout rootLayout;
    LinearLayout bottomLayout;
    TextView firstShareButton;
    TextView secondShareButton;
    /**
     * Stays null until onInviteInfoLoaded runs; the share buttons test it to choose between
     * sharing and fetching again.
     */
    ShareInfo shareInfo;
    SharePresenter presenter;
    /**
     * Set to the activity itself in onCreate and used for toasts and as the "context" in share
     * events.
     */
    private Context appContext;
    /**
     * Keeps the exit animation from starting twice, for example Back followed by a backdrop tap.
     */
    boolean exiting = false;

    private void playEnterAnimation() {
        AnimatorSet enterAnim = new AnimatorSet();
        enterAnim.setDuration(300);
        enterAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Starts from colour int 0, which is fully transparent in ARGB, and ends at the shareMask
        // colour.
        ValueAnimator animator = ValueAnimator.ofInt(0,getResources().getColor(ColorRes2.shareMask));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int color = (int) valueAnimator.getAnimatedValue();
                rootLayout.setBackgroundColor(color);
            }
        });
        // ArgbEvaluator blends each channel separately; without it ofInt would step the packed int
        // as a plain number and give wrong colours along the way.
        animator.setEvaluator(new ArgbEvaluator());
        // getHeight is zero before layout, which is why onCreate posts this animation to
        // rootLayout; the panel slides from its own height below up to 0.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getHeight(), 0);
        enterAnim.playTogether(animator, translationY);
        enterAnim.start();
    }

    private void playExitAnimation(){
        if (exiting) {
            return;
        }
        exiting = true;
        AnimatorSet exitAnim = new AnimatorSet();
        exitAnim.setDuration(200);
        exitAnim.setInterpolator(new AccelerateInterpolator());
        // Animates the background toward colour 0 (transparent) with the same ARGB evaluator.
        ValueAnimator animator = ValueAnimator.ofInt(Integer.MIN_VALUE,0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int color = (int) valueAnimator.getAnimatedValue();
                rootLayout.setBackgroundColor(color);
            }
        });
        animator.setEvaluator(new ArgbEvaluator());
        // Slides the panel down by its own height, the reverse of the enter slide.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, bottomLayout.getHeight());
        exitAnim.playTogether(animator, translationY);
        exitAnim.start();
        // The 200 ms animation ends on a later frame, so a listener added after start still gets
        // the end callback.
        exitAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
                // With no transition on close, and none on open through the NO_ANIMATION flag in
                // launch, the screen's own animations are the only ones seen.
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * The view is attached before loadInviteInfo so that the success callback has a view to
     * deliver to.
     */
    private void initPresenter(){
        presenter = new SharePresenter(this);
        presenter.attachView(this);
        presenter.loadInviteInfo();
    }

    /**
     * Called from SayHiManager's dialogs; the flag turns off the system open transition so that
     * playEnterAnimation shows instead.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, ShareForMatchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void onShareFinished() {
        SayHiManager.getInstance().notifyRemainderChanged();
    }

    /**
     * Must run after bindViews, otherwise these fields are still null.
     */
    public void bindListeners() {
        firstShareButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        firstShareButton.setOnClickListener(this);
        secondShareButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        secondShareButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    public void bindViews() {
        rootLayout = findViewById(IdRes2.shareRoot);
        bottomLayout = findViewById(IdRes2.shareBottomLayout);
        firstShareButton = (TextView) findViewById(IdRes2.shareFirstButton);
        secondShareButton = (TextView) findViewById(IdRes2.shareSecondButton);
    }

    @Override
    public void onInviteInfoLoaded(InviteInfo info) {
        shareInfo = new ShareInfo();
        shareInfo.share_title = info.share_title;
        shareInfo.share_img = info.share_img;
        shareInfo.share_content = info.share_content;
        shareInfo.share_letters = info.share_letters;
        shareInfo.invite_page_url = info.invite_page_url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8001 is the request code put into the share event in onClick. On RESULT_OK the share is
        // reported to the server, on RESULT_CANCELED only a toast appears, and other result codes
        // do nothing.
        if (requestCode == 8001) {
            if (Activity.RESULT_OK == resultCode) {
                presenter.reportShareSuccess();

                ToastUtils.showToast(appContext, "分享成功", Toast.LENGTH_SHORT);
            } else if (resultCode == Activity.RESULT_CANCELED) {

                ToastUtils.showToast(appContext, "取消分享", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        playExitAnimation();
    }

    @Override
    public void onClick(View view) {
        // The two buttons differ only in channel, 3 for the second and 5 for the first. Without
        // shareInfo the data is fetched again and the user has to tap once more after it loads.
        if (view == rootLayout) {
            playExitAnimation();
        } else if (secondShareButton == view) {
            if (shareInfo != null) {
                HashMap<String, Object> eventObjectMap = new HashMap<>();
                eventObjectMap.put("context", appContext);
                // This sets the channel on the shared ShareInfo object, so the last button clicked
                // decides it.
                shareInfo.share_channel = 3;
                eventObjectMap.put("shareinfo", shareInfo);
                com.elnenor.socialitylib.socialcenter.EventMessage<HashMap<String, Object>> eventMessage = new com.elnenor.socialitylib.socialcenter.EventMessage<>(eventObjectMap, 8001);
                SocialCenterManager.getInstance().handleEvent(eventMessage);
            } else {
                presenter.loadInviteInfo();
                ToastUtils.showToast(appContext, "正在获取分享链接", Toast.LENGTH_SHORT);
            }
        } else if (firstShareButton == view) {
            if (shareInfo != null) {
                HashMap<String, Object> eventObjectMap = new HashMap<>();
                eventObjectMap.put("context", appContext);
                shareInfo.share_channel = 5;
                eventObjectMap.put("shareinfo", shareInfo);
                com.elnenor.socialitylib.socialcenter.EventMessage<HashMap<String, Object>> eventMessage = new com.elnenor.socialitylib.socialcenter.EventMessage<>(eventObjectMap, 8001);
                SocialCenterManager.getInstance().handleEvent(eventMessage);
            } else {
                presenter.loadInviteInfo();
                ToastUtils.showToast(appContext, "正在获取分享链接", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activityShareForMatch);
        appContext = this;
        StatusBarUtil.setTransparentFlags(this);

        bindViews();
        initPresenter();
        bindListeners();

        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                playEnterAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
