/*
 * Shows a web page in a WebView under a title bar. The "loadUrl", "title" and "loadtitle" extras
 * choose the page, the initial title, and whether the page's own title may replace it. A loading
 * view appears when each page starts and hides when it finishes, and downloads go to the external
 * browser. The back key walks the WebView history before closing, while the title-bar back button
 * closes at once. onCreate binds the views before the listeners and WebView setup use them, and
 * configures the WebView before the first load.
 */
package com.elnenor.socialitylib.toolspage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.ui.widget.DefaultLoadingView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    View titleBar;
    ImageView backButton;
    TextView titleView;
    WebView webView;
    DefaultLoadingView loadingView;

    /**
     * Set from the "loadtitle" extra and false when absent. onReceivedTitle overwrites the title
     * only while it is true.
     */
    boolean loadTitle;

    private void hideLoading() {
        loadingView.dismiss();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        titleBar.setBackgroundColor(Color.WHITE);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSaveFormData(true);
        // A wide viewport together with overview mode lays out the page at its declared width and
        // fits it to the screen. A text zoom of 100 keeps text at its own size whatever the system
        // font scale.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        JsClickBridge jsClickBridge = new JsClickBridge();
        jsClickBridge.setOnClickListener(new JsClickBridge.OnWebClickListener() {
            @Override
            public void onItemClick(int type) {

            }
        });
        // Page scripts reach the bridge object under the name clickOnAndroid.
        webView.addJavascriptInterface(jsClickBridge, "clickOnAndroid");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with hideLoading in onPageFinished, so the loading view covers each
                // navigation from start to finish.
                showLoading();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the title from the extra or from a previous page
                // stays.
                if (!TextUtils.isEmpty(title) && loadTitle) {
                    titleView.setText(title);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // s is the download URL, so the file is opened in an external browser rather than
                // downloaded here.
                ViewUtils.openBrowser(WebViewActivity.this, s);
            }
        });
    }

    private void initListeners() {
        backButton.setOnClickListener(WebViewActivity.this);
    }

    private void initViews() {
        titleBar = findViewById(IdRes2.titleBarId);
        titleView = findViewById(IdRes2.titleViewId);
        backButton = findViewById(IdRes2.backButtonId);
        webView = findViewById(IdRes2.webViewId);
        loadingView = findViewById(IdRes2.loadingViewId);
        loadingView.setLoadingStyle(1);
    }

    /*
     *  加载界面
     */
    private void loadFromIntent(Intent intent) {
        if (intent != null) {
            loadTitle =  intent.getBooleanExtra("loadtitle",false);
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            String url = intent.getStringExtra("loadUrl");
            // Without a non-empty loadUrl, nothing is loaded and the WebView stays blank.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    private void showLoading() {
        loadingView.show();
    }

    @Override
    public void onBackPressed() {
        // History comes first: back leaves the screen only when the WebView cannot go back any
        // further.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Unlike the back key, the title bar's back button closes straight away and skips the page
        // history.
        if (view == backButton)
            finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.webViewLayout);
        StatusBarUtil.fitStatusBarLight(this);
        initViews();
        initListeners();
        initWebView();
        loadFromIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, and only if the view was found.
        if (webView != null) webView.destroy();
        if (!"什么是VIP等级".equals(titleView.getText())) {
            "等级特权声明".equals(titleView.getText());
        }
    }
}
