/*
 * Shows the recharge instructions as a full-screen layout in a FrameLayout. It closes itself from
 * the layout's back button or from a WalletManager exit touch, and both paths call finish followed
 * by applyBackTransition.
 */
package com.elnenor.datingwalletlib.buds.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.resources.ViewIds;
import app.callbacks.IndexCallback;

import com.elnenor.datingwalletlib.buds.layout.FlowerBudsRechargingInstructionsLayout;
import com.elnenor.datingwalletlib.frame.activity.BaseWalletAppCompatActivity;
import com.elnenor.datingwalletlib.frame.util.statusbar.StatusBarHelper;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

public class FlowerBudsRechargingInstructionsActivity extends BaseWalletAppCompatActivity implements WalletManager.PageExitTouchListener {
    private FrameLayout frameContainer;

    /**
     * Registers only once, in onCreate, unlike the recharge page, which registers again on every
     * resume.
     */
    private void registerPageExit() {
        WalletManager.getInstance().setOnPageExitTouchListener(this);
    }

    private void initInstructionsLayout() {
        FlowerBudsRechargingInstructionsLayout instructionsLayout = new FlowerBudsRechargingInstructionsLayout(this);
        frameContainer.removeAllViews();
        frameContainer.addView(instructionsLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        instructionsLayout.setIViewOnClickListener(new IndexCallback() {
            @Override
            public void onIndexChanged(int viewId) {
                // Other view ids from the layout are ignored.
                if (viewId == ViewIds.backButton) {
                    finish();
                    applyBackTransition();
                }
            }
        });
    }

    @Override
    public void onPageExitTouch(boolean toExit) {
        // A false flag leaves the page open.
        if (toExit) {
            // 退出页面
            finish();
            applyBackTransition();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameContainer = new FrameLayout(this);
        frameContainer.setFitsSystemWindows(true);
        setContentView(frameContainer);
        StatusBarHelper.setStatusBarColor(this, Color.WHITE);
        initInstructionsLayout();
        registerPageExit();
    }
}
