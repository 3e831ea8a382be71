/*
 * Shows the boot screen: a fetched ad through BootView when one is available, otherwise a local
 * splash image. It then routes on through bootSite when a timer, the skip button or an
 * ad-triggered route finishes the page. onEnter fixes the content and starts the timer. The
 * timer's delay comes from whichever of showSplash or showAdView ran. Ad clicks go through
 * RouterHub to the router registered under "cmd_boot_ad_page". Its callbacks set adClicked or
 * loginHandled to hold off the timer. finishBoot, guarded by pendingExit, routes at most once and
 * unregisters that router.
 */
package com.elnenor.booting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.stat.Preloader;
import app.ids.touch.ScaleViewBase;

import core.common.config.AppConfig;
import app.stats2.StatsUploader;
import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.util.AbstractPageListener;
import com.elnenor.account.util.AccountRouter;
import com.elnenor.account.util.RouterHub;
import com.elnenor.account.util.UrlSchemeHandler;
import com.elnenor.admasterlibs.BootView;
import com.elnenor.admasterlibs.data.AbsBootAdRes;
import com.elnenor.booting.customview.SkipBtn;
import com.elnenor.booting.site.BootImgSite;
import com.elnenor.camera21.R;
import com.elnenor.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 启动页：有广告时显示广告，否则显示本地启动图，计时结束后完成跳转
 */

@SuppressLint("ViewConstructor")
public class BootImgPageV3 extends IPage {
    protected BootImgSite bootSite;
    protected BootView bootView;

    protected FrameLayout adContainer;
    protected ImageView logoView;
    protected SkipBtn skipButton;

    private RelativeLayout rootLayout;
    private ImageView splashView;

    /**
     * Set only by showSplash; showAdView builds its own local view.
     */
    private ImageView splashSideView;
    protected int splashResId; //左下角logo

    private AccountRouter router;
    private Handler handler;

    // 拉取的广告数据
    protected AbsBootAdRes adData;
    /**
     * Target of ad clicks, taken from the ad data in onEnter and replaceable through updateAdRes.
     */
    protected String clickUrl;
    protected String[] clickTjs;
    /**
     * Set when an ad opens a web page. Together with loginHandled, it stops the timer from
     * finishing the page.
     */
    protected boolean adClicked = false;

    /**
     * Set when the router opens a URL. onPageShow then finishes the page.
     */
    protected boolean loginHandled = false;
    /**
     * Stays true until finishBoot has routed once. onAdClick also checks it, so clicks after that
     * launch nothing.
     */
    protected boolean pendingExit = true; // 阻止多次路由

    /**
     * Timer delay in milliseconds. showSplash sets it to 1300 and showAdView to the ad's show
     * time.
     */
    private int showDuration = 2000;

    public BootImgPageV3(Context context, BaseSite baseSite) {
        super(context, baseSite);
        bootSite = (BootImgSite) baseSite;
        initPage();
    }

    /**
     * 初始化页面
     */
    private void initPage() {
        DisplayUtils.initScreen(getContext());
        // A ViewGroup skips its own drawing by default; this turns drawing back on.
        setWillNotDraw(false);

        // The router is registered at construction, before any ad is shown, so ad clicks can be
        // handled as soon as the ad appears.
        initCmdHandler();
        handler = new Handler(Looper.getMainLooper());
        Preloader.preload(getContext().getApplicationContext());

    }

    /**
     * 添加广告页
     */
    private void showAdView() {
        bootView = new BootView(getContext());
        RelativeLayout.LayoutParams lpBootView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts the ad beneath any later children of rootLayout.
        rootLayout.addView(bootView,0,lpBootView);

        boolean isDspMode = "dsp_mode".equals(adData.mContentMode);

        // Only the first ad markup entry is shown; initContent has already checked that the array
        // is non-empty.
        bootView.showAd(adData.mAdm[0], true, isDspMode, new BootView.Callback() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public View createBottomView(Context context) {
                // The bottom bar is built once and cached, so repeated calls return the same
                // container.
                if(adContainer == null) {
                    adContainer = new FrameLayout(getContext());
                    adContainer.setBackgroundColor(0xffb7a5f1);

                    {
                        logoView = new ImageView(getContext());
                        logoView.setImageResource(R.drawable.bootimgpage_my_logo);
                        logoView.setScaleType(ImageView.ScaleType.CENTER);
                        FrameLayout.LayoutParams lpLogo = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lpLogo.gravity = Gravity.CENTER;
                        adContainer.addView(logoView, lpLogo);
                    }

                    {
                        skipButton = new SkipBtn(getContext());
                        FrameLayout.LayoutParams lpSkipBn = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lpSkipBn.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        lpSkipBn.rightMargin = DisplayUtils.scaledPx(28);
                        adContainer.addView(skipButton, lpSkipBn);
                        skipButton.setOnTouchListener(new ScaleViewBase() {
                            @Override
                            public void onPress(View v) {

                            }

                            @Override
                            public void onRelease(View v) {

                            }

                            @Override
                            public void onClick(View v) {
                                // Skipping finishes at once without parameters. The pending timer
                                // still fires later, but finishBoot will not route again.
                                finishBoot(null);
                            }
                        });

                        // The countdown uses the same show time that showAdView later copies into
                        // showDuration for the timer.
                        skipButton.startCountdown(adData.mShowTime);
                    }

                    if (splashResId != 0) {
                        // 左下角logo
                        ImageView splashSideView = new ImageView(getContext());
                        splashSideView.setImageResource(splashResId);
                        FrameLayout.LayoutParams lpSplashSide = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lpSplashSide.gravity = Gravity.LEFT | Gravity.BOTTOM;
                        lpSplashSide.leftMargin = (int) DisplayUtils.scaledPxF(50f);
                        adContainer.addView(splashSideView, lpSplashSide);
                    }
                }
                return adContainer;
            }

            @Override
            public void onAdClick(){
                // Launches only while the page has not routed on yet and a click URL exists. Click
                // tracking is sent either way when present.
                if (pendingExit && !TextUtils.isEmpty(clickUrl)) {
                    RouterHub.launch(BootImgPageV3.this.getContext(), "cmd_boot_ad_page", clickUrl);
                }
                if (clickTjs != null) {
                    NetworkUtils.sendTjs(getContext(), clickTjs);
                }
            }

            @Override
            public void onAdEnd(int cause){

            }
        });
        // Set after showAd so that scheduleTimeout, which runs after initContent, waits for the
        // ad's show time.
        showDuration = adData.mShowTime;
    }

    /**
     * 注册广告唤起处理跳转的router
     */
    private void initCmdHandler() {
        router = new AccountRouter(getContext());
        router.setRouter(new AbstractPageListener() {
            @Override
            public void openUrl(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                // Marks that routing has been taken over. From then on, onPageShow and onNotify
                // finish the page instead of the timer.
                loginHandled = true;
                super.openUrl(context, url, params);
            }

            @Override
            public void openPage(Context context, int onlineID, @Nullable Class<? extends BaseSite> toSite, @Nullable HashMap<String, Object> params, @Nullable String... applink) {
                // A missing map is replaced so the applink keys can always be added.
                if (params == null) {
                    params = new HashMap<>();
                }
                HashMap<String, Object> param = params;

                String url = null;
                // 查找 applink 中的 social 参数
                if (applink != null) {
                    // Any applink entry containing "social" triggers extraction of the social
                    // parameter from the whole array.
                    for (int i = 0; i < applink.length; i++) {
                        if (applink[i].contains("social")) {
                            url = UrlSchemeHandler.getStringParam(applink, "social");
                        }
                    }
                }

                // A social link is URL-decoded and passed on. Otherwise the ad's click URL is
                // forwarded as cmd_applink. Either way the page then finishes with these params.
                if (url != null) {
                    try {
                        param.put("social_applink", URLDecoder.decode(url, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    param.put("cmd_applink", clickUrl);
                }

                finishBoot(param);
            }

            @Override
            public void openWebPage(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                // Web targets open through the site's openAlbum, with placeholders in the URL
                // filled in. Setting adClicked keeps the timer from finishing the page meanwhile.
                // An empty URL does nothing.
                if (!TextUtils.isEmpty(url)){
                    if (params == null){
                        params = new HashMap<>();
                    }
                    params.put("key_show_url", StatsUploader.replacePlaceholders(context, url));
                    if (bootSite != null) {
                        adClicked = true;
                        bootSite.openAlbum(getContext(), params);
                    }
                }
            }
        });
        // Registers the router and marks this module as current. finishBoot undoes both, and
        // onNotify redoes them.
        RouterHub.register("cmd_boot_ad_page", router);
        RouterHub.setCurrentModule("cmd_boot_ad_page");
    }

    /**
     * 显示本地启动页
     */
    private void showSplash() {
        // The local splash always stays 1300 ms, whatever the default.
        showDuration = 1300;
        this.setBackgroundColor(ThemeColors.getMutedColor());

        splashView = new ImageView(getContext());
        splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        splashView.setImageResource(R.drawable.bootimgpage_splash);
        RelativeLayout.LayoutParams lpSplash = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpSplash.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(splashView, lpSplash);

        // The channel logo sits 58dp from the left and 124dp above the bottom.
        if (splashResId != 0) {
            splashSideView = new ImageView(getContext());
            splashSideView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            splashSideView.setImageResource(splashResId);
            RelativeLayout.LayoutParams lpSplashSide = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lpSplashSide.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpSplashSide.leftMargin = DisplayUtils.dp(58.0f);
            lpSplashSide.bottomMargin = DisplayUtils.dp(124.0f);
            rootLayout.addView(splashSideView, lpSplashSide);
        }
    }

    private void initContent() {
        rootLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams lpRoot = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(rootLayout, lpRoot);

        // With no ad data or in no-ad mode, the splash is shown without reporting impressions.
        // Otherwise show tracking is sent even when the ad has no markup and the splash is used.
        if (this.adData == null || AppConfig.noAdMode) {
            showSplash();
        } else{
            // 上报tjs
            NetworkUtils.sendTjs(getContext(), adData.mShowTjs);

            if (adData.mAdm != null && adData.mAdm.length > 0) {
                // 拉取到广告了，显示广告
                showAdView();
            } else {
                showSplash();
            }
        }
    }

    /***
     * 计时结束：广告未被点击且未发生跳转时，完成本页
     */
    private void onSplashTimeout() {
        // The timer finishes the page only when no ad click or router action has taken over; those
        // paths finish it themselves.
        if (!adClicked && !loginHandled) {
            finishBoot(null);
        }
    }

    /***
     * 完成本页，交由 site 跳转（只执行一次），并注销本页的 router
     * @param params 传递给跳转的参数，可为 null
     */
    private void finishBoot(HashMap<String, Object> params) {
        // Routes at most once. Later calls, such as the timer after a skip tap, only repeat the
        // cleanup below.
        if(pendingExit) {
            bootSite.route(getContext(), params);
            pendingExit = false;
        }

        if(bootView != null) {
            bootView.release();
            bootView = null;
        }
        // Undoes the registration made in initCmdHandler and onNotify.
        RouterHub.unregister("cmd_boot_ad_page");
        RouterHub.setCurrentModule("");
    }

    /**
     * 计时，显示欢迎页一段时间
     */
    private void scheduleTimeout() {
        // Must run after initContent, because showDuration is set there.
        handler.postDelayed(() -> onSplashTimeout(), showDuration);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        if(bootView != null) {
            bootView.onResume();
        }
        // Coming back after the router opened a URL finishes the page.
        if (loginHandled) {
            finishBoot(null);
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }

    @Override
    public void onPageDestroy() {
        // Cancels the pending timeout posted by scheduleTimeout so it cannot fire after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if(bootView != null) {
            bootView.onPause();
            bootView.release();
            bootView = null;
        }
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // params must be non-null. Any value under "boot_img" that is not an AbsBootAdRes leaves
        // adData null, and the splash is shown.
        Object boot_img = params.get("boot_img");
        if(boot_img instanceof AbsBootAdRes) {
            adData = (AbsBootAdRes)boot_img;
            clickUrl = adData.mClick;
            clickTjs = adData.mClickTjs;
        }

        if (AppConfig.welcomeLogoEnabled){
            // 当前存在版本渠道定制的logo展示
            splashResId = BootLogoUtils.getWelcomeLogoRes(getContext());
        }

        // Content and timer are set up here, not in the constructor, because they depend on the ad
        // data passed to this method.
        initContent();

        scheduleTimeout();
    }


    @Override
    public void onNotify(int what, HashMap<String, Object>params) {
        super.onNotify(what, params);

        // Re-registers the router, since finishBoot may have unregistered it. It then finishes the
        // page if an ad click or URL route is pending, passing an empty map rather than null.
        RouterHub.register("cmd_boot_ad_page", router);
        RouterHub.setCurrentModule("cmd_boot_ad_page");

        if (adClicked || loginHandled) {
            finishBoot(new HashMap<>());
        }
    }

    /**
     * 更新点击地址与点击统计
     *
     * @param resp 广告资源，为 null 时不更新
     */
    public void updateAdRes(AbsBootAdRes resp){
        // Only the click target and click tracking change; the ad already on screen and its show
        // tracking are untouched.
        if (resp != null){
            clickUrl = resp.mClick;
            clickTjs = resp.mClickTjs;
        }
    }
}
