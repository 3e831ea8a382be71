/*
 * Shows a full-screen popup with a title and message built from type and amountBuds, and plays an
 * enter and an exit animation on the container. Callers must set type, amount and listener before
 * the first show(), because onCreate inflates the theme's layout, finds the views and writes the
 * text only once through refreshContent. Changing them later does not redraw the text. dismiss()
 * plays the exit animation and closes the window only when that animation ends.
 */
package com.elnenor.datingwalletlib.buds.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import app.callbacks.dialog.ActionListener;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

/**
 * Confirm dialog for petal earnings. Type 0 withdraws to the balance; any other value exchanges
 * for buds. Confirm calls onSecondary and cancel calls onPrimary, and both then close the dialog.
 */
public class BudsConvertDialog extends Dialog implements View.OnClickListener {

    /**
     * The field defaults to 0, so the withdraw text is shown unless setType is called. Any
     * non-zero value takes the buds branch.
     */
    private int type;//type=0 花瓣收益提现至余额，type=1 花瓣收益兑换成花蕾
    /**
     * Kept as a string. The buds branch parses it with Integer.valueOf, so a value like "5.5"
     * throws NumberFormatException in onCreate.
     */
    private String amountBuds;
    private TextView titleText;
    private TextView messageText;
    private TextView confirmButton;
    private TextView cancelButton;
    private ActionListener listener;
    private Animation exitAnimation;
    private Animation enterAnimation;
    private LinearLayout container;

    public BudsConvertDialog(@NonNull Context context) {
        this(context, StyleIds.popupDialog);
    }

    public BudsConvertDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void refreshContent() {
        if (type == 0) {
            titleText.setText("提现至余额");
            // The amount is inserted as given, so an unset amount appears as the text "null".
            messageText.setText("确认将" + amountBuds + "花瓣收益提取到余额吗？\n" + "系统将在1-3分钟内到账至余额账户");
        } else {
            titleText.setText("兑换成花蕾");
            // If the amount is empty, only the title changes and the message keeps its text from
            // the layout.
            if (!TextUtils.isEmpty(amountBuds)) {
                // Each petal unit becomes ten buds: "5" gives 50. The product is an int, so
                // amounts above Integer.MAX_VALUE / 10 wrap around.
                int number = Integer.valueOf(amountBuds) * 10;
                // This string is a prefix of msgString and only its length is used: it marks where
                // the trailing note starts, so the small-size span covers just that note.
                String msgLengthString = "确认将" + amountBuds + "（限整数）花瓣收益兑换成" + number +"花蕾？";
                String msgString = "确认将" + amountBuds + "（限整数）花瓣收益兑换成" + number +"花蕾？" + "（花蕾可以直接购买礼物送给好友哦~）";
                SpannableString spannableString = new SpannableString(msgString);
                // The second argument true makes 12 a dp size, not pixels.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
                spannableString.setSpan(sizeSpan, msgLengthString.length(), msgString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                messageText.setText(spannableString);
            }
        }
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initViews() {
        container = findViewById(ViewIds.dialogContainer);
        titleText = findViewById(ViewIds.convertTitle);
        messageText = findViewById(ViewIds.convertMessage);
        confirmButton = findViewById(ViewIds.convertConfirm);
        cancelButton = findViewById(ViewIds.convertCancel);

        ThemeApplier.styleTextBackgroundAlt(confirmButton);
        ThemeApplier.styleTextBackgroundCamera(cancelButton);

        enterAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.popupEnter);
        // The overshoot interpolator makes the entry go slightly past its end and settle back.
        enterAnimation.setInterpolator(new OvershootInterpolator());
        exitAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.popupExit);
    }

    /**
     * Calls Dialog.dismiss directly and skips the animated override. It is run from the exit
     * animation's end callback to actually close the window.
     */
    private void dismissDialog() {
        super.dismiss();
    }


    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void dismiss() {
        // container is found in onCreate, so dismiss() does nothing before the dialog has been
        // created. The listener is attached in the same call as start(), so it is in place before
        // the animation ends.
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

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置背景
     */
    public void setBackground(Bitmap background) {
        Bitmap bg = background;
        if (bg != null)
            getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bg));
    }

    public void setAmount(String amount) {
        this.amountBuds = amount;
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before the exit animation begins.
        int id = v.getId();
        if (id == ViewIds.convertConfirm) {
            if (listener != null) {
                listener.onSecondary();
            }
        } else if (id == ViewIds.convertCancel) {
            if (listener != null) {
                listener.onPrimary();
            }
        }
        // Runs after any click, so both buttons close the dialog whether or not a listener is set.
        dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every view id looked up in initViews. A missing id leaves a
        // null field, and bindClickListeners then fails on it.
        if (ThemeApplier.isAlternateTheme()) {
            setContentView(ResourceIds2.budsConvertDialogAlt);
        } else {
            setContentView(ResourceIds2.budsConvertDialog);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is sized to the display's full pixel width and height, so the dialog's window
        // background covers the whole screen.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);

        initViews();
        bindClickListeners();
        // Runs after initViews because it writes into the text views found there.
        refreshContent();

    }

    @Override
    public void show() {
        // super.show() comes first because it triggers onCreate on the first show, which sets
        // container; only then can the enter animation attach.
        super.show();
        if (container != null) {
            container.clearAnimation();
            container.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

}
