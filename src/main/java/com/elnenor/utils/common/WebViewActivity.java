/*
 * Shows a web page inside an activity. The URL arrives as the "loadUrl" intent extra, is rewritten
 * by NetworkUtils.loadData and then appendImeParam, and is loaded into a WebView that is built in
 * code and added to the layout container. The WebViewClient routes navigation: http and ftp links
 * stay in the view, the userotherbrowser prefix opens an outside browser, and other schemes go to
 * UrlSchemeHandler with shareCallback. A share request from the page reaches onShare, which parses
 * name=value pairs, downloads the share image on TaskExecutor and posts back through mainHandler
 * to pick a ShareHelper call. finish() nulls mainHandler and destroys the WebView, so a download
 * that ends later is dropped and onDestroy skips the WebView.
 */
package com.elnenor.utils.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.TempFileCache;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.tianutils.KeyboardMgr;
import cn.garmevio.tianutils.MyWebView;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.util.ThirdLogin;
import com.elnenor.account.util.UrlSchemeHandler;
import com.elnenor.album.ui.GradientProgressBar;
import com.elnenor.share.ShareHelper;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.TaskExecutor;
import com.elnenor.utils.ToastUtils;
import com.imsdk.R;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

/**
 * @describe：WebView 页面
 */
public class WebViewActivity extends AppCompatActivity {

    private TextView titleView;
    private GradientProgressBar progressBar;
    private View noNetLayout;
    private WebView webView;
    private KeyboardMgr keyboardMgr;
    /**
     * URL last handed to the WebView, after both rewriting steps in loadUrl.
     */
    private String currentUrl;
    /**
     * URL from the intent, kept so the reload button on the no-network screen can retry it; it
     * stays null when the intent carried no URL.
     */
    private String lastUrl;
    /**
     * Keyboard height reported by KeyboardMgr, or 0 while the keyboard is hidden; it is applied as
     * the WebView's bottom margin.
     */
    private int keyboardHeight;
    private ShareHelper shareMgr;
    /**
     * Used here only for its progress dialog during a share download; it is cleaned and nulled in
     * onDestroy.
     */
    private ThirdLogin loadingDialog;
    /**
     * Main-thread handler that the share download posts its result to. finish() clears and nulls
     * it, so a download completing after that returns without touching the UI.
     */
    private Handler mainHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.elnenor.camera21.R.layout.page_common_webview);
        ShareData.InitData(this);
        mainHandler = new Handler(Looper.getMainLooper());
        shareMgr = new ShareHelper(this);
        loadingDialog = new ThirdLogin(this);

        // Must run after setContentView, because it looks views up in the inflated layout, and
        // before handleIntent, which needs webView, progressBar and noNetLayout.
        initViews();

        handleIntent(getIntent());
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        // One touch listener serves both the back and reload buttons, dispatched by view id.
        // Reload retries lastUrl; with a null lastUrl, openUrl only switches visibility and loads
        // nothing.
        View.OnTouchListener clickListener = new AnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                int id = v.getId();
                if (id == com.elnenor.camera21.R.id.fr_back) {
                    handleBack();
                } else if (id == com.elnenor.camera21.R.id.tv_reload) {
                    openUrl(lastUrl);
                }
            }
        };

        FrameLayout backButton = findViewById(com.elnenor.camera21.R.id.fr_back);
        titleView = findViewById(com.elnenor.certify.R.id.tv_title);
        ThemeColors.applyTint(this, (ImageView) findViewById(com.elnenor.camera21.R.id.ic_back));
        titleView.setTextColor(ThemeColors.getTextColor());
        backButton.setOnTouchListener(clickListener);

        RelativeLayout webViewContainer = findViewById(com.elnenor.camera21.R.id.rl_webView_container);
        progressBar = webViewContainer.findViewById(com.elnenor.certify.R.id.progressbar);

        // The WebView is created with the activity context and added to the container so that it
        // fills it. The keyboard callbacks cast its layout params to RelativeLayout.LayoutParams,
        // which holds because it is added with those params here.
        webView = new WebView(this);
        webView.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // With the top pinned to the parent, a larger bottom margin shrinks the view from below.
        webViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webViewContainer.addView(webView, webViewParams);

        noNetLayout = findViewById(com.elnenor.camera21.R.id.ll_no_net);
        TextView reloadButton = noNetLayout.findViewById(com.elnenor.camera21.R.id.tv_reload);
        reloadButton.setOnTouchListener(clickListener);
        // Hidden at start, so the WebView shows until openUrl checks the network.
        noNetLayout.setVisibility(View.GONE);

        // The null check keeps a single KeyboardMgr. Its callbacks set the WebView's bottom margin
        // to the keyboard height, so the page ends above the keyboard, and set it back to 0 on
        // hide.
        if (keyboardMgr == null) {
            View rootView = findViewById(com.elnenor.camera21.R.id.rl_view_root);
            keyboardMgr = new KeyboardMgr(this, rootView, new KeyboardMgr.Callback() {
                @Override
                public void OnShowKeyboard(KeyboardMgr keyboardMgr) {
                    keyboardHeight = keyboardMgr.GetKeyboardHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    params.bottomMargin = keyboardHeight;
                    webView.setLayoutParams(params);
                }

                @Override
                public void OnHideKeyboard(KeyboardMgr keyboardMgr) {
                    keyboardHeight = 0;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    params.bottomMargin = keyboardHeight;
                    webView.setLayoutParams(params);
                }
            });
        }

        // Needs webView, which is created above, to exist already.
        setupWebView();
    }

    /**
     * Reads the "loadUrl" extra. A null intent or an empty extra leaves the page blank and lastUrl
     * null.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String shareUrl = intent.getStringExtra("loadUrl");
            if (!TextUtils.isEmpty(shareUrl)) {
                lastUrl = shareUrl;
                openUrl(shareUrl);
            }
        }
    }

    private void setupWebView() {
        // WebView 基本配置
        configWebSettings(webView.getSettings());

        // The default agent string is followed by a space, "camera21/" and the app version from
        // FileUtils2.getAppVersion.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " camera21/" + FileUtils2.getAppVersion(this));

        // 页面加载客户端
        webView.setWebViewClient(new MyWebView.MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both spellings of the prefix have the same length, so the substring cuts it off
                // either one. Everything after "url=" is passed to the browser unchanged.
                if (url.startsWith("userOtherBrowser://url=")
                        || url.startsWith("userotherbrowser://url=")) {
                    String targetUrl = url.substring("userotherbrowser://url=".length());
                    CommonUtils.OpenBrowser(WebViewActivity.this, targetUrl);
                    return true;
                }
                // Lowercasing makes the scheme check case-insensitive. startsWith("http") also
                // matches https, and startsWith("ftp") matches ftps.
                String temp = url.toLowerCase(Locale.ENGLISH);
                if (temp.startsWith("http") || temp.startsWith("ftp")) {
                    // If NetworkUtils.loadData returns a different URL, that URL is loaded and the
                    // original navigation is cancelled. An equal or null result lets the base
                    // client decide.
                    String loadUrl = NetworkUtils.loadData(WebViewActivity.this, url);
                    if (loadUrl != null && url != null && !loadUrl.equals(url)) {
                        view.loadUrl(loadUrl);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Every other scheme goes to UrlSchemeHandler with shareCallback and is
                    // consumed, so the WebView never tries to load it.
                    UrlSchemeHandler.handleUrl(WebViewActivity.this, url, shareCallback);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also catches these schemes when they start loading without passing through
                // shouldOverrideUrlLoading, for example a URL given directly to loadUrl. The
                // camera21 check here matches only the two spellings shown. For handled URLs,
                // super is not called.
                if (url.startsWith("camera21://") || url.startsWith("Camera21://")) {
                    UrlSchemeHandler.handleUrl(WebViewActivity.this, url, shareCallback);
                } else if (url.startsWith("userOtherBrowser://url=")
                        || url.startsWith("userotherbrowser://url=")) {
                    String targetUrl = url.substring("userotherbrowser://url=".length());
                    CommonUtils.OpenBrowser(WebViewActivity.this, targetUrl);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });

        // WebChromeClient（进度条 + 标题）
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown with a rate of newProgress / 100; for example, 45
                // gives 0.45. At 100 the bar is hidden.
                if (newProgress < 100) {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setRate(newProgress == 0 ? 0 : (newProgress * 1f / 100));
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null title keeps the previous text in the title bar.
                if (title != null) {
                    titleView.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });

        // 下载监听
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> handleDownload(url, userAgent, contentDisposition, mimetype, contentLength));
    }

    /**
     * Downloads are not handled in the app. Only the URL is passed to an outside browser, and the
     * other arguments are ignored.
     */
    private void handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        CommonUtils.OpenBrowser(this, url);
    }

    /**
     * Protected, so a subclass can change the settings. It is called once from setupWebView,
     * before the user agent is extended. getDir with mode 0 (Context.MODE_PRIVATE) creates or
     * returns app-private directories for the cache and geolocation data.
     */
    protected void configWebSettings(WebSettings webSettings) {
        // 缓存路径
        webSettings.setAppCachePath(getDir("webview_cache", 0).getPath());
        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 App 缓存
        webSettings.setAppCacheEnabled(true);
        // 地理定位路径
        webSettings.setGeolocationDatabasePath(getDir("webview_gps", 0).getPath());
        // 开启定位
        webSettings.setGeolocationEnabled(true);
        // 混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, which is why it sits behind the version
            // check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 开启数据库
        webSettings.setDatabaseEnabled(true);
        // DOM 存储
        webSettings.setDomStorageEnabled(true);
        // 允许文件访问
        webSettings.setAllowFileAccess(true);
        // 支持 JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 窗口适应
        webSettings.setUseWideViewPort(true);
        // 保存表单数据
        webSettings.setSaveFormData(true);
    }

    /**
     * Maps ShareHelper result codes to toasts: 0 is success, 1 is cancelled and 2 is failure; any
     * other code shows nothing. It is used by the sendTo 0 share path.
     */
    private void showShareResult(int ret) {
        switch (ret) {
            case 0:
                ToastUtils.show(this, getString(com.elnenor.camera21.R.string.sendSuccess));
                break;
            case 1:
                ToastUtils.show(this, getString(com.elnenor.camera21.R.string.sendCancel));
                break;
            case 2:
                ToastUtils.show(this, getString(com.elnenor.camera21.R.string.sendFail));
                break;
            default:
                break;
        }
    }

    /**
     * Steps back through WebView history only when history exists and the network is connected.
     * Otherwise back closes the activity.
     */
    private void handleBack() {
        if (webView != null && webView.canGoBack() && NetworkUtils.LoginStatus.isConnected(this)) {
            webView.goBack();
        } else {
            finish();
        }
    }

    //加载网址
    private void openUrl(String url) {
        // When connected, it hides the no-network view and the progress bar (onProgressChanged
        // shows the bar again once loading reports progress), then loads the url if it is
        // non-empty. When offline, it shows the no-network layout and hides the WebView; that
        // layout's reload button calls back into this method with lastUrl.
        if (NetworkUtils.LoginStatus.isConnected(this)) {
            noNetLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(url)) {
                loadUrl(url);
            }
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Rewrites the URL in two steps, NetworkUtils.loadData and then appendImeParam. The null check
     * covers calls made after finish() has destroyed the WebView.
     */
    private void loadUrl(String url) {
        currentUrl = NetworkUtils.loadData(this, url);
        currentUrl = appendImeParam(this, currentUrl);
        if (webView != null) {
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * Appends parameters only when the url contains "is_ime=1" and CommonUtils.GetIMEI returns a
     * non-empty value; otherwise, including for a null url, the input is returned unchanged.
     * Example: "page?is_ime=1" with value v becomes "page?is_ime=1&en_str=E&ime_str=v", where E is
     * encodeWithKey(v, "camera21") read as text. A url without "?" gets "?" instead of "&". Both
     * values are appended as they are.
     */
    public static String appendImeParam(Context context, String url) {
        if (url != null && url.contains("is_ime=1")) {
            String ime = CommonUtils.GetIMEI(context);
            if (ime != null && ime.length() > 0) {
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
                url += "en_str=";
                byte[] temp = encodeWithKey(ime, "camera21");
                String str = new String(temp);
                url += str;
                url += "&ime_str=";
                url += ime;
            }
        }
        return url;
    }

    /**
     * source only feeds the digest, and key is the data that gets encoded. Each byte of key has
     * the next byte of the lowercase hex MD5 string of source added to it, cycling through that
     * string, and the result is Base64-encoded without line wraps.
     */
    public static byte[] encodeWithKey(String source, String key) {
        byte[] needEncryKey = md5(source).getBytes();
        byte[] needEncryContent = key.getBytes();
        int len_content = needEncryContent.length;
        int len_key = needEncryKey.length;
        int key_index = 0;
        for (int i = 0; i < len_content; i++) {
            if (key_index == len_key) {
                key_index = 0;
            }
            // The compound += narrows the sum back to a byte, so it wraps: 'c' (99) plus '0' (48)
            // is 147, which is stored as -109. With key "camera21" (8 bytes) and a 32-byte digest
            // string, key_index never reaches len_key, and the output is 12 Base64 characters.
            needEncryContent[i] += needEncryKey[key_index];
            key_index++;
        }
        return Base64.encode(needEncryContent, Base64.NO_WRAP);
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of s as 32 lowercase hex characters. Any exception is
     * printed and the method returns null.
     */
    public static String md5(String s) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte[] tmp = digest.digest();
            StringBuffer sb = new StringBuffer();
            String hex = null;
            for (byte b : tmp) {
                // Masking with 0xff turns a negative byte into 128 to 255, so toHexString gives
                // one or two digits instead of a sign-extended int. For example, -1 gives "ff",
                // and 10 gives "a", which is padded to "0a".
                hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    sb.append("0").append(hex);
                } else {
                    sb.append(hex);
                }
            }
            result = sb.toString();
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // ShareHelper sees the result first, so the share and bind flows started from onShare can
        // receive replies from other activities.
        if (shareMgr != null) {
            shareMgr.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardMgr != null) {
            keyboardMgr.ClearAll();
            keyboardMgr = null;
        }
        if (loadingDialog != null) {
            loadingDialog.clean();
            loadingDialog = null;
        }
        if (shareMgr != null) {
            shareMgr.clear();
            shareMgr = null;
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * super.finish() only asks for the activity to close, so this teardown runs right away.
     * Pending posts on mainHandler are removed and the handler is nulled, so a running share
     * download returns without posting. The WebView is blanked, its clients are detached so no
     * more callbacks reach this activity, and then it is destroyed.
     */
    @Override
    public void finish() {
        super.finish();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.setOnClickListener(null);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Passed to UrlSchemeHandler from both WebViewClient callbacks. As a field initialiser, it is
     * built when the activity object is constructed, before onCreate.
     */
    private UrlSchemeHandler.UrlActionCallback shareCallback = new UrlSchemeHandler.UrlActionCallback() {
        @Override
        public void openUrl(Context context, @Nullable String shareplatform,
                            @Nullable HashMap<String, Object> shareInfo) {
        }

        @Override
        public void openPage(Context context, int ret, String... values) {
        }

        // Each value is a name=value pair. A value that splits into anything other than two parts,
        // such as "a=b=c" or "a=", is skipped, and a repeated name keeps its last value. tj_id and
        // unknown names are ignored.
        @Override
        public void onShare(Context context, String... values) {
            if (values != null && values.length > 0) {
                String temp = null;
                String txt = "";
                String shareplatform = "";
                String url = "";
                String title = "";
                String shareimg = "";
                String weixinuser = "";
                /**第三方分享*/
                for (String value : values) {
                    temp = value;
                    String name = null;
                    String data = null;
                    String[] split = temp.split("=");
                    if (split.length == 2) {
                        name = split[0];
                        data = split[1];
                        switch (name) {
                            case "tj_id":
                                break;
                            case "shareplatform":
                                shareplatform = data;
                                break;
                            case "sharelink":
                                url = data;
                                break;
                            case "sharetxt":
                                txt = data;
                                break;
                            case "sharetitle":
                                title = data;
                                break;
                            case "shareimg":
                                shareimg = data;
                                break;
                            case "weixinuser":
                                weixinuser = data;
                                break;
                        }
                    }
                }
                String platForm = shareplatform;
                // "weixin" together with weixinuser=1 becomes the "weixinuser" platform, which
                // later selects the shareWebToWeixin call with true.
                if (shareplatform.equals("weixin")) {
                    if (weixinuser != null && weixinuser.equals("1")) {
                        platForm = "weixinuser";
                    }
                }
                // An empty title falls back to the app name. The text, link and image URL are
                // URL-decoded, and an empty string decodes to an empty string.
                String shareTitle = title.length() > 0 ? URLDecoder.decode(title) : context.getResources().getString(R.string.app_name);
                String shareTxt = null;
                if (txt != null) {
                    shareTxt = URLDecoder.decode(txt);
                }
                String shareUrl = URLDecoder.decode(url);
                String loadUrl = URLDecoder.decode(shareimg);
                // The share image is downloaded to this path from TempFileCache. The share calls
                // below read it through savePath, or as a bitmap decoded from it.
                String savePath = TempFileCache.obtainPath();

                // The dialog stays up until the download result is handled on the main thread;
                // both the success branch and the failure branch dismiss it.
                if (loadingDialog != null) {
                    loadingDialog.showProgressDialog(WebViewActivity.this, getString(com.elnenor.camera21.R.string.inSending));
                }

                // The lambdas can capture only effectively final locals, and platForm and shareTxt
                // are each assigned twice above.
                String finalTxt = shareTxt;
                String finalPlatForm = platForm;
                String finalTitle = shareTitle;
                String finalUrl = shareUrl;
                // The blocking HttpGet runs on TaskExecutor, off the main thread. mainHandler is
                // read into a local once, so a null set by finish() cannot slip in between the
                // check and the post.
                Runnable r = () -> {
                    NetCore2 netCore = new NetCore2();
                    NetCore2.NetMsg msg = netCore.HttpGet(loadUrl, null, savePath, null);
                    Handler handler = mainHandler;
                    if (handler == null) return;
                    handler.post(() -> {
                        // Only HTTP status 200 counts as success. A null message or any other
                        // status dismisses the dialog and shows the getDataFail toast.
                        if (msg != null && msg.m_stateCode == 200) {
                            // 0 新浪, 1 QQ空间, 2 QQ, 3 微信, 4 微信朋友圈
                            int sendTo = -1;
                            if (loadingDialog != null) {
                                loadingDialog.dismissProgressDialog();
                            }
                            // An unrecognised platform leaves sendTo at -1, which matches no case
                            // below, so nothing is shared after the dialog closes.
                            switch (finalPlatForm) {
                                case "sina":
                                    sendTo = 0;
                                    break;
                                case "weixin":
                                    sendTo = 3;
                                    break;
                                case "weixinuser":
                                    sendTo = 4;
                                    break;
                                case "qqzone":
                                    sendTo = 1;
                                    break;
                                case "qq":
                                    sendTo = 2;
                                    break;
                            }
                            switch (sendTo) {
                                case 0:
                                    // If no account is bound, bindSina runs first and the share is
                                    // repeated from onLoginSuccess; a failed login does nothing.
                                    // The message is text, title and link joined with no
                                    // separator, so "Hi", "News" and a link give "HiNews" followed
                                    // by the link.
                                    if (ShareHelper.isSinaBound(WebViewActivity.this)) {
                                        if (shareMgr != null) {
                                            shareMgr.shareToSina(
                                                    (Context) WebViewActivity.this,
                                                    (Object) savePath,
                                                    finalTxt + finalTitle + finalUrl,
                                                    WebViewActivity.this::showShareResult
                                            );
                                        }
                                    } else {
                                        if (shareMgr != null) {
                                            shareMgr.bindSina(
                                                    WebViewActivity.this,
                                                    new ShareHelper.ShareLoginCallback() {
                                                        @Override
                                                        public void onLoginSuccess() {
                                                            if (shareMgr != null) {
                                                                shareMgr.shareToSina(
                                                                        (Context) WebViewActivity.this,
                                                                        (Object) savePath,
                                                                        finalTxt + finalTitle + finalUrl,
                                                                        WebViewActivity.this::showShareResult
                                                                );
                                                            }
                                                        }

                                                        @Override
                                                        public void onLoginFail() {

                                                        }
                                                    }
                                            );
                                        }
                                    }
                                    break;
                                case 3:
                                    if (shareMgr != null) {
                                        // The boolean is false for "weixin" and true for
                                        // "weixinuser". The bitmap is decoded from savePath, and
                                        // BitmapFactory.decodeFile returns null when the file is
                                        // not a readable image.
                                        shareMgr.shareWebToWeixin(WebViewActivity.this, BitmapFactory.decodeFile(savePath), finalUrl, finalTitle, finalTxt, false, this::showToastOnly);
                                    }
                                    break;
                                case 4:
                                    if (shareMgr != null) {
                                        shareMgr.shareWebToWeixin(WebViewActivity.this, BitmapFactory.decodeFile(savePath), finalUrl, finalTitle, finalTxt, true, this::showBasicResult);
                                    }
                                    break;
                                case 1:
                                    // Same bind-then-share pattern as sendTo 0. Results from the
                                    // login path go to showResultFallback, which behaves like
                                    // showQqResult.
                                    if (ShareHelper.isQzoneBound(WebViewActivity.this)) {
                                        if (shareMgr != null) {
                                            shareMgr.shareWebToQzone((Context) WebViewActivity.this, finalTxt, savePath, finalTitle, finalUrl, this::showQqResult);
                                        }
                                    } else {
                                        if (shareMgr != null) {
                                            shareMgr.bindQzone(
                                                    WebViewActivity.this,
                                                    false,
                                                    new ShareHelper.ShareLoginCallback() {
                                                        @Override
                                                        public void onLoginSuccess() {
                                                            if (shareMgr != null) {
                                                                shareMgr.shareWebToQzone((Context) WebViewActivity.this, finalTxt, loadUrl, finalTitle, finalUrl, this::showResultFallback);
                                                            }
                                                        }

                                                        // Codes 0 to 2 show the send toasts. Any other code
                                                        // opens a dialog with the
                                                        // share_qq_error_clinet_no_install message, unless
                                                        // NetworkUtils.isInvalidContext rejects the
                                                        // activity.
                                                        private void showResultFallback(int ret) {
                                                            switch (ret) {
                                                                case 0:
                                                                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendSuccess));
                                                                    break;
                                                                case 1:
                                                                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendCancel));
                                                                    break;
                                                                case 2:
                                                                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendFail));
                                                                    break;
                                                                default:
                                                                    if (!NetworkUtils.isInvalidContext(WebViewActivity.this)) {
                                                                        AlertDialog dialog = new AlertDialog.Builder(WebViewActivity.this).create();
                                                                        dialog.setTitle(getResources().getString(com.elnenor.camera21.R.string.tips));
                                                                        dialog.setMessage(getResources().getString(com.elnenor.camera21.R.string.share_qq_error_clinet_no_install));
                                                                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(com.elnenor.camera21.R.string.ensure), (DialogInterface.OnClickListener) null);
                                                                        dialog.show();
                                                                    }
                                                                    break;
                                                            }
                                                        }

                                                        @Override
                                                        public void onLoginFail() {

                                                        }
                                                    }
                                            );
                                        }
                                    }
                                    break;
                                case 2:
                                    // Results go to showWeixinResult, which also opens the dialog
                                    // for codes outside 0 to 2.
                                    if (shareMgr != null) {
                                        shareMgr.shareWebToQQ((Context) WebViewActivity.this, finalTitle, finalTxt, savePath, finalUrl, this::showWeixinResult);
                                    }
                                    break;
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismissProgressDialog();
                            }
                            ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.getDataFail));
                        }
                    });
                };
                // onShare returns at once; the share finishes later on the main thread through the
                // posted runnable.
                TaskExecutor.getInstance().execute(r);
            }
        }

        // Handles results of the bound share for sendTo 1. Codes 0, 1 and 2 toast success, cancel
        // and failure. Other codes open a dialog whose only button just closes it; the dialog is
        // skipped when the activity context is invalid.
        private void showQqResult(int ret) {
            switch (ret) {
                case 0:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendSuccess));
                    break;
                case 1:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendCancel));
                    break;
                case 2:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendFail));
                    break;
                default:
                    if (!NetworkUtils.isInvalidContext(WebViewActivity.this)) {
                        AlertDialog dialog = new AlertDialog.Builder(WebViewActivity.this).create();
                        dialog.setTitle(getResources().getString(com.elnenor.camera21.R.string.tips));
                        dialog.setMessage(getResources().getString(com.elnenor.camera21.R.string.share_qq_error_clinet_no_install));
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(com.elnenor.camera21.R.string.ensure), (DialogInterface.OnClickListener) null);
                        dialog.show();
                    }
                    break;
            }
        }

        // Same handling as showQqResult, used for the sendTo 2 share.
        private void showWeixinResult(int ret) {
            switch (ret) {
                case 0:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendSuccess));
                    break;
                case 1:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendCancel));
                    break;
                case 2:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendFail));
                    break;
                default:
                    if (!NetworkUtils.isInvalidContext(WebViewActivity.this)) {
                        AlertDialog dialog = new AlertDialog.Builder(WebViewActivity.this).create();
                        dialog.setTitle(getResources().getString(com.elnenor.camera21.R.string.tips));
                        dialog.setMessage(getResources().getString(com.elnenor.camera21.R.string.share_qq_error_clinet_no_install));
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(com.elnenor.camera21.R.string.ensure), (DialogInterface.OnClickListener) null);
                        dialog.show();
                    }
                    break;
            }
        }

        // Result handler for sendTo 3: it toasts codes 0 to 2 and ignores all others.
        private void showToastOnly(int ret) {
            switch (ret) {
                case 0:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendSuccess));
                    break;
                case 1:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendCancel));
                    break;
                case 2:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendFail));
                    break;
                default:
                    break;
            }
        }

        // Result handler for sendTo 4, with the same toasts as showToastOnly.
        private void showBasicResult(int ret) {
            switch (ret) {
                case 0:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendSuccess));
                    break;
                case 1:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendCancel));
                    break;
                case 2:
                    ToastUtils.show(WebViewActivity.this, getString(com.elnenor.camera21.R.string.sendFail));
                    break;
                default:
                    break;
            }
        }
    };

}
