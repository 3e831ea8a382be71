/*
 * Shows a full-screen web page inside a slide-to-close page, with a thin progress bar at the top,
 * a spinning loading icon, a back button and a failure panel with a retry button. onEnter picks
 * the address and then builds every view and starts the load. Progress callbacks and error
 * callbacks share the loadSucceeded flag to decide whether the web view or the failure panel is
 * shown. onPagePause destroys the web view and the share helper, which is why the later callbacks
 * check webView for null.
 */
package com.elnenor.edit.widget.face;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.ConfigStorage;

import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.SlideClosePage;
import com.elnenor.camera21.R;
import com.elnenor.edit.callback.FaceShapeIntroSite;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PressScaleTouchListener;

import java.util.HashMap;

public class FacesShapeIntroducedPage extends SlideClosePage {

    /**
     * Picks one of four page addresses from two checks: whether the app config is in debug, and
     * whether the user mode is female. For example, a release build with a non-female mode takes
     * the last branch.
     */
    public static String getFacesShapeIntApi() {
        return ConfigStorage.isDebug(MyApplication.getApp())
                ? SettingStorage.getAppUserMode() == AppUserMode.female
                    ? "http://beta.portal.example/camera21_beta/wap/public/index.php?r=Softtext/Feature&key=newTaller"
                    : "https://beta.portal.example/beauty/app/wap/camhomme/beta/public/index.php?r=softtext/Feature&key=taller"
                : SettingStorage.getAppUserMode() == AppUserMode.female
                ? "http://wap.portal.example/index.php?r=Softtext/Feature&key=newTaller"
                : "https://home.portal.example/?r=softtext/feature&key=taller";
    }

    /**
     * Set in onEnter before initViews runs, because initViews loads it at once and the retry
     * button loads it again.
     */
    private String url;
    /**
     * The site passed to the constructor, cast to FaceShapeIntroSite; any other site type makes
     * the constructor throw ClassCastException.
     */
    private FaceShapeIntroSite pageSite;
    private Context context;
    private WebView webView;
    private RelativeLayout contentLayout;
    private ImageView loadingIcon;
    private ImageView backButton;
    private LinearLayout errorLayout;
    private TextView retryButton;
    private ShareManager shareHelper;
    private ObjectAnimator loadingAnimator;
    /**
     * Starts true and is cleared by a main-frame load error. Only the retry button sets it back,
     * so a failed load keeps the failure panel up even after progress reaches 100.
     */
    private boolean loadSucceeded = true;

    public FacesShapeIntroducedPage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        pageSite = (FaceShapeIntroSite) site;
        setBackgroundColor(0xffffffff);
    }

    /**
     * Builds the whole view tree in a fixed order. The progress bar and contentLayout are added
     * first, and the back button and its label after them, so the back controls are drawn above
     * the content. It ends by configuring the web view, starting the load and adding the web view
     * last.
     */
    private void initViews() {
        shareHelper = new ShareManager(context);
        FrameLayout.LayoutParams flp;
        flp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DimensionScaler.fitHeight1080(8));
        final ProgressBar bar =
                new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.process_bar_states));
        bar.setMax(100);
        flp.gravity = Gravity.TOP;
        // Moves the bar down by the status bar height when the status bar inset applies, so the
        // bar sits below that inset.
        flp.topMargin += DisplayUtils.hasStatusBarInset ? DisplayUtils.statusBarHeight : 0;
        addView(bar, flp);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentLayout = new RelativeLayout(context);
        // Being clickable, the content layer takes taps that no child handles.
        contentLayout.setClickable(true);
        addView(contentLayout, params);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.ic_return);
        backButton.setOnTouchListener(touchListener);
        flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.TOP | Gravity.LEFT;
        flp.topMargin = DimensionScaler.fitHeight1080(35) + (DisplayUtils.hasStatusBarInset ? DisplayUtils.statusBarHeight : 0);
        flp.leftMargin = DimensionScaler.fitHeight1080(32);
        backButton.setLayoutParams(flp);
        addView(backButton);
        TextView backWord = com.elnenor.view.IconWord.beside(backButton, R.string.album2_back);
        com.elnenor.utils.CommonPage.actsAsIcon(backWord, backButton); // a finger on the word is on the back
        addView(backWord);

        // The failure panel is centred in contentLayout and starts GONE; only the error callbacks
        // show it.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView errorImage = new ImageView(context);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        errorImage.setImageResource(R.drawable.ic_loadfail);
        errorLayout.addView(errorImage, linearLayoutParams);

        TextView errorContent = new TextView(context);
        linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayoutParams.topMargin = DimensionScaler.fitHeight1080(58);
        linearLayoutParams.bottomMargin = DimensionScaler.fitHeight1080(106);
        errorContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        errorContent.setTextColor(ThemeColors.getHintColor());
        errorContent.setText(getResources().getString(R.string.loading_fail));
        errorLayout.addView(errorContent, linearLayoutParams);

        retryButton = new TextView(context);
        linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        retryButton.setTextColor(getResources().getColor(R.color.camera_21_main_color));
        retryButton.setText(getResources().getString(R.string.loading_again));
        retryButton.setOnTouchListener(touchListener);
        errorLayout.addView(retryButton, linearLayoutParams);

        errorLayout.setVisibility(View.GONE);
        contentLayout.addView(errorLayout, rlp);

        rlp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIcon = new ImageView(getContext());
        loadingIcon.setImageResource(R.drawable.ic_circle_loading_push);

        contentLayout.addView(loadingIcon, rlp);
        loadingIcon.setVisibility(View.GONE);
        // Starts the spinner before the web view exists. The spinner stays up until progress
        // reaches 100 on a good load, or until an error arrives.
        setLoadingVisible(true);

        webView = new WebView(context);
        // Kept hidden until the load finishes, so the spinner shows on a blank area rather than on
        // a partly drawn page.
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTP images may show on HTTPS pages; HTTP scripts may not.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // With a network, the default cache rules apply. Without one, cached copies are used even
        // when they are stale, and the network is tried only when nothing is cached.
        if (NetworkUtils.CacheChecker.isNetworkAvailable(getContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheMaxSize(40 * 1024 * 1024);
        webSettings.setUseWideViewPort(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setGeolocationEnabled(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                bar.setProgress(newProgress);
                if (newProgress == 100) {
                    bar.setVisibility(GONE);
                    if (webView != null)
                        webView.setVisibility(View.INVISIBLE);
                    if (loadSucceeded) {
                        setLoadingVisible(false);
                        errorLayout.setVisibility(View.GONE);
                        if (webView != null)
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null)
                                        webView.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                    }
                } else {
                    // Any progress below 100 brings the bar back, as happens on a retry after an
                    // earlier load finished.
                    if (bar.getVisibility() == GONE)
                        bar.setVisibility(VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, runs a script that passes the html element's inner
                // markup, wrapped in head tags, to getSource on a window object named java_obj.
                view.loadUrl("javascript:window.java_obj.getSource('<head>'"
                        + "+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //if SDK 6.0, execute onReceiveError(WebView view, WebResourceRequest request,
                //WebResourceError error).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                if (webView != null) {
                    webView.setVisibility(GONE);
                }
                setLoadingVisible(false);
                errorLayout.setVisibility(View.VISIBLE);
                loadSucceeded = false;
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the failure panel; a failed image or script
                // inside a page that otherwise loads is ignored.
                if (request.isForMainFrame()) {
                    if (webView != null)
                        webView.setVisibility(GONE);
                    setLoadingVisible(false);
                    errorLayout.setVisibility(View.VISIBLE);
                    loadSucceeded = false;
                }
            }
        });


        rlp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentLayout.addView(webView, rlp);

    }


    /**
     * Acts only on release. Views are matched by identity, so the back button and the retry button
     * are the only views it acts on.
     */
    private PressScaleTouchListener touchListener = new PressScaleTouchListener() {
        @Override
        public void onReleased(View v, MotionEvent event) {
            if (v == backButton) {
                // Same action as onBack: asks the site to start its next page with no parameters.
                pageSite.startPage(context, null);
            }
            if (v == retryButton) {
                // Sets the flag back to true before reloading, so that reaching 100 progress on
                // this attempt can reveal the page again. Nothing happens once onPagePause has set
                // webView to null.
                loadSucceeded = true;
                if (webView != null) {
                    webView.loadUrl(url);
                    setLoadingVisible(true);
                    errorLayout.setVisibility(GONE);
                }
            }
        }

        @Override
        public void onMoved(View v, MotionEvent event) {

        }

        @Override
        public void onPressed(View v, MotionEvent event) {

        }

        @Override
        public void onCancelled(View v, MotionEvent event) {

        }
    };


    @Override
    public void onPagePause() {
        super.onPagePause();
        contentLayout.removeView(webView);
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.setWebChromeClient(null);
        webView.destroy();
        webView = null;
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes touch events on unchanged; this page adds no touch handling of its own here.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        url = getFacesShapeIntApi();
        initViews();
    }

    @Override
    public void onBack() {
        pageSite.startPage(context, null);
    }

    @Override
    protected void onSlideClosed() {
        this.onBack();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);

    }

    /**
     * The animator is created lazily and spins the icon one full turn every 500 ms, repeating
     * without end. Hiding cancels and drops it, so the next show builds a fresh one. A show while
     * already visible reuses and restarts the existing animator. Hiding also resets the rotation
     * to 0, so the icon starts upright next time.
     */
    public void setLoadingVisible(Boolean visible) {
        if (visible) {
            if (loadingAnimator == null) {
                loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
            }
            loadingIcon.setVisibility(VISIBLE);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setDuration(500);
            loadingAnimator.start();
        } else {
            loadingIcon.clearAnimation();
            loadingIcon.setRotation(0);
            loadingIcon.setVisibility(GONE);
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
                loadingAnimator = null;
            }
        }
    }

    @Override
    public boolean onPageResult(int nextPageID, int nextKey, Intent data) {
        // Forwards the page result to the share helper before the base handling. shareHelper is
        // dereferenced without a check, so this relies on onPagePause not having released it yet.
        shareHelper.onActivityResult(nextPageID, nextKey, data);
        return super.onPageResult(nextPageID, nextKey, data);
    }
}
