/*
 * A full-screen confirmation dialog asks whether an earnings amount should be moved to the
 * balance, and reports the confirm and cancel buttons to an EarningsWithdrawListener. Call
 * setAmount before the dialog is first shown, because onCreate builds the message from the stored
 * amount after finding the views and binding the clicks. Showing plays an entrance animation on
 * the content layout. Dismissing plays an exit animation and closes the window only when that
 * animation ends. Any click notifies the listener, if one is set, and then starts this animated
 * dismissal.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;
import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class EarningsWithdrawDialog extends Dialog implements View.OnClickListener {

    public interface EarningsWithdrawListener {
        void onConfirm();

        void onCancel();
    }

    private EarningsWithdrawListener listener;

    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    private LinearLayout contentLayout;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Read once, in showMessage during onCreate; setting it after the first show does not update
     * the displayed text.
     */
    private String amount;

    public EarningsWithdrawDialog(@NonNull Context context) {
        this(context, StyleIds.confirmDialog);
    }

    public EarningsWithdrawDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void showMessage() {
        // A null or empty amount leaves whatever text the layout supplies.
        if (!TextUtils.isEmpty(amount)) {
            messageView.setText("确认将" + amount + "元收益\n提现至余额吗？");
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIds2.resIdSmallH);

        // The window takes the display's full pixel width and height, so the dialog covers the
        // whole screen.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = this.getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = this.getContext().getResources().getDisplayMetrics().heightPixels;
        this.getWindow().setAttributes(params);

        findViews();
        bindListeners();
        showMessage();
    }

    private void findViews() {
        contentLayout = findViewById(ViewIds.viewIdLowerG1);
        messageView = findViewById(ViewIds.viewIdLowerP4);
        confirmButton = findViewById(ViewIds.viewIdLowerN4);
        ThemeApplier.styleTextBackgroundJane(confirmButton);
        cancelButton = findViewById(ViewIds.viewIdLowerO4);
        ThemeApplier.styleTextBackgroundCamera(cancelButton);
        // Both animation sets are built here once and reused by every show and dismiss.
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first display, so contentLayout has been looked up by
        // the time this check runs.
        if (contentLayout != null) {
            contentLayout.clearAnimation();
            contentLayout.setAnimation(showAnimation);
            showAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss is reached only from the animation-end callback, so while contentLayout is
        // null this method leaves the dialog open.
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
                    // Closing waits for the exit animation so the content can animate out before
                    // the window goes.
                    dismissNow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Lets the animation callback call Dialog.dismiss directly, skipping the animated override in
     * this class.
     */
    private void dismissNow() {
        super.dismiss();
    }

    /**
     * A null bitmap is ignored and the theme's window background stays.
     */
    public void applyBackground(Bitmap bitmap) {
        if (bitmap != null) {
            android.view.Window window = getWindow();
            Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            window.setBackgroundDrawable(drawable);
        }
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.viewIdLowerN4) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == ViewIds.viewIdLowerO4) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        // Runs after every click, whichever branch matched, so each button closes the dialog after
        // notifying the listener.
        dismiss();
    }

    public void setOnEarningsWithDrawListener(EarningsWithdrawListener listener) {
        this.listener = listener;
    }
}
