/*
 * A full-screen dialog asks the user to confirm withdrawing an amount to a given account, and
 * forwards the confirm and cancel buttons to a RemainWithdrawListener. onCreate chooses one of
 * four layouts by theme and sizes the window to the display. It then finds the views, binds the
 * clicks and writes the title and detail text from the amount and account stored by
 * setWithdrawInfo, so that call must come before the first show. Show and dismiss animate the
 * content layout, and the window closes only when the exit animation ends. applyBackground either
 * uses a theme color or puts a supplied bitmap behind the window.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;
import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class RemainWithdrawDialog extends Dialog implements View.OnClickListener {
    public interface RemainWithdrawListener {
        void onConfirm();

        void onCancel();
    }

    private RemainWithdrawListener listener;

    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    private LinearLayout contentLayout;

    private TextView titleView;
    private TextView detailView;
    private TextView cancelButton;
    private TextView confirmButton;

    private String amount;
    /**
     * Used together with amount; the detail sentence is written only when both are non-empty.
     */
    private String account;

    public RemainWithdrawDialog(@NonNull Context context) {
        this(context, StyleIds.confirmDialog);
    }

    public RemainWithdrawDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The title is always set, while the detail keeps the layout's text unless both values are
     * present; for example, amount "50" with an empty account leaves the detail unchanged.
     */
    private void showDetails() {
        titleView.setText("提现确认");
        if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(account)) {
            detailView.setText("您将提取RMB" + amount + "到您指定的支付宝账号"
                    + account + "，" +
                    "我们将在2个工作日内为您操作，具体到账时间根据支付宝平台规定，请随时留意！");
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme checks run in order and the first match wins, so a setup matching several
        // themes gets the Jane layout; no match gives the default layout.
        if (ThemeApplier.isJaneTheme()) {
            this.setContentView(ResourceIds2.resIdSmallL);
        } else if (ThemeApplier.isCamhommeTheme()) {
            setContentView(ResourceIds2.resIdSmallJ);
        } else if (ThemeApplier.isInterphotoTheme()) {
            setContentView(ResourceIds2.resIdSmallK);
        } else {
            setContentView(ResourceIds2.resIdSmallI);
        }

        // The window takes the display's full pixel size so the dialog covers the screen.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = this.getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = this.getContext().getResources().getDisplayMetrics().heightPixels;
        this.getWindow().setAttributes(params);

        findViews();
        bindListeners();
        showDetails();
    }

    private void findViews() {
        contentLayout = findViewById(ViewIds.viewIdLowerG1);
        titleView = findViewById(ViewIds.viewIdV4);
        detailView = findViewById(ViewIds.viewIdU4);
        confirmButton = findViewById(ViewIds.viewIdS4);
        ThemeApplier.styleTextBackgroundJane(confirmButton);
        cancelButton = findViewById(ViewIds.viewIdT4);
        ThemeApplier.styleTextBackgroundCamera(cancelButton);
        // Built once per creation and shared by every later show and dismiss.
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());
    }

    @Override
    public void show() {
        super.show();
        // super.show triggers onCreate on the first display, so the content layout has been found
        // before it is animated.
        if (contentLayout != null) {
            contentLayout.clearAnimation();
            contentLayout.setAnimation(showAnimation);
            showAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // Without contentLayout nothing closes, because super.dismiss is called only from the
        // animation-end callback.
        if (contentLayout != null) {
            contentLayout.clearAnimation();
            contentLayout.setAnimation(hideAnimation);
            hideAnimation.start();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissNow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Lets the animation callback reach Dialog.dismiss without going through the animated
     * override.
     */
    private void dismissNow() {
        super.dismiss();
    }

    /**
     * Under the Camhomme theme the bitmap is not used: the view with ID viewIdF2 gets a fixed
     * color instead. Other themes set the bitmap as the window background, and a null bitmap
     * changes nothing. Call this after the dialog has been created, since findViewById needs the
     * content view.
     */
    public void applyBackground(Bitmap bitmap) {
        if (ThemeApplier.isCamhommeTheme()) {
            RelativeLayout relativeLayout = findViewById(ViewIds.viewIdF2);
            if (relativeLayout != null) {
                relativeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.camhommeDialogBackground));
            }
        } else {
            if (bitmap != null) {
                android.view.Window window = getWindow();
                Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
                window.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Only stores the values; they reach the screen when onCreate calls showDetails, so set them
     * before the first show.
     */
    public void setWithdrawInfo(String amount, String account) {
        this.amount = amount;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.viewIdS4) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == ViewIds.viewIdT4) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        // Runs after any click, so both buttons close the dialog once the listener has been told.
        dismiss();
    }

    public void setOnRemainWithDrawListener(RemainWithdrawListener listener) {
        this.listener = listener;
    }
}
