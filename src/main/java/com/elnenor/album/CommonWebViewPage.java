/*
 * Hosts a full-screen WebView page with a title bar, a progress bar and a no-network panel, and
 * loads the URL passed under "key_show_url" when the page is entered. Each load goes through
 * NetworkUtils.rewriteUrl and appendImeParams. The web client sends custom-scheme links to
 * UrlSchemeHandler with a ShareUrlHandler, and sends userOtherBrowser links to the external
 * browser. Share results come back through the package's callback classes, which use this page's
 * context, shareHelper, loadingDialog and handler fields. Back presses and slide-close both go
 * through goBack, and onPagePause tears down the WebView, the keyboard helper and the loading
 * dialog.
 */
package com.elnenor.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.ConfigStorage;
import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.tianutils.KeyboardHelper;
import cn.garmevio.tianutils.MyWebView;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.ThirdPartyLoginHelper;
import com.elnenor.account.util.UrlSchemeHandler;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.album.ui.GradientProgressBar;
import com.elnenor.camera21.R;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PressScaleTouchListener;
import com.elnenor.utils.ToastUtils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

public class CommonWebViewPage extends SlideClosePage {
    /**
     * Built in code rather than taken from the layout, and set to null by the delayed teardown in
     * onPagePause; loadUrl, goBack and the teardown check it for null.
     */
    private WebView webView;
    private TextView titleView;
    private RelativeLayout.LayoutParams webLayoutParams;
    private GradientProgressBar progressBar;
    private CommonWebSite site;
    /**
     * Set from onEnter; reloadPage loads it again after a network retry and loads nothing while it
     * is empty.
     */
    private String showUrl;

    //没有网络布局
    private View noNetView;
    private TextView reloadText;

    private KeyboardHelper keyboardHelper;
    /**
     * Used as the WebView's bottom margin, and reset to 0 when the keyboard hides.
     */
    private int keyboardHeight; // 键盘高度
    /**
     * Holds the last URL given to the WebView by loadUrl, after rewriting and IME parameters;
     * links followed inside the page do not update it.
     */
    protected String url;
    Context context;
    ShareManager shareHelper;
    /**
     * onPagePause releases it and sets it to null, so ShareUrlHandler and ShareResultTask check it
     * before showing or dismissing progress.
     */
    ThirdPartyLoginHelper loadingDialog;
    /**
     * The no-argument constructor binds it to the looper of the thread that builds the page;
     * ShareDataTask posts download results through it from the pool thread.
     */
    Handler handler = new Handler();
    /**
     * Initialised before the constructor body runs and passed to UrlSchemeHandler for every
     * custom-scheme link, so share requests reach ShareUrlHandler with this page.
     */
    private UrlSchemeHandler.UrlActionCallback shareListener = new ShareUrlHandler(this);

    /**
     * The context must be an Activity, because it is cast for the status bar height and for
     * KeyboardHelper, and the site must be a CommonWebSite.
     */
    public CommonWebViewPage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        this.site = (CommonWebSite) site;
        View contentView = LayoutInflater.from(context).inflate(R.layout.page_common_webview, null);
        // With a translucent status bar, the content is padded down by the status bar height so it
        // starts below the bar.
        if (DisplayUtils.translucentStatusBar) {
            contentView.setPadding(0, DisplayUtils.getStatusBarHeight((Activity) context), 0, 0);
        }
        addView(contentView);

        initViews(contentView);
        shareHelper = new ShareManager(this.context);
        loadingDialog = new ThirdPartyLoginHelper(this.context);
    }

    /**
     * Called from onEnter and from the retry text. With a network it hides the panel and the
     * progress bar, shows the WebView and loads showUrl; without one it shows the panel in place
     * of the WebView.
     */
    private void reloadPage() {
        boolean hasNet = NetworkUtils.CacheChecker.isAvailable(getContext());
        if (hasNet) {
            noNetView.setVisibility(GONE);

            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(showUrl)) loadUrl(showUrl);
        } else {
            noNetView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private void initViews(View contentView) {
        // One listener serves both the back icon and the retry text. Only onReleased acts,
        // choosing by view id; the press, move and cancel hooks are empty.
        PressScaleTouchListener pressScaleTouchListener = new PressScaleTouchListener() {
            @Override
            public void onPressed(View v, MotionEvent evt) {

            }

            @Override
            public void onCancelled(View v, MotionEvent evt) {
            }

            @Override
            public void onMoved(View v, MotionEvent evt) {
            }

            @Override
            public void onReleased(View v, MotionEvent evt) {
                int id = v.getId();
                if (id == R.id.ic_back) {
                    goBack();
                } else if (id == R.id.tv_reload) {
                    reloadPage();
                }
            }
        };

        ImageView backBtn = contentView.findViewById(R.id.ic_back);
        titleView = contentView.findViewById(R.id.tv_title);
        ThemeColors.applyShadowColor(getContext(), backBtn);
        titleView.setTextColor(ThemeColors.getBlackColor());

        backBtn.setOnTouchListener(pressScaleTouchListener);
        CommonPage.actsAsIcon(contentView.findViewById(R.id.back_word), backBtn); // its word, on it

        RelativeLayout container = contentView.findViewById(R.id.rl_webView_container);
        progressBar = container.findViewById(R.id.progressbar);
        webView = new WebView(getContext());
        webView.setBackgroundColor(Color.WHITE);

        webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(webView, webLayoutParams);

        webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        //没有网络布局
        noNetView = contentView.findViewById(R.id.ll_no_net);
        reloadText = noNetView.findViewById(R.id.tv_reload);
        reloadText.setOnTouchListener(pressScaleTouchListener);
        noNetView.setVisibility(View.GONE);
        // When the keyboard shows, the WebView's bottom margin becomes the keyboard height, so the
        // page fits in the space above the keyboard; hiding sets the margin back to 0. Both
        // callbacks read the params from the WebView itself.
        if (keyboardHelper == null) {
            keyboardHelper = new KeyboardHelper((Activity) context, this, new KeyboardHelper.KeyboardListener() {
                @Override
                public void onShow(KeyboardHelper keyboard) {
                    keyboardHeight = keyboard.getHeight();
                    webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    webLayoutParams.bottomMargin = keyboardHeight;
                    webView.setLayoutParams(webLayoutParams);
                }

                @Override
                public void onHide(KeyboardHelper keyboard) {
                    keyboardHeight = 0;
                    webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    webLayoutParams.bottomMargin = keyboardHeight;
                    webView.setLayoutParams(webLayoutParams);
                }
            });
        }

        setupWebView();
    }

    /**
     * The "is_ime=1" check in appendImeParams runs on the already rewritten string, and the final
     * string is stored in url.
     */
    private void loadUrl(String newUrl) {
        url = NetworkUtils.rewriteUrl(getContext(), newUrl);
        url = appendImeParams(getContext(), url);

        if (webView != null) webView.loadUrl(url);
    }

    /**
     * Steps back in web history only when there is history and a network; otherwise the site
     * leaves the page. Once onPagePause has nulled the WebView, this always goes to the site.
     */
    private void goBack() {
        if (webView != null && webView.canGoBack() && NetworkUtils.CacheChecker.isAvailable(context)) {
            webView.goBack();
        } else {
            site.goBack(getContext(), null);
        }
    }

    /**
     * Codes 1, 2 and 3 show the sent, failed and cancelled toasts; any other code is ignored.
     * PageStatusCallback and SinaStatusCallback call it.
     */
    final void onShareResult(int result){
        switch (result) {
            case 1:
                ToastUtils.show(context,context.getString(R.string.sendSuccess));
                break;

            case 2:
                ToastUtils.show(context,context.getString(R.string.sendFail));
                break;

            case 3:
                ToastUtils.show(context,context.getString(R.string.sendCancel));
                break;
        }
    }

    /**
     * Settings come first, then the user agent with " camera21/" and the full app version
     * appended, then the two clients and the download listener.
     */
    private void setupWebView() {
        configWebSettings(webView.getSettings());
        // 添加客户端和UA标识
        final String userAgent = webView.getSettings().getUserAgentString() + " camera21/" + ConfigStorage.getFullVersion(getContext());
        webView.getSettings().setUserAgentString(userAgent);
        webView.setWebViewClient(new MyWebView.PageClient() {
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                if (pageUrl.startsWith("Camera21://") || pageUrl.startsWith("camera21://")) {
                    UrlSchemeHandler.handleUrl(getContext(), pageUrl, shareListener);
                } else if (pageUrl.startsWith("userOtherBrowser://url=") || pageUrl.startsWith("userotherbrowser://url=")) {
                    String temp = pageUrl.substring(23);
                    FileUtils2.openInBrowser(getContext(), temp);
                } else {
                    super.onPageStarted(view, pageUrl, favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url=")) {
                    String temp = url.substring(23);
                    FileUtils2.openInBrowser(getContext(), temp);
                } else {
                    String lowerUrl = url.toLowerCase(Locale.ENGLISH);
                    if (lowerUrl.startsWith("http") || lowerUrl.startsWith("ftp")) {
                        String newUrl = NetworkUtils.rewriteUrl(getContext(), url);
                        if (newUrl != null && !newUrl.equals(url)) {
                            view.loadUrl(newUrl);
                            return true;
                        }
                    } else {
                        UrlSchemeHandler.handleUrl(getContext(), url, shareListener);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A progress value of 45 sets the rate to 0.45; at 100 the bar hides.
                if (newProgress < 100) {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setRate(1.0f * newProgress / 100);
                } else {
                    progressBar.setVisibility(GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null title leaves the previous one showing.
                if (title != null) titleView.setText(title);
                super.onReceivedTitle(view, title);
            }
        });

        // Downloads are not saved by the WebView; the URL is handed to the external browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                FileUtils2.openInBrowser(getContext(), downloadUrl);
            }
        });
    }

    /**
     * A null URL comes back null. The URL changes only if it contains "is_ime=1" and getIme
     * returns a non-empty value; the separator is "&" when a "?" is present, else "?". For
     * example, "page?is_ime=1" with ime "abc" becomes
     * "page?is_ime=1&en_str=<encoded>&ime_str=abc".
     */
    public static String appendImeParams(Context mContext, String url) {
        if (url != null) {
            if (url.contains("is_ime=1")) {
                String ime = FileUtils2.getIme(mContext);
                if (ime != null && ime.length() > 0) {
                    if (url.contains("?")) {
                        url += "&";
                    } else {
                        url += "?";
                    }
                    // Base64 output is all ASCII, so the default-charset String has the same
                    // characters.
                    url += "en_str=" + new String(encryptParam(ime, "camera21"));
                    url += "&ime_str=" + ime;
                }
            }
        }

        return url;
    }

    /**
     * Returns 32 lowercase hex digits, or null if anything throws. Each signed byte is shifted
     * into 0–255 and padded to two digits: -1 becomes 255, written "ff", and 10 becomes "0a".
     */
    public static String md5(String sourceStr) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes("UTF-8"));
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }


    /**
     * Adds the characters of md5(key) to param's bytes one by one, cycling through the 32 hex
     * characters, and Base64-encodes the result without line breaks. Each sum wraps in the byte
     * range: 'c' (99) plus 'a' (97) gives 196, stored as -60. appendImeParams passes "camera21" as
     * param, so its 8 bytes use only the first 8 hex characters.
     */
    public static byte[] encryptParam(String key, String param) {
        String md5Str = md5(key); //32位加密
        byte[] keys = md5Str.getBytes();
        byte[] sourcestrs = param.getBytes();
        int test = sourcestrs.length;
        int testKey = keys.length;

        // 参数字节逐位加上md5字符串的字节，md5用完后从头循环
        for (int i = 0, y = 0; i < test; i++) {
            if (y == testKey) {
                y = 0;
            }
            sourcestrs[i] += keys[y];
            y += 1;
        }
        return Base64.encode(sourcestrs, Base64.NO_WRAP);
    }

    /**
     * The page is blanked and its clients detached at once, and the WebView is destroyed after
     * 1000 ms. The null check inside the runnable means that when two pauses are posted, the
     * second finds null and does nothing.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();

        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.setOnClickListener(null);
            webView.setOnTouchListener(null);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.stopLoading();
                        webView.destroyDrawingCache();
                        webView.destroy();
                        webView = null;
                        removeAllViews();
                    }
                }
            }, 1000);
        }

        if (keyboardHelper != null) {
            keyboardHelper.release();
            keyboardHelper = null;
        }

        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
    }

    /**
     * The value under "key_show_url" must be a String; entering without that key loads nothing.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        super.onEnter(params);

        if (params != null && params.containsKey("key_show_url")) {
            showUrl = (String) params.get("key_show_url");
            reloadPage();
        }
    }

    @Override
    public void onBack() {
        super.onBack();

        goBack();
    }

    /**
     * A completed slide acts like the back key: web history first, then the site.
     */
    @Override
    protected void onSlideClosed() {
        goBack();
    }

    /**
     * getDir creates the private cache and geolocation directories if they are absent.
     * Mixed-content mode needs API 21, hence the version check. setupWebView calls this before
     * changing the user agent.
     */
    protected void configWebSettings(WebSettings settings) {
        settings.setAppCachePath(getContext().getDir("webview_cache", android.content.Context.MODE_PRIVATE).getPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);

        settings.setGeolocationDatabasePath(getContext().getDir("webview_gps", android.content.Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
    }
}
