/*
 * Shows a full-screen mutual-match screen built from intent extras: the matched user's info, a
 * match-type flag, a gift amount and a thumbnail image. onCreate lays out the views and reads the
 * extras, which posts MATCH_SUCCESS on the EventBus. After a 500 ms delay it plays fade, slide and
 * scale animations plus a Lottie animation chosen by match type. The chat button opens a chat
 * route for the matched user and closes the screen; leaving any other way makes onDestroy post
 * SET_WAIT_ENGAGEMENT_TIPS. isStarMatch drives the text, the button color, the statistics events
 * and the animation asset.
 */
package com.elnenor.socialitylib.routepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.stat.StatHelper;

import app.res.AnimRes2;
import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchLikeInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 互相匹配成功界面
 */
public class MatchTwoActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rootLayout;
    ImageView leftAvatarView;
    ImageView rightAvatarView;
    TextView closeButton;
    TextView chatButton;
    TextView nicknameText;
    TextView titleText;
    Bitmap thumbBitmap;
    MatchLikeInfo.UserInfo userInfo;
    Handler handler = new Handler();
    LottieAnimationView lottieView;
    ImageView thumbView;
    TextView budText;
    /**
     * Read from the bud_num extra; a value above zero shows the gift block, while zero, the
     * default when the extra is absent, hides it.
     */
    int budNum;
    LinearLayout bottomButtonsLayout;
    LinearLayout budLayout;
    /**
     * Suffix appended to the nickname; readIntentData replaces it for star matches before building
     * the text.
     */
    String matchMessage = "和你都很喜欢对方";
    /**
     * Read from the type extra and defaulting to true; true selects the star text, color, stats
     * events and animation, and false the heart ones.
     */
    boolean isStarMatch = true;
    /**
     * Set only when the chat button opens the chat route; onDestroy posts the waiting-tips event
     * only while it is still false.
     */
    boolean chatClicked = false;

    /**
     * 入场动画
     */
    private void playEntranceAnimation() {
        // Decides whether the navigation bar height is subtracted from the title margin below:
        // with a notch nothing is subtracted.
        boolean hasNotch = ViewUtils.hasNotch(this);
        //有见面礼时显示见面礼并调整标题位置；否则隐藏见面礼并抬高底部按钮
        if (budNum>0){
            budLayout.setVisibility(View.VISIBLE);
            budText.setText("价值"+budNum+"花蕾的见面礼");
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            // The margin is the width-scaled 88 minus the bar height when there is no notch. If
            // scaling gives 120 and the bar is 48, the margin is 72. The no-gift branch uses 188
            // instead, placing the title lower.
            titleLayoutParams.topMargin = ViewUtils.scaleToScreenWidth(88) - (hasNotch?0:ViewUtils.getNavigationBarHeight(this));
            titleText.setLayoutParams(titleLayoutParams);
        }else{
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            titleLayoutParams.topMargin = ViewUtils.scaleToScreenWidth(188) - (hasNotch?0:ViewUtils.getNavigationBarHeight(this));
            titleText.setLayoutParams(titleLayoutParams);
            budLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams bottomButtonsLayoutParams = (RelativeLayout.LayoutParams) bottomButtonsLayout.getLayoutParams();
            // Adds a density-scaled 40 to the existing bottom margin, so the buttons sit higher
            // when the gift block is gone.
            bottomButtonsLayoutParams.bottomMargin +=ViewUtils.scaleDensity(40);
            bottomButtonsLayout.setLayoutParams(bottomButtonsLayoutParams);
        }

        //昵称、标题淡入
        AnimatorSet nicknameSet = new AnimatorSet();
        nicknameSet.setDuration(600);
        nicknameSet.setInterpolator(new LinearInterpolator());
        ObjectAnimator alphaNick = ObjectAnimator.ofFloat(nicknameText, "alpha", 0.0f, 1.0f);
        ObjectAnimator alphaTitle = ObjectAnimator.ofFloat(titleText, "alpha", 0.0f, 1.0f);
        nicknameSet.playTogether(alphaNick, alphaTitle);
        nicknameSet.start();

        //左边头像淡入并横移
        AnimatorSet leftSet = new AnimatorSet();
        leftSet.setDuration(600);
        leftSet.setInterpolator(new LinearInterpolator());
        // Over 600 ms the left avatar moves from its current offset to 20 px right and back to 0,
        // and the right avatar mirrors this with -20, so the two swing toward each other and
        // settle.
        ObjectAnimator leftTranslationXAnim = ObjectAnimator.ofFloat(leftAvatarView, "translationX", leftAvatarView.getTranslationX(),20, 0);
        ObjectAnimator leftAlphaAnim = ObjectAnimator.ofFloat(leftAvatarView, "alpha", 0.0f, 1.0f);
        leftSet.playTogether(leftAlphaAnim, leftTranslationXAnim);
        leftSet.start();

        //右边头像淡入并横移
        AnimatorSet rightSet = new AnimatorSet();
        rightSet.setDuration(600);
        rightSet.setInterpolator(new LinearInterpolator());
        ObjectAnimator rightTranslationXAnim = ObjectAnimator.ofFloat(rightAvatarView, "translationX", rightAvatarView.getTranslationX(),-20, 0);
        ObjectAnimator rightAlphaAnim = ObjectAnimator.ofFloat(rightAvatarView, "alpha", 0.0f, 1.0f);
        rightSet.playTogether(rightTranslationXAnim, rightAlphaAnim);
        rightSet.start();
        // When the right avatar's animation ends, ViewUtils.vibrateShort is called.
        rightSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                ViewUtils.vibrateShort(MatchTwoActivity.this);
            }
        });
        //显示见面礼时播放其缩放动画
        if (budLayout.isShown()==true){
            // isShown is true only when budLayout and all its ancestors are visible, which follows
            // from the budNum > 0 branch above.
            AnimatorSet budSet = new AnimatorSet();
            budSet.setDuration(600);
            budSet.setInterpolator(new LinearInterpolator());
            // Scales 0.7 up to 1.1 and then back to 1.0 while fading in, an overshoot within the
            // same 600 ms.
            ObjectAnimator budScaleXAnim = ObjectAnimator.ofFloat(budLayout, "scaleX", 0.7f, 1.1f,1.0f);
            ObjectAnimator budScaleYAnim = ObjectAnimator.ofFloat(budLayout, "scaleY", 0.7f, 1.1f,1.0f);
            ObjectAnimator budAlphaAnim = ObjectAnimator.ofFloat(budLayout, "alpha", 0.0f, 1.0f,1.0f);
            budSet.playTogether(budScaleXAnim, budScaleYAnim,budAlphaAnim);
            budSet.start();
        }
        rightSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                ViewUtils.vibrateShort(MatchTwoActivity.this);
            }
        });

        if (isStarMatch){   //如果是认识的，则展示data_star.json文件
            lottieView.setAnimation("data_star.json");
        }else{  //否则，展示data_heart.json文件
            lottieView.setAnimation("data_heart.json");
        }
        lottieView.playAnimation();
    }

    /**
     * 读入从上一个界面传过来的数据，并显示到界面上
     */
    private void readIntentData(Intent data) {
        // With a null intent nothing is read or posted, and the field defaults stay in effect,
        // including isStarMatch as true.
        if (data != null) {
            // Notifies EventBus subscribers of the match as soon as the screen reads its data.
            EventBus.getDefault().post(new EventMessage(EventId.MATCH_SUCCESS, true));
            userInfo = (MatchLikeInfo.UserInfo) data.getSerializableExtra("userinfo");
            isStarMatch = data.getBooleanExtra("type",true);
            budNum = data.getIntExtra("bud_num",0);
            // The cast needs the chat button's background to be a GradientDrawable; its fill is
            // recolored per match type here and restored in onDestroy.
            GradientDrawable shape = (GradientDrawable) chatButton.getBackground();
            if (isStarMatch){
                matchMessage = "和你都想认识对方";
                shape.setColor(0xFFFFC45D);//设置颜色
            }else {
                shape.setColor(0xFFFFA6BA);//设置颜色
            }
            // The thumbnail arrives as encoded image bytes and is decoded with BitmapFactory;
            // without the extra, nothing is set on the thumb view.
            byte[] bitmapBytes = data.getByteArrayExtra("thumb");
            if (null != bitmapBytes) {
                thumbBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                thumbView.setImageBitmap(thumbBitmap);
            }
            if (null != userInfo) {
                // Runs after the type branch has set matchMessage, so a star match shows the star
                // suffix.
                nicknameText.setText(userInfo.nickname + matchMessage);
                Glide.with(this)
                        .load(userInfo.icon_url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(rightAvatarView);
                // The left avatar is the current user's own picture: the cartoon icon when
                // UserPrefs reports the cartoon state, otherwise the user icon. The matched user's
                // icon goes to the right view.
                String icon = UserPrefs.isShowCartoonState(this) ? UserPrefs.getCartoonIcon(this) : UserPrefs.getUserIcon(this);
                Glide.with(this)
                        .load(icon)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(leftAvatarView);
            }
        }
    }

    /**
     * 设置点击事件
     */
    private void setClickListeners() {
        chatButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        chatButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        closeButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
    }

    /**
     * 初始化界面上的控件
     */
    private void initViews() {
        leftAvatarView = findViewById(IdRes2.match_left_avatar);
        // Each avatar is a width-scaled 250 square inset a width-scaled 120 from its outer side,
        // mirrored between left and right.
        RelativeLayout.LayoutParams leftAvatarViewLayoutParams = (RelativeLayout.LayoutParams) leftAvatarView.getLayoutParams();
        leftAvatarViewLayoutParams.width = ViewUtils.scaleToScreenWidth(250);
        leftAvatarViewLayoutParams.height = ViewUtils.scaleToScreenWidth(250);
        leftAvatarViewLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(120);
        leftAvatarView.setLayoutParams(leftAvatarViewLayoutParams);

        rightAvatarView = findViewById(IdRes2.match_right_avatar);
        RelativeLayout.LayoutParams rightAvatarViewLayoutParams = (RelativeLayout.LayoutParams) rightAvatarView.getLayoutParams();
        rightAvatarViewLayoutParams.width = ViewUtils.scaleToScreenWidth(250);
        rightAvatarViewLayoutParams.height = ViewUtils.scaleToScreenWidth(250);
        rightAvatarViewLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(120);
        rightAvatarView.setLayoutParams(rightAvatarViewLayoutParams);

        closeButton = findViewById(IdRes2.match_close);
        chatButton = findViewById(IdRes2.match_chat);
        chatButton.getPaint().setFakeBoldText(true);
        nicknameText = findViewById(IdRes2.match_nickname);
        titleText = findViewById(IdRes2.match_title);
        titleText.getPaint().setFakeBoldText(true);
        rootLayout = findViewById(IdRes2.match_root);
        lottieView = findViewById(IdRes2.match_lottie);
        thumbView = findViewById(IdRes2.match_thumb);
        budText = findViewById(IdRes2.match_bud_text);
        budLayout = findViewById(IdRes2.match_bud_layout);
        bottomButtonsLayout = findViewById(IdRes2.match_bottom_buttons);
    }

    @Override
    public void onBackPressed() {
        // Every exit, including the close and chat buttons, goes through here to finish with the
        // match_close transition pair.
        finish();
        overridePendingTransition(AnimRes2.match_close_enter, AnimRes2.match_close_exit);
    }

    @Override
    public void onClick(View v) {
        // Close logs the star or heart close event before leaving.
        if (v == closeButton) {
            if (isStarMatch){
                StatHelper.onEventRes(this, StringRes2.match_star_close_event);
            }else{
                StatHelper.onEventRes(this, StringRes2.match_heart_close_event);
            }
            onBackPressed();
        } else if (v == chatButton) {
            // Without user info there is no id to route to, so the click does nothing and the
            // screen stays open.
            if (userInfo == null) {
                return;
            }
            // Marking the chat click before leaving keeps onDestroy from posting the waiting-tips
            // event.
            chatClicked = true;
            if (isStarMatch){
                StatHelper.onEventRes(this, StringRes2.match_star_chat_event);
            }else{
                StatHelper.onEventRes(this, StringRes2.match_heart_chat_event);
            }
            // The chat route receives the matched user's id, icon URL and is_new_match set to 1,
            // wrapped in a map under "key", with 1 as the last argument to ActivityRouter.open.
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userInfo.user_id);
            bundle.putInt("is_new_match", 1);
            bundle.putString("receiverIcon", userInfo.icon_url);
            HashMap<String, Object> map = new HashMap<>();
            map.put("key", bundle);
            ActivityRouter.open(this, ActivityRoutes.routeKeySmallV, map, 1);
            // The match screen closes right after starting the chat route.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // The no-title feature and the fullscreen flag are set before super.onCreate and
        // setContentView, since Android requires window features to be requested before content is
        // added.
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_match_two);
        initViews();
        setClickListeners();
        // The views must exist before readIntentData, which writes into them.
        readIntentData(getIntent());
        // The entrance animation starts 500 ms after creation; onDestroy clears this pending post
        // so it cannot fire after the screen is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playEntranceAnimation();
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted when the screen closes by any path other than the chat button.
        if (chatClicked == false){
            EventBus.getDefault().post(new EventMessage(EventId.SET_WAIT_ENGAGEMENT_TIPS));
        }
        // Resets the chat button fill to the default color resource, undoing the per-type color
        // that readIntentData set on this drawable.
        GradientDrawable myGrad = (GradientDrawable)chatButton.getBackground();
        myGrad.setColor(getResources().getColor(ColorRes2.match_chat_default));//设置颜色
        thumbBitmap = null;
        // Clears the delayed entrance-animation post and any other pending messages before
        // dropping the handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
