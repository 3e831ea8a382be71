/*
 * Shows a bottom sheet of payment choices and reports the tapped one to an IndexListener as an
 * index: -1 for cancel, 1 for the wallet row and 2 for the huaPay row. Indexes 1 and 2 are
 * reported only when NetworkUtils says the network is available; otherwise a toast is shown. Every
 * handled click then calls dismiss(), which slides the content out and closes the window when that
 * animation ends. The enter and exit animations are loaded on first use and reused afterwards.
 */
package com.elnenor.datingwalletlib.buds.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDialog;

import app.wallet.lib.AnimIds;
import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.callbacks.dialog.IndexListener;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.net.NetworkUtils;
import com.elnenor.datingwalletlib.frame.toast.ToastHelper;

public class PayOptionsDialog extends AppCompatDialog implements View.OnClickListener{

    private RelativeLayout cancelLayout;
    private LinearLayout contentLayout;
    private LinearLayout walletPayLayout;
    private LinearLayout thirdPartyLayout;
    private LinearLayout huaPayLayout;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private IndexListener listener;

    public PayOptionsDialog(Context context) {
        // The default style is the bottom-dialog theme, unlike the full-screen popup style used by
        // the other dialogs here.
        this(context, StyleIds.bottomDialog);
    }

    public PayOptionsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Loads the animation only on first use. Later calls reuse the same Animation object.
     */
    private void startEnterAnimation() {
        if (enterAnimation == null)
            enterAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.bottomDialogEnter);
        contentLayout.setAnimation(enterAnimation);
        enterAnimation.start();
    }

    private void configureWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full width and bottom gravity pin the sheet to the bottom edge. Its height comes from
        // the content's WRAP_CONTENT set in onCreate.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    private void bindClickListeners() {
        cancelLayout.setOnClickListener(this);
        walletPayLayout.setOnClickListener(this);
        huaPayLayout.setOnClickListener(this);
        thirdPartyLayout.setOnClickListener(this);
    }

    private void initViews() {
        cancelLayout = findViewById(ViewIds.payOptionsCancel);
        walletPayLayout = findViewById(ViewIds.payOptionsWallet);
        huaPayLayout = findViewById(ViewIds.payOptionsHuaPay);
        thirdPartyLayout = findViewById(ViewIds.payOptionsThirdParty);

        // The huaPay row is hidden under the alternate or beauty theme, so index 2 can only be
        // reported under the default theme.
        if (ThemeApplier.isAlternateTheme() || ThemeApplier.isBeautyTheme()) {
            huaPayLayout.setVisibility(View.GONE);
        } else {
            huaPayLayout.setVisibility(View.VISIBLE);
        }

        // The third-party row is always hidden here, so although it has a click listener it cannot
        // be tapped.
        thirdPartyLayout.setVisibility(View.GONE);
        // The enter animation starts during onCreate, not in show().
        startEnterAnimation();
    }

    @Override
    public void dismiss() {
        // contentLayout is set only in onCreate, so dismiss() must not be called before the dialog
        // has been created.
        if (exitAnimation == null)
            exitAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.bottomDialogExit);
        contentLayout.clearAnimation();
        contentLayout.setAnimation(exitAnimation);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls AppCompatDialog's dismiss and skips this override, which would otherwise
                // start the exit animation again instead of closing.
                PayOptionsDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        exitAnimation.start();
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.payOptionsCancel) {
            if (listener != null) {
                listener.onIndexSelected(-1);
            }
        } else if (id == ViewIds.payOptionsWallet) {
            // The network is checked at tap time. Without a connection the listener is not called,
            // but the sheet still closes below.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                if (listener != null) {
                    listener.onIndexSelected(1);
                }
            } else {
                // Shows a toast saying the network is unavailable and to try again later.
                ToastHelper.showToast(getContext(), "当前网络不可用，请稍后再试");
            }
        } else if (id == ViewIds.payOptionsHuaPay) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                if (listener != null) {
                    listener.onIndexSelected(2);
                }
            } else {
                ToastHelper.showToast(getContext(), "当前网络不可用，请稍后再试");
            }
        }
        // Runs for every handled tap, including the no-network case, so the user must reopen the
        // sheet to try again.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent, so its root needs layout params. setContentView
        // supplies them: match width and wrap height.
        contentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResourceIds2.payOptionsDialog, null);
        setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // configureWindow and initViews both run after setContentView, since they depend on the
        // window attributes and the inflated views.
        configureWindow();
        initViews();
        bindClickListeners();
    }
}
