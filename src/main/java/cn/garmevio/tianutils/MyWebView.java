package cn.garmevio.tianutils;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The web clients the app's web pages build on: links load in the page itself. */
public class MyWebView {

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

    /** Progress and title of the page. */
    public static class MyWebChromeClient extends WebChromeClient {
    }
}
