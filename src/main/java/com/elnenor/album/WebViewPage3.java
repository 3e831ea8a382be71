/*
 * Shows a web page full screen, with a top bar (back, title, share), a WebView, a no-network
 * placeholder and a thin load progress bar, plus a share panel that slides down over a blurred
 * screenshot of the page. Init builds the whole view tree inside a SliderView and then configures
 * the WebView. onEnter reads the URL and share fields from its map, loads the page through
 * refreshPage, and downloads the share image to a local file, which shareTo needs before any share
 * can start. Upload requests from the page are stored by ShowFileChooser and answered later in
 * onPageResult or on dialog cancel.
 */
package com.elnenor.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MyWebView;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.customview.SliderView;
import com.elnenor.album.site.WebViewPageSite;
import com.elnenor.utils.FileUtils;
import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.album.ui.ManProgressBar;
import com.elnenor.system.SysConfig;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.MyButtons;
import cn.garmevio.imagecore.ImageProcessJni;
import com.elnenor.setting.CustomView.ShareCallbacks;
import com.elnenor.setting.SettingPage;
import com.elnenor.share.ShareTools;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.PhotoUtils;
import com.elnenor.utils.ScreenUtils;
import com.elnenor.utils.ToastUtils;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

public class WebViewPage3 extends MyWebView {
    protected ImageView m_backBtn;
    protected TextView m_title;
    protected ImageView m_closeBtn;
    protected ProgressDialog mProgressDialog;
    /**
     * Pending upload callback from the single-Uri openFileChooser forms; set by ShowFileChooser
     * and set back to null once it has been given a value.
     */
    protected ValueCallback<Uri> m_filePathCallback1 = null;
    /**
     * Pending callback from onShowFileChooser; ShowFileChooser is always passed null for one of
     * the two, so only one is pending per chooser.
     */
    protected ValueCallback<Uri[]> m_filePathCallback2 = null;
    /**
     * File the camera should write into; set when the camera option is picked and cleared after
     * the result or a cancel.
     */
    protected String m_photoPath = null;
    /**
     * Request codes passed to startActivityForResult and matched again in onPageResult to route
     * the picked image back to the page.
     */
    public static final int REQUEST_CODE_SELECT_PIC = 0x9001;
    public static final int REQUEST_CODE_SELECT_CAMERA = 0x9002;
    public static final String KEY_LOAD_TYPE = "key_load_type";//跳转的界面的类型
    public static final int TYPE_LOAD_USER_AGREEMENT = 1;//载入用户协议
    /**
     * Null when the one-argument constructor is used.
     */
    protected WebViewPageSite m_site;
    private Context context;

    private FrameLayout backContainer;
    private View noNetView;
    private TextView reloadTextView;
    protected ManProgressBar m_progressBar;
    /**
     * URL taken from "key_show_url" in onEnter; refreshPage loads it again each time the reload
     * text is tapped.
     */
    private String showUrl;
    /**
     * Stays -1 unless onEnter finds KEY_LOAD_TYPE; onPageClose compares it again to end the
     * statistics page.
     */
    private int loadType = -1;

    private RelativeLayout shareLayout;//分享按钮布局
    private MyButtons saveButton;
    private MyButtons sinaButton;
    private MyButtons qqZoneButton;
    private MyButtons wechatFriendButton;
    private MyButtons wechatButton;
    private MyButtons qqButton;
    private ImageView shareCloseView;
    private SliderView sliderView;
    protected ImageView mIvShare;

    private ImageView glassImageView;
    private String shareLink;
    private String shareTitle;
    private String shareText;
    private String shareImage;
    /**
     * Local copy of the downloaded share image; empty until the Glide load in prepareShareImage
     * finishes, and shareTo refuses to share while it is empty.
     */
    private String shareImagePath;
    /**
     * Called by onBack instead of closing anything when isFromSlider is set.
     */
    private SettingPage.ResultHandler sliderBackListener;
    /**
     * Last blurred screenshot shown in glassImageView, kept so the next capture can recycle it.
     */
    private Bitmap blurBitmap;
    private boolean isFromSlider;
    /**
     * Mirrors the panel state; set by the share button and by onSlide when the slide reaches 0 or
     * 1.
     */
    private boolean sliderOpened = false;

    private OnAnimationClickListener clickListener;

    public WebViewPage3(Context context) {
        super(context, null);
        this.context = context;
        Init();
    }

    /**
     * The site must be a WebViewPageSite, otherwise the cast throws ClassCastException.
     */
    public WebViewPage3(Context context, BaseSite site) {
        super(context, site);
        this.context = context;
        m_site = (WebViewPageSite) site;
        Init();
    }

    public void setSliderBackListener(SettingPage.ResultHandler sliderBackListener) {
        this.sliderBackListener = sliderBackListener;
    }

    /**
     * When true, onBack hands control to sliderBackListener before it checks the share panel or
     * closes the site.
     */
    public void setIsFromSlider(boolean is){
        isFromSlider = is;
    }


    /**
     * Registers a share-result listener under "key_web_page" (removed again in onPageClose) and
     * starts an asynchronous Glide load of shareImage as a bitmap. When the bitmap arrives it is
     * saved as a full-quality PNG in the share folder and its path becomes shareImagePath, which
     * unlocks shareTo.
     */
    private void prepareShareImage() {
        ShareCallbacks.addCompleteListener("key_web_page", new ShareTools.SendCompletedListener() {
            @Override
            public void result(int state) {
                // Result codes: 0 shows the success toast, 1 the cancelled toast, 10000 shows
                // nothing, and 2 or any other value falls into the failure toast.
                switch (state) {
                    case 1:
                        ToastUtils.show(context, "分享取消");
                        break;

                    case 0:
                        ToastUtils.show(context, "分享成功");
                        break;
                    case 2:
                    default:
                        ToastUtils.show(context, "分享失败");
                        break;
                    case 10000:
                        break;
                }
            }
        });
        RequestBuilder<Bitmap> drawableTypeRequest = Glide.with(context).asBitmap().load(shareImage);
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                // Names the file by the current time in milliseconds, giving a path of the form
                // share folder, separator, millis, ".png".
                shareImagePath = PathUtils.getShareFolderPath() + File.separator + System.currentTimeMillis() + ".png";
                PhotoUtils.SaveImg(context, resource, shareImagePath, 100, false);
            }
        };
        // Only starts the load; shareImagePath stays empty until onResourceReady runs.
        drawableTypeRequest.into(target);
    }

    /**
     * Builds every view in code, so the order of steps matters: clickListener must exist before
     * initShareView, which hands it to each share button, and m_webView must be created before
     * InitWebView configures it.
     */
    @Override
    protected void Init() {
        // The context must be an Activity, or this cast throws.
        ShareData.InitData((Activity) getContext());

        this.setClickable(true);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == m_backBtn) {
                    onBack();
                } else if (v == m_closeBtn) {
                    m_site.OnClose(getContext(), null);
                }
            }
        };

        RelativeLayout container = new RelativeLayout(getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(container, containerParams);

        // One listener serves every tappable view and tells them apart by identity; the numbers
        // passed to shareTo are the share type codes handed to ShareCallbacks, with 8 for the save
        // button and 1 to 5 for the others.
        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                if (v == backContainer) {
                    onBack();
                } else if (v == reloadTextView) {
                    refreshPage();
                } else if (v == mIvShare) {
                    // Reads the real state from the slider and inverts it, so the toggle stays
                    // right even after the user dragged the panel.
                    sliderOpened = sliderView.getSliderStatus();
                    sliderOpened = !sliderOpened;
                    if (sliderOpened) {
                        // The screenshot is taken before the panel opens, so the blurred
                        // background shows the page without the panel over it.
                        captureBlurBackground();
                    }
                    setSliderOpen(sliderOpened);
                } else if (v == shareCloseView) {
                    setSliderOpen(false);
                } else if (v == saveButton) {
                    shareTo(8);
                } else if (v == wechatFriendButton) {
                    shareTo(1);
                } else if (v == wechatButton) {
                    shareTo(2);
                } else if (v == sinaButton) {
                    shareTo(3);
                } else if (v == qqZoneButton) {
                    shareTo(4);
                } else if (v == qqButton) {
                    shareTo(5);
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

        // Must run after clickListener is assigned above, since each share button gets that
        // listener here.
        initShareView();
        sliderView = new SliderView(getContext());
        // The slide value runs from 0 (closed) to 1 (open); the glass view fades in with it, e.g.
        // 0.5 gives half opacity, hides again at 0, and sliding by hand is only allowed once the
        // panel has fully opened.
        sliderView.setSliderListener(new SliderView.SliderListener() {
            @Override
            public void onSlide(float value) {
                if (value == 0) {
                    if (glassImageView != null && glassImageView.getVisibility() != View.INVISIBLE) {
                        glassImageView.setVisibility(View.INVISIBLE);
                    }
                    sliderOpened = false;
                    sliderView.setIsCanSlide(false);
                }
                if (value == 1) {
                    sliderOpened = true;
                    sliderView.setIsCanSlide(true);
                }
                if (value > 0) {
                    if (glassImageView != null) {
                        if (glassImageView.getVisibility() != View.VISIBLE) {
                            glassImageView.setVisibility(View.VISIBLE);
                        }
                        glassImageView.setAlpha(value);
                    }
                }
            }
        });
        RelativeLayout.LayoutParams sliderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(sliderView, sliderLayoutParams);

        //分享按钮
        RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The panel's height comes from 686 through ScreenUtils, the same 686 used for the panel's
        // own layout in initShareView.
        sliderView.addViewToLayout(shareLayout, Gravity.NO_GRAVITY, shareLayoutParams, ScreenUtils.HeightPxxToPercent(686));

        RelativeLayout mainBackGround = new RelativeLayout(getContext());
        mainBackGround.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams mainBackGroundLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // mainBackGround holds the page content and is made the sliding view at the end of Init.
        sliderView.addView(mainBackGround, mainBackGroundLayoutParams);

        RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.HeightPxxToPercent(132));
        topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        FrameLayout topBarLayout = new FrameLayout(getContext());
        // This id lets the WebView, the no-network view and the progress bar be placed BELOW the
        // top bar.
        topBarLayout.setId(R.id.fr_top_bar);
        topBarLayout.setBackgroundColor(Color.BLACK);
        // Clickable so touches on the bar are consumed here and do not pass to views behind it.
        topBarLayout.setClickable(true);
        mainBackGround.addView(topBarLayout, topBarLayoutParams);



        backContainer = new FrameLayout(getContext());
        // The touch target is this 142-wide container, not just the icon; clickListener matches
        // backContainer, not m_backBtn.
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(ScreenUtils.WidthPxxToPercent(142), FrameLayout.LayoutParams.MATCH_PARENT);
        topBarLayout.addView(backContainer, containerLayoutParams);
        m_backBtn = new ImageView(getContext());
        m_backBtn.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backLayoutParams.leftMargin = ShareData.PxToDpi_xxhdpi(30);
        backContainer.addView(m_backBtn, backLayoutParams);
        backContainer.setOnTouchListener(clickListener);

        m_title = new TextView(getContext());
        m_title.setTextColor(Color.WHITE);
        m_title.setSingleLine();
        m_title.setEllipsize(TextUtils.TruncateAt.END);
        m_title.setGravity(Gravity.CENTER);
        m_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER;
        topBarLayout.addView(m_title, titleLayoutParams);

        mIvShare = new ImageView(getContext());
        mIvShare.setImageResource(R.drawable.ic_share);
        mIvShare.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams mIvShareParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mIvShareParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mIvShareParams.rightMargin = ScreenUtils.WidthPxxToPercent(30);
        topBarLayout.addView(mIvShare, mIvShareParams);

        // Fills the inherited m_webView field, which InitWebView and the loading methods of the
        // base class use.
        m_webView = new WebView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.fr_top_bar);
        mainBackGround.addView(m_webView, layoutParams);

        RelativeLayout.LayoutParams containerParams2 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        containerParams2.addRule(RelativeLayout.BELOW, R.id.fr_top_bar);

        // The placeholder takes the WebView's place below the bar and stays hidden until
        // refreshPage finds no connection.
        noNetView = LayoutInflater.from(getContext()).inflate(R.layout.page_webview_no_net, null);
        reloadTextView = (TextView) noNetView.findViewById(R.id.tv_reload);
        reloadTextView.setOnTouchListener(clickListener);
        mainBackGround.addView(noNetView, containerParams2);
        noNetView.setVisibility(View.GONE);

        m_progressBar = new ManProgressBar(getContext());
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(5));
        // Added after the WebView, so the strip is drawn on top of the page just under the bar.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.HeightPxxToPercent(5));
        progressParams.addRule(RelativeLayout.BELOW, R.id.fr_top_bar);
        mainBackGround.addView(m_progressBar, progressParams);
        m_progressBar.setVisibility(View.GONE);

        // 玻璃背景
        glassImageView = new ImageView(getContext());
        glassImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        glassImageView.setVisibility(View.INVISIBLE);
        glassImageView.setClickable(true);
        RelativeLayout.LayoutParams glassImageViewLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainBackGround.addView(glassImageView, glassImageViewLayoutParam);


        sliderView.setSliderView(mainBackGround);
        // The slider starts closed and locked; onSlide unlocks it when the value reaches 1.
        sliderView.setIsCanSlide(false);

        InitWebView();
    }

    /**
     * Needs the downloaded image; while the Glide load has not finished, a toast asks the user to
     * try again later.
     */
    private void shareTo(int shareType) {

        if (!TextUtils.isEmpty(shareImagePath)) {
            ShareCallbacks.beginToShareUrl(shareType, shareImagePath, shareLink, shareTitle, shareText);
        } else {
            ToastUtils.show(context, "网络不好，请稍后再试");
        }
    }


    /**
     * Only moves the slider; sliderOpened is updated when onSlide reports the end value.
     */
    private void setSliderOpen(boolean isSliderOpened) {

        sliderView.setSliderOpenOrNot(isSliderOpened);
    }

    /**
     * Takes a screenshot below the status bar, blurs it with a 70% black tint through
     * ImageProcessJni and shows it in the glass view. The old bitmap is recycled only after the
     * new one is set, so the view never holds a recycled bitmap; if either step returns null, the
     * previous image stays.
     */
    private void captureBlurBackground() {
        Bitmap shareBitmap = ScreenshotHelper.captureWindowBelowStatusBar((Activity) context);

        if (shareBitmap != null) {
            Bitmap blurBitmap = ImageProcessJni.fakeGlass(shareBitmap, ColorUtils2.getColor(context, R.color.black_70));
            if (blurBitmap != null) {
                glassImageView.setImageBitmap(blurBitmap);
                if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
                    this.blurBitmap.recycle();
                    this.blurBitmap = null;
                }
                this.blurBitmap = blurBitmap;
            }
        }
    }

    /**
     * Lays out a vertical column: a row of five share buttons with equal weight, a second row
     * holding one button a fifth of the screen wide so it lines up under the first column, and
     * then the close image.
     */
    private void initShareView() {
        // Overwrites the context field with the view's own context before it is used for every
        // child below.
        context = getContext();
        shareLayout = new RelativeLayout(context);
        shareLayout.setBackgroundColor(Color.parseColor("#1f1f1f"));
        RelativeLayout.LayoutParams shareLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(686));
        shareLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.setBackgroundColor(Color.parseColor("#1f1f1f"));
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        shareLayout.addView(linearLayout, shareLayoutParam);
        linearLayoutParam.setMargins(ShareData.PxToDpi_xxhdpi(45), ShareData.PxToDpi_xxhdpi(46), 0, 0);

        LinearLayout contentBtns = new LinearLayout(context);
        contentBtns.setId(R.id.share_linear_btns);
        // With weightSum 5 and weight 1 on each of the five buttons, each takes one fifth of the
        // row.
        contentBtns.setWeightSum(5);
        LinearLayout.LayoutParams contentParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParam1.setMargins(0, ShareData.PxToDpi_xxhdpi(100), 0, 0);
        contentParam1.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(contentBtns, contentParam1);

        saveButton = new MyButtons(context, R.drawable.ic_save_pic_circle, R.drawable.ic_save_pic_circle);
        saveButton.setLabel("在一起");
        saveButton.setTipVisible(false);
        saveButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
        saveButton.setOnTouchListener(clickListener);

        wechatFriendButton = new MyButtons(context, R.drawable.ic_save_pic_weixinfriend, R.drawable.ic_save_pic_weixinfriend);
        wechatFriendButton.setLabel("朋友圈");
        wechatFriendButton.setTipVisible(false);
        wechatFriendButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
        wechatFriendButton.setOnTouchListener(clickListener);

        wechatButton = new MyButtons(context, R.drawable.ic_save_pic_weixin, R.drawable.ic_save_pic_weixin);
        wechatButton.setLabel("微信");
        wechatButton.setTipVisible(false);
        wechatButton.setOnTouchListener(clickListener);
        wechatButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));


        sinaButton = new MyButtons(context, R.drawable.ic_save_pic_sina, R.drawable.ic_save_pic_sina);
        sinaButton.setLabel("新浪");
        sinaButton.setTipVisible(false);
        sinaButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
        sinaButton.setOnTouchListener(clickListener);

        qqZoneButton = new MyButtons(context, R.drawable.ic_save_pic_qqzone, R.drawable.ic_save_pic_qqzone);
        qqZoneButton.setLabel("QQ空间");
        qqZoneButton.setTipVisible(false);
        qqZoneButton.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
        qqZoneButton.setOnTouchListener(clickListener);

        // One LayoutParams object is shared by all five buttons in the row.
        contentParam.weight = 1f;
        contentBtns.setOrientation(LinearLayout.HORIZONTAL);

        contentBtns.addView(saveButton, contentParam);
        contentBtns.addView(wechatFriendButton, contentParam);
        contentBtns.addView(wechatButton, contentParam);
        contentBtns.addView(sinaButton, contentParam);
        contentBtns.addView(qqZoneButton, contentParam);
        LinearLayout.LayoutParams qqParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        qqParams.setMargins(0, ShareData.PxToDpi_xxhdpi(50), 0, 0);

        LinearLayout qqLayout = new LinearLayout(context);
        qqLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(qqLayout, qqParams);

        qqButton = new MyButtons(context, R.drawable.ic_save_pic_qq, R.drawable.ic_save_pic_qq);
        qqButton.setLabel("QQ好友");
        qqButton.setTipVisible(false);
        qqButton.setOnTouchListener(clickListener);
        // A fifth of the screen width, e.g. 1080 gives 216, so this button matches the columns of
        // the row above.
        LinearLayout.LayoutParams qqButtonParams = new LinearLayout.LayoutParams(ShareData.m_screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        qqLayout.addView(qqButton, qqButtonParams);

        shareCloseView = new ImageView(context);
        shareCloseView.setImageResource(R.drawable.ic_share_close);
        shareCloseView.setOnTouchListener(clickListener);
        LinearLayout.LayoutParams shareCloseParams = new LinearLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(300), ShareData.PxToDpi_xxhdpi(117));
        shareCloseParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(shareCloseView, shareCloseParams);
    }

    private void InitWebView() {
        InitWebViewSetting(m_webView.getSettings());

        // Appends " camera21/" and the app version to the default user agent so the server can
        // tell these requests apart.
        m_webView.getSettings().setUserAgentString(m_webView.getSettings().getUserAgentString() + " camera21/" + SysConfig.GetAppVer(getContext()));
        m_webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both spellings are accepted; they have the same 23-character prefix length, so
                // one substring call cuts either, and the rest is opened in an external browser
                // while returning true cancels the load here.
                if (url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url=")) {
                    String pocoUrl = url;
                    pocoUrl = pocoUrl.substring("userotherbrowser://url=".length());
                    CommonUtils.OpenBrowser(getContext(), pocoUrl);
                    return true;
                }
                // If PhotoUtils.PocoDecodeUrl changes the URL, the changed URL is loaded in its
                // place and the original is dropped; an unchanged URL goes to the base client.
                String newUrl = PhotoUtils.PocoDecodeUrl(getContext(), url);
                if (newUrl != null && url != null && !newUrl.equals(url)) {
                    view.loadUrl(newUrl);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Catches the same scheme for loads that do not pass through
                // shouldOverrideUrlLoading, such as a direct loadUrl; the base onPageStarted is
                // then skipped.
                if (url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url=")) {
                    String pocoUrl = url;
                    pocoUrl = pocoUrl.substring("userotherbrowser://url=".length());
                    CommonUtils.OpenBrowser(getContext(), pocoUrl);
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        m_webView.setWebChromeClient(new MyWebChromeClient() {
            // These overloads carry the single-Uri callback; all three end in ShowFileChooser the
            // same way and ignore the accept type and capture hint.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                ShowFileChooser(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                ShowFileChooser(uploadMsg, null);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                ShowFileChooser(uploadMsg, null);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                ShowFileChooser(null, filePathCallback);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is given in percent, e.g. 40 sets the rate to 0.4; at 100 the bar is
                // hidden.
                if (newProgress < 100) {
                    m_progressBar.setVisibility(View.VISIBLE);
                    m_progressBar.setRate(newProgress * 1.0f / 100);
                } else {
                    m_progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null title keeps the previous text in the bar.
                if (title != null) {
                    m_title.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        m_webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the WebView; the URL is handed to an external
                // browser.
                CommonUtils.OpenBrowser(getContext(), url);
            }
        });
    }

    /**
     * Online it hides the placeholder and progress bar, shows the WebView and loads showUrl if one
     * is set; offline it shows the placeholder instead, and tapping reload calls this again.
     */
    private void refreshPage() {
        if (NetWorkUtils.isNetworkConnected(getContext())) {
            noNetView.setVisibility(GONE);
            m_progressBar.setVisibility(GONE);
            m_webView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(showUrl)) {
                // Goes through the overridden loadUrl, so the URL is decoded and given the extra
                // parameters.
                loadUrl(showUrl);
            }
        } else {
            noNetView.setVisibility(VISIBLE);
            m_webView.setVisibility(GONE);
        }

    }


    /**
     * Reuses an existing dialog; a new one is created with a spinner the first time.
     */
    protected void ShowWaitDlg() {
        if (mProgressDialog == null) {
            mProgressDialog = android.app.ProgressDialog.show(getContext(), "", "发送中...");
            mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.show();
    }

    /**
     * Setting the field to null makes the next ShowWaitDlg build a new dialog.
     */
    protected void CloseWaitDlg() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    //打开系统文件
    protected void ShowFileChooser(ValueCallback<Uri> file1, ValueCallback<Uri[]> file2) {
        // Any earlier pending callback is overwritten here without being answered.
        m_filePathCallback1 = file1;
        m_filePathCallback2 = file2;

        final CharSequence[] inputTypes = {"相册", "相机"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("选择图片来源").setItems(inputTypes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Item 0 opens the gallery picker for images, item 1 the camera.
                        switch (which) {
                            case 0:
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_SELECT_PIC);
                                break;
                            case 1:
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // When a path can be made the camera writes the full image there;
                                // otherwise onPageResult falls back to the thumbnail in the "data"
                                // extra.
                                m_photoPath = PhotoUtils.MakeSavePhotoPath(getContext(), 1.f);
                                if (m_photoPath != null) {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_photoPath)));
                                }
                                ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_SELECT_CAMERA);
                                break;
                        }
                    }
                });
        AlertDialog ad = builder.create();
        // Back or an outside tap answers any pending callback with null, so the page is not left
        // waiting for a value.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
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
        ad.show();
    }

    /**
     * Decodes the URL and adds the extra parameters before loading, and keeps the result in m_url
     * so reloadUrl can repeat it unchanged.
     */
    @Override
    public void loadUrl(String url) {
        m_url = PhotoUtils.PocoDecodeUrl(getContext(), url);
        m_url = AddMyParams(getContext(), m_url);
        super.loadUrl(m_url);
    }

    /**
     * Only acts when the URL contains "is_ime=1" and an IMEI is available; it appends en_str and
     * ime_str with "&" if the URL already has a "?", else with "?". For example "p?is_ime=1"
     * becomes "p?is_ime=1&en_str=" plus the encoded text, then "&ime_str=" plus the IMEI.
     */
    public static String AddMyParams(Context context, String url) {
        if (url != null && url.contains("is_ime=1")) {
            String ime = CommonUtils.GetIMEI(context);
            if (ime != null && ime.length() > 0) {
                if (url.contains("?") == true) {
                    url += "&";
                } else {
                    url += "?";
                }

                // The IMEI is the key and the fixed word is the text; the result is Base64 ASCII,
                // so the default charset turns it into the same text.
                url += ("en_str=" + new String(MyEncode(ime, "beautycamera")));
                url += ("&ime_str=" + ime);
            }
        }
        return url;
    }


    /**
     * The key is the 32-character hex MD5 of keyStr; each byte of S is raised by the key byte at
     * the same position, cycling through the key, and the sum wraps within a byte. Text of 12
     * bytes uses key bytes 0 to 11, while a 40-byte text wraps back to key byte 0 after byte 31.
     * The result is Base64 without line breaks.
     */
    public static byte[] MyEncode(String keyStr, String S) {
        byte key[] = MD5(keyStr).getBytes();
        byte[] nc = S.getBytes();
        int i, j = 0;
        int iLenS = nc.length;
        int iLenK = key.length;
        for (i = 0; i < iLenS; i++) {
            if (j == iLenK) j = 0;
            nc[i] = (byte) (nc[i] + key[j]);
            j++;
        }

        byte[] ret = Base64.encode(nc, Base64.NO_WRAP);

        return ret;
    }

    /**
     * Undoes MyEncode: Base64-decodes, then subtracts the same cycling key bytes; byte arithmetic
     * wraps modulo 256, so the bytes of the original text come back.
     */
    public static byte[] MyDecode(String keyStr, String S) {
        byte key[] = MD5(keyStr).getBytes();
        byte[] nc = Base64.decode(S.getBytes(), Base64.NO_WRAP);

        int i, j = 0;
        int iLenS = nc.length;
        int iLenK = key.length;
        for (i = 0; i < iLenS; i++) {
            if (j == iLenK) j = 0;
            nc[i] = (byte) (nc[i] - key[j]);
            j++;
        }
        return nc;
    }

    /**
     * Returns the digest as 32 lowercase hex characters, padding each byte to two digits, e.g.
     * 0x0a becomes "0a", not "a"; any exception is printed and null is returned.
     */
    public static String MD5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes("utf-8"));
            byte[] hash = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                String tmps = Integer.toHexString(hash[i] & 0xFF);
                if (tmps.length() == 1)
                    sb.append("0").append(tmps);
                else
                    sb.append(tmps);
            }

            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calls the base loadUrl directly, since m_url was already processed and passing it through
     * the override would append the parameters a second time.
     */
    public void reloadUrl() {
        if (m_url != null) {
            super.loadUrl(m_url);
        }
    }

    /**
     * Unwinds one step at a time: a custom view, then web history, then the slider's caller, then
     * an open share panel, and only then closes the site.
     */
    @Override
    public void onBack() {
        // A WebView that is GONE while a chrome client exists is treated as a custom view being
        // shown, so that view is hidden first.
        if (m_webView != null && m_webView.getVisibility() == View.GONE && m_webChromeClient != null) {
            m_webChromeClient.onHideCustomView();
        } else if (m_webView != null && m_webView.canGoBack() && NetWorkUtils.isNetworkConnected(context)) {
            m_webView.goBack();
        } else if (isFromSlider) {
            if (sliderBackListener != null) {
                sliderBackListener.handleResult(null);
            }
        } else if (sliderOpened) {
            setSliderOpen(false);
        } else {
            m_site.OnClose(getContext(), null);
        }
    }

    /**
     * On success the picked or captured image goes to whichever callback is pending, and any
     * callback still pending then gets null; on failure or cancel both get null. Returning true
     * marks the result as handled, and an exception drops through to the base class.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PIC://相册返回
                {
                    try {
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
                        // Reached when the Uri was null or nothing took it, so the page still
                        // receives an answer.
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
                    break;
                }
                case REQUEST_CODE_SELECT_CAMERA://相机返回
                {
                    try {
                        String path = null;

                        // The file the camera wrote into comes first; without one the thumbnail in
                        // the "data" extra is saved at quality 90 and its path is used.
                        if (m_photoPath != null) {
                            path = m_photoPath;
                        } else {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                Bitmap bitmap = (Bitmap) bundle.get("data");
                                if (bitmap != null) {
                                    path = PhotoUtils.SaveImg(getContext(), bitmap, null, 90, false);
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
                        // Cleared so a later capture cannot pick up this path.
                        m_photoPath = null;
                        return true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } else {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PIC://相册返回
                case REQUEST_CODE_SELECT_CAMERA://相机返回
                {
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
        // Other request codes, and handled ones that threw, go to the base class.
        return super.onPageResult(requestCode, resultCode, data);
    }

    @Override
    public void onEnter(HashMap<String, Object> mapParams) {
        if (mapParams != null) {
            Object url = mapParams.get("key_show_url");
            if (url instanceof String) {
                showUrl = (String) url;
                refreshPage();
            }

            if (mapParams.containsKey(KEY_LOAD_TYPE)) {
                // The value must be an Integer, since it is cast and unboxed here.
                loadType = (int) mapParams.get(KEY_LOAD_TYPE);
                if (loadType == TYPE_LOAD_USER_AGREEMENT) {
                    // Starts a statistics page named by the resource entry; onPageClose ends it
                    // under the same name.
                    StatService.onPageStart(context, getResources().getResourceEntryName(R.integer.用户协议页));
                }
            }
            if (mapParams.containsKey("sharelink")) {
                shareLink = (String) mapParams.get("sharelink");
            }
            if (mapParams.containsKey("shareimg")) {
                shareImage = (String) mapParams.get("shareimg");
            }
            if (mapParams.containsKey("sharetitle")) {
                shareTitle = (String) mapParams.get("sharetitle");
            }
            if (mapParams.containsKey("sharetxt")) {
                shareText = (String) mapParams.get("sharetxt");
            }
        }
        prepareShareImage();
    }

    @Override
    public void onPageClose() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (loadType == TYPE_LOAD_USER_AGREEMENT) {
            StatService.onPageEnd(context, getResources().getResourceEntryName(R.integer.用户协议页));
        }
        super.onPageClose();
        ShareCallbacks.removeCompleteListener("key_web_page");
        if (!TextUtils.isEmpty(shareImagePath)) {
            FileUtils.deleteFile(shareImagePath);
        }

    }
}
