/*
 * Shows a web page whose URL and title come from the launching Intent, inside a layout with a
 * title bar, back button and loading overlay. onCreate binds the views first, then configures the
 * WebView and its clients, and only then loads the URL, so page-start and page-finish callbacks
 * can show and hide the overlay. The page's own title replaces the Intent title only when the
 * loadtitle extra is true. Downloads are passed to ViewUtils.openBrowser. The system back key
 * walks WebView history before leaving.
 */
package com.elnenor.webview;

import android.content.Intent;
import android.graphics.Bitmap;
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
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ViewUtils;
import app.dialog.StatusBarUtil;

import com.elnenor.camera21.R;
import com.elnenor.socialitylib.ui.widget.DefaultLoadingView;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    View titleBar;
    ImageView backButton;
    TextView titleView;
    WebView webView;
    DefaultLoadingView loadingView;

    /**
     * Read from the loadtitle extra; it defaults to false, so page titles are ignored unless the
     * caller opts in.
     */
    boolean loadTitle;

    private void hideLoading() {

        loadingView.dismiss();
    }

    private void setupWebView() {

        titleBar.setBackgroundColor(0xFFFFFFFF);

        webView.getSettings().setAppCacheEnabled(true);
        // File access, and script access from file URLs, are switched off, while JavaScript, DOM
        // storage and database storage are switched on.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        // Fixes text zoom at 100 so page text does not follow the system font-size setting.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped so the Intent-supplied title is not blanked.
                if (!TextUtils.isEmpty(title) && loadTitle) {
                    titleView.setText(title);
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Downloads are not handled in-app; only the URL is passed on, and the other
                // download details are unused.
                ViewUtils.openBrowser(WebViewActivity.this, url);
            }
        });

    }

    private void bindClickListener() {

        backButton.setOnClickListener(this);
    }

    private void findViews() {

        titleBar = findViewById(R.id.titleBar);
        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.ivBack);
        webView = findViewById(R.id.wvMainContent);
        loadingView = findViewById(R.id.rlLoading);
        // Style 1 is passed as an int whose meaning is defined by DefaultLoadingView.
        loadingView.setLoadingStyle(1);
    }

    private void loadIntentData(Intent intent) {

        if (intent != null) {
            loadTitle = intent.getBooleanExtra("loadtitle",false);//判断是否要加载标题
            String title = intent.getStringExtra("title");
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
            String url = intent.getStringExtra("loadUrl");
            // With no loadUrl extra nothing is loaded and the WebView stays blank.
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
        // Goes back through page history first; the activity closes only when there is no earlier
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The title-bar back button finishes at once, unlike the system back key, which walks
        // history first.
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_main);
        StatusBarUtil.fitStatusBarLight(this);
        findViews();
        bindClickListener();
        setupWebView();
        loadIntentData(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the activity is torn down.
        if (webView != null) webView.destroy();
    }
}
