/*
 * Hosts a web checkout in a WebView and reports the outcome through the listener held by
 * PayCallbacks. onCreate picks the payment URL, binds the views, themes the screen for
 * PayConfig.sourceApp and POSTs the signed parameter from the intent. Substrings of the current
 * page URL decide what the close button and back key do: step back in history, swallow the press,
 * or show an exit overlay. The overlay's cancel button calls onCancel and reaching the return URL
 * calls onConfirm; both end in finishPayFlow.
 */
package com.elnenor.beautypaylibrary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elnenor.beautypaylibrary.callback.PayCallbacks;
import com.elnenor.beautypaylibrary.views.BlurOverlay;
import com.elnenor.beautypaylibrary.views.OverlayBase;
import com.elnenor.beautypaylibrary.views.SlideOverlay;

/**
 * desc   : 一网通支付 的页面
 */
public class NetPayActivity extends AppCompatActivity {
    private WebView webView;
    /** 一网通支付页面的URL */
    private String payUrl;
    /** 一网通支付请求的签名参数 */
    private String signedParam;

    /** 当前使用的对话框对象 */
    private OverlayBase dialog;
    private View dialogView;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private RelativeLayout titleBar;
    private TextView titleText;


    /**
     * Builds the slide overlay anchored to the title bar and caches it in dialog, so later exits
     * reuse it.
     */
    private void createDefaultDialog() {
        SlideOverlay.SlideOverlayBuilder builder = new SlideOverlay.SlideOverlayBuilder();
        OverlayBase slideOverlay = builder.setContext(this)
                .setLayoutRes(LayoutIds.defaultDialog)
                .setContentId(ViewIds.dialogContent)
                .setParent(titleBar)
                .build();
        this.dialog = slideOverlay;
        bindDialogButtons(slideOverlay);
    }

    /**
     * Cancel notifies the listener with onCancel and closes the screen. Confirm only dismisses the
     * overlay and keeps the payment page open.
     */
    private void bindDialogButtons(OverlayBase dialog) {
        dialogView = dialog.getView();
        TextView cancel = (TextView) dialogView.findViewById(ViewIds.dialogCancel);
        TextView confirm = (TextView) dialogView.findViewById(ViewIds.dialogConfirm);
        cancel.setOnClickListener(v -> {
            if (PayCallbacks.getInstance().listener != null){
                PayCallbacks.getInstance().listener.onCancel();
            }
            finishPayFlow();
        });
        confirm.setOnClickListener(v -> dialog.dismiss());
    }

    private void createJaneDialog() {
        BlurOverlay.BlurOverlayBuilder builder = new BlurOverlay.BlurOverlayBuilder();
        OverlayBase blurOverlay = builder.setContext(this)
                .setLayoutRes(LayoutIds.janeDialog)
                .setContentId(ViewIds.dialogContent)
                .setParent(titleBar)
                .build();
        this.dialog = blurOverlay;
        bindDialogButtons(blurOverlay);
    }



    private void loadPayPage() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        // 以 Post 发送 jsonRequestData=signedParam
        String postData = "jsonRequestData=" + signedParam;
        webView.postUrl(payUrl, postData.getBytes());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Once the success page starts loading, the close button is hidden, leaving only
                // the back key, which onKeyDown swallows on this page.
                if (url.contains("MB_EUserP_PayOK")) {
                    closeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only an exact match of the return address counts. Reaching it notifies the
                // listener with onConfirm and ends the flow, while the default loading result is
                // still returned.
                if (url.equals("http://www.paylib.example/pay/return.do")) {
                    PayCallbacks.getInstance().listener.onConfirm();
                    finishPayFlow();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }


    /**
     * If the overlay is showing, an exit request just hides it, so repeated back presses alternate
     * between showing and hiding it. For sourceApp, beauty_camera gets the slide overlay, while
     * jane and every other value get the blur overlay.
     */
    private void handleExit() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }else {
            switch (PayConfig.sourceApp){
                case "beauty_camera":
                    showDefaultDialog();
                    break;
                case "jane":
                    showJaneDialog();
                    break;
                default:
                    showJaneDialog();
                    break;
            }
        }
    }


    /**
     * The overlay is created only on first use and then reused, so whichever variant was built
     * first is the one shown on later exits.
     */
    private void showDefaultDialog() {
        if (dialog == null) {
            createDefaultDialog();
        }
        dialog.show();
    }

    private void showJaneDialog() {
        if (dialog == null) {
            createJaneDialog();
        }
        // Blur overlays are displayed by attaching them to this activity instead of calling
        // show().
        dialog.attachToActivity(this);
    }


    /** 不论是失败还是真正关闭时执行 */
    public void finishPayFlow() {
        // Clears the listener held by the PayCallbacks singleton so it is not kept past this
        // screen; both the cancel button and the return URL end here.
        PayCallbacks.getInstance().setListener(null);
        finish();
    }

    /**
     * Needs findViews to have run, since it uses titleText, rootLayout and closeButton and starts
     * the page load. PayConfig.sourceApp must be set, because a switch on a null String throws
     * NullPointerException.
     */
    protected void applyTheme() {
        titleText.setText("招行一网通");
        // Without a signedParam extra this is null, and the body sent becomes
        // jsonRequestData=null.
        signedParam = getIntent().getStringExtra("signedParam");
        loadPayPage();
        switch (PayConfig.sourceApp){
            case "beauty_camera":
                // 在beauty_camera中使用
                rootLayout.setBackgroundColor(0xFFFFFFFF);
                closeButton.setBackgroundResource(DrawableIds.closeIcon);
                titleText.setTextColor(getResources().getColor(ColorIds.titleText));
                break;
            case "jane":
                // 在Jane中使用
                rootLayout.setBackgroundResource(DrawableIds.rootBackground);
                closeButton.setBackgroundResource(DrawableIds.whiteCloseIcon);
                titleText.setTextColor(getResources().getColor(ColorIds.whiteText));
                break;
            default:
                rootLayout.setBackgroundResource(DrawableIds.rootBackground);
                closeButton.setBackgroundResource(DrawableIds.whiteCloseIcon);
                titleText.setTextColor(getResources().getColor(ColorIds.whiteText));
                break;
        }
    }

    /**
     * On the error page the close button exits at once. Elsewhere it steps back through WebView
     * history and exits only when no history is left.
     */
    protected void bindCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.getUrl() != null && webView.getUrl().contains("MB_EUserP_PayError")) {
                    handleExit();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        handleExit();
                    }
                }
            }
        });
    }

    protected void findViews() {
        webView = findViewById(ViewIds.webView);
        titleBar = findViewById(ViewIds.titleBar);
        rootLayout = (RelativeLayout) findViewById(ViewIds.root);
        titleText = (TextView) findViewById(ViewIds.title);
        closeButton = (ImageView) findViewById(ViewIds.close);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.netPayActivity);
        // With a configured prodUrl, the address comes from PayConfig, and testUrl is chosen when
        // isTestEnv is true. Only when prodUrl is null is the saved netPayUrl used, and on a first
        // launch that leaves payUrl null.
        if (PayConfig.prodUrl != null){
            payUrl = PayConfig.isTestEnv ? PayConfig.testUrl : PayConfig.prodUrl;
        }else {
            if (savedInstanceState != null){
                payUrl = savedInstanceState.getString("netPayUrl");
            }
        }
        findViews();
        applyTheme();
        bindCloseListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks run in order and the first match wins. On a bind-card page with history, back steps
     * back; without history it falls through to the later bind-card check, which exits. Back is
     * swallowed on the success page, while the main pay page and the error page show the exit
     * overlay.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String webViewUrl = webView.getUrl() != null ? webView.getUrl() : "";
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webViewUrl.contains("NP_BindCard")) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webViewUrl.contains("MB_EUserP_PayOK")) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webViewUrl.contains("MB_EUserPay")) {
            handleExit();
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webViewUrl.contains("NP_BindCard") && !webView.canGoBack()) {
            handleExit();
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webViewUrl.contains("NP_PayPwdSign.aspx")) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webViewUrl.contains("MB_EUserP_PayError")) {
            handleExit();
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webViewUrl.contains("NP_BindCard")) {
            handleExit();
            return true;
        }
        // Any other back press with no history left opens the exit overlay; with history left, the
        // press goes to the default activity handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps payUrl across recreation under the key that onCreate reads back when
        // PayConfig.prodUrl is null.
        outState.putString("netPayUrl",payUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }
}
