package com.elnenor.specialActivity.page;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.specialActivity.site.AccusationPageSite;

import java.util.HashMap;

/**
 * The report (accusation) page of a campaign article: the report form at the URL given as
 * "key_show_url", in a WebView. Back leaves through the site.
 */
public class AccusationPage extends IPage
{
    private final AccusationPageSite site;
    private final WebView webView;

    public AccusationPage(Context context, BaseSite site)
    {
        super(context, site);
        this.site = (AccusationPageSite) site;
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onEnter(HashMap<String, Object> params)
    {
        if (params != null && params.get("key_show_url") instanceof String)
        {
            webView.loadUrl((String) params.get("key_show_url"));
        }
    }

    @Override
    public void onBack()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
            return;
        }
        site.onBack(getContext(), null);
    }
}
