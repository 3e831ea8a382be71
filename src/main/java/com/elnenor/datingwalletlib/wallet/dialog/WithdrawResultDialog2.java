/*
 * A full-screen dialog shows why a withdrawal failed, picking its message from an error code. Set
 * the error code, earnings and balance before the first show, because onCreate runs bindMessage
 * only once, after the theme-specific layout is chosen and the views are found. Some codes also
 * replace the title, and several messages include amounts formatted to two decimals. The close
 * button starts an animated dismissal that closes the window when the exit animation ends;
 * dismissNow closes it at once.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;
import com.elnenor.datingwalletlib.frame.ThemeApplier;

/**
 * 文件描述：提现结果弹窗
 */

public class WithdrawResultDialog2 extends Dialog {
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Public, so callers can change these views directly once the dialog has been created.
     */
    public TextView titleView;

    public TextView messageView;
    public TextView closeView;

    /**
     * Left at 0 it selects the generic unknown-error message, the same text as the default case.
     */
    private int errorCode = 0;
    private String maxWithdrawText;
    private String balanceText;

    private double earnings;
    private double balance;

    public double getEarnings() {
        return earnings;
    }

    public double getBalance() {
        return balance;
    }

    public WithdrawResultDialog2(Context context) {
        this(context, -1);
    }

    /**
     * The themeResId argument is not used; the dialog is always built with StyleIds.resultDialog,
     * including when the one-argument constructor passes -1.
     */
    public WithdrawResultDialog2(Context context, int themeResId) {
        super(context, StyleIds.resultDialog);
    }

    /**
     * Cuts the decimal part to two digits without rounding, or pads one digit with a zero. For
     * example, 12.5 gives "12.5", then "12.50"; 3.14159 gives "3.14"; 7.0 gives "7.00".
     */
    private String formatAmount(double amount) {
        String value = String.valueOf(amount);
        if (value.contains(".")) {
            int index = value.indexOf(".");
            String decimal = value.substring(index + 1, value.length());
            if (decimal.length() == 1) {
                value = value.substring(0, index + 2) + "0";
            } else {
                value = value.substring(0, index + 3);
            }
        }
        return value;
    }

    protected void bindMessage() {
        // A balance of zero or less is shown as "0.00" rather than formatted.
        if (getBalance() > 0) {
            balanceText = formatAmount(getBalance());
        } else {
            balanceText = "0.00";
        }
        // The most that can be withdrawn is the smaller of earnings and balance; for example,
        // earnings 80 and balance 50.256 give "50.25".
        if (getEarnings() > getBalance()) {
            maxWithdrawText = formatAmount(getBalance());
        } else {
            maxWithdrawText = formatAmount(getEarnings());
        }
        // Most cases change only the message and keep the layout's title; 501 and 415 to 417 also
        // replace the title. Codes 404 and 408 show the same text, and any code not listed falls
        // to the generic message.
        switch (errorCode) {
            case 0:
                messageView.setText("未知错误\n请重试");
                break;
            case 400:
                messageView.setText("您今天剩余的提现次数为0\n请明天再来");
                break;
            case 401:
                messageView.setText("您输入的金额低于最低提现金额\n请重新输入");
                break;
            case 402:
                messageView.setText("最高可提现金额为" + maxWithdrawText + "元\n请重新输入");
                break;
            case 403:
                messageView.setText("您输入的金额高于零钱余额\n请重新输入");
                break;
            case 404:
                messageView.setText("当前日期无法提现\n请改日重试");
                break;
            case 405:
                messageView.setText("当前可提现金额为" + balanceText + "元\n请重新输入");
                break;
            case 406:
                messageView.setText("提现规则已变化\n请重进本页面");
                break;
            case 407:
                messageView.setText("余额已变化\n请重进本页面");
                break;
            case 408:
                messageView.setText("当前日期无法提现\n请改日重试");
                break;
            case 409:
                messageView.setText("最高提现金额已变化\n请重进本页面");
                break;
            case 410:
                messageView.setText("最低提现金额已变化\n请重进本页面");
                break;
            case 411:
                messageView.setText("今日可提现次数已变化\n请重进本页面");
                break;
            case 412:
                messageView.setText("本月提现额度已用完\n请次月再提现");
                break;
            case 501:
                titleView.setText("认证未通过");
                messageView.setText("您输入的认证信息有误\n请核对后重新输入");
                break;
            case 415:
                titleView.setText("提示");
                messageView.setText("今天验证码发送数量已满\n请明日再试！");
                break;
            case 416:
                titleView.setText("提示");
                messageView.setText("短信验证码失败次数过多\n请5分钟后重试");
                break;
            case 417:
                titleView.setText("提示");
                messageView.setText("短信验证码已过期\n请重新获取");
                break;
            default:
                messageView.setText("未知错误\n请重试");
                break;
        }
    }

    private void bindListeners() {
        // An empty listener makes the content layout clickable, so taps on it are consumed and go
        // no further.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the animated dismiss, so the window closes when the exit animation
                // ends.
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeApplier.isJaneTheme()) {
            this.setContentView(ResourceIds2.resIdSmallI1);
        } else if (ThemeApplier.isCamhommeTheme()) {
            setContentView(ResourceIds2.resIdSmallG1);
        } else if (ThemeApplier.isInterphotoTheme()) {
            setContentView(ResourceIds2.resIdSmallH1);
        } else {
            setContentView(ResourceIds2.resIdSmallF1);
        }

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = this.getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = this.getContext().getResources().getDisplayMetrics().heightPixels;
        this.getWindow().setAttributes(params);

        findViews();
        bindListeners();
        bindMessage();
    }

    private void findViews() {
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());
        // The view with ID viewIdF2 is the one applyBackground recolors under the Camhomme theme.
        rootLayout = findViewById(ViewIds.viewIdF2);
        contentLayout = findViewById(ViewIds.viewIdLowerG1);
        closeView = findViewById(ViewIds.viewIdLowerA6);
        // The close button is styled right after it is found, before bindListeners attaches its
        // click handler.
        ThemeApplier.styleTextBackgroundCamera(closeView);
        messageView = findViewById(ViewIds.viewIdLowerB6);
        titleView = findViewById(ViewIds.viewIdR3);
    }

    /**
     * Under the Camhomme theme the bitmap is ignored and the viewIdF2 layout gets a fixed color;
     * other themes use a non-null bitmap as the window background.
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

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first display, so contentLayout has been found before
        // the entrance animation starts.
        if (contentLayout != null) {
            contentLayout.clearAnimation();
            contentLayout.setAnimation(showAnimation);
            showAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss is reached only through the animation-end callback, so while contentLayout
        // is null this leaves the dialog open.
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
     * Public, so callers can close the dialog at once without the exit animation.
     */
    public void dismissNow() {
        super.dismiss();
    }

    /**
     * Read only by bindMessage during onCreate, so later calls do not change a message already
     * shown.
     */
    public void setEarnings(double earnings) {
        this.earnings = earnings;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Stored for bindMessage; the matching text is chosen once, when the dialog is created.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
