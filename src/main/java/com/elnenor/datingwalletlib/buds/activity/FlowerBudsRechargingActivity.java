/*
 * Hosts the flower-buds recharge screen. onCreate reads the caller's "data" bundle into static
 * config, builds a FlowerBudsRechargingLayout inside a single FrameLayout and wires its click,
 * pay-trigger, pay-request and pay-state listeners. When the layout asks for a signed payment,
 * payParams is filled for tracking and the request goes to Alipay (signedType 1) or WeChat
 * (signedType 2) through PayLauncher. The launcher's callbacks post each outcome to the UI thread
 * as onSelect, onShow or onCancel on the two listeners passed with the request. pageStack tracks
 * the views shown in the container, so back presses can pop them before the activity is left.
 */
package com.elnenor.datingwalletlib.buds.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.resources.AnimRes;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.IndexListener;
import app.callbacks.dialog.PayDialogListener;
import app.callbacks.dialog.SignPayRequester;
import app.callbacks.dialog.SimpleListener;
import app.params.ParamKeys;

import com.elnenor.beautypaylibrary.PayLauncher;
import com.elnenor.beautypaylibrary.PayType;
import com.elnenor.beautypaylibrary.callback.WeChatPayCallback;
import com.elnenor.beautypaylibrary.util.PayHelper;
import com.elnenor.datingwalletlib.buds.dialog.BudsPayFailDialog;
import com.elnenor.datingwalletlib.buds.dialog.BudsResultDialog;
import com.elnenor.datingwalletlib.buds.dialog.PayOptionsDialog;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingReqSecretSignPay;
import com.elnenor.datingwalletlib.buds.layout.FlowerBudsRechargingLayout;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Also receives exit touches from WalletManager once onResume has registered it.
 */
public class FlowerBudsRechargingActivity extends BaseWalletAppCompatActivity implements WalletManager.PageExitTouchListener {
    private FrameLayout frameContainer;
    private FlowerBudsRechargingLayout rechargeLayout;
    /**
     * Views pushed into frameContainer, where the last entry is the one on screen;
     * initRechargeLayout adds the recharge layout as the bottom entry.
     */
    private ArrayList<ViewGroup> pageStack;
    /**
     * Built in initIntent and carries the same bundle as dataBundle under the "data" key.
     */
    private Intent dataIntent;
    /**
     * Holds "userId" and "appVersion"; it is rebuilt in initIntent and handed to the bill page
     * under the "data" key.
     */
    private Bundle dataBundle;
    private String userId;
    private String appVersion;
    private String appName;

    /**
     * Makes a new recharge layout the only child of the container, wires its listeners and records
     * it as the first page. onCreate must create pageStack before calling this, because the page
     * is added to that list.
     */
    private void initRechargeLayout() {
        rechargeLayout = new FlowerBudsRechargingLayout(this);
        frameContainer.removeAllViews();
        frameContainer.addView(rechargeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Click ids from the layout are dispatched here; ids other than the four handled ones are
        // ignored.
        rechargeLayout.setIViewOnClickListener(new IndexCallback() {
            @Override
            public void onIndexChanged(int viewId) {
                if (viewId == ViewIds.toolbarBack) {
                    // With only this page on the stack, onBackPressed leaves the activity.
                    onBackPressed();
                } else if (viewId == ViewIds.billButton) {
                    //点击 查看账单
                    EventTracker.trackEvent(TrackingKeys.level6Feature1Id);

                    Intent intent = new Intent(FlowerBudsRechargingActivity.this, FlowerBudsBillActivity.class);
                    // The bill page gets the bundle built in initIntent, so it sees the user id
                    // and the fixed app version.
                    intent.putExtra("data", dataBundle);
                    FlowerBudsRechargingActivity.this.startActivity(intent);
                } else if (viewId == ViewIds.payButton) {
                    //点击 选择支付方式
                    EventTracker.trackEvent(TrackingKeys.level6Feature2Id);
                    // The option picked in the dialog goes back to this same layout through
                    // onIndexSelected.
                    showPayOptions(rechargeLayout);
                } else if (viewId == ViewIds.ruleText) {
                    //点击 充值说明
                    startActivityWithBundle(FlowerBudsRechargingInstructionsActivity.class, new Bundle());
                }
            }
        });
        pageStack.add(rechargeLayout);
        // Called with the signed order returned for a payment request. signedType picks the
        // channel: 1 for Alipay and 2 for WeChat. Any other value still fills payParams but starts
        // no payment.
        rechargeLayout.setIWakeUpThirdPayListener(new SignPayRequester() {
            @Override
            public void requestSignPay(BudsRechargingReqSecretSignPay requestData, int signedType,
                                       final PayDialogListener l1, final PayDialogListener l2) {
                // Shared payment facts go into payParams before the channel is chosen, so success
                // tracking on either channel sends them. payment_time is only written when the
                // deposit time is non-empty; otherwise any value from an earlier request stays in
                // the map.
                if (requestData.getData() != null) {
                    payParams.put("first_pay", String.valueOf(requestData.getData().getFirstFlag()));
                    payParams.put("payment_price", String.valueOf(NumberFormatter.formatDecimal(requestData.getData().getCostRealMoney())));
                    if (!TextUtils.isEmpty(requestData.getData().getDepositTime())) {
                        payParams.put("payment_time", requestData.getData().getDepositTime());
                    }
                }
                // When the response has no data, neither channel starts and the listeners get no
                // callback at all.
                if (signedType == 1) {
                    if (requestData.getData() != null) {
                        payParams.put("payment_channel", "支付宝");
                        String alipaySignedData = requestData.getData().getSignedParam();
                        payWithAlipay(signedType, alipaySignedData, l1, l2);
                    }
                } else if (signedType == 2) {
                    if (requestData.getData() != null) {
                        payParams.put("payment_channel", "微信");
                        // WeChat uses its own signed-parameter field and needs the order id as the
                        // trade number. A zero order id still becomes the non-empty string "0".
                        String wechatSignedData = requestData.getData().getWeichatpaySignedParamObj();
                        long orderNo = requestData.getData().getOrderId();
                        payWithWechat(signedType, wechatSignedData, String.valueOf(orderNo), l1, l2);
                    }
                }
            }
        });
        // Fires when a payment begins. Each time, a new result dialog replaces the reference in
        // loadingDialog, and the pay-state listener below then updates that dialog.
        rechargeLayout.setIPayListener(new SimpleListener() {
            @Override
            public void onTrigger() {
                loadingDialog = new BudsResultDialog(FlowerBudsRechargingActivity.this);
                loadingDialog.show();
            }
        });
        // Maps pay-state callbacks onto the result dialog. onSelect closes it and opens the
        // failure dialog for that pay type, onShow shows success, onDismiss shows a tip and
        // onCancel shows failure. Each call null-checks because no dialog exists until onTrigger
        // has run.
        rechargeLayout.setIPayStateListener(new PayDialogListener() {
            @Override
            public void onSelect(int payType) {
                if (loadingDialog != null) loadingDialog.close();
                showPayFailDialog(payType);
            }

            @Override
            public void onShow() {
                if (loadingDialog != null) loadingDialog.showSuccess();
            }

            @Override
            public void onDismiss() {
                if (loadingDialog != null) loadingDialog.showTip();
            }

            @Override
            public void onCancel() {
                if (loadingDialog != null) loadingDialog.showFailure();
            }
        });
    }

    /**
     * Starts an Alipay payment from the signed string. An empty or null string skips the launcher
     * and reports onSelect(signedType) to both listeners, which is the same callback a launcher
     * failure produces.
     */
    private void payWithAlipay(int signedType, String signedData, PayDialogListener l1, PayDialogListener l2) {
        if (!TextUtils.isEmpty(signedData)) {
            // 直接发起支付
            PayHelper.prepareAlipay(this);
            PayLauncher payLauncher = new PayLauncher.Builder()
                    .setSignedParam(signedData)
                    .setPayType(PayType.ALIPAY)
                    .setActivity(this)
                    .build();
            // The callback keeps both listeners and the channel code, so its notifiers can report
            // back on the UI thread.
            payLauncher.setListener(new AlipayPayCallback(this, l1, l2, signedType));
            payLauncher.start();
        } else {
            if (l1 != null) {
                l1.onSelect(signedType);
            }
            if (l2 != null) {
                l2.onSelect(signedType);
            }
        }
    }

    /**
     * Needs both a signed string and a trade number; if either is empty, it reports onSelect as on
     * failure. A missing WeChat app is checked first and reported through onDismiss instead, and
     * no launcher is started.
     */
    private void payWithWechat(int signedType, String signedData, String tradeNo, PayDialogListener l1, PayDialogListener l2) {
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(tradeNo)) {
            if (!PayHelper.isWechatInstalled(getApplicationContext())) {
                if (l1 != null) {
                    l1.onDismiss();
                }
                if (l2 != null) {
                    l2.onDismiss();
                }
                return;
            }
            // 直接发起支付
            PayLauncher payLauncher = new PayLauncher.Builder()
                    .setSignedParam(signedData)
                    .setPayType(PayType.WEICAHT)
                    .setActivity(this)
                    .setTradeNo(tradeNo)
                    .build();
            payLauncher.setListener(new WechatPayCallback(this, l1, l2, signedType));
            payLauncher.start();
        } else {
            if (l1 != null) {
                l1.onSelect(signedType);
            }
            if (l2 != null) {
                l2.onSelect(signedType);
            }
        }
    }

    /**
     * Opens the pay-method picker; the listener is set after show(). The chosen index is forwarded
     * to the given layout, which makes the actual payment request.
     */
    private void showPayOptions(final FlowerBudsRechargingLayout layout) {
        PayOptionsDialog optionsDialog = new PayOptionsDialog(this);
        optionsDialog.show();
        optionsDialog.setListener(new IndexListener() {
            @Override
            public void onIndexSelected(int index) {
                Logger2.e("FlowerBudsRechargingAct", "onPayWaySelected: " + index);
                if (layout != null) {
                    layout.onIndexSelected(index);//选择支付方式
                }
            }
        });
    }

    /**
     * Result dialog for the payment in progress. It is null until the first onTrigger and is
     * replaced on each new payment.
     */
    private BudsResultDialog loadingDialog;

    /**
     * Reads "userId" and "appName" from the "data" bundle extra; with no intent or bundle, both
     * stay null. appVersion is set to "1.0.0" only when the bundle exists.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                userId = bundle.getString("userId");
                appVersion = "1.0.0";
                appName = bundle.getString("appName");
                // SwitchConfig values are only overwritten by non-empty values, so a missing extra
                // keeps whatever an earlier page stored there.
                if (!TextUtils.isEmpty(appName)) {
                    SwitchConfig.appName = appName;
                }
                if (!TextUtils.isEmpty(userId)) SwitchConfig.userId = userId;
            }
        }

        Logger2.e("FlowerBudsRechargingAct", "initIntent: userid = " + userId + "  ; appversion = " + appVersion);

        dataIntent = new Intent();
        dataBundle = new Bundle();
        dataBundle.putString("userId", userId);
        dataBundle.putString("appVersion", appVersion);
        dataIntent.putExtra("data", dataBundle);

        // Unlike SwitchConfig, ParamKeys is assigned unconditionally, so a missing user id writes
        // null here.
        ParamKeys.userId = userId;
        ParamKeys.appVersion = appVersion;
    }

    /**
     * Failure dialog shown over a blurred capture of the screen. payState is the channel code
     * reported through onSelect, for example 2 after a WeChat failure.
     */
    private void showPayFailDialog(final int payState) {
        final BudsPayFailDialog failDialog = new BudsPayFailDialog(this);
        failDialog.setBackground(captureBlurredScreen());
        failDialog.show();
        failDialog.setOnBudsPayFailClickListener(new BudsPayFailDialog.OnBudsPayFailClickListener() {

            @Override
            public void onRetry() {
                if (failDialog.isShowing()) failDialog.dismiss();
                if (rechargeLayout != null) {
                    // Retry passes the failed code back into the layout's onIndexSelected, the
                    // same entry point the pay-method picker uses.
                    rechargeLayout.onIndexSelected(payState);
                }
            }

            @Override
            public void cancel() {
                if (failDialog.isShowing()) failDialog.dismiss();
            }

        });
    }

    /**
     * Removes the top page and shows the one beneath it. With one page or fewer it does nothing,
     * so the bottom recharge layout is never removed here. With two pages, index 1 is removed and
     * index 0 is re-added. A null entry underneath finishes the activity instead.
     */
    private void popPage() {
        if (pageStack.size() > 1) {
            ViewGroup nowPage = pageStack.get(pageStack.size() - 1);
            pageStack.remove(nowPage);
            frameContainer.removeAllViews();
            ViewGroup compatPage = pageStack.get(pageStack.size() - 1);
            if (compatPage != null) {
                frameContainer.addView(compatPage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                finish();
            }
        }
    }

    @Override
    public void onPageExitTouch(boolean toExit) {
        if (toExit) {
            // 退出页面
            EventTracker.trackEvent(TrackingKeys.level6Feature0Id);
            finish();
            overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        }
    }

    @Override
    public void onBackPressed() {
        if (pageStack.size() < 2) {
            super.onBackPressed();
        } else {
            popPage();
        }
        EventTracker.trackEvent(TrackingKeys.level6Feature0Id);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameContainer = new FrameLayout(this);
        frameContainer.setFitsSystemWindows(true);
        setContentView(frameContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StatusBarHelper.setStatusBarColor(this, Color.WHITE);

        pageStack = new ArrayList<ViewGroup>();

        initIntent();

        initRechargeLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackPageStart(TrackingKeys.level6Id);
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    /**
     * Tracking parameters filled by the sign-pay request and sent with the payment event on
     * success. The field is package-private, so the inner callbacks read it through their activity
     * reference.
     */
    Map<String, Object> payParams = new HashMap<>();

    /**
     * Receives Alipay launcher results, which may arrive off the UI thread, and posts each one as
     * a Runnable through runOnUiThread. Success, failure and cancel map to onShow,
     * onSelect(payType) and onCancel on both listeners.
     */
    class AlipayPayCallback implements WeChatPayCallback {
        final FlowerBudsRechargingActivity activity;
        final PayDialogListener firstListener;
        final PayDialogListener secondListener;
        final int payType;

        AlipayPayCallback(FlowerBudsRechargingActivity activity, PayDialogListener l1, PayDialogListener l2, int payType) {
            this.activity = activity;
            this.firstListener = l1;
            this.secondListener = l2;
            this.payType = payType;
        }

        @Override
        public void onFailure() {
            activity.runOnUiThread(new AlipayPayStateNotifier(this));
        }

        @Override
        public void cancel() {
            activity.runOnUiThread(new AlipayCancelNotifier(this));
        }

        @Override
        public void onSuccess() {
            activity.runOnUiThread(new AlipaySuccessNotifier(this));
        }

        /**
         * On the UI thread, tracks the payment and notifies the buds-count listener before telling
         * the two listeners.
         */
        class AlipaySuccessNotifier implements Runnable {
            final AlipayPayCallback payCallback;

            AlipaySuccessNotifier(AlipayPayCallback payCallback) {
                this.payCallback = payCallback;
            }

            @Override
            public void run() {
                if (activity.payParams != null) {
                    EventTracker.trackEventWithParams(TrackingKeys.paymentEvent, activity.payParams);
                }
                notifyPayFinished();
                if (payCallback.firstListener != null) {
                    payCallback.firstListener.onShow();
                }
                if (payCallback.secondListener != null) {
                    payCallback.secondListener.onShow();
                }
            }
        }

        class AlipayPayStateNotifier implements Runnable {
            final AlipayPayCallback payCallback;

            AlipayPayStateNotifier(AlipayPayCallback payCallback) {
                this.payCallback = payCallback;
            }

            @Override
            public void run() {
                // payType here is the enclosing callback's field, the signedType that
                // payWithAlipay passed in.
                if (payCallback.firstListener != null) {
                    payCallback.firstListener.onSelect(payType);
                }
                if (payCallback.secondListener != null) {
                    payCallback.secondListener.onSelect(payType);
                }
            }
        }

        class AlipayCancelNotifier implements Runnable {
            final AlipayPayCallback payCallback;

            AlipayCancelNotifier(AlipayPayCallback payCallback) {
                this.payCallback = payCallback;
            }

            @Override
            public void run() {
                if (payCallback.firstListener != null) {
                    payCallback.firstListener.onCancel();
                }
                if (payCallback.secondListener != null) {
                    payCallback.secondListener.onCancel();
                }
            }
        }
    }

    /**
     * WeChat counterpart of AlipayPayCallback, with the same listener mapping. On success, though,
     * the tracking event and notifyPayFinished run on the thread that delivers the callback, and
     * only the listener calls are posted to the UI thread.
     */
    class WechatPayCallback implements WeChatPayCallback {
        final FlowerBudsRechargingActivity activity;
        final PayDialogListener firstListener;
        final PayDialogListener secondListener;
        final int payType;

        WechatPayCallback(FlowerBudsRechargingActivity activity, PayDialogListener l1, PayDialogListener l2, int payType) {
            this.activity = activity;
            this.firstListener = l1;
            this.secondListener = l2;
            this.payType = payType;
        }

        @Override
        public void onFailure() {
            activity.runOnUiThread(new WechatPayStateNotifier(this));
        }

        @Override
        public void cancel() {
            activity.runOnUiThread(new WechatCancelNotifier(this));
        }

        @Override
        public void onSuccess() {
            if (activity.payParams != null) {
                EventTracker.trackEventWithParams(TrackingKeys.paymentEvent, activity.payParams);
            }
            notifyPayFinished();
            activity.runOnUiThread(new WechatSuccessNotifier(this));
        }

        class WechatSuccessNotifier implements Runnable {
            final WechatPayCallback payCallback;

            WechatSuccessNotifier(WechatPayCallback payCallback) {
                this.payCallback = payCallback;
            }

            @Override
            public void run() {
                if (payCallback.firstListener != null) {
                    payCallback.firstListener.onShow();
                }
                if (payCallback.secondListener != null) {
                    payCallback.secondListener.onShow();
                }
            }
        }

        class WechatPayStateNotifier implements Runnable {
            final WechatPayCallback payCallback;

            WechatPayStateNotifier(WechatPayCallback payCallback) {
                this.payCallback = payCallback;
            }

            @Override
            public void run() {
                if (payCallback.firstListener != null) {
                    payCallback.firstListener.onSelect(payType);
                }
                if (payCallback.secondListener != null) {
                    payCallback.secondListener.onSelect(payType);
                }
            }
        }

        class WechatCancelNotifier implements Runnable {
            final WechatPayCallback payCallback;

            WechatCancelNotifier(WechatPayCallback payCallback) {
                this.payCallback = payCallback;
            }

            @Override
            public void run() {
                if (payCallback.firstListener != null) {
                    payCallback.firstListener.onCancel();
                }
                if (payCallback.secondListener != null) {
                    payCallback.secondListener.onCancel();
                }
            }
        }
    }

    /**
     * Tells the host, through the static WalletManager.budsCountChangeClickListener, that the buds
     * balance may have changed. With no listener set, nothing happens. Any exception is printed
     * and swallowed, so the payment callback still goes on to notify its listeners.
     */
    public void notifyPayFinished() {
        try {
            WalletManager.getInstance();
            WalletManager.BudsCountChangeClickListener listener = WalletManager.budsCountChangeClickListener;
            if (listener != null) {
                listener.onBudsCountChangeClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
