/*
 * Base activity that, in onCreate, hides the title bar, records whether the launching intent
 * carried a "data" bundle and registers with the default EventBus, then in onDestroy drops its
 * view references and unregisters. Subclasses get helpers that place a loading overlay or a
 * network-error overlay into a ViewGroup they pass in; showing the error overlay first removes the
 * loading one. It also starts activities with forward transition animations and can return a
 * downscaled, blurred screenshot of its window. Two sticky event handlers close the activity when
 * a login elsewhere or a login success is reported.
 */
package com.elnenor.datingwalletlib.frame.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.resources.AnimRes;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.BitmapUtils;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.hzbeautycommonlib.bus.event.LoginElsewhereEvent;
import com.elnenor.hzbeautycommonlib.bus.event.LoginSuccessEvent;

import image.effect.blur.BitmapBlur;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class  BaseAppCompatActivity extends AppCompatActivity {
    private String tag=BaseAppCompatActivity.class.getSimpleName();
    private RelativeLayout loadingLayout;
    private View loadingRoot;
    private ImageView loadingImage;
    /**
     * Taken from loadingImage after theming, so stopLoadingAnimation can later stop the same
     * drawable that was started.
     */
    private AnimationDrawable loadingAnimation;
    private boolean hasBackground;

    /**
     * Called when the user taps the network-error overlay. While this is null the tap is ignored
     * and the overlay stays. It can be set directly or through setOnNetOffClickListener.
     */
    public OnNetOffListener netOffListener;
    private View netOffView;

    //调用捕捉屏幕
    private Bitmap captureScreen() {
        return BitmapUtils.copyDrawingCache(this.getWindow().getDecorView());
    }

    // 隐藏标题栏
    private void hideTitleBar() {
        // A window feature has to be requested before any content is set, so this runs inside
        // onCreate, and subclasses should call setContentView only after super.onCreate returns.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // 处理通过 Intent 传来的数据
    private void readIntentExtras() {
        Intent intent = getIntent();
        String key = "data";
        // The key matches the one startActivityWithBundle uses. That method adds it only for a
        // non-null, non-empty bundle, so its presence marks a launch that passed data.
        if (intent.hasExtra(key)) {
            setHasBackground(true);

            Bundle bundle = intent.getBundleExtra(key);
            if (bundle != null) {
                String background = "background";
                if (bundle.containsKey(background)) {
                    Bitmap bitmap = bundle.getParcelable(background);
                }
            }
        } else {
            this.setHasBackground(false);
        }
    }

    private void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    // 加载动画表现逻辑
    private void startLoadingAnimation() {
        if (loadingImage != null) {
            ThemeApplier.styleImageSource(loadingImage);
            // The drawable is read after ThemeApplier styles the image, so the animation started
            // is the one that styling leaves on it.
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        }
    }

    // 动画停止的逻辑链
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }

    // 释放相关 view 实例资源
    public void releaseViews() {
        // Drops references only and removes nothing from any parent. Take overlays off with
        // removeLoadingView or the net-off tap before this runs.
        if (loadingRoot != null) {
            loadingRoot = null;
        }
        if (loadingImage != null) {
            loadingImage = null;
        }
        if (loadingAnimation != null) {
            loadingAnimation = null;
        }
        if (netOffView != null) {
            netOffView = null;
        }
    }

    // 供外部调用的模糊截屏
    protected Bitmap captureBlurredScreen() {
        // 调用捕捉屏幕方法
        Bitmap captureBitmap = captureScreen();

        // 把截图缩小为屏幕尺寸的十分之一
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Dividing each side by ten leaves a hundredth of the pixels for the blur; for example,
        // 1080 by 2340 becomes 108 by 234.
        int newBitmapHeight = metrics.heightPixels / 10;
        int newBitmapWidth = metrics.widthPixels / 10;
        Bitmap tempBitmap = BitmapUtils.scaleBitmap(captureBitmap, newBitmapWidth, newBitmapHeight, true);

        // 处理缩小后的截图并返回
        return BitmapUtils.toBitmap(BitmapBlur.blur(tempBitmap, 100));
    }

    // 带动画和 bundle 数据的 activity 跳转
    public void startActivityWithBundle(Class<?> targetActivity, Bundle bundle) {
        Intent intent = new Intent(BaseAppCompatActivity.this, targetActivity);

        // Empty bundles are left out, so the target's readIntentExtras sees no "data" extra and
        // sets hasBackground to false.
        if (null != bundle && 0 != bundle.size()) {
            intent.putExtra("data", bundle);
        }

        startActivity(intent);
        // Must follow startActivity, because overridePendingTransition applies to the transition
        // that was just started.
        applyForwardTransition();
    }

    /**
     * 为下一个 activity 实现进入交换动画
     */
    public void applyForwardTransition() {
        overridePendingTransition(AnimRes.forward_enter, AnimRes.forward_exit);
    }

    /**
     * 为当前 activity 实现返回的交互动画
     */
    public void applyBackTransition() {
        overridePendingTransition(AnimRes.back_enter, AnimRes.back_exit);
    }

    public void removeLoadingView(ViewGroup viewGroup) {
        // Acts only when the current overlay is a child of this very group. Otherwise the call
        // does nothing and the animation keeps running.
        if (loadingRoot != null && viewGroup.indexOfChild(loadingRoot) != -1) {
            stopLoadingAnimation();
            viewGroup.removeView(loadingRoot);
        }
    }

    public void showNetOffView(final ViewGroup viewGroup) {
        removeLoadingView(viewGroup);
        if (!ThemeApplier.isInterphotoTheme()) {
            // The layout depends on the active theme. Either way it fills the group through
            // FrameLayout match-parent params.
            netOffView = LayoutInflater.from(getApplicationContext()).inflate(ResourceIds2.jc_http_net_error_baseae, viewGroup, false);
        } else {
            netOffView = LayoutInflater.from(getApplicationContext()).inflate(ResourceIds2.jc_http_net_error_ip, viewGroup, false);
        }
        ViewGroup.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(netOffView, layout);
        netOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing and the overlay stays. With one, the
                // overlay is removed before the callback, so the callback can show a fresh loading
                // view in the same group.
                if (netOffListener != null) {
                    viewGroup.removeView(v);
                    netOffListener.onNetOff();
                }
            }
        });
    }

    public void showLoadingView(ViewGroup viewGroup) {
        // Each call overwrites the loading fields, so only the most recent overlay can be removed
        // or have its animation stopped. Call removeLoadingView before showing another.
        loadingRoot = LayoutInflater.from(getApplicationContext()).inflate(ResourceIds2.jc_wallet_loading_let, viewGroup, false);
        loadingLayout = (RelativeLayout) loadingRoot.findViewById(ViewIds.loading_view_box);
        ThemeApplier.styleRelativeBeauty(loadingLayout);
        loadingImage = (ImageView) loadingRoot.findViewById(ViewIds.iv_loading);
        viewGroup.addView(loadingRoot);
        startLoadingAnimation();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the TitleBar
        hideTitleBar();
        // read the required configuration parameters
        readIntentExtras();

        // This registration pairs with the unregister in onDestroy. Both handlers are sticky, so a
        // retained login event is delivered as soon as this runs and can finish the activity right
        // after creation.
        EventBus.getDefault().register(this);//注册eventbus
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and closes this activity when another device logs into the account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LoginElsewhereEvent aEvent) {
        Logger2.e(tag,"onMessageEvent: 您的账号已在其他设备登录，请重新登录");
        finish();
    }

    public interface OnNetOffListener {
        void onNetOff();
    }

    public void setOnNetOffClickListener(OnNetOffListener listener) {
        this.netOffListener = listener;
    }

    /**
     * Any activity built on this class finishes on a login success too, not only the screen where
     * the login happened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LoginSuccessEvent aEvent) {
        Logger2.e(tag,"onMessageEvent: 登录成功");
        finish();
    }
}
