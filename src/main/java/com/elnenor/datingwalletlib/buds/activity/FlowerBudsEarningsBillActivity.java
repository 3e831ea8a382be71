/*
 * Hosts the buds earnings bill screen, FlowerBudsEarningsBillLayout, inside a FrameLayout built in
 * code, with a list used as a page stack. It is started from the earnings screen with a "data"
 * bundle whose userId and appVersion are both read here. The values are copied into a result
 * intent and into the shared ParamKeys fields. The layout's back button goes through
 * onBackPressed, which pops a page when two or more are stacked and otherwise closes the activity.
 */
package com.elnenor.datingwalletlib.buds.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.resources.AnimRes;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.params.ParamKeys;

import com.elnenor.datingwalletlib.buds.layout.flower_buds_earnings_bill.FlowerBudsEarningsBillLayout;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

import java.util.ArrayList;

public class FlowerBudsEarningsBillActivity extends BaseWalletAppCompatActivity  implements WalletManager.PageExitTouchListener {
    private String userId; // 用户id
    private String appVersion; // 版本号

    private Intent resultIntent;

    // 布局
    private FrameLayout rootLayout;
    /**
     * Ordered from the first page to the top; only the last entry is attached to rootLayout.
     */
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
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume, so the registration is repeated every time this screen
        // returns to the front.
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    /** 初始化布局 */
    private void initLayout() {
        final FlowerBudsEarningsBillLayout layout = new FlowerBudsEarningsBillLayout(this);
        rootLayout.removeAllViews();
        rootLayout.addView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        layout.setIViewOnClickListener(new IndexCallback() {
            @Override
            public void onIndexChanged(int id) {
                // Only the back button id is acted on; other ids from the layout are ignored.
                if (id == ViewIds.backButton) {
                    onBackPressed();
                }
            }
        });
        pageStack.add(layout);
    }

    /** 解析意图 */
    private void parseIntent() {
        Intent data = getIntent();
        if (data != null) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                userId = bundle.getString("userId");
                // Unlike the earnings screen, the version is taken from the bundle, so it is null
                // when the caller did not supply it.
                appVersion = bundle.getString("appVersion");
            }
        }
        Logger2.log("FlowerBudsEarningsBillActivity", "initIntent: userid = " + userId + "  ; appversion = " + appVersion);
        resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // The bundle is attached first and filled afterwards; since it is the same object, the
        // intent still carries both values.
        resultIntent.putExtra("data", bundle);
        bundle.putString("userId", userId);
        bundle.putString("appVersion", appVersion);
        // 为方便其它未配置到的参数直接取，存放至全局变量中
        ParamKeys.userId = userId;
        // These shared fields are overwritten even with null when the intent carried no bundle.
        ParamKeys.appVersion = appVersion;
    }

    private void goBackPage() {
        // With pages [list, detail], detail is removed and list is attached again; with a single
        // page the method does nothing.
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

    @Override
    public void onPageExitTouch(boolean enable) {
        if(enable) {
            finish();
            overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        }
    }

    @Override
    public void onBackPressed() {
        // Below two pages there is nothing to pop, so the default back behaviour closes the
        // activity.
        if (pageStack.size() < 2) {
            super.onBackPressed();
        } else {
            goBackPage();
        }
    }
}
