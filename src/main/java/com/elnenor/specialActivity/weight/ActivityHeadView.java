/*
 * Builds the header of an activity detail list entirely in code, stacking four parts vertically.
 * First a cover image at three quarters of the screen width, with two icon-and-count pairs at its
 * bottom-right. Then a title, a time line and an HTML body in a WebView. Then a hidden
 * hottest/newest selector with a layout-toggle icon, and finally an error view that starts in its
 * loading state. The constructor builds the whole tree once, so every setter and getter relies on
 * it having run. Callers fill in text through the setters and reach the cover, tabs, selector,
 * error view and toggle icon through getters. They read back the chosen tab and row mode from two
 * flags, and the row mode is also persisted through TagMgr.
 */
package com.elnenor.specialActivity.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.util.UrlJumpUtils;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.ErrorView;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.NetworkUtils;

import java.util.Locale;

/**
 * 专题活动详情页头部
 */

public class ActivityHeadView extends LinearLayout {
    private WebView contentWebView;
    private TextView goodCountText, commentCountText, titleText, timeText, newestText, hottestText;
    private ImageView coverImg, changeLayoutIcon;
    private RelativeLayout hottestLayout, newestLayout, selecterLayout;
    private final Context context;
    private View hottestLine, newestLine;
    private ErrorView errorView;
    private LinearLayout emptyLayout;
    /**
     * Colour for the unselected tab label. selectedColor is read from the theme once, when the
     * view is created.
     */
    private int normalColor = 0xffb2b2b2;
    private int selectedColor = ThemeColors.getMainColor();
    /**
     * Starts true, but at that point neither label is coloured and both underlines are visible.
     * Call selectHottest or selectNewest once so the look matches this flag.
     */
    private boolean hottestSelected = true;
    /**
     * Starts true to match the single-row icon set in initLayout. It is not read from the
     * persisted "layoutmode" tag.
     */
    private boolean singleRowMode = true;

    /**
     * The only constructor takes just a Context, so this view is created in code rather than
     * inflated from XML.
     */
    public ActivityHeadView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    /**
     * Children are added to this vertical LinearLayout in order: cover, info block, selector,
     * error view. That order is their on-screen order, and showEmptyView later appends its block
     * after the error view.
     */
    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        // The cover is full screen width and three quarters as tall. For example, a 1080 px wide
        // screen gives 1080 × 810.
        LinearLayout.LayoutParams params = new LayoutParams(ShareData.getScreenW(),
                ShareData.getScreenW() * 3 / 4);
        RelativeLayout coverPlaneLayout = new RelativeLayout(context);
        addView(coverPlaneLayout, params);
        RelativeLayout.LayoutParams paramImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coverImg = new ImageView(context);
        // FIT_XY stretches the picture to fill the 4:3 box, ignoring the picture's own aspect
        // ratio.
        coverImg.setScaleType(ImageView.ScaleType.FIT_XY);
        coverPlaneLayout.addView(coverImg, paramImg);
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams countRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The count row is pinned to the bottom-right corner of the cover, so it overlays the
        // image.
        countRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        countRowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countRowParams.leftMargin = DimenUtils.scaleWidth(40);
        countRowParams.bottomMargin = DimenUtils.scaleWidth(16);
        LinearLayout icnoLayout = new LinearLayout(context);
        icnoLayout.setOrientation(HORIZONTAL);
        coverPlaneLayout.addView(icnoLayout, countRowParams);
        paramsText.leftMargin = DimenUtils.scaleWidth(36);
        // The text beside this icon is filled by setcommentCount.
        ImageView commentCountIcon = new ImageView(context);
        commentCountIcon.setImageResource(R.drawable.ic_readcount);
        icnoLayout.addView(commentCountIcon, paramsText);

        // Each child gets a new LayoutParams object, because addView keeps a reference to it.
        // Editing one shared object would change the margins of views added earlier.
        paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsText.leftMargin = DimenUtils.scaleWidth(4);
        commentCountText = new TextView(context);
        commentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        commentCountText.setTextColor(0xffffffff);
        icnoLayout.addView(commentCountText, paramsText);
        paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsText.leftMargin = DimenUtils.scaleWidth(36);
        ImageView goodCountIcon = new ImageView(context);
        goodCountIcon.setImageResource(R.drawable.ic_good_has_shadow);
        icnoLayout.addView(goodCountIcon, paramsText);
        LinearLayout.LayoutParams goodCountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        goodCountParams.leftMargin = DimenUtils.scaleWidth(4);
        // The right margin keeps the last count off the cover's right edge.
        goodCountParams.rightMargin = DimenUtils.scaleWidth(40);
        goodCountText = new TextView(context);
        goodCountText.setTextColor(0xffffffff);
        goodCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        icnoLayout.addView(goodCountText, goodCountParams);

        // The info block spans the screen width and starts 90 scaled units below the cover.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ShareData.getScreenW(), LayoutParams.WRAP_CONTENT);
        params2.topMargin = DimenUtils.scaleWidth(90);
        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        addView(infoLayout, params2);
        params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = DimenUtils.scaleWidth(40);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(ThemeColors.getMainColor());
        infoLayout.addView(titleText, params2);

        params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.topMargin = DimenUtils.scaleWidth(14);
        params2.leftMargin = DimenUtils.scaleWidth(40);
        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        timeText.setTextColor(getResources().getColor(R.color.page_malesolicitation_808080));
        infoLayout.addView(timeText, params2);
        // The WebView matches the parent's width and wraps its height, so the page's content
        // height sets the header's height.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        webParams.topMargin = DimenUtils.scaleWidth(6);
        contentWebView = new WebView(context);
        contentWebView.setBackgroundColor(ThemeColors.getBackgroundColor());
        WebSettings webSettings = contentWebView.getSettings();
        // The mixed-content setting exists only from Lollipop. Compatibility mode lets a secure
        // page load some plain-http resources such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // When the network is up, the default cache policy is used. Offline, cached copies are
        // tried before the network.
        if (NetworkUtils.LoginStatus.isNetworkAvailable(getContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // JavaScript, DOM storage and database storage are enabled so scripted content in the HTML
        // body can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheMaxSize(41943040L);
        webSettings.setUseWideViewPort(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The WebView is told not to remember passwords or form entries typed into the content.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        infoLayout.addView(contentWebView, webParams);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // UrlJumpUtils gets the first chance at every link. When it reports the link
                // handled, true is returned so the WebView does not load it as well.
                boolean ret = UrlJumpUtils.handleUrl(getContext(), url);
                if (ret) {
                    return ret;
                }
                //外链就在其他浏览器打开
                if (url.contains("type=outside_web")) {
                    url = Uri.parse(url).getQueryParameter("request");
                    CommonUtils.OpenBrowser(getContext(), url);
                    return true;
                }
                // The scheme is lowercased with a fixed English locale so the check does not
                // change with the device language. A link that does not start with http is
                // swallowed by returning true. Any other link is loaded in this same WebView.
                String urlLower = url.toLowerCase(Locale.ENGLISH);
                if (!urlLower.startsWith("http") && !urlLower.startsWith("https")) {

                    return true;
                }

                webView.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload falls through to WebViewClient's default. That
                // default passes the URL string to the overload above, so newer platforms get the
                // same routing.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    return;
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {

                }
            }
        });
        //选择器部分
        LinearLayout.LayoutParams selecterParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The selector starts GONE. Callers reveal it through getRl_selecter.
        selecterLayout = new RelativeLayout(context);
        selecterLayout.setVisibility(GONE);
        selecterParams.bottomMargin = DimenUtils.scaleHeight(60);
        addView(selecterLayout, selecterParams);
        // The selector strip is 156 scaled units tall. Each of its two tabs is 206 scaled units
        // wide.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.scaleHeight(156));
        LinearLayout layoutSelecter = new LinearLayout(context);
        layoutSelecter.setOrientation(HORIZONTAL);
        selecterLayout.addView(layoutSelecter, params3);
        params3 = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(206), LayoutParams.MATCH_PARENT);
        hottestLayout = new RelativeLayout(context);
        layoutSelecter.addView(hottestLayout, params3);
        hottestText = new TextView(context);
        hottestText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        hottestText.setTextColor(normalColor);
        hottestText.setGravity(Gravity.CENTER);
        hottestText.setText(getContext().getString(R.string.hottest));
        // The label fills its tab, so CENTER gravity centres the text both ways.
        hottestLayout.addView(hottestText, params3);
        // The underline is 122 by 6 scaled units, centred along the bottom of its tab. Its
        // visibility marks the selected tab.
        params3 = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(122), DimenUtils.scaleHeight(6));
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        hottestLine = new View(context);
        hottestLine.setBackgroundColor(ThemeColors.getAccentColor());
        hottestLayout.addView(hottestLine, params3);

        params3 = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(206), LayoutParams.MATCH_PARENT);
        newestLayout = new RelativeLayout(context);
        layoutSelecter.addView(newestLayout, params3);
        newestText = new TextView(context);
        newestText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        newestText.setTextColor(normalColor);
        newestText.setGravity(Gravity.CENTER);
        newestText.setText(getContext().getString(R.string.newest));
        newestLayout.addView(newestText, params3);
        params3 = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(122), DimenUtils.scaleHeight(6));
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        newestLine = new View(context);
        newestLine.setBackgroundColor(ThemeColors.getAccentColor());
        newestLayout.addView(newestLine, params3);

        RelativeLayout.LayoutParams changeLayoutIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The toggle icon sits at the right end of the selector strip. Its drawable is swapped by
        // the row-mode setters.
        changeLayoutIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        changeLayoutIcon = new ImageView(context);
        ThemeColors.applyTint(getContext(), changeLayoutIcon);
        changeLayoutIcon.setImageResource(R.drawable.ic_single_row);
        selecterLayout.addView(changeLayoutIcon, changeLayoutIconParams);
        //分割线
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(2));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View singleLine = new View(context);
        singleLine.setBackgroundColor(0xffe5e5e5);
        selecterLayout.addView(singleLine, lp);

        LayoutParams bottomParams = new LayoutParams(ShareData.getScreenW(), LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = DimenUtils.scaleHeight(200);
        errorView = new ErrorView(context);
        addView(errorView, bottomParams);
        // The error view starts in its loading state. Callers change it through getErrorView.
        errorView.setLoading(true);
    }

    /**
     * Passing true builds the empty block only on the first call. While it exists, further true
     * calls change nothing. Passing false hides and removes the block and drops the reference, so
     * the next true builds a new one.
     */
    public void showEmptyView(boolean isShow) {
        if (isShow) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            p.topMargin = DimenUtils.scaleHeight(220);
            if (emptyLayout == null) {
                emptyLayout = new LinearLayout(getContext());
                emptyLayout.setOrientation(VERTICAL);
                emptyLayout.setGravity(Gravity.CENTER);
                // The empty block is added as the last child, below the error view, with a top
                // margin of 220 scaled units.
                addView(emptyLayout, p);
                LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                TextView tv = new TextView(getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.setTextColor(getContext().getResources().getColor(R.color.loadingErrorColor));
                tv.setText(getContext().getString(R.string.publish_article_tips));
                emptyLayout.addView(tv, p1);
                p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                p1.topMargin = DimenUtils.scaleHeight(22);
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(R.drawable.ic_null_activity);
                emptyLayout.addView(iv, p1);
            }
        } else if (emptyLayout != null) {
            emptyLayout.setVisibility(GONE);
            removeView(emptyLayout);
            emptyLayout = null;
        }
    }

    public void setGoodCount(String count) {
        goodCountText.setText(count);
    }

    public void setcommentCount(String count) {
        commentCountText.setText(count);
    }

    /**
     * The HTML string is loaded with a null base URL, so relative links or resources in the
     * content have no base address to resolve against.
     */
    public void setContent(String content) {
        contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    public void setTime(String text) {
        timeText.setText(text);
    }

    /**
     * These getters hand out the child views so callers can load images, set text and attach click
     * listeners directly.
     */
    public ImageView getmCoverImg() {
        return coverImg;
    }

    public TextView getTv_Time() {
        return timeText;
    }

    public RelativeLayout getRl_theLast() {
        return newestLayout;
    }

    public RelativeLayout getRl_theHot() {
        return hottestLayout;
    }

    public TextView getTv_Title() {
        return titleText;
    }

    /**
     * Every call records a stats event, including calls made in code. It then colours the hottest
     * label, shows its underline, greys the newest label and hides its underline. selectNewest is
     * the exact mirror.
     */
    public void selectHottest() {
        // 点击最热按钮
        MyBeautyStat.trackEvent(R.string.构图挑战页_构图挑战详情_最热展示);

        hottestText.setTextColor(selectedColor);
        hottestLine.setVisibility(VISIBLE);
        newestText.setTextColor(normalColor);
        newestLine.setVisibility(GONE);
        hottestSelected = true;
    }

    public void selectNewest() {
        // 点击最新按钮
        MyBeautyStat.trackEvent(R.string.构图挑战页_构图挑战详情_最新展示);

        newestText.setTextColor(selectedColor);
        newestLine.setVisibility(VISIBLE);
        hottestText.setTextColor(normalColor);
        hottestLine.setVisibility(GONE);
        hottestSelected = false;
    }

    /**
     * Only the last selectHottest or selectNewest call sets this. It starts true.
     */
    public boolean isHottestSelected() {
        return hottestSelected;
    }

    public RelativeLayout getRl_selecter() {
        return selecterLayout;
    }

    public ErrorView getErrorView() {
        return errorView;
    }

    /**
     * Callers attach the click listener here and respond by calling setSingleRowMode or
     * setDoubleRowMode.
     */
    public ImageView getChangeLayout() {
        return changeLayoutIcon;
    }

    /**
     * Persists "1" under the "layoutmode" tag and saves at once; setDoubleRowMode writes "0".
     * Nothing in this class reads the tag back, so a caller must call the matching setter to
     * restore the mode.
     */
    public void setSingleRowMode() {
        TagMgr.SetTagValue(context, "layoutmode", "1");
        TagMgr.getInstance().Save(context);
        changeLayoutIcon.setImageResource(R.drawable.ic_single_row);
        singleRowMode = true;
    }

    /**
     * This also swaps the toggle icon to the double-row drawable and clears the flag, so
     * isSingleRowMode returns false.
     */
    public void setDoubleRowMode() {
        TagMgr.SetTagValue(context, "layoutmode", "0");
        TagMgr.getInstance().Save(context);
        changeLayoutIcon.setImageResource(R.drawable.ic_double_row);
        singleRowMode = false;
    }

    /**
     * Reports only what the last row-mode setter on this instance chose, starting at true.
     */
    public boolean isSingleRowMode() {
        return singleRowMode;
    }
}
