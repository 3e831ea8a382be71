/*
 * Shows a web page whose address arrives in the "AdvertiseUrl" extra, inside a WebView under a
 * wallet toolbar whose title is taken from the page's own document title. onCreate reads the
 * intent, looks up the views and shows a loading view. If the network is available it sets up and
 * loads the WebView 200 ms later; otherwise it shows an offline view. When a page finishes
 * loading, injected script passes document.title to a JavaScript bridge, and the bridge sets the
 * toolbar title on the UI thread. The back key and the toolbar back button step back through
 * WebView history before closing, the wallet manager's page-exit callback closes at once, and
 * onDestroy detaches and tears down the WebView.
 */
package com.elnenor.datingwalletlib.advertise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dating.walletres.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.customview.WalletToolbar;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

public class AdvertiseActivity extends BaseWalletAppCompatActivity implements View.OnClickListener, WalletManager.PageExitTouchListener {
    /**
     * Null until parseIntent finds it; while null or empty, no page is loaded and the bridge never
     * changes the title.
     */
    private String url;
    private WebView webView;
    private WalletToolbar toolbar;
    private ProgressBar progressBar;
    private RelativeLayout rootLayout;
    private TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.advertiseActivity);
        // 设置状态栏相关属性
        StatusBarHelper.setStatusBarStyle(this, Color.WHITE);
        // Must run before initViews, because the delayed initWebView call reads url.
        parseIntent(getIntent());
        initViews();
        initListeners();
    }

    /**
     * Reads the address only when the extras bundle exists and has at least one entry; otherwise
     * url stays null.
     */
    private void parseIntent(Intent intent)
    {
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.size() > 0) {
                url = bundle.getString("AdvertiseUrl");
                Logger2.log("advertiseUrl", "onCreate: " + url);
            }
        }
    }

    /**
     * The bridge and both clients are attached before loadUrl so the first page's progress and
     * finish callbacks reach them. The loading view is removed as soon as the load is issued, not
     * when the page finishes; with an empty url it stays on screen.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 如加载的web页面含有js效果，那么webview要支持js,否则看不到效果
        // 设置和js交互的桥梁
        webView.addJavascriptInterface(new JsTitleBridge(), "JSITitle");
        // webView加载网页时，一般要能够处理常见的请求响应，有回退，进度等等，系统已经封装了俩个类，我们只要自定义相应的类且对应继承一下就好了
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        settings.setDomStorageEnabled(true);   //设置适应Html5 主要是这个方法
        //加载页面
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            removeLoadingView(rootLayout);
        }
    }

    private void initListeners(){
        toolbar.setBackImageClick(this);
        // Lets the wallet manager close this page through onPageExitTouch.
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    private void initViews() {
        toolbar = (WalletToolbar) findViewById(ViewIds.advertiseToolbar);
        rootLayout = (RelativeLayout) findViewById(ViewIds.advertiseRoot);
        webView = findViewById(ViewIds.advertiseWebView);
        progressBar = (ProgressBar) findViewById(ViewIds.advertiseProgress);
        titleText = (TextView) findViewById(ViewIds.advertiseTitle);
        showLoadingView(rootLayout);
        // The network is checked once, at creation; a connection that comes back later does not
        // trigger a load.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread here, so initWebView runs on the UI thread after onCreate has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initWebView();
                }
            },200);
        } else {
            showNetOffView(rootLayout);
        }
    }

    /**
     * Field initialisers run when the activity is constructed, before onCreate, so both clients
     * exist by the time initWebView attaches them.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including links followed inside the view, so the
            // title follows the page currently shown.
            webView.loadUrl("javascript:(function() {" + "JSITitle.processHTML(document.title);" + "})()");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.log("advertise", "onReceivedError: ");
        }

        // Loads every link in this same WebView and returns true, so navigation stays inside the
        // activity instead of being handed to another app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    WebChromeClient chromeClient =  new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it at that value, e.g. 40 shows the
            // bar at 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };


    /**
     * 供页面 js 调用，用页面标题设置标题栏
     */
    public class JsTitleBridge {
        @JavascriptInterface
        public void processHTML(final String title) {
            // Methods marked @JavascriptInterface are called on a WebView background thread, so
            // the toolbar is updated through runOnUiThread.
            AdvertiseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(url))
                        toolbar.setTitle(title);
                }
            });
        }
    }

    @Override
    public void onPageExitTouch(boolean enable) {
        // A false flag is ignored and the page stays open.
        if(enable) {
            finish();
            applyBackTransition();
        }
    }

    @Override
    public void onClick(View v) {
        // Toolbar back click: same rule as the back key, stepping back in page history first and
        // closing only when there is none.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            applyBackTransition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of its parent before it is stopped and destroyed; if any
        // cleanup step throws, the method returns and destroy is not called.
        releaseViews();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(webView);
            try {
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                webView.destroy();

            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returns true only when it steps back in history; after finishing it still passes the
            // event on to the superclass.
            if(webView.canGoBack()){
                webView.goBack();   //后退
                return true;    //已处理
            } else {
                finish();
                applyBackTransition();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
