/*
 * Shows a full-screen popup with retry and cancel buttons, using the same animated show and
 * dismiss scheme as the other popups here. Clicks are only forwarded to the
 * OnBudsPayFailClickListener: this dialog never dismisses itself on a click, so the listener or
 * the caller must close it. The one-argument constructor passes -1 to select the default popup
 * style.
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

public class BudsPayFailDialog extends Dialog implements View.OnClickListener{

    private TextView cancelButton;
    private TextView retryButton;
    private OnBudsPayFailClickListener listener;
    private Animation exitAnimation;
    private Animation enterAnimation;
    private LinearLayout container;

    public BudsPayFailDialog(@NonNull Context context) {
        // -1 is a sentinel that the two-argument constructor replaces with StyleIds.popupDialog.
        // Any other value is used as the theme.
        this(context, -1);
    }

    public BudsPayFailDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId == -1 ? StyleIds.popupDialog : themeResId);
    }

    private void bindClickListeners() {
        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initViews() {
        container = findViewById(ViewIds.dialogContainer);
        retryButton = (TextView) findViewById(ViewIds.payFailRetry);
        cancelButton = (TextView) findViewById(ViewIds.payFailCancel);
        // Retry gets the same theme styling the convert dialog gives its cancel button, and cancel
        // here gets the style of the convert dialog's confirm button.
        ThemeApplier.styleTextBackgroundCamera(retryButton);
        ThemeApplier.styleTextBackgroundAlt(cancelButton);

        // Uses its own enter and exit animation resources instead of the shared popup ones.
        enterAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.payFailEnter);
        enterAnimation.setInterpolator(new OvershootInterpolator());
        exitAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.payFailExit);
    }

    private void dismissDialog() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Does nothing before onCreate has set container. After that, the window closes only from
        // the exit animation's end callback through dismissDialog.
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
        // Neither branch calls dismiss(), so the popup stays open after a tap. With no listener
        // set, a tap has no effect at all.
        if (v.getId() == ViewIds.payFailRetry) {
            if (listener != null) {
                listener.onRetry();
            }
        } else if (v.getId() == ViewIds.payFailCancel) {
            if (listener != null) {
                listener.cancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeApplier.isAlternateTheme()) {
            setContentView(ResourceIds2.budsPayFailDialogAlt);
        } else {
            setContentView(ResourceIds2.budsPayFailDialog);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Stretches the window to the full display size, as the other popups do.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);

        initViews();
        // No content refresh is needed because this dialog has no variable text.
        bindClickListeners();
    }

    public void setOnBudsPayFailClickListener(OnBudsPayFailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so container exists before the enter
        // animation is attached.
        super.show();
        if (container != null) {
            container.clearAnimation();
            container.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    /**
     * onRetry is sent for the retry button and cancel for the cancel button. Both run while the
     * dialog is still showing.
     */
    public interface OnBudsPayFailClickListener {
        public void onRetry();
        public void cancel();
    }
}
