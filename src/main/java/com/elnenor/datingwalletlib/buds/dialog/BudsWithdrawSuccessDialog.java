/*
 * Shows a full-screen popup that reports success in one of two messages, chosen by type, with a
 * single confirm button. type is read once in onCreate through refreshMessage, so it must be set
 * before the first show(). The shared animation scheme plays an enter animation in show() and
 * closes the window only after the exit animation started by dismiss(). Confirm acts only when a
 * listener is set: it starts the exit animation and then calls onConfirm right away.
 */
package com.elnenor.datingwalletlib.buds.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.wallet.lib.AnimIds;
import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class BudsWithdrawSuccessDialog extends Dialog implements View.OnClickListener {

    /**
     * Defaults to 0, which gives the withdraw message. Any other value gives the buds message.
     */
    private int type;//type=0 提现成功 type=1 兑换成花蕾成功
    private TextView messageText;
    private TextView confirmButton;
    private OnBudsWithDrawSuccessClickListener clickListener;
    private Animation exitAnimation;
    private Animation enterAnimation;
    private LinearLayout container;

    public BudsWithdrawSuccessDialog(@NonNull Context context) {
        // The -1 passed here has no effect, because the two-argument constructor always uses
        // StyleIds.popupDialog whatever themeResId holds.
        this(context, -1);
    }

    public BudsWithdrawSuccessDialog(@NonNull Context context, int themeResId) {
        super(context, StyleIds.popupDialog);
    }

    private void refreshMessage() {
        if (type == 0) {
            // The embedded \n splits the message onto a second line at a fixed place.
            messageText.setText("提现成功，1-3分钟内您可以至\n余额中查看");
        } else {
            messageText.setText("兑换成功，1-3分钟内您可以至\n花蕾余额中查看");
        }
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
    }

    private void initViews() {
        container = findViewById(ViewIds.dialogContainer);
        confirmButton = findViewById(ViewIds.withdrawSuccessConfirm);
        // Only the confirm button is themed. The message view keeps its styling from the layout.
        ThemeApplier.styleTextBackgroundCamera(confirmButton);
        messageText = (TextView) findViewById(ViewIds.withdrawSuccessMessage);

        enterAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.popupEnter);
        enterAnimation.setInterpolator(new OvershootInterpolator());
        // Shares the popupEnter and popupExit animations with BudsConvertDialog.
        exitAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.popupExit);
    }

    private void dismissDialog() {
        super.dismiss();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void dismiss() {
        // Does nothing before onCreate has set container, so calling dismiss() before the first
        // show() leaves the dialog as it is.
        if (container != null) {
            container.clearAnimation();
            container.setAnimation(exitAnimation);
            exitAnimation.start();
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissDialog();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * 设置背景
     */
    public void setBackground(Bitmap background) {
        Bitmap bg = background;
        if (bg != null)
            getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bg));
    }

    @Override
    public void onClick(View v) {
        // With no listener set, tapping confirm neither closes the popup nor reports anything.
        if (v.getId() == ViewIds.withdrawSuccessConfirm) {
            if (clickListener != null) {
                dismiss();
                // Runs right after the exit animation starts, so the listener is called while the
                // popup is still visible and before the window actually closes.
                clickListener.onConfirm();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeApplier.isAlternateTheme()) {
            setContentView(ResourceIds2.budsWithdrawSuccessDialogAlt);
        } else {
            setContentView(ResourceIds2.budsWithdrawSuccessDialog);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);

        initViews();
        // Must follow initViews, which finds messageText, and must see the final type, since this
        // is the only place the message is written.
        refreshMessage();
        bindClickListeners();

    }

    public void setOnBudsWithDrawSuccessClickListener(OnBudsWithDrawSuccessClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (container != null) {
            container.clearAnimation();
            container.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    public interface OnBudsWithDrawSuccessClickListener {
        public void onConfirm();
    }

}
