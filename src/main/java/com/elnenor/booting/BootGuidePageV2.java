/*
 * Plays a one-time guide animation over looping background music, then hands off to the site's
 * guide screen. Two Lottie views are laid out the same way. animationView plays the current stage.
 * fadeAnimationView is kept transparent and holds a composition, so it can be shown while
 * animationView switches between stages. animStage drives the sequence: 1 plays the entry
 * animation once, 2 loops the middle animation until the next button is tapped, and 3 plays the
 * exit animation. After stage 3, the logo alpha and music volume fade over fadeDuration and
 * bootSite.openGuide is called. onPagePause releases the player and drops both animation views.
 */
package com.elnenor.booting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.permission.PermissionManager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.booting.site.BootGuideSite;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.HashMap;

public class BootGuidePageV2 extends IPage {
    /**
     * Added to contentLayout before animationView, so it is drawn underneath. It is only visible
     * while playNextAnimation has made animationView transparent.
     */
    protected LottieAnimationView fadeAnimationView;
    protected LottieAnimationView animationView;
    private ImageView logoView;
    private TextView tip1View;
    private TextView tip2View;
    /**
     * Length in milliseconds of the final fade of the logo and the music volume.
     */
    private int fadeDuration = 300;
    private RelativeLayout contentLayout;
    private ImageButton nextButton;
    /**
     * 1 means the entry animation is playing, 2 the middle animation is looping, and 3 the exit
     * animation is playing. Only playNextAnimation advances it, and it never goes past 3.
     */
    private int animStage = 1;
    /**
     * Created in playBgMusic and set to null in onPagePause after release. Every later use checks
     * it for null.
     */
    private MediaPlayer bgMusicPlayer;
    private BootGuideSite bootSite;
    private Context context;

    private ValueAnimator fadeAnimator;
    private View.OnClickListener nextClickListener;

    public BootGuidePageV2(Context context, BaseSite baseSite) {
        super(context, baseSite);
        bootSite = (BootGuideSite) baseSite;
        this.context = context;
        // This order is required: the listener must exist before initViews attaches it to
        // nextButton, and initAnimations configures views that initViews creates.
        initClickListener();
        initViews();
        initAnimations();

        // Music starts at construction, whether or not the page is shown. onPageShow calls start()
        // again.
        playBgMusic();
    }

    /**
     * Moves one stage forward. It reveals fadeAnimationView and hides animationView while the next
     * composition is loaded and started, and the start listener in initAnimations swaps the alphas
     * back. From stage 1 it loads the looping middle animation, and from stage 2 the exit
     * animation. The shown callers invoke it only at stage 1 (end of entry) or stage 2 (button
     * tap).
     */
    private void playNextAnimation() {
        fadeAnimationView.setAlpha(1.0f);
        animationView.setAlpha(0.0f);
        if (animStage == 1) {
            animationView.setAnimation("data_xunhuan.json");
            animationView.playAnimation();
            animStage = 2;
        } else if (animStage == 2) {
            animationView.setAnimation("data_tuichang.json");
            animationView.playAnimation();
            animStage = 3;
        }
    }

    private void initClickListener() {
        nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only while the middle animation loops (stage 2). The button is then
                // hidden, so the exit cannot be started twice.
                if (v == nextButton) {
                    if(animStage == 2) {
                        playNextAnimation();
                        if(nextButton != null) {
                            // The button and tips disappear once the exit animation starts. The
                            // null checks matter for tip1View, which initViews creates only when
                            // location permission is missing.
                            nextButton.setVisibility(GONE);
                        }
                        if(tip1View != null) {
                            tip1View.setVisibility(GONE);
                        }
                        if(tip2View != null) {
                            tip2View.setVisibility(GONE);
                        }
                    }
                }
            }
        };
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setBackgroundColor(Color.WHITE);

        contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams lpLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, lpLayout);
        {
            // logo
            logoView = new ImageView(getContext());
            logoView.setId(R.id.boot_guide_logo);
            logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logoView.setImageResource(R.drawable.bootguidepage_logo);
            RelativeLayout.LayoutParams lpLogo = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (DisplayUtils.hasNotch){
                int statusHeight = DisplayUtils.getStatusBarHeight((Activity) context);
                // On notched displays the status bar height is added to the scaled margin, so the
                // logo keeps the same gap below the status bar. The Activity cast requires this
                // page to be built with an Activity context.
                lpLogo.topMargin = DimensionScaler.fitWidth1920(118) + statusHeight;
            } else {
                lpLogo.topMargin = DimensionScaler.fitWidth1920(118);
            }

            contentLayout.addView(logoView, lpLogo);
        }
        {
            // 过渡动画（主动画切换时显示）
            fadeAnimationView = new LottieAnimationView(getContext());
            RelativeLayout.LayoutParams lpFadeAnimation = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentLayout.addView(fadeAnimationView, lpFadeAnimation);
        }
        {
            // 主动画
            animationView = new LottieAnimationView(getContext());
            RelativeLayout.LayoutParams lpAnimation = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentLayout.addView(animationView, lpAnimation);
        }
        {
            // 下一页按钮
            nextButton = new ImageButton(getContext());
            nextButton.setId(R.id.boot_guide_next_bn);
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.bootguidepage_next));
            nextButton.setBackgroundColor(0);
            nextButton.setOnClickListener(nextClickListener);
            RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Raw pixels, not passed through DimensionScaler like the logo margin.
            lpButton.bottomMargin = 152;
            lpButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLayout.addView(nextButton, lpButton);
        }

        {
            // 提示文字：已有定位权限时只显示 tip2
            String[] perm = {
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
            };
            // If location permission is already granted, only tip2 is shown, aligned to the
            // button's bottom edge. Otherwise tip1 takes that spot and tip2 is placed below it.
            if (PermissionManager.hasPermissions(getContext(), perm)) {
                tip2View = new TextView(getContext());
                tip2View.setText(R.string.boot_guide_tip2);
                tip2View.setId(R.id.boot_guide_tip2);
                tip2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tip2View.setTextColor(0xff8d8d8d);
                RelativeLayout.LayoutParams lpTip2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lpTip2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lpTip2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.boot_guide_next_bn);
                lpTip2.topMargin = 2;
                contentLayout.addView(tip2View, lpTip2);
            } else {
                tip1View = new TextView(getContext());
                tip1View.setText(R.string.boot_guide_tip1);
                tip1View.setId(R.id.boot_guide_tip1);
                tip1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                tip1View.setTextColor(0xff222222);
                RelativeLayout.LayoutParams lpTip1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lpTip1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lpTip1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.boot_guide_next_bn);
                contentLayout.addView(tip1View, lpTip1);

                tip2View = new TextView(getContext());
                tip2View.setText(R.string.boot_guide_tip2);
                tip2View.setId(R.id.boot_guide_tip2);
                tip2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tip2View.setTextColor(0xff8d8d8d);
                RelativeLayout.LayoutParams lpTip2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lpTip2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // BELOW resolves through tip1's id, set just above, so tip1View must be added with
                // that id.
                lpTip2.addRule(RelativeLayout.BELOW, R.id.boot_guide_tip1);
                lpTip2.topMargin = 2;
                contentLayout.addView(tip2View, lpTip2);
            }
        }

    }

    /**
     * 初始化动画资源
     */
    private void initAnimations() {
        // Both views read images from the same folder because fadeAnimationView is loaded with the
        // compositions animationView plays.
        fadeAnimationView.setImageAssetsFolder("images_boot");
        animationView.setImageAssetsFolder("images_boot");
        animationView.setAnimation("data_jinchang.json");
        // This single listener drives the stage sequence until onPagePause removes it.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Loads into the hidden view the composition chosen by animStage at the moment
                // playback starts. It then shows animationView over it again, undoing the swap
                // made in playNextAnimation.
                if(animStage == 1) {
                    fadeAnimationView.setAnimation("data_xunhuan.json");
                } else if(animStage == 2){
                    fadeAnimationView.setAnimation("data_tuichang.json");
                }
                fadeAnimationView.setAlpha(0.0f);
                animationView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When stage 1 ends, the page moves to the middle animation. Posting defers the
                // switch until Lottie's end callback has returned.
                if(animStage == 1) {
                    animationView.post(new Runnable() {
                        @Override
                        public void run() {
                            playNextAnimation();
                        }
                    });
                }else if(animStage == 2) {
                    // Stage 2 replays the same composition each time it ends, which is how the
                    // middle animation loops until the button is tapped.
                    animationView.post(new Runnable() {
                        @Override
                        public void run() {
                            animationView.playAnimation();
                        }
                    });
                }else if(animStage == 3) {
                    // When stage 3 ends, one 1-to-0 value drives both logo alpha and music volume,
                    // so the sound dies out as the logo disappears.
                    fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                    fadeAnimator.setDuration(fadeDuration);
                    fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float val = (float)animation.getAnimatedValue();
                            logoView.setAlpha(val);
                            // onPagePause may already have released the player and set it to null.
                            if (bgMusicPlayer != null){
                                bgMusicPlayer.setVolume(val, val);
                            }
                        }
                    });
                    fadeAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The page navigates on only when the fade completes; cancellation and
                            // repeat do nothing.
                            bootSite.openGuide(getContext());
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    fadeAnimator.start();
                }
            }
        });
        // Starts stage 1 with the entry composition set above.
        animationView.playAnimation();
    }

    /**
     * Plays the bundled track from assets on a loop, preparing it synchronously on the calling
     * thread.
     */
    private void playBgMusic() {
        AssetManager mAssetMgr = getContext().getAssets();

        bgMusicPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = mAssetMgr.openFd("audio/boot_bk_music.aac");
            bgMusicPlayer.reset();
            // An asset descriptor points into the packaged file, so the start offset and length
            // select just this track. The descriptor can be closed once setDataSource returns.
            bgMusicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            bgMusicPlayer.setLooping(true);
            bgMusicPlayer.prepare();
            bgMusicPlayer.start();

        } catch (IOException e1) {
            // A failure is only printed, and construction goes on without sound.
            e1.printStackTrace();
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Restarts the music and, if the current stage is idle, its animation. Both null checks
        // cover references cleared by onPagePause.
        if (bgMusicPlayer != null) {
            bgMusicPlayer.start();
        }
        if (animationView != null && !animationView.isAnimating()){
            animationView.playAnimation();
        }
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        if (bgMusicPlayer != null) {
            // Only pauses. After onPagePause the player is already null, so this does nothing
            // then.
            bgMusicPlayer.pause();
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if (bgMusicPlayer != null) {
            // Full teardown: the player is released, and the animation views lose their listeners
            // and references, so no further stage changes happen.
            bgMusicPlayer.stop();
            bgMusicPlayer.reset();
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }
        if (animationView != null){
            animationView.pauseAnimation();
            animationView.cancelAnimation();
            animationView.removeAllAnimatorListeners();
            animationView.removeAllUpdateListeners();
            animationView = null;

            // fadeAnimationView is torn down only inside this check, which assumes both views are
            // non-null together.
            fadeAnimationView.cancelAnimation();
            fadeAnimationView.removeAllAnimatorListeners();
            fadeAnimationView.removeAllUpdateListeners();
            fadeAnimationView = null;
        }
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onEnter(HashMap<String, Object> hashMap) {

    }
}
