/*
 * Runs the buds-earnings home screen: it hosts BudsEarningsHomeLayout, records page and click
 * events through EventTracker, and opens the exchange bill or help screen. When the layout reports
 * an amount and type, it shows a conversion dialog over a blurred screenshot. For type 0 the
 * dialog's buttons are handed back to the layout. For other types, confirming starts a buds
 * exchange whose success shows a success dialog. The success dialog's confirm returns to the
 * wallet, either by going back or by starting WalletActivity with the collected data. Intent
 * values are also copied into the shared SwitchConfig and ParamKeys fields for use elsewhere.
 */
package com.elnenor.datingwalletlib.buds.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.resources.AnimRes;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.ActionListener;
import app.callbacks.dialog.PairCallback;
import app.callbacks.dialog.RefreshListener;
import app.params.ParamKeys;

import com.elnenor.datingwalletlib.buds.data.BudsLeafExchange;
import com.elnenor.datingwalletlib.buds.dialog.BudsConvertDialog;
import com.elnenor.datingwalletlib.buds.dialog.BudsWithdrawSuccessDialog;
import com.elnenor.datingwalletlib.buds.layout.BudsEarningsHomeLayout;
import com.elnenor.datingwalletlib.explain.HelpTextActivity;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;
import com.elnenor.datingwalletlib.frame.util.stats.EventTracker;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.constant.TrackingKeys;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

import java.util.ArrayList;

public class FlowerBudsEarningsActivity extends BaseWalletAppCompatActivity
        implements WalletManager.PageExitTouchListener, RefreshListener, BudsWithdrawSuccessDialog.OnBudsWithDrawSuccessClickListener  {
    private String userId; // 用户id
    private String appVersion; // 版本号
    private String appName;
    /**
     * Stays 0 when the key is absent; only the value 1 makes returnToWallet go back instead of
     * starting WalletActivity.
     */
    private int fromWallet; // 1 是直接从钱包的入口跳转过来

    private Intent resultIntent;
    /**
     * The same bundle is attached to resultIntent and passed to the bill screen, so both carry
     * userId, appVersion and appName.
     */
    private Bundle dataBundle;

    // 布局
    private FrameLayout rootLayout;
    private ArrayList<ViewGroup> pageStack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        rootLayout.setFitsSystemWindows(true);
        setContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 设置状态栏相关属性
        StatusBarHelper.setStatusBarStyle(this, Color.WHITE);
        pageStack = new ArrayList<>();
        parseIntent();
        initHomeLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 钱包提现花瓣兑换收益
        // 事件
        EventTracker.trackPage(TrackingKeys.level7Id);
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    /** 初始化首页布局 */
    private void initHomeLayout() {
        final BudsEarningsHomeLayout layout = new BudsEarningsHomeLayout(this);
        rootLayout.removeAllViews();
        rootLayout.addView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        layout.setIViewOnClickListener(new IndexCallback() {
            @Override
            public void onIndexChanged(int id) {
                // Routed through onBackPressed so the back event is tracked in one place.
                if (id == ViewIds.toolbarBack) {
                    onBackPressed();
                } else if (id == ViewIds.withdrawText) {
                    // 点击兑换账单
                    // 事件
                    EventTracker.track(TrackingKeys.level7Feature1Id);
                    Intent intent = new Intent(FlowerBudsEarningsActivity.this,FlowerBudsEarningsBillActivity.class);
                    // The bill activity reads userId and appVersion from this "data" bundle.
                    intent.putExtra("data",dataBundle);
                    startActivity(intent);
                } else if (id == ViewIds.noActionEntry) {

                } else if (id == ViewIds.helpIcon) {
                    Intent intent = new Intent(FlowerBudsEarningsActivity.this,HelpTextActivity.class);
                    startActivity(intent);
                }

            }
        });
        pageStack.add(layout);

        layout.setIBudsEarningsWithdrawListener(new PairCallback() {
            @Override
            public void onPairChanged(String amount, int type) {
                // Checks the network before opening the dialog; when offline, only a toast is
                // shown.
                if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showWithdrawDialog(layout,amount,type);
                } else{
                    ToastHelper.showToast(getApplicationContext(),"当前网络不可用，请稍后再试");
                }
            }
        });

        // Points the layout's success-dialog callbacks at this activity, which handles onRefresh
        // and onConfirm.
        layout.setIBudsWithDrawSuccessListener(this);
    }

    /**
     * 展示提现弹窗
     * */
    private void showWithdrawDialog(final BudsEarningsHomeLayout layout,final String amount, final int type){
        final BudsConvertDialog convertDialog = new BudsConvertDialog(this);
        // The blurred screenshot is captured before show, so it shows the screen as it was before
        // the dialog appeared.
        convertDialog.setBackground(captureBlurredScreen());
        convertDialog.setType(type);
        convertDialog.setAmount(amount);
        convertDialog.show();

        convertDialog.setListener(new ActionListener() {
            @Override
            public void onPrimary() {
                // For type 0 both buttons are delegated to the layout and the dialog is not
                // dismissed here; for any other type, primary only closes the dialog.
                if(type == 0) {
                    layout.onPrimary();
                } else {
                    //取消
                    if (convertDialog != null && convertDialog.isShowing()) convertDialog.dismiss();
                }
            }

            @Override
            public void onSecondary() {
                if(type == 0){
                    layout.onSecondary();
                } else {
                    //确定
                    if (convertDialog != null && convertDialog.isShowing()) convertDialog.dismiss();
                    // 开始兑换花瓣
                    BudsLeafExchange.exchangeBuds(userId,amount,appName ,new BudsLeafExchange.OnBudsExchange() {
                        @Override
                        public void budsExchange(boolean result) {
                            if(result) {
                                // 兑换成功需要弹出成功弹窗
                                showWithdrawSuccess(1);
                            } else {
                                ToastHelper.showToast(getApplicationContext(),"兑换失败");
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // 事件
        EventTracker.track(TrackingKeys.level7Feature0Id);
        // The event above is tracked before the size check, so every back press is counted,
        // including the one returnToWallet makes when fromWallet is 1.
        if (pageStack.size() < 2) {
            super.onBackPressed();
        } else {
            goBackPage();
        }
    }

    private void returnToWallet()
    {
        // Any exception while going back or starting WalletActivity, such as the activity not
        // being resolvable, is logged as a warning instead of being thrown.
        try {
            // 返回到钱包首页
            // 如果是从钱包首页进入的
            if(fromWallet == 1)  {
                onBackPressed();
            } else {
                // 否则打开钱包首页
                if(resultIntent != null)  {
                    // Reuses resultIntent, so WalletActivity receives the "data" bundle filled in
                    // parseIntent.
                    resultIntent.setClass(this, WalletActivity.class);
                    startActivity(resultIntent);
                    finish();
                }
            }
        } catch (Exception e)  {
            Logger2.logWarning("钱包首页不存在");
        }
    }

    /** 解析意图 */
    private void parseIntent() {
        Intent data = getIntent();
        if (data != null) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                userId = bundle.getString("userId");
                appVersion = "1.0.0";
                appName = bundle.getString("appName");
                // Shared config is written only with non-empty values, so values already stored
                // there are kept when the intent has none.
                if(!TextUtils.isEmpty(appName))  SwitchConfig.appName = appName;
                if(!TextUtils.isEmpty(userId)) SwitchConfig.userId = userId;
                // The key is checked first so fromWallet keeps its default when the caller did not
                // set it.
                if(bundle.containsKey("wallet_to_budsearning")) {
                    fromWallet = bundle.getInt("wallet_to_budsearning");
                }
            }
        }
        Logger2.log("BudsToRMBEarningsActivi", "initIntent: userid = " + userId + "  ; appversion = " + appVersion);
        resultIntent = new Intent();
        dataBundle = new Bundle();
        resultIntent.putExtra("data", dataBundle);
        dataBundle.putString("userId", userId);
        dataBundle.putString("appVersion", appVersion);
        dataBundle.putString("appName",appName);
        // 为方便其它未配置到的参数直接取，存放至全局变量中
        ParamKeys.userId = userId;
        ParamKeys.appVersion = appVersion;
    }

    /** 返回上一页 */
    private void goBackPage() {
        // Pops the top page and attaches the one beneath it; with a single page nothing changes.
        if (pageStack.size() > 1) {
            final ViewGroup last = pageStack.get(pageStack.size() - 1);
            pageStack.remove(last);
            rootLayout.removeAllViews();
            final ViewGroup previous = pageStack.get(pageStack.size() - 1);
            if(previous != null) {
                rootLayout.addView(previous, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                finish();
            }
        }
    }

    /**
     * Type 1 comes from a successful exchange and type 0 from onRefresh. The background is
     * captured now, while the dialog is shown 200 ms later; the click listener is set before that
     * delayed show runs.
     */
    private void showWithdrawSuccess(int type) {
        final BudsWithdrawSuccessDialog successDialog = new BudsWithdrawSuccessDialog(this);
        successDialog.setBackground(captureBlurredScreen());
        successDialog.setType(type);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                successDialog.show();
            }
        },200);
        successDialog.setOnBudsWithDrawSuccessClickListener(this);
    }

    @Override
    public void onPageExitTouch(boolean enable) {
        if(enable) {
            // 事件
            EventTracker.track(TrackingKeys.level7Feature0Id);
            finish();
            overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        }
    }

    @Override
    public void onRefresh() {
        showWithdrawSuccess(0);
    }

    @Override
    public void onConfirm() {
        returnToWallet();
    }
}
