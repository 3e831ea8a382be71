/*
 * Hosts a WebView page under a black title bar with a back button, the page title, a load-progress
 * strip and a no-network panel with a reload action. onEnter supplies the URL and an optional load
 * type, and loadUrl rewrites each URL it loads, possibly appending device parameters built with
 * MyEncode. The WebView client sends links with a non-web scheme to CommandUtils, and its share
 * command arrives in shareListener.GoToShare, which downloads the share image on a thread pool and
 * posts the send back through handler. File inputs in the page open an album/camera dialog and
 * park the WebView's callback in m_filePathCallback1 or m_filePathCallback2 until onPageResult
 * delivers the chosen image. onBack walks web history before closing, and onPageClose ends
 * statistics and releases the login helper.
 */
package com.elnenor.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.TempFileCache;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MyWebView;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.util.ThirdLogin;
import com.elnenor.account.util.CommandUtils;
import com.elnenor.album.site.WebViewPageSite;
import com.elnenor.album.ui.ManProgressBar;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingPage;
import com.elnenor.share.ShareTools;
import com.elnenor.system.SysConfig;
import com.elnenor.utils.PhotoUtils;
import com.elnenor.utils.ScreenUtils;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.ToastUtils;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

public class WebViewPage extends MyWebView {

    /**
     * Key in the onEnter params map whose Integer value selects loadType.
     */
    public static final String KEY_LOAD_TYPE = "key_load_type";
    /**
     * Load type that brackets the page's lifetime with StatService start and end calls, in onEnter
     * and onPageClose.
     */
    public static final int TYPE_LOAD_USER_AGREEMENT = 1;//用户协议统计
    /**
     * Kept separately from getContext() because the share callbacks and dialogs below read it
     * directly.
     */
    private Context context;
    protected TextView m_title;
    protected ImageView m_backBtn;
    protected ImageView m_closeBtn;
    protected ManProgressBar m_progressBar;
    /**
     * Receives the close request from the close and back paths; only the two-argument constructor
     * sets it.
     */
    protected WebViewPageSite m_site;
    protected ProgressDialog mProgressDialog;
    /**
     * File the camera is asked to write into; onPageResult reads it first and clears it once the
     * result is handled.
     */
    protected String m_photoPath;
    /**
     * URL as last rewritten by loadUrl, so reloadUrl can repeat it without rewriting it again.
     */
    protected String m_url;
    /**
     * Single-Uri callback from the openFileChooser overloads; at most one of this and
     * m_filePathCallback2 is set by a ShowFileChooser call.
     */
    protected ValueCallback<Uri> m_filePathCallback1;
    /**
     * Uri-array callback from onShowFileChooser; onPageResult prefers it over m_filePathCallback1
     * when both are present.
     */
    protected ValueCallback<Uri[]> m_filePathCallback2;
    /**
     * Request codes that let onPageResult tell album and camera results apart from those forwarded
     * to shareTools.
     */
    public static final int REQUEST_CODE_SELECT_PIC = 0x9001;
    public static final int REQUEST_CODE_SELECT_CAMERA = 0x9002;
    /**
     * Stays -1 unless onEnter receives KEY_LOAD_TYPE.
     */
    private int loadType = -1;
    /**
     * 没有网络提示
     */
    private View noNetView;

    private FrameLayout backContainer;

    private TextView reloadText;
    /**
     * 点击和触摸回调监听
     */
    private OnAnimationClickListener clickListener;
    private ShareTools shareTools;
    /**
     * Raw URL from onEnter; refreshNetworkState loads it each time the network is found connected.
     */
    private String showUrl;

    private ThirdLogin thirdLogin;
    private SettingPage.ResultHandler sliderBackListener;
    /**
     * Chooses whether the final back step calls sliderBackListener or closes through m_site.
     */
    private boolean fromSlider;
    public WebViewPage(Context context) {
        super(context, null);
        this.context = context;
        Init();
    }

    /**
     * shareHelper is assigned only here, so GoToShare needs a page built with a site.
     */
    public WebViewPage(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        m_site = (WebViewPageSite) site;
        shareHelper = ShareTools.instance(context);
        Init();
    }

    public void setSliderBackListener(SettingPage.ResultHandler sliderBackListener) {
        this.sliderBackListener = sliderBackListener;
    }

    public void setIsFromSlider(boolean isFromSlider){
        fromSlider=isFromSlider;
    }

    /**
     * Builds the view tree and configures the WebView. m_topBar fills the page; frTopBar is pinned
     * to its top, and the WebView, no-network panel and progress strip are all laid out below it
     * by id. The progress strip is added after the WebView, so it draws over the page's top edge.
     */
    @Override
    protected void Init() {

        // ShareData is initialised with the context cast to Activity, so this page must be created
        // with an Activity context.
        ShareData.InitData((Activity) getContext());
        shareTools = new ShareTools(getContext());
        thirdLogin = new ThirdLogin(getContext());
        this.setClickable(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == m_backBtn) {
                    onBack();
                } else if (v == m_closeBtn) {
                    m_site.OnClose(getContext(), null);
                }
            }
        };
        RelativeLayout m_topBar = new RelativeLayout(getContext());


        m_topBar.setBackgroundColor(0xff000000);
        // The top-bar height comes from a 132-unit design value scaled by ScreenUtils; these
        // params are used for frTopBar below.
        RelativeLayout.LayoutParams pRParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.HeightPxxToPercent(132));
        this.addView(m_topBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ScreenUtils.HeightPxxToPercent(132);
        FrameLayout frTopBar = new FrameLayout(getContext());
        // The id is required because the WebView, no-network panel and progress strip use
        // RelativeLayout.BELOW against it.
        frTopBar.setId(R.id.fr_top_bar);
        frTopBar.setBackgroundColor(0xff000000);
        frTopBar.setClickable(true);
        // Shared by the back area and the reload text; a touch scales the view to 0.85 and a
        // completed click dispatches on which view it was.
        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                if (v == backContainer) {
                    onBack();
                } else if (v == reloadText) {
                    refreshNetworkState();
                }
            }

            @Override
            public void onTouch(View v) {

            }

            @Override
            public void onRelease(View v) {

            }
        };
        clickListener.setTouchScale(0.85f);
        pRParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        m_topBar.addView(frTopBar, pRParams);

        backContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(ScreenUtils.WidthPxxToPercent(142), LayoutParams.MATCH_PARENT);
        frTopBar.addView(backContainer, p2);

        m_backBtn = new ImageView(getContext());
        m_backBtn.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams p3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        p3.leftMargin = ShareData.PxToDpi_xxhdpi(30);
        backContainer.addView(m_backBtn, p3);
        // The touch listener, rather than the ImageView, drives back, so the whole 142-unit-wide
        // area responds.
        backContainer.setOnTouchListener(clickListener);

        m_title = new TextView(getContext());
        m_title.setTextColor(0xffffffff);
        m_title.setSingleLine();
        m_title.setEllipsize(TextUtils.TruncateAt.END);
        m_title.setGravity(Gravity.CENTER);
        m_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        FrameLayout.LayoutParams p4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p4.gravity = Gravity.CENTER;
        frTopBar.addView(m_title, p4);

        m_webView = new WebView(getContext());
        RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p5.addRule(RelativeLayout.BELOW, R.id.fr_top_bar);
        m_topBar.addView(m_webView, p5);

        RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p6.addRule(RelativeLayout.BELOW, R.id.fr_top_bar);
        // Inflated with no parent and added with p6, so it covers the same area as the WebView and
        // starts hidden.
        noNetView = LayoutInflater.from(getContext()).inflate(R.layout.page_webview_no_net, null);
        reloadText = (TextView) noNetView.findViewById(R.id.tv_reload);
        reloadText.setOnTouchListener(clickListener);
        m_topBar.addView(noNetView, p6);
        // Shown only by refreshNetworkState when no connection is found.
        noNetView.setVisibility(GONE);

        m_progressBar = new ManProgressBar(getContext());
        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(5));
        RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.HeightPxxToPercent(5));
        p7.addRule(RelativeLayout.BELOW, R.id.fr_top_bar);
        m_topBar.addView(m_progressBar, p7);
        m_progressBar.setVisibility(GONE);

        InitWebViewSetting(m_webView.getSettings());

        // Appends the app's version marker to the default user agent so pages can detect the app.
        m_webView.getSettings().setUserAgentString(m_webView.getSettings().getUserAgentString() + " camera21/" + SysConfig.GetAppVer(getContext()));

        m_webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url=")) {
                    String _url = url.substring("userotherbrowser://url=".length());
                    CommonUtils.OpenBrowser(getContext(), _url);
                    return true;
                }
                String _url = url.toLowerCase(Locale.ENGLISH);
                // Schemes are compared in lower case; "https" passes the "http" test, and anything
                // else, such as an app command, goes to CommandUtils with shareListener.
                if (!_url.startsWith("http") && !_url.startsWith("ftp")) {
                    CommandUtils.ExecuteCommand(getContext(), url, shareListener);
                    return true;
                }
                String decodedUrl = PhotoUtils.PocoDecodeUrl(getContext(), url);
                // A URL that PocoDecodeUrl changes is loaded again in its decoded form; unchanged
                // URLs fall through to the base client.
                if (decodedUrl != null && url != null && !decodedUrl.equals(url)) {
                    view.loadUrl(decodedUrl);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }



            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Command and external-browser URLs are acted on here as well, and in those
                // branches the base onPageStarted is not called.
                if (url.startsWith("camera21://") || url.startsWith("Camera21://")) {
                    CommandUtils.ExecuteCommand(getContext(), url, shareListener);
                } else if (url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url=")) {
                    String _url = url.substring("userotherbrowser://url=".length());
                    CommonUtils.OpenBrowser(getContext(), _url);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        m_webView.setWebChromeClient(new MyWebChromeClient() {

            // Every variant of the file-chooser callback routes into ShowFileChooser, passing only
            // the callback type it received. Returning true tells the WebView the callback will be
            // answered.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                ShowFileChooser(null, filePathCallback);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                ShowFileChooser(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                ShowFileChooser(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                ShowFileChooser(uploadMsg, null);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {//进度条变化

                // Progress 40 shows the strip at rate 0.4; it stays visible below 100 and is
                // hidden at 100.
                if (newProgress < 100) {
                    m_progressBar.setVisibility(VISIBLE);
                    m_progressBar.setRate(1.0f * newProgress / 100);
                } else {
                    m_progressBar.setVisibility(GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null title keeps the previous text instead of clearing it.
                if (title != null) {
                    m_title.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        // Downloads are not handled in the WebView; the URL is handed to the external browser.
        m_webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                CommonUtils.OpenBrowser(getContext(), url);
            }
        });
    }

    private ShareTools shareHelper;
    /**
     * Only GoToShare does work; the page-opening callbacks are left empty, so those commands do
     * nothing here.
     */
    private CommandUtils.CommandListener shareListener = new CommandUtils.CommandListener() {

        @Override
        public void OpenPage(Context context, int pageID, String... arg) {

        }


        @Override
        public void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> map) {

        }

        @Override
        public void OpenSystemWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> map) {

        }

        @Override
        public void GoToShare(Context ctx, String... args) {
            // Each argument is a "key=value" pair split on "=". Only pairs with exactly two parts
            // count, so a value containing "=" or an empty value ("sharetxt=") is skipped, and
            // unknown keys are ignored.
            if (args != null && args.length > 0) {

                String platform = "";
                String imageUrl = "";
                String weixinuser = "";
                String link = "";
                String text = "";
                String title = "";
                for (String entry : args) {
                    String[] keyValuePair = entry.split("=");
                    if (keyValuePair.length == 2) {
                        switch (keyValuePair[0]) {
                            case "shareplatform":
                                platform = keyValuePair[1];
                                break;
                            case "sharetxt":
                                text = keyValuePair[1];
                                break;
                            case "sharetitle":
                                title = keyValuePair[1];
                                break;
                            case "sharelink":
                                link = keyValuePair[1];
                                break;
                            case "shareimg":
                                imageUrl = keyValuePair[1];
                                break;
                            case "weixinuser":
                                weixinuser = keyValuePair[1];
                                break;
                            case "tj_id":
                                String tj_id = keyValuePair[1];
                                break;
                        }
                    }
                }
                // A "weixin" share with weixinuser=1 is switched to the "weixinuser" branch, which
                // passes true to sendUrlToWeiXin.
                if (platform.equals("weixin") && weixinuser.equals("1")) {
                    platform = "weixinuser";
                }
                // An empty title falls back to the app name; otherwise the title, text, image URL
                // and link are URL-decoded with the single-argument URLDecoder.decode.
                if (title.length() > 0) {
                    title = URLDecoder.decode(title);
                } else {
                    title = ctx.getResources().getString(R.string.app_name);
                }
                if (text != null) {
                    text = URLDecoder.decode(text);
                }
                imageUrl = URLDecoder.decode(imageUrl);
                link = URLDecoder.decode(link);
                // The share image is downloaded into a fresh temp .jpg path, and each platform
                // receives that local path.
                final String filePath = TempFileCache.obtainNamedPath(".jpg");

                final String finalText = text;
                final String finalLink = link;
                final String finalTitle = title;
                final String finalImageUrl = imageUrl;

                // The progress dialog is dismissed on both the success and the failure path of the
                // download.
                if (thirdLogin != null) {
                    thirdLogin.showProgressDialog(getContext(), WebViewPage.this.context.getString(R.string.inSending));
                }

                final String finalPlatform = platform;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // Runs on a ThreadPoolManager thread, so the HTTP download does not block
                        // the UI. The result is posted through handler so the dialogs, toasts and
                        // share calls run on the handler's thread.
                        NetCore2.NetMsg netMsg = new NetCore2().HttpGet(finalImageUrl, null, filePath, null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only an HTTP 200 reply starts the share; a null reply or any
                                // other status shows the getDataFail toast.
                                if (netMsg != null && netMsg.m_stateCode == 200) {
                                    if (thirdLogin != null) {
                                        thirdLogin.dismissProgressDialog();
                                    }
                                    // For sina and qqzone an unbound account is bound first, and
                                    // the send runs only from the bind success callback; a failed
                                    // bind does nothing. Sina receives the text, title and link
                                    // joined into one string.
                                    if (finalPlatform.equals("sina")) {
                                        if (ShareTools.checkSinaBindingStatus(getContext())) {
                                            shareHelper.sendToSina(filePath, finalText + finalTitle + finalLink, new ShareTools.SendCompletedListener() {
                                                @Override
                                                public void result(int nCode) {
                                                    showShareResult(nCode);
                                                }
                                            });
                                        } else {
                                            shareHelper.bindSina(new ShareTools.BindCompleteListener() {
                                                @Override
                                                public void success() {
                                                    shareHelper.sendToSina(filePath, finalText + finalTitle + finalLink, new ShareTools.SendCompletedListener() {
                                                        @Override
                                                        public void result(int nCode) {
                                                            showShareResult(nCode);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void fail() {

                                                }
                                            });
                                        }
                                    } else if (finalPlatform.equals("qqzone")) {
                                        if (ShareTools.checkQzoneBindingStatus(context)) {
                                            shareHelper.sendUrlToQzone(finalText, filePath, finalTitle, finalLink, new ShareTools.SendCompletedListener() {
                                                @Override
                                                public void result(int nCode) {
                                                    // Codes 0, 1 and 2 give success, cancel and fail
                                                    // toasts; any other code shows a dialog with the
                                                    // share_qq_error_clinet_no_install message. The same
                                                    // mapping is repeated in the other QQ branches.
                                                    switch (nCode) {
                                                        case 0:
                                                            ToastUtils.show(context, context.getString(R.string.sendSuccess));
                                                            break;
                                                        case 1:
                                                            ToastUtils.show(context, context.getString(R.string.sendCancel));
                                                            break;
                                                        case 2:
                                                            ToastUtils.show(context, context.getString(R.string.sendFail));
                                                            break;
                                                        default:
                                                            AlertDialog noInstallDialog = new AlertDialog.Builder(context).create();
                                                            noInstallDialog.setTitle(context.getResources().getString(R.string.tips));
                                                            noInstallDialog.setMessage(context.getResources().getString(R.string.share_qq_error_clinet_no_install));
                                                            noInstallDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ensure), (DialogInterface.OnClickListener) null);
                                                            noInstallDialog.show();
                                                            break;
                                                    }
                                                }
                                            });
                                        } else {
                                            shareHelper.bindQzone(false, new ShareTools.BindCompleteListener() {
                                                @Override
                                                public void success() {
                                                    shareHelper.sendUrlToQzone(finalText, filePath, finalTitle, finalLink, new ShareTools.SendCompletedListener() {
                                                        @Override
                                                        public void result(int nCode) {
                                                            switch (nCode) {
                                                                case 0:
                                                                    ToastUtils.show(context, context.getString(R.string.sendSuccess));
                                                                    break;
                                                                case 1:
                                                                    ToastUtils.show(context, context.getString(R.string.sendCancel));
                                                                    break;
                                                                case 2:
                                                                    ToastUtils.show(context, context.getString(R.string.sendFail));
                                                                    break;
                                                                default:
                                                                    AlertDialog noInstallDialog = new AlertDialog.Builder(context).create();
                                                                    noInstallDialog.setTitle(context.getResources().getString(R.string.tips));
                                                                    noInstallDialog.setMessage(context.getResources().getString(R.string.share_qq_error_clinet_no_install));
                                                                    noInstallDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ensure), (DialogInterface.OnClickListener) null);
                                                                    noInstallDialog.show();
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void fail() {

                                                }
                                            });
                                        }
                                    } else if (finalPlatform.equals("qq")) {
                                        // Unlike sina and qqzone, QQ and both WeiXin branches send
                                        // without checking binding first.
                                        shareHelper.sendUrlToQQ(finalTitle, finalText, filePath, finalLink, new ShareTools.SendCompletedListener() {
                                            @Override
                                            public void result(int nCode) {
                                                switch (nCode) {
                                                    case 0:
                                                        ToastUtils.show(context, context.getString(R.string.sendSuccess));
                                                        break;
                                                    case 1:
                                                        ToastUtils.show(context, context.getString(R.string.sendCancel));
                                                        break;
                                                    case 2:
                                                        ToastUtils.show(context, context.getString(R.string.sendFail));
                                                        break;
                                                    default:
                                                        AlertDialog noInstallDialog = new AlertDialog.Builder(context).create();
                                                        noInstallDialog.setTitle(context.getResources().getString(R.string.tips));
                                                        noInstallDialog.setMessage(context.getResources().getString(R.string.share_qq_error_clinet_no_install));
                                                        noInstallDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ensure), (DialogInterface.OnClickListener) null);
                                                        noInstallDialog.show();
                                                        break;
                                                }
                                            }
                                        });
                                    } else if (finalPlatform.equals("weixin")) {
                                        // The WeiXin branches toast codes 0 to 2 and ignore other
                                        // codes; they differ only in the boolean passed.
                                        shareHelper.sendUrlToWeiXin(finalLink, finalTitle, finalText, filePath, false, new ShareTools.SendCompletedListener() {
                                            @Override
                                            public void result(int nCode) {
                                                switch (nCode) {
                                                    case 0:
                                                        ToastUtils.show(context, context.getString(R.string.sendSuccess));
                                                        break;
                                                    case 1:
                                                        ToastUtils.show(context, context.getString(R.string.sendCancel));
                                                        break;
                                                    case 2:
                                                        ToastUtils.show(context, context.getString(R.string.sendFail));
                                                        break;
                                                    default:

                                                        break;
                                                }
                                            }
                                        });
                                    } else if (finalPlatform.equals("weixinuser")) {
                                        shareHelper.sendUrlToWeiXin(finalLink, finalTitle, finalText, filePath, true, new ShareTools.SendCompletedListener() {
                                            @Override
                                            public void result(int nCode) {
                                                switch (nCode) {
                                                    case 0:
                                                        ToastUtils.show(context, context.getString(R.string.sendSuccess));
                                                        break;
                                                    case 1:
                                                        ToastUtils.show(context, context.getString(R.string.sendCancel));
                                                        break;
                                                    case 2:
                                                        ToastUtils.show(context, context.getString(R.string.sendFail));
                                                        break;
                                                    default:

                                                        break;
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    if (thirdLogin != null) {
                                        thirdLogin.dismissProgressDialog();
                                    }
                                    ToastUtils.show(context, context.getString(R.string.getDataFail));
                                }
                            }
                        });
                    }
                };

                // An unrecognised platform still downloads the image, but after the download only
                // the progress dialog is dismissed.
                ThreadPoolManager.getInstance().execute(runnable);

            }
        }
    };

    /**
     * Created while the page is constructed, so it posts to that thread's looper. GoToShare
     * declares it earlier in the text but reads it only inside run, after construction.
     */
    private Handler handler = new Handler();

    /**
     * 显示分享结果
     */
    private void showShareResult(int nCode) {
        // Code 0 means success, 1 cancel and 2 fail; any other code shows nothing, unlike the QQ
        // branches.
        switch (nCode) {
            case 0:
                ToastUtils.show(context, context.getString(R.string.sendSuccess));
                break;
            case 1:
                ToastUtils.show(context, context.getString(R.string.sendCancel));
                break;
            case 2:
                ToastUtils.show(context, context.getString(R.string.sendFail));
                break;
            default:
                break;
        }
    }

    /**
     * 刷新网络状态
     */
    private void refreshNetworkState() {
        // When connected, shows the WebView and loads showUrl through loadUrl, so the URL is
        // rewritten again. When offline, swaps in the no-network panel, whose reload text calls
        // back into this method.
        if (NetWorkUtils.isNetworkConnected(getContext())) {
            noNetView.setVisibility(GONE);
            m_progressBar.setVisibility(GONE);
            m_webView.setVisibility(VISIBLE);

            if (!TextUtils.isEmpty(showUrl)) {
                loadUrl(showUrl);
            }

        } else {

            noNetView.setVisibility(VISIBLE);
            m_webView.setVisibility(GONE);
        }
    }

    /**
     * ProgressDialog.show already creates and displays the dialog; later calls reuse it while
     * mProgressDialog is set.
     */
    protected void ShowWaitDlg() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getContext(), "", this.context.getString(R.string.inSending));

            mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        }

        mProgressDialog.show();
    }

    /**
     * Clearing the field makes the next ShowWaitDlg build a new dialog.
     */
    protected void CloseWaitDlg() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Stores the WebView's callback, then offers album or camera. The picked image comes back
     * later through onPageResult with the matching request code; cancelling the dialog answers
     * null at once. Requires an Activity context because it calls startActivityForResult on it.
     */
    protected void ShowFileChooser(ValueCallback<Uri> filePathCallback1, ValueCallback<Uri[]> filePathCallback2) {
        m_filePathCallback1 = filePathCallback1;
        m_filePathCallback2 = filePathCallback2;

        CharSequence[] items = {this.context.getString(R.string.album), this.context.getString(R.string.camera)};
        AlertDialog dlg = new AlertDialog.Builder(getContext())
                .setTitle(this.context.getString(R.string.choosePicFrom))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // The album choice asks for any openable image content through a
                                // system chooser, sent with REQUEST_CODE_SELECT_PIC.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, WebViewPage.this.context.getString(R.string.choosePic)), REQUEST_CODE_SELECT_PIC);
                            }
                            break;
                            case 1: {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no save path is made, EXTRA_OUTPUT is left out and
                                // onPageResult falls back to the thumbnail bitmap in the result
                                // extras.
                                m_photoPath = PhotoUtils.MakeSavePhotoPath(getContext(), 1.0f);
                                if (m_photoPath != null) {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_photoPath)));
                                }

                                ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_SELECT_CAMERA);
                            }
                            break;
                        }
                    }
                })
                .create();
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Every waiting callback is answered with null and cleared, so the page is not
                // left waiting on a chooser the user dismissed.
                if (m_filePathCallback1 != null) {
                    m_filePathCallback1.onReceiveValue(null);
                    m_filePathCallback1 = null;
                }
                if (m_filePathCallback2 != null) {
                    m_filePathCallback2.onReceiveValue(null);
                    m_filePathCallback2 = null;
                }

                m_photoPath = null;
            }
        });
        dlg.show();
    }

    /**
     * Rewrites the URL in two steps, PocoDecodeUrl then AddMyParams, and keeps the result in m_url
     * before loading it.
     */
    @Override
    public void loadUrl(String url) {
        m_url = url;
        m_url = PhotoUtils.PocoDecodeUrl(getContext(), m_url);
        m_url = AddMyParams(getContext(), m_url);

        super.loadUrl(m_url);
    }

    public static String AddMyParams(Context context, String url) {
        if (url != null) {
            if (url.contains("is_ime=1")) {
                String ime = CommonUtils.GetIMEI(context);

                if (ime != null && ime.length() > 0) {
                    if (url.contains("?")) {
                        url += "&";
                    } else {
                        url += "?";
                    }

                    // The key argument here is the IMEI and the fixed literal is the encoded
                    // source, so en_str varies by device.
                    url = url + "en_str=" + new String(MyEncode(ime, "camhomme"));
                    url += "&ime_str=" + ime;
                }
            }
        }

        return url;
    }

    /**
     * Adds the bytes of MD5(key)'s 32-character hex string to srcStr's bytes, cycling through the
     * key. For example, source byte i uses key byte i % 32. Byte addition wraps around on
     * overflow. The result is Base64-encoded without line breaks. srcStr.getBytes() uses the
     * platform default charset.
     */
    public static byte[] MyEncode(String key, String srcStr) {
        byte[] _key = MD5(key).getBytes();
        byte[] src = srcStr.getBytes();

        int size = src.length;
        int keySize = _key.length;
        for (int i = 0, index = 0; i < size; i++) {
            if (index == keySize) {
                index = 0;
            }

            src[i] += _key[index];
            index++;
        }

        src = Base64.encode(src, Base64.NO_WRAP);
        return src;
    }

    /**
     * Inverse of MyEncode: Base64-decodes first, then subtracts the same cycling MD5-hex key
     * bytes. Wrap-around byte arithmetic restores the original values.
     */
    public static byte[] MyDecode(String key, String srcStr) {
        byte[] _key = MD5(key).getBytes();
        byte[] src = srcStr.getBytes();
        src = Base64.decode(src, Base64.NO_WRAP);

        int size = src.length;
        int keySize = _key.length;
        for (int i = 0, index = 0; i < size; i++) {
            if (index == keySize) {
                index = 0;
            }

            src[i] -= _key[index];
            index++;
        }

        return src;
    }

    /**
     * Returns the MD5 of str's UTF-8 bytes as lowercase hex. Each byte is masked to 0-255 and
     * padded to two digits, so 0x0a becomes "0a" and the result is always 32 characters. Any
     * exception is printed and yields null.
     */
    public static String MD5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(str.getBytes("UTF-8"));
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bs) {
                int bt = b & 0xff;
                String tmpStr = Integer.toHexString(bt);
                if (tmpStr.length() == 1) {
                    stringBuffer.append("0").append(tmpStr);
                } else {
                    stringBuffer.append(tmpStr);
                }
            }
            return stringBuffer.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls the base loadUrl directly, because routing m_url through loadUrl again would append a
     * second set of en_str and ime_str parameters.
     */
    public void reloadUrl() {
        if (m_url != null) {
            super.loadUrl(m_url);
        }
    }

    /**
     * Tries three steps in order. A hidden WebView with a chrome client gets onHideCustomView.
     * Otherwise web history is used, but only while the network is connected. Otherwise the page
     * closes, through sliderBackListener when it came from the slider or through m_site.
     */
    @Override
    public void onBack() {
        if (m_webView != null && m_webView.getVisibility() == GONE && m_webChromeClient != null) {
            m_webChromeClient.onHideCustomView();
        } else if (m_webView != null && m_webView.canGoBack() && NetWorkUtils.isNetworkConnected(context)) {
            m_webView.goBack();
        } else {
            if (fromSlider){
                if (sliderBackListener != null) {
                    sliderBackListener.handleResult(null);
                }
            }else {
                m_site.OnClose(getContext(), null);
            }

        }
    }

    /**
     * Album and camera results go to the waiting file callback. After a chosen Uri is delivered,
     * any callback still set receives null, so the WebView always gets an answer. Non-OK results
     * for those codes answer null. Handled cases return true; other codes, and handled cases that
     * throw, fall through to shareTools and the base class.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PIC: {
                    try {
                        // data.getData() needs a non-null Intent; if data is null the exception is
                        // caught, the callbacks stay set, and the result falls through to
                        // shareTools.
                        Uri uri = data.getData();
                        if (uri != null) {
                            if (m_filePathCallback2 != null) {
                                m_filePathCallback2.onReceiveValue(new Uri[]{uri});
                                m_filePathCallback2 = null;
                            } else if (m_filePathCallback1 != null) {
                                m_filePathCallback1.onReceiveValue(uri);
                                m_filePathCallback1 = null;
                            }
                        }

                        if (m_filePathCallback1 != null) {
                            m_filePathCallback1.onReceiveValue(null);
                            m_filePathCallback1 = null;
                        }
                        if (m_filePathCallback2 != null) {
                            m_filePathCallback2.onReceiveValue(null);
                            m_filePathCallback2 = null;
                        }
                        return true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
                case REQUEST_CODE_SELECT_CAMERA: {
                    try {
                        String path = null;
                        // The file passed with EXTRA_OUTPUT is used when one was made; otherwise
                        // the "data" bitmap from the extras is saved at quality 90 and that path
                        // is used.
                        if (m_photoPath != null) {
                            path = m_photoPath;
                        } else {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                Bitmap bmp = (Bitmap) bundle.get("data");
                                if (bmp != null) {
                                    path = PhotoUtils.SaveImg(getContext(), bmp, null, 90, false);
                                }
                            }
                        }
                        if (path != null) {
                            Uri uri = Uri.fromFile(new File(path));
                            if (uri != null) {
                                if (m_filePathCallback2 != null) {
                                    m_filePathCallback2.onReceiveValue(new Uri[]{uri});
                                    m_filePathCallback2 = null;
                                } else if (m_filePathCallback1 != null) {
                                    m_filePathCallback1.onReceiveValue(uri);
                                    m_filePathCallback1 = null;
                                }
                            }
                        }

                        if (m_filePathCallback1 != null) {
                            m_filePathCallback1.onReceiveValue(null);
                            m_filePathCallback1 = null;
                        }
                        if (m_filePathCallback2 != null) {
                            m_filePathCallback2.onReceiveValue(null);
                            m_filePathCallback2 = null;
                        }
                        m_photoPath = null;
                        return true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PIC:
                case REQUEST_CODE_SELECT_CAMERA: {
                    if (m_filePathCallback1 != null) {
                        m_filePathCallback1.onReceiveValue(null);
                        m_filePathCallback1 = null;
                    }
                    if (m_filePathCallback2 != null) {
                        m_filePathCallback2.onReceiveValue(null);
                        m_filePathCallback2 = null;
                    }
                    m_photoPath = null;

                    return true;
                }
            }
        }
        // Results not consumed above are forwarded so ShareTools can finish its platform login or
        // share flows.
        shareTools.onActivityResult(requestCode,resultCode,data);
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * A String "key_show_url" is stored and loaded right away if the network is up. A
     * KEY_LOAD_TYPE value is unboxed by the cast, so it must be an Integer.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null) {
            Object url = params.get("key_show_url");
            if (url instanceof String) {
                showUrl = (String) url;
                refreshNetworkState();
            }

            if (params.containsKey(KEY_LOAD_TYPE)) {
                loadType = (int) params.get(KEY_LOAD_TYPE);
                if (loadType == TYPE_LOAD_USER_AGREEMENT) {
                    StatService.onPageStart(context, getResources().getResourceEntryName(R.integer.用户协议页));
                }

            }
        }
    }

    /**
     * Dismisses any wait dialog and ends the agreement statistics begun in onEnter. It also
     * releases the login helper; nulling it makes later GoToShare callbacks skip the progress
     * dialog calls.
     */
    @Override
    public void onPageClose() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (loadType == TYPE_LOAD_USER_AGREEMENT) {
            StatService.onPageEnd(context, getResources().getResourceEntryName(R.integer.用户协议页));
        }
        if (thirdLogin != null) {
            thirdLogin.clean();
            thirdLogin = null;
        }
        super.onPageClose();
    }
}
