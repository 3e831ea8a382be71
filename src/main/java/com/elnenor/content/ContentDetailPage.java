/*
 * Shows one content item as a full-screen page: a cover image, a title, a web page and an optional
 * bottom action button sit inside a scroll view, and back and share header buttons float above it.
 * onEnter reads the entry parameters into fields and then calls initViews, which reads
 * showButtonFlag, title, contentUrl and buttonEnabled, so those must be set first. In detail mode
 * the content appears at once; otherwise animateCoverIn grows the cover from the source rectangle
 * given by viewH, centerX and centerY, and animateCoverOut reverses that before removing the page.
 * Touches pass through dispatchTouchEvent to a SwipeDismissHelper for swipe-to-close, or to a
 * left-edge fling detector in detail mode, while the scroll listener and ScrollIdleTouchListener
 * lock and unlock that swipe. onPagePause destroys the web view, nulls fadeHelper and unregisters
 * the account router, so the views cannot be used after it.
 */
package com.elnenor.content;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.model.ShareHelper;
import app.stat.StatHelper;
import app.ids.touch.ScaleViewBase;

import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.TempFileCache;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.util.AbstractPageListener;
import com.elnenor.account.util.AccountRouter;
import com.elnenor.account.util.RouterHub;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera.helper.PermissionHelper;
import com.elnenor.camera.site.CameraPageDefaultSite;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.site.CameraParamsUtil;
import com.elnenor.camera.site.SocialGateFinishSite;
import com.elnenor.camera21.R;
import com.elnenor.content.cache.SwipeDismissHelper;
import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.content.widget.BottomButtonView;
import com.elnenor.content.widget.ErrorView;
import com.elnenor.content.widget.ObservableScrollView;
import com.elnenor.content.widget.ShareView;
import com.elnenor.content.widget.WebView;
import com.elnenor.content.widget.SlidePanel;
import com.elnenor.framework.MyApplication;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.PointEvaluator;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.view.IconWord;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

public class ContentDetailPage extends IPage implements View.OnClickListener {

    /**
     * Entry source, read from "key_come_from" in onEnter; the value 1 makes isFromCenterEntry
     * true, which changes the camera tab parameters and the bottom button text.
     */
    private int comeFrom = 0;
    /**
     * Read from "key_content_center_4_social_type"; 2 or 4 turns on social mode, and 4 also sends
     * camera requests to CameraPageDefaultSite instead of SocialGateFinishSite.
     */
    private int socialType = 0;

    /**
     * The site is cast to ContentCenterSite, so any other BaseSite throws ClassCastException here.
     * Views are not built in the constructor; they wait for onEnter because they depend on the
     * entry parameters.
     */
    public ContentDetailPage(Context context, BaseSite site) {
        super(context, site);
        pageSite = (ContentCenterSite) site;
        shareManager = new ShareManager(getContext());
        initAccount();
    }

    /**
     * Set to true just before a completed swipe closes the page, and back to false when the swipe
     * snaps back to rest.
     */
    public boolean closing = false;
    private String coverUrl, contentUrl, shareUrl, title;
    /**
     * Source rectangle of the cover animations, set only when onEnter takes the non-detail branch;
     * in detail mode all four stay 0.
     */
    private int screenWidth, viewHeight, centerX, centerY;
    private RelativeLayout contentLayout;
    private ImageView coverImage;
    /**
     * Filled by the Glide callback in setCover_img; both Weixin share buttons refuse to share
     * until it is non-null.
     */
    private Bitmap coverBitmap;
    private ErrorView errorView;
    private WebView webView;
    /**
     * Hosts the scroll view, header buttons, their labels, the bottom button and the share view;
     * onPagePause sets it to null.
     */
    public SlidePanel fadeHelper;
    SwipeDismissHelper touchController;
    /**
     * Called when a swipe animation ends: a non-zero horizontal translation means the page was
     * swiped off screen, so it asks the parent ContentCenterPage to go back, while zero means it
     * snapped back.
     */
    SwipeDismissHelper.SwipeListener animatorCallback = new SwipeDismissHelper.SwipeListener() {
        @Override
        public void onSwipeFinished(Animator animation) {
            // The int cast truncates, so a leftover translation of 0.7 px becomes 0 and counts as
            // snapped back rather than closed.
            if ((int) getTranslationX() != 0) {
                // Posted so onBack runs after the animator has finished its callback; the cast
                // requires the parent to be a ContentCenterPage or null.
                post(new Runnable() {
                    @Override
                    public void run() {
                        closing = true;
                        //关闭当前界面
                        ContentCenterPage contentCenterPage = (ContentCenterPage) getParent();
                        if (contentCenterPage != null)
                            contentCenterPage.onBack();
                    }
                });
            } else {
                closing = false;
            }
        }
    };


    public ShareView shareView;
    private RelativeLayout infoPanel;
    private ImageView shareButton, backButton;
    private BottomButtonView bottomButton;
    /**
     * Lets only one cover animation run at a time; animateCoverIn sets it back to true when it
     * ends, animateCoverOut does not because the page is removed.
     */
    private boolean animationReady = true;

    private boolean shareClicked = false;

    private ProgressDialog loadingDialog;
    private AccountRouter accountManager;
    /**
     * Becomes false after a main-frame load error and true again on reload; while it is false,
     * reaching 100% progress does not hide the error view.
     */
    private boolean pageLoaded = true;
    /**
     * Only the exact strings matter: "1" reserves a bottom margin and later makes the button
     * clickable, "0" hides the button; any other value leaves the button visible but never
     * clickable and without the margin.
     */
    private String showButtonFlag = "0";
    private String filterId, structId, buttonText, clickUrl;
    /**
     * Path of the JPEG that setCover_img writes from the cover bitmap; the btn_shareSina branch
     * shares this file, so it stays empty until the cover has loaded.
     */
    private String shareImagePath;
    private String contentId;

    /**
     * Each share button first calls isNetworkUnavailable, which shows the tip dialog and stops the
     * click when offline. It then checks that the fields it needs are non-empty, shows
     * data_not_load if not, and hands the ShareManager result code to showShareResult.
     */
    ShareView.OnShareClickListener shareClickListener = new ShareView.OnShareClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The two Weixin cases differ only in the boolean passed to shareWebPageWithFlag
                // (false here, true below); both need the decoded cover bitmap, not just its URL.
                case R.id.btn_shareWeixinFriend:
                    if (isNetworkUnavailable())
                        return;
                    if (coverBitmap != null && !TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(title)) {
                        shareManager.shareWebPageWithFlag(getContext(), coverBitmap, shareUrl, title,
                                HomeConfig.strategyTitle, false, new ShareManager.ShareCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        showShareResult(result);
                                    }
                                });
                    } else {
                        ToastUtils.show(getContext(), getStringRes(R.string.data_not_load));
                    }
                    break;
                case R.id.btn_shareWeixin:
                    if (isNetworkUnavailable())
                        return;
                    if (coverBitmap != null && !TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(title)) {
                        shareManager.shareWebPageWithFlag(getContext(), coverBitmap, shareUrl, title,
                                HomeConfig.strategyTitle, true, new ShareManager.ShareCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        showShareResult(result);
                                    }
                                });
                    } else {
                        ToastUtils.show(getContext(), getStringRes(R.string.data_not_load));
                    }
                    break;
                // With a stored user id the share goes out at once; otherwise a login runs first
                // and the same checks and share run in its onSuccess, while onCode ignores failure
                // codes, so a failed login gives no feedback.
                case R.id.btn_shareSina:
                    if (isNetworkUnavailable())
                        return;
                    if (ShareManager.hasUserId(getContext()))  // 调用分享，
                    {
                        if (TextUtils.isEmpty(shareImagePath) || TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(title)) {
                            ToastUtils.show(getContext(), getStringRes(R.string.data_not_load));
                        } else {
                            shareManager.shareImageWithText(getContext(), shareImagePath, title + " " +
                                            HomeConfig.strategyTitle + shareUrl,
                                    new ShareManager.ShareCallback() {
                                        @Override
                                        public void onResult(int result) {
                                            showShareResult(result);
                                        }
                                    });

                        }
                    } else {
                        shareManager.loginSinaWeibo(getContext(), new ShareHelper.AuthListener() {
                            @Override
                            public void onSuccess(String userId, String token, String expires, String unionid, String headUrl) {
                                if (TextUtils.isEmpty(shareImagePath) || TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(title)) {
                                    ToastUtils.show(getContext(), getStringRes(R.string.data_not_load));
                                } else {
                                    shareManager.shareImageWithText(getContext(), shareImagePath, title + " "
                                                    + HomeConfig.strategyTitle + shareUrl,
                                            new ShareManager.ShareCallback() {
                                                @Override
                                                public void onResult(int result) {
                                                    showShareResult(result);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCode(int code) {

                            }
                        });
                    }
                    break;
                // Shares with the remote coverUrl rather than the bitmap or the saved file, so it
                // works before the cover has been downloaded.
                case R.id.btn_shareTwitter:
                    if (isNetworkUnavailable())
                        return;
                    if (TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(title) || TextUtils.isEmpty(shareUrl)) {
                        ToastUtils.show(getContext(), getStringRes(R.string.data_not_load));
                    } else {
                        shareManager.shareTextWithImage(getContext(), coverUrl, title + " " +
                                        HomeConfig.strategyTitle + shareUrl,
                                new ShareManager.ShareCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        showShareResult(result);
                                    }
                                });
                    }
                    break;
                // Needs an access token; without one it logs in first and repeats the same
                // empty-field check and web-link share in onSuccess.
                case R.id.btn_shareQQzone:
                    if (isNetworkUnavailable())
                        return;
                    if (ShareManager.hasAccessToken(getContext())) {
                        if (TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(title) || TextUtils.isEmpty(shareUrl)) {
                            ToastUtils.show(getContext(), getStringRes(R.string.data_not_load));
                        } else {
                            shareManager.shareWebPageToSina(getContext(), HomeConfig.strategyTitle,
                                    coverUrl, title, shareUrl, new ShareManager.ShareCallback() {
                                        @Override
                                        public void onResult(int result) {
                                            showShareResult(result);
                                        }
                                    });
                        }
                    } else {
                        shareManager.loginQq(getContext(), false, new ShareHelper.AuthListener() {
                            @Override
                            public void onSuccess(String userId, String token, String expires, String unionid, String headUrl) {
                                if (TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(title) || TextUtils.isEmpty(shareUrl)) {
                                    ToastUtils.show(getContext(), getStringRes(R.string.data_not_load));
                                } else {
                                    shareManager.shareWebPageToSina(getContext(), HomeConfig.strategyTitle,
                                            coverUrl, title, shareUrl, new ShareManager.ShareCallback() {
                                                @Override
                                                public void onResult(int result) {
                                                    showShareResult(result);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCode(int code) {

                            }
                        });
                    }
                    break;
                // Shares title, strategyTitle, cover URL and link as a web page without any login
                // or token check.
                case R.id.btn_shareQQ:
                    if (isNetworkUnavailable())
                        return;
                    if (TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(title) || TextUtils.isEmpty(shareUrl)) {
                        ToastUtils.show(getContext(), getStringRes(R.string.data_not_load));
                    } else {
                        shareManager.shareWebPage(getContext(), title, HomeConfig.strategyTitle,
                                coverUrl, shareUrl, new ShareManager.ShareCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        showShareResult(result);
                                    }
                                });
                    }
                    break;
                // Hides the share panel but leaves it attached to fadeHelper, so the next share
                // tap reuses the same view.
                case R.id.iv_closeShare:
                    shareView.setShown(false);
                    break;
            }
        }
    };

    private ContentCenterSite pageSite;
    private ShareManager shareManager;
    /**
     * True when onEnter got key_content_center_is_detial set to true; it turns off the swipe
     * helper and turns on the left-edge fling that closes the page.
     */
    private boolean isDetail = false;
    /**
     * Set when the share view is first attached and cleared by its onOpenFinished callback; while
     * it is true, onInterceptTouchEvent takes every touch away from the children.
     */
    private boolean touchBlocked;
    /**
     * Read from "enable_button"; when false the bottom button ignores taps, and in social mode
     * from the center entry it shows the disabled label.
     */
    private boolean buttonEnabled = true;
    /**
     * Created on the first offline check and reused afterwards.
     */
    private AlbumTipDialog networkDialog;

    /**
     * Nulls the dialog only after dismissing it, so showLoading builds a new one next time; a
     * dialog that exists but is not showing is kept.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private String getStringRes(@StringRes int id) {
        return ResourceUtils.getStringFormatted(getContext(), id);
    }


    /**
     * Builds the AccountRouter once and routes its page, web and loading requests to pageSite and
     * the loading dialog. It registers under "cmd_content_detial_page" and makes that the current
     * module; onNotify registers again and onPagePause unregisters.
     */
    private void initAccount() {
        if (accountManager == null) {
            accountManager = new AccountRouter(getContext());
            accountManager.setRouter(new AbstractPageListener() {
                @Override
                public void openPage(Context context, int pageType, @Nullable Class<? extends BaseSite> site, @Nullable HashMap<String, Object> params, @Nullable String... extra) {

                    if (pageSite != null) {

                        // Camera sites include subclasses of CameraPageSite; their parameters are
                        // adjusted and a permission request runs before they open, while all other
                        // sites open directly below.
                        if (site != null && CameraPageSite.class.isAssignableFrom(site)) {
                            if (params == null) {
                                params = new HashMap<>();
                            }
                            // From the center entry the tab values start at arr 3, show 1, and
                            // social mode overrides arr to 1; for example comeFrom 1 and
                            // socialType 2 give arr 1, show 1, the hide-button parameters,
                            // key_social_camera_mode 1 and SocialGateFinishSite.
                            if (isFromCenterEntry()) {
                                params.put("camera_tab_type_arr", 3);
                                params.put("camera_tab_type_show", 1);
                                if (isSocialMode()) {
                                    params.put("camera_tab_type_arr", 1);
                                    params.put("camera_tab_type_show", 1);
                                }
                            }
                            if(isSocialMode()){
                                // addHideButtonParams returns a map, and that result replaces
                                // params, so later puts go into whatever map it returned.
                                params = CameraParamsUtil.addHideButtonParams(params);
                                params.put("key_social_camera_mode",1);//打开相机时标识相机为社交模式
                                site = SocialGateFinishSite.class;
                                if (socialType == 4)
                                    site = CameraPageDefaultSite.class;
                            }
                            // Any request carrying key_camera_layout_id gets camera_tab_type_show
                            // 1, whatever the entry source or mode.
                            if(params.containsKey("key_camera_layout_id")){
                                params.put("camera_tab_type_show", 1);
                            }

                            // Copies into final locals because site and params were reassigned
                            // above and the anonymous callback can only capture final values.
                            final Class<? extends BaseSite> finalSite = site;
                            final HashMap<String, Object> finalParams = params;
                            // The camera page opens only from onGranted; onDenied returns false
                            // and nothing opens.
                            PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
                                @Override
                                public boolean onGranted() {
                                    if (pageSite != null) {
                                        pageSite.openSite(getContext(), pageType, finalSite, finalParams);
                                    }
                                    return true;
                                }

                                @Override
                                public boolean onDenied() {
                                    return false;
                                }
                            });

                        } else {
                            pageSite.openSite(getContext(), pageType, site, params);
                        }
                    }

                }

                @Override
                public void openWebPage(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                    if (pageSite != null) {
                        pageSite.openShowUrl(getContext(), url, params);
                    }
                }

                @Override
                public void onStop() {
                    dismissLoading();
                }

                @Override
                public void onFinish() {
                    showLoading();
                }
            });
            RouterHub.register("cmd_content_detial_page", accountManager);
            RouterHub.setCurrentModule("cmd_content_detial_page");
        }
    }

    /**
     * Builds the whole view tree and starts loading contentUrl; onEnter calls it after reading the
     * parameters because the bottom margin, button visibility, title text and URL come from those
     * fields.
     */
    private void initViews() {
        touchController = new SwipeDismissHelper(this);
        touchController.setListener(animatorCallback);

        fadeHelper = new SlidePanel(this, DimensionScaler.fitHeight1080(300));

        shareView = new ShareView(getContext());
        shareView.setShareViewOnClickListener(shareClickListener);
        // Clearing touchBlocked when the open animation finishes gives touches back to the share
        // view and the page.
        shareView.setAnimatorCallBack(new ShareView.AnimatorCallback() {
            @Override
            public void onOpenFinished() {
                touchBlocked = false;
            }

            @Override
            public void close() {

            }
        });
        /**
         * 进度条初始化
         */
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DimensionScaler.fitHeight1080(8));
        // A horizontal bar with max 100 matches the 0 to 100 range that WebChromeClient reports in
        // onProgressChanged.
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.process_bar_states));

        progressBar.setMax(100);
        progressBarParams.gravity = Gravity.TOP;
        this.addView(progressBar, progressBarParams);

        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView = new ObservableScrollView(getContext());
        scrollView.setScrollViewListener(scrollListener);
        // After the finger lifts, this listener polls the scroll offset and unlocks the swipe
        // helper once scrolling stops; it also consumes touches while the page is being dragged.
        scrollView.setOnTouchListener(new ScrollIdleTouchListener(this));
        scrollView.setSmoothScrollingEnabled(false);
        // The margin matches the 150-unit height of the bottom button, so the end of the scrolled
        // content is not covered by it.
        if (showButtonFlag.equals("1")) {
            scrollParams.bottomMargin = DimensionScaler.fitHeight1080(150);
        }
        scrollView.setLayoutParams(scrollParams);
        fadeHelper.addContent(scrollView);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.ic_return);
        backButton.setVisibility(View.GONE);
        backButton.setOnTouchListener(touchClickListener);
        FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Adds the status bar height when there is one; the cast requires the context to be an
        // Activity.
        backButtonParams.topMargin = DimensionScaler.fitHeight1080(35) + (DisplayUtils.hasStatusBar ? DisplayUtils.statusBarHeight((Activity) getContext()) : 0);
        backButtonParams.leftMargin = DimensionScaler.fitHeight1080(32);
        backButton.setLayoutParams(backButtonParams);
        fadeHelper.addContent(backButton);
        TextView backWord = IconWord.beside(backButton, R.string.back);
        CommonPage.actsAsIcon(backWord, backButton); // a finger on the word is on the back
        fadeHelper.addContent(backWord);

        /*分享按钮*/
        shareButton = new ImageView(getContext());
        shareButton.setImageResource(R.drawable.ic_content_share);
        shareButton.setOnTouchListener(touchClickListener);
        shareButton.setVisibility(View.GONE);
        FrameLayout.LayoutParams shareButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareButtonParams.gravity = Gravity.TOP | Gravity.RIGHT;
        shareButtonParams.topMargin = DimensionScaler.fitHeight1080(35) + (DisplayUtils.hasStatusBar ? DisplayUtils.statusBarHeight((Activity) getContext()) : 0);
        shareButtonParams.rightMargin = DimensionScaler.fitHeight1080(32);
        shareButton.setLayoutParams(shareButtonParams);
        fadeHelper.addContent(shareButton);
        TextView shareWord = IconWord.beside(shareButton, R.string.share);
        ((FrameLayout.LayoutParams) shareWord.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT; // left of it
        ((FrameLayout.LayoutParams) shareWord.getLayoutParams()).rightMargin = shareButtonParams.rightMargin + shareButton.getDrawable().getIntrinsicWidth();
        CommonPage.actsAsIcon(shareWord, shareButton);
        fadeHelper.addContent(shareWord);

        /*ScrollView*/
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout = new RelativeLayout(getContext());
        scrollView.addView(contentLayout, contentLayoutParams);
        // FOCUS_BLOCK_DESCENDANTS keeps focus away from the child views, so a web view that takes
        // focus cannot make the scroll view jump to it.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        /*PictureView*/
        RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
                DisplayUtils.screenWidth(), DisplayUtils.screenWidth());
        // Starts as a square of screen width by screen width with a placeholder image;
        // animateCoverIn and animateCoverOut overwrite its size and margins every frame.
        coverImage = new ImageView(getContext());
        coverImage.setImageResource(R.drawable.ic_man_empty);
        coverImage.setOnClickListener(this);
        coverImage.setId(R.id.contentdetail_page_cover);
        contentLayout.addView(coverImage, picParams);

        /*infoPanel*/
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(DisplayUtils.screenWidth(), LayoutParams.MATCH_PARENT);
        infoPanel = new RelativeLayout(getContext());
        // The cover's id anchors this rule, which keeps the text and web content below the cover.
        infoParams.addRule(RelativeLayout.BELOW, R.id.contentdetail_page_cover);
        infoPanel.setBackgroundColor(Color.BLACK);
        contentLayout.addView(infoPanel, infoParams);

        /*内容页面主体*/
        RelativeLayout.LayoutParams contentHolderParams = new RelativeLayout.LayoutParams(DisplayUtils.screenWidth(), LayoutParams.WRAP_CONTENT);
        LinearLayout contentHolder = new LinearLayout(getContext());
        contentHolder.setOrientation(LinearLayout.VERTICAL);
        contentHolder.setBackgroundColor(ThemeColors.getWhiteColor());
        infoPanel.addView(contentHolder, contentHolderParams);

        LinearLayout.LayoutParams bigTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bigTitleParams.topMargin = DimensionScaler.fitHeight1080(150);
        bigTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
        TextView bigTitle = new TextView(getContext());
        bigTitle.setId(R.id.contentDetail_bigTitle);
        bigTitle.setGravity(Gravity.CENTER);
        bigTitle.setTextColor(ThemeColors.getBlackColor());
        bigTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        bigTitle.setText(title);
        contentHolder.addView(bigTitle, bigTitleParams);

        LinearLayout.LayoutParams webHolderParams = new LinearLayout.LayoutParams(DisplayUtils.screenWidth(), LayoutParams.MATCH_PARENT);
        webHolderParams.topMargin = DimensionScaler.fitHeight1080(122);
        RelativeLayout webHolder = new RelativeLayout(getContext());
        contentHolder.addView(webHolder, webHolderParams);

        webView = new WebView(getContext());
        webView.setBackgroundColor(ThemeColors.getWhiteColor());
        // On API 21 and above both the scroll view and the web view use software layers, and the
        // web view accepts third-party cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setDrawingCacheEnabled(false);
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        // The error view starts in its loading state with its message hidden; its reload view is
        // wired to touchClickListener, which resets it and reloads the page.
        int errorH = DimensionScaler.fitHeight1080(500);
        errorView = new ErrorView(getContext());
        errorView.getmReloadView().setOnTouchListener(touchClickListener);
        errorView.getmErrorView().setVisibility(View.INVISIBLE);
        errorView.setLoading(true);
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, errorH);
        errorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        webHolder.addView(errorView, errorParams);

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (NetworkUtils.CacheChecker.isAvailable((getContext()))) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);            // 设置 缓存模式
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);                                                     // 开启 DOM storage API 功能
        webSettings.setDatabaseEnabled(true);                                                       //开启 database storage API 功能
        webSettings.setAppCacheMaxSize(41943040L);                                                  //设置最大缓存
        webSettings.setUseWideViewPort(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSaveFormData(false);                                                         //不保存表单数据
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCachePath(AppDirs.getWebCacheDir());

        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The URL loads before the web view is added to the layout; contentUrl is null if onEnter
        // did not receive "content_url".
        webView.loadUrl(contentUrl);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(DisplayUtils.screenWidth(), LayoutParams.WRAP_CONTENT);
        webHolder.addView(webView, webViewParams);
        // At 100% the progress bar hides, and the error view hides too unless a main-frame error
        // set pageLoaded to false; any lower progress shows the bar again, as happens after a
        // reload.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                progressBar.setProgress(newProgress);//进度条的更新
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (pageLoaded) {
                        errorView.setLoading(false);
                        errorView.setVisibility(View.GONE);
                    }
                } else if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(android.webkit.WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            /**API < 23**/
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                errorView.setLoading(false);
                errorView.getmErrorView().setVisibility(View.VISIBLE);
                errorView.setmErrorViewText(ContentDetailPage.this.getResources().getString(R.string.loading_fail));
                errorView.getmReloadView().setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                pageLoaded = false;
                errorView.setVisibility(View.VISIBLE);
            }
            /**API >= 23**/
            @TargetApi(23)
            @Override
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the error view; a failed image or script
                // inside the page is ignored. Setting pageLoaded to false keeps the 100% progress
                // callback from hiding the error again.
                if (request.isForMainFrame()) {
                    errorView.setLoading(false);
                    errorView.getmErrorView().setVisibility(View.VISIBLE);
                    errorView.setmErrorViewText(ContentDetailPage.this.getResources().getString(R.string.loading_fail));
                    errorView.getmReloadView().setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    pageLoaded = false;
                    errorView.setVisibility(View.VISIBLE);
                }
            }

        });

        // The button starts not clickable; showContentViews or the end of animateCoverIn makes it
        // clickable when showButtonFlag is "1".
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1080(150));
        buttonParams.gravity = Gravity.BOTTOM;
        bottomButton = new BottomButtonView(getContext());
        if (showButtonFlag.equals("0")) {
            bottomButton.setVisibility(View.GONE);
        }
        refreshButtonText();
        bottomButton.setClickable(false);
        bottomButton.setTextColor(Color.WHITE);
        bottomButton.setLayoutParams(buttonParams);
        setButtonBackground();
        bottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A disabled button ignores taps silently; the label is the only feedback.
                if (!buttonEnabled)
                    return;

                // The click URL goes through RouterHub under this page's router key, and
                // jumpRequested records that a jump started.
                if (!TextUtils.isEmpty(clickUrl)) {
                    jumpRequested = true;
                    RouterHub.launch(getContext(), "cmd_content_detial_page", clickUrl);
                } else
                    ToastUtils.show(getContext(), getResources().getString(R.string.not_find_the_resource));
            }
        });
        fadeHelper.addContent(bottomButton);

        /*顶部透明区域，双击回到顶部*/
        FrameLayout.LayoutParams clickParams = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(700), DimensionScaler.fitHeight1920Ratio(114));
        {
            View blankView = new View(getContext());
            blankView.setAlpha(0);
            clickParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            blankView.setLayoutParams(clickParams);
            addView(blankView);
            blankView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousTapTime = lastTapTime;
                    lastTapTime = System.currentTimeMillis();
                    if (lastTapTime - previousTapTime < 300) {
                        lastTapTime = 0;
                        previousTapTime = 0;
                        scrollHandler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }

    private long lastTapTime;
    private long previousTapTime;
    private boolean headerVisible = true;
    private ObservableScrollView scrollView;
    /**
     * Logs every scroll change, locks swipe-to-close after a large jump toward the top, and fades
     * the header buttons in or out by scroll direction.
     */
    ObservableScrollView.ScrollListener scrollListener = new ObservableScrollView.ScrollListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scroll, int x, int y, int oldX, int oldY) {
            Log.d("ContentDetailPage", "onScrollChanged: " + x + " " + y + " " + oldX + " " + oldY);
            // A jump of more than 50 dp toward the top in a single step locks the swipe helper;
            // ScrollIdleCallback unlocks it once the scroll offset stops changing after the finger
            // lifts.
            if (oldY - y > DisplayUtils.dpToPx(50.0F)) {
                touchController.setLocked(true);
            }
            // Moves of 20 px or less change nothing, so small jitters do not flicker the header;
            // headerVisible keeps each fade from repeating while the scroll keeps going the same
            // way.
            if (oldY > y && oldY - y > 20) {
                if (!headerVisible) {
                    backButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    AnimUtils.animate(shareButton, 100, 0, 1, 0, 0, null);
                    AnimUtils.animate(backButton, 100, 0, 1, 0, 0, null);
                    headerVisible = true;
                }
            } else if (oldY < y && y - oldY > 20) {
                if (headerVisible) {
                    AnimUtils.animate(backButton, 150, 1, 0, 0, 0, null);
                    AnimUtils.animate(shareButton, 150, 1, 0, 0, 0, null);
                    backButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    headerVisible = false;
                }
            }
        }
    };
    /**
     * Message 2 comes from the top-strip double tap: it smooth-scrolls to the top and shows the
     * header buttons again.
     */
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2) {
                scrollView.smoothScrollTo(0, 0);
                backButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                AnimUtils.animate(shareButton, 100, 0, 1, 0, 0, null);
                AnimUtils.animate(backButton, 100, 0, 1, 0, 0, null);
                headerVisible = true;
            }
            return true;
        }
    });

    /**
     * Handles share, back and reload taps. The share view is attached on the first share tap, and
     * touchBlocked holds touches until its open animation finishes.
     */
    private ScaleViewBase touchClickListener = new ScaleViewBase() {
        @Override
        public void onClick(View v) {
            if (v == shareButton) {
                if (shareView.getParent() == null) {
                    touchBlocked = true;
                    fadeHelper.addContent(shareView);
                }
                shareView.setShown(true);
                shareClicked = true;
            } else if (v == backButton) {
                //关闭当前界面
                ContentCenterPage contentCenterPage = (ContentCenterPage) getParent();
                // The cast assumes this page sits inside a ContentCenterPage.
                contentCenterPage.onBack();
            }
            // Reload puts the error view back into its loading state, shows and reloads the web
            // view and fetches the cover again; pageLoaded goes back to true so the next 100%
            // progress can hide the error view.
            if (v == errorView.getmReloadView()) {
                //刷新
                errorView.getmReloadView().setVisibility(View.GONE);
                errorView.getmErrorView().setVisibility(View.INVISIBLE);
                errorView.setLoading(true);
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    setCover_img(coverUrl);
                    pageLoaded = true;
                }
            }
        }
    };

    /**
     * Reaches the same visible state as the end of animateCoverIn without any animation; detail
     * mode uses it.
     */
    private void showContentViews() {
        infoPanel.setVisibility(View.VISIBLE);
        if (showButtonFlag.equals("1")) {
            setButtonBackground();
            refreshButtonText();
            bottomButton.setClickable(true);
        }
        shareButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }


    /**
     * Reuses an existing dialog; it cannot be cancelled by the user, so it stays until
     * dismissLoading runs.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(getResources().getString(R.string.loading));
        }
        loadingDialog.show();
    }

    private boolean dataLoaded = false;


    /**
     * Grows the cover from the source rectangle to a square at the top-left while moving it. On
     * screens narrower than DisplayUtils.coverSize the size overshoots by 50 and settles back over
     * 550 ms, and the position passes through top -50.
     */
    private void animateCoverIn(String url) {
        if (!animationReady) {
            return;
        }
        animationReady = false;
        // setCover_img sets CENTER_CROP right away, so the FIT_XY set below for narrow screens
        // replaces it.
        setCover_img(url);
        coverImage.clearAnimation();

        final int coverSizeWithOffset = DisplayUtils.coverSize;
        final int coverSize;
        // Worked example: coverSize 1080 and screenWidth 720 give coverSize 1130, so the size path
        // is (720, viewH), then (1130, 1130), then (1080, 1080).
        if (screenWidth < coverSizeWithOffset) {
            coverSize = coverSizeWithOffset + 50;
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            coverSize = coverSizeWithOffset;
        }

        ValueAnimator sizeAnim;
        if (coverSize > coverSizeWithOffset) {
            sizeAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(screenWidth, viewHeight),
                    new Point(coverSize, coverSize), new Point(coverSizeWithOffset, coverSizeWithOffset)
            );
            sizeAnim.setDuration(550);
        } else {
            sizeAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(screenWidth, viewHeight),
                    new Point(coverSize, coverSize));
            sizeAnim.setDuration(350);
        }
        // Each frame writes the animated point into the layout params as width and height, and
        // setLayoutParams triggers a new layout.
        sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point value = (Point) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                params.height = value.y;
                params.width = value.x;
                coverImage.setLayoutParams(params);
            }
        });

        int targetLeft = 0;
        int targetTop = 0;
        // Shifts the start left by half the difference between cover size and screen width; for
        // example centerX 300 with 1080 and 720 gives 300 - 180 = 120.
        int translationX = centerX - (DisplayUtils.coverSize - screenWidth) / 2;
        ValueAnimator moveAnim;
        if (coverSize > coverSizeWithOffset) {
            moveAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(translationX, centerY),
                    new Point(targetLeft, -50), new Point(targetLeft, targetTop));
        } else {
            moveAnim = ValueAnimator.ofObject(new PointEvaluator(), new Point(translationX, centerY),
                    new Point(targetLeft, targetTop));
        }
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point value = (Point) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                params.topMargin = value.y;
                params.leftMargin = value.x;
                coverImage.setLayoutParams(params);
            }
        });
        moveAnim.setDuration(350);

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alphaVal = Float.valueOf("" + animation.getAnimatedValue());
            }
        });
        alphaAnim.setStartDelay(200);
        alphaAnim.setDuration(150);

        // The decelerate interpolator on the set applies to all three animators; the start
        // callback makes the page background transparent, and the end callback shows the panel and
        // header and allows the next animation.
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverImage.clearAnimation();
                animationReady = true;
                infoPanel.setVisibility(View.VISIBLE);
                if (showButtonFlag.equals("1")) {
                    setButtonBackground();
                    refreshButtonText();
                    bottomButton.setClickable(true);
                }
                shareButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Size and move start together, and the alpha animator starts with move but waits its 200
        // ms start delay.
        set.play(sizeAnim).with(moveAnim);
        set.play(moveAnim).with(alphaAnim);
        set.start();
    }

    /**
     * 设置底部按钮背景
     */
    private void setButtonBackground() {
        if (bottomButton != null) {
            bottomButton.setBackgroundResource(R.drawable.dialog_rect_confirm_btn_gradient);
        }
    }

    /**
     * 刷新按钮文字
     * 1. 来自相机且为社交模式，按按钮是否可用显示
     * 2. 其他，显示传入的按钮文字
     */
    private void refreshButtonText() {
        if (bottomButton != null) {
            String res = "";
            // Only the center entry in social mode picks one of the two fixed labels by
            // buttonEnabled; every other case shows buttonText, or an empty label when it is null
            // or empty.
            if (isFromCenterEntry()) {
                if (isSocialMode()) {
                    res = buttonEnabled ?
                            getResources().getString(R.string.socialStrategy_btn_click_enable_str) :
                            getResources().getString(R.string.socialStrategy_btn_click_disenable_str);
                    bottomButton.setText(res);
                } else {
                    res = TextUtils.isEmpty(buttonText) ? "" : buttonText;
                    bottomButton.setText(res);
                }
            } else {
                res = TextUtils.isEmpty(buttonText) ? "" : buttonText;
                bottomButton.setText(res);
            }
        }
    }

    /**
     * Loads the cover asynchronously as a bitmap. Once it arrives, it stores the bitmap, writes it
     * as a quality-100 JPEG to the activity temp path plus "_share.jpg", overwriting any earlier
     * file, and shows it. If the load fails, the earlier bitmap and path stay as they were.
     */
    private void setCover_img(String url) {
        Glide.with(getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                coverBitmap = resource;
                shareImagePath = TempFileCache.obtainActivityPath(getContext()) + "_share.jpg";
                ImageUtils.WriteJpg(coverBitmap, 100, shareImagePath);
                coverImage.setImageBitmap(coverBitmap);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        // The scale type and visibility are set at once, before the bitmap arrives, so the
        // placeholder image shows in the meantime.
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBack() {
    }

    @Override
    public boolean onPageResult(int siteID, int requestCode, Intent data) {
        // Passes activity results to ShareManager first, since the login and share flows above
        // finish through them.
        shareManager.onActivityResult(siteID, requestCode, data);
        return super.onPageResult(siteID, requestCode, data);
    }

    /**
     * Tears the page down: it detaches the web view, swaps in an empty document before destroying
     * it, releases both managers and the dialog, and unregisters the router. After this webView
     * and fadeHelper are null, so code that uses them must not run afterwards.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        fadeHelper = null;
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.destroy();
        webView = null;
        if (accountManager != null) {
            accountManager.release();
            accountManager = null;
        }
        if (shareManager != null) {
            shareManager.release();
        }
        dismissLoading();
        RouterHub.unregister("cmd_content_detial_page");
        RouterHub.setCurrentModule("");
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
    }

    /**
     * Plays animateCoverIn in reverse: the cover shrinks back from a coverSize square at the
     * top-left to the source rectangle. It fades from 1 to 0 between 250 and 350 ms, hides the
     * panels at the start, and at the end runs onPagePause and removes this page from its parent
     * ContentCenterPage.
     */
    public void animateCoverOut() {
        if (!animationReady) {
            return;
        }
        animationReady = false;

        coverImage.setVisibility(View.VISIBLE);
        coverImage.clearAnimation();

        ValueAnimator sizeAnim = ValueAnimator.ofObject(
                new PointEvaluator(),
                new Point(DisplayUtils.coverSize, DisplayUtils.coverSize),
                new Point(screenWidth, viewHeight)
        );
        sizeAnim.setInterpolator(new DecelerateInterpolator());
        sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point value = (Point) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                params.height = value.y;
                params.width = value.x;
                coverImage.setLayoutParams(params);
            }
        });
        sizeAnim.setDuration(350);

        int targetLeft = 0;
        int targetTop = 0;
        // Uses the same start point as animateCoverIn, so the cover returns to where it came from;
        // in detail mode centerX, centerY, screenWidth and viewHeight are 0.
        int translationX = centerX - (DisplayUtils.coverSize - screenWidth) / 2;
        ValueAnimator moveAnim = ValueAnimator.ofObject(
                new PointEvaluator(),
                new Point(targetLeft, targetTop),
                new Point(translationX, centerY)
        );
        moveAnim.setInterpolator(new DecelerateInterpolator());
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point value = (Point) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                params.topMargin = value.y;
                params.leftMargin = value.x;
                coverImage.setLayoutParams(params);
            }
        });
        moveAnim.setDuration(350);

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = Float.valueOf("" + animation.getAnimatedValue());
                coverImage.setAlpha(value);
            }
        });
        alphaAnim.setDuration(100);
        alphaAnim.setStartDelay(250);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                infoPanel.setVisibility(View.GONE);
                bottomButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onPagePause();
                coverImage.clearAnimation();
                setVisibility(View.GONE);
                ((ContentCenterPage) getParent()).removeView(ContentDetailPage.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // All three animators start together; only alpha waits, through its start delay.
        set.play(sizeAnim).with(moveAnim).with(alphaAnim);
        set.start();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
    }

    /**
     * Set to true when the bottom button launches clickUrl through RouterHub.
     */
    boolean jumpRequested = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe helper gets every event but acts only while the share panel is hidden and the
        // page is not in detail mode; detail mode uses the fling detector, built on first use,
        // instead.
        touchController.setEnabled(!shareView.getShown() && !isDetail);
        touchController.handleTouchEvent(ev);
        if (isDetail && !shareView.getShown()) {
            if (flingListener == null) {
                flingListener = new FlingGestureListener();
                gestureDetector = new GestureDetector(getContext(), flingListener);
            }
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private FlingGestureListener flingListener;
    private GestureDetector gestureDetector;

    /**
     * 是否为社交模式
     */
    public boolean isSocialMode() {
        return socialType == 2
                || socialType == 4;
    }

    /**
     * Reads the entry parameters, builds the views, then shows the content at once or animates the
     * cover in. A null map builds nothing. The enable_button and key_content_center_is_detial
     * values are cast to boolean, so a value of another type throws ClassCastException.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null) {
            if (params.containsKey("struct_id")) {
                structId = (String) params.get("struct_id");
            }
            if (params.containsKey("filter_id")) {
                filterId = (String) params.get("filter_id");
            }
            if (params.containsKey("show_button")) {
                showButtonFlag = (String) params.get("show_button");
            }
            if (params.containsKey("enable_button")) {
                buttonEnabled = (boolean) params.get("enable_button");
            }
            if (params.containsKey("bottonText")) {
                buttonText = (String) params.get("bottonText");
            }
            if (params.containsKey("click_url")) {
                clickUrl = (String) params.get("click_url");
            }
            if (params.containsKey("id")) {
                contentId = params.get("id").toString();
            }
            if (params.containsKey("cover_url")) {
                coverUrl = (String) params.get("cover_url");
            }
            if (params.containsKey("content_url")) {
                contentUrl = params.get("content_url").toString();
            }
            if (params.containsKey("share_url")) {
                shareUrl = params.get("share_url").toString();
            }
            if (params.containsKey("title")) {
                title = (String) params.get("title");
            }

            //社交类型
            Object obj = params.get("key_content_center_4_social_type");
            if (obj != null && obj instanceof Integer) {
                socialType = (int) obj;
            }
            //来源
            Object objCameta = params.get("key_come_from");
            if (objCameta != null && objCameta instanceof Integer) {
                comeFrom = (int) objCameta;
            }

            initViews();
            // If this key is present but false, neither branch runs, so no cover is loaded and the
            // panels are not revealed.
            if (params.containsKey("key_content_center_is_detial")) {
                isDetail = (boolean) params.get("key_content_center_is_detial");
                if (isDetail) {
                    setCover_img(coverUrl);
                    showContentViews();
                    if (touchController != null) {
                        touchController.setEnabled(false);
                    }
                }
            } else {
                // Without the detail key, viewH, centerX and centerY must be present as Integers;
                // a missing one throws NullPointerException when it is unboxed.
                viewHeight = (int) params.get("viewH");
                centerX = (int) params.get("centerX");
                centerY = (int) params.get("centerY");
                screenWidth = DisplayUtils.screenWidth();
                animateCoverIn(coverUrl);
            }
        }
        // The page name is the literal plus "_" plus the title; a null title becomes the text
        // "null".
        StatHelper.onPageStart(MyApplication.getApp(), "内容详情页" + "_" + title);
    }

    /**
     * 当前页面是否来自相机发现页
     *
     * @return
     */
    public boolean isFromCenterEntry() {
        return comeFrom == 1;
    }

    @Override
    public void onNotify(int siteID, HashMap<String, Object> params) {
        // Registers this page's router again each time the page is notified, so routing returns to
        // its accountManager after another module has been current.
        RouterHub.register("cmd_content_detial_page", accountManager);
        RouterHub.setCurrentModule("cmd_content_detial_page");
        super.onNotify(siteID, params);
    }

    /**
     * Returns true when offline. The tip dialog is created once and is shown only while this
     * page is hosted in a ContentCenterPage.
     */
    public boolean isNetworkUnavailable() {
        if (!NetworkUtils.CacheChecker.isAvailable(getContext())) {
            if (networkDialog == null) {
                networkDialog = AlbumTipDialog.obtain(getContext(), 2);
                networkDialog.setTipText(getContext().getResources().getString(R.string.network_worse));
            }
            if (getParent() instanceof ContentCenterPage) {
                networkDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * ShareManager result codes: 1 is success, 2 is failure, 3 is cancel; any other code shows
     * nothing.
     */
    private void showShareResult(int result) {
        switch (result) {
            case 1:
                ToastUtils.show(getContext(), getStringRes(R.string.shareSuccess));
                break;
            case 2:
                ToastUtils.show(getContext(), getStringRes(R.string.shareFail));
                break;
            case 3:
                ToastUtils.show(getContext(), getStringRes(R.string.shareCancel));
                break;
            default:
                break;
        }
    }

    /**
     * Unlike touchClickListener, this share branch shows the panel before attaching it, attaches
     * it on every call and leaves touchBlocked unchanged.
     */
    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            shareView.setShown(true);
            fadeHelper.addContent(shareView);
            shareClicked = true;
        }
        if (v == backButton) {
            //关闭当前界面
            ContentCenterPage contentCenterPage = ((ContentCenterPage) getParent());
            contentCenterPage.onBack();
        }
    }

    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Worked example on a 1080 px screen: the fling must start left of x 108, move right by
         * more than dp(120), for example from 50 to 500 if that is 360 px, drift vertically by
         * less than dp(120) and be faster than 1000 px/s horizontally.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 从屏幕左边缘向右快速滑动，竖直偏移受限
            if (e1.getRawX() < (DisplayUtils.screenWidth() / 10) &&
                    (e1.getRawX() - e2.getRawX()) < DisplayUtils.dp(-120) &&
                    Math.abs(e1.getRawY() - e2.getRawY()) < DisplayUtils.dp(120) &&
                    Math.abs(velocityX) > 1000) {
                // Posted so the page closes after the current touch dispatch has finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (getParent() instanceof ContentCenterPage) {
                            ((ContentCenterPage) getParent()).onBack();
                        }
                    }
                });
            }
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the share view is opening, every touch is intercepted; otherwise the page
        // intercepts only while the swipe helper reports a drag in progress.
        if (touchBlocked) {
            return true;
        }
        return touchController.isDragging();
    }

}
