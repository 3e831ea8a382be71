package cn.garmevio.tianutils;

public class MyWebView {

    /** Page client of the app's web pages; pages override the callbacks they handle. */
    public static class PageClient extends android.webkit.WebViewClient {
    }
}
