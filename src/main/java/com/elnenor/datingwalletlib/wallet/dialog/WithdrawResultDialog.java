/*
 * Shows the result of a withdraw-related action as a title and a message chosen from an integer
 * code. setErrorCode must be called before the dialog is first shown, because onCreate applies
 * errorCode only once, right after the views are bound. A later call does not change text that is
 * already set. The close button starts the animated dismiss, and taps inside the container are
 * swallowed. titleText and messageText are public fields, so code holding the dialog can change
 * the text after onCreate.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.ids.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class WithdrawResultDialog extends Dialog {

    private ViewGroup containerLayout;
    private AnimationSet hideAnimation;
    public TextView messageText;
    private AnimationSet showAnimation;
    public TextView titleText;
    /**
     * Defaults to 0, which falls into the default branch of showErrorText.
     */
    private int errorCode = 0;

    public WithdrawResultDialog(Context context) {
        this(context, -1);
    }

    public WithdrawResultDialog(Context context, int id) {
        super(context, StyleIds.dialogTheme);
    }

    /**
     * Maps each listed code to a title and a message, and returns right after setting them. Codes
     * 406 to 410 share one failure title, and 603 to 605 share a notice title. 606 has its own
     * title, and 701 is the only success-worded case.
     */
    private void showErrorText() {
        switch (errorCode) {
            case 406:
                titleText.setText("提交失败");
                messageText.setText("请检查网络后重试");
                return;
            case 408:
                titleText.setText("提交失败");
                messageText.setText("支付宝账号格式填写有误");
                return;
            case 409:
                titleText.setText("提交失败");
                messageText.setText("姓名格式填写有误");
                return;
            case 410:
                titleText.setText("提交失败");
                messageText.setText("用户已绑定提现账号");
                return;
            case 603:
                titleText.setText("提示");
                messageText.setText("短信验证码发送失败");
                return;
            case 604:
                titleText.setText("提示");
                messageText.setText("请先点击获取验证码");
                return;
            case 605:
                titleText.setText("提示");
                messageText.setText("请输入验证码");
                return;
            case 606:
                titleText.setText("验证码错误");
                messageText.setText("请重新输入正确的验证码");
                return;
            case 701:
                titleText.setText("提取到余额成功");
                messageText.setText("预计1~5分钟后可在余额查看");
                return;
            default:
                // Unknown codes, including the default 0, set only the message, so the title keeps
                // whatever text the layout gives it.
                messageText.setText("未知错误\n请重试");
                return;
        }
    }

    /**
     * The close view stays local because only its click listener and background are needed. The
     * title and message views are kept for showErrorText.
     */
    private void initViews() {
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());
        containerLayout = (ViewGroup) findViewById(ViewIds.dialogContainer);
        titleText = (TextView) findViewById(ViewIds.withdrawResultTitle);
        messageText = (TextView) findViewById(ViewIds.withdrawResultMessage);
        TextView closeText = (TextView) findViewById(ViewIds.withdrawResultClose);
        ThemeApplier.styleTextBackgroundCamera(closeText);
        // 拦截点击，避免点到对话框内容时关闭
        containerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The window closes only when the hide animation ends. If the container is null, as before
     * onCreate, nothing happens.
     */
    public void dismiss() {
        if (containerLayout != null) {
            containerLayout.clearAnimation();
            containerLayout.setAnimation(hideAnimation);
            hideAnimation.start();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    dismissDirectly();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Closes the window at once without the hide animation.
     */
    public void dismissDirectly() {
        super.dismiss();
    }

    /**
     * Takes effect only if called before onCreate, which applies the code a single time.
     */
    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    /**
     * For the Camhomme theme the background view is looked up at call time, so the colour is
     * applied only after onCreate. Otherwise a non-null bitmap becomes the window background.
     */
    public void setBackground(Bitmap bitmap) {
        if (ThemeApplier.isCamhommeTheme()) {
            RelativeLayout backgroundLayout = (RelativeLayout) findViewById(ViewIds.dialogBackground);
            if (backgroundLayout != null) {
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.colorBackground));
            }
        } else if (bitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeApplier.isJaneTheme()) {
            setContentView(LayoutIds.dialogWithdrawResultJane);
        } else if (ThemeApplier.isInterphotoTheme()) {
            setContentView(LayoutIds.dialogWithdrawResultInterphoto);
        } else if (ThemeApplier.isCamhommeTheme()) {
            setContentView(LayoutIds.dialogWithdrawResultCamhomme);
        } else {
            setContentView(LayoutIds.dialogWithdrawResult);
        }
        // The window fills the display in pixels so the slide animations can travel a full screen
        // height.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = getContext().getResources().getDisplayMetrics().widthPixels;
        attributes.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(attributes);
        initViews();
        // Runs after initViews, because it writes into titleText and messageText, which initViews
        // finds.
        showErrorText();
    }

    /**
     * The container's show animation restarts on every show, after any leftover animation is
     * cleared.
     */
    public void show() {
        super.show();
        if (containerLayout != null) {
            containerLayout.clearAnimation();
            containerLayout.setAnimation(showAnimation);
            showAnimation.start();
        }
    }
}
