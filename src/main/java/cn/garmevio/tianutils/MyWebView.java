package cn.garmevio.tianutils;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

/**
 * The web page the app's older web pages build on, and the web clients its pages use: links load
 * in the page itself. The subclass builds its views and m_webView in Init.
 */
public abstract class MyWebView extends IPage {

    protected WebView m_webView;
    protected String m_url;
    /** The chrome client last made for this page; it shows and hides a page's full-screen view. */
    protected MyWebChromeClient m_webChromeClient;

    public MyWebView(Context context, BaseSite site) {
        super(context, site);
    }

    protected void Init() {
    }

    /** Scripts, storage and zoom the pages need. */
    protected void InitWebViewSetting(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
    }

    public void loadUrl(String url) {
        m_url = url;
        if (m_webView != null && url != null) {
            m_webView.loadUrl(url);
        }
    }

    /** Loads http(s) links in the same web view. */
    public static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                view.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /** The client of the common web page (same rules as MyWebViewClient). */
    public static class PageClient extends MyWebViewClient {
    }

    /**
     * Progress and title of the page; a page's video goes full screen over the page (the web view
     * hidden) until onHideCustomView.
     */
    public class MyWebChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;

        public MyWebChromeClient() {
            m_webChromeClient = this;
        }

        /** The file chooser of older web views; a page overrides it to pick a file. */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMsg.onReceiveValue(null);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (m_webView != null) {
                m_webView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onHideCustomView() {
            if (customView != null) {
                removeView(customView);
                customView = null;
                customViewCallback.onCustomViewHidden();
            }
            if (m_webView != null) {
                m_webView.setVisibility(View.VISIBLE);
            }
        }
    }
}
