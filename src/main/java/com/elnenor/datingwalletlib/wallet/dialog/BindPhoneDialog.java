/*
 * Asks the user to bind a phone before a withdraw account can be set up. On confirm it passes
 * SwitchConfig.userId to PhoneApi.fetchPhone. If the callback reports a bound phone, the dialog
 * closes and a new account fragment replaces the activity's fragment container; otherwise
 * BindPhoneLauncher starts the binding flow. The dialog also registers itself with WalletManager
 * as the bind-phone listener and closes when told that a phone is bound. setActivity and
 * setWithdrawType should be called before confirm is tapped, since the fragment swap and the
 * launcher read them.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.elnenor.datingwalletlib.frame.fragment.HallBaseFragment;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.elnenor.datingwalletlib.wallet.fragments.AccountEditCreateFragment;
import com.elnenor.datingwalletlib.wallet.fragments.ConfirmationFragmentV2;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.datingwalletlib.wallet.api.account.BindPhoneLauncher;
import com.elnenor.datingwalletlib.wallet.api.home.PhoneApi;

public class BindPhoneDialog extends Dialog implements WalletManager.BindPhoneListener {

    /**
     * Log tag; it is also public for outside use.
     */
    public static final String TAG = BindPhoneDialog.class.getSimpleName();
    private TextView cancelButton;
    private TextView confirmButton;
    private ViewGroup containerLayout;
    private AnimationSet hideAnimation;
    private AnimationSet showAnimation;
    private WalletActivity walletActivity;
    /**
     * Passed to the next fragment as its previous-fragment name. It stays null if setWithdrawType
     * was never called.
     */
    private String withdrawType;

    public BindPhoneDialog(Context context) {
        this(context, -1);
    }

    public BindPhoneDialog(Context context, int id) {
        super(context, StyleIds.dialogTheme);
    }

    /**
     * A null or empty id does nothing at all, since TextUtils.isEmpty treats both as empty.
     */
    private void checkBindPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (!TextUtils.isEmpty(phone)) {
                PhoneApi.fetchPhone(phone, new PhoneApi.PhoneCallback() {
                    @Override
                    public void onPhone(boolean isBindPhone, String secondValue) {
                        // secondValue is only logged; nothing else in this dialog uses it.
                        Logger2.error(TAG, "isBindPhone: " + isBindPhone + " 电话号码  :" + secondValue);
                        if (isBindPhone) {
                            // dismiss only starts the hide animation, so the fragment replacement
                            // below is committed while the dialog is still closing.
                            dismiss();
                            // SwitchConfig.enabled picks the destination:
                            // AccountEditCreateFragment when true, ConfirmationFragmentV2 when
                            // false.
                            if (SwitchConfig.enabled) {
                                goToEditAccount();
                            } else {
                                goToCreateAccount();
                            }
                        } else {
                            // The dialog stays open on this path. It closes later only if
                            // WalletManager reports a bound phone through onBindPhoneStatus.
                            BindPhoneLauncher launcher = new BindPhoneLauncher();
                            launcher.startBindPhone(BindPhoneDialog.this.walletActivity, 0, SwitchConfig.userId);
                        }
                    }
                });
            }
        }
    }

    /**
     * replace without addToBackStack drops the fragment currently in the container, so Back does
     * not return to it.
     */
    private void goToEditAccount() {
        HallBaseFragment fragment = new AccountEditCreateFragment();
        fragment.setPreviousFragmentName(withdrawType);
        walletActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment)
                .commit();
    }

    /**
     * 去创建账号
     */
    private void goToCreateAccount() {
        // Same transaction shape as goToEditAccount, differing only in the fragment class and the
        // log line.
        HallBaseFragment fragment = new ConfirmationFragmentV2();
        fragment.setPreviousFragmentName(withdrawType);
        Logger2.error(TAG, "goToCreateAccount: " + withdrawType);
        walletActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment)
                .commit();
    }

    /**
     * Needs initViews to have run first, because the three views it wires are found there.
     */
    private void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SwitchConfig.userId is read at tap time, not when the dialog is built.
                checkBindPhone(SwitchConfig.userId);
            }
        });
        // 拦截点击，避免点到对话框内容时关闭
        containerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Registration happens in onCreate, so bind-phone notifications reach this dialog only
        // after it has been created.
        WalletManager.getInstance().setOnNotificationIsHasBindPhoneListener(this);
    }

    private void initViews() {
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());
        containerLayout = (ViewGroup) findViewById(ViewIds.dialogContainer);
        cancelButton = (TextView) findViewById(ViewIds.bindPhoneCancel);
        ThemeApplier.styleTextBackgroundJane(cancelButton);
        confirmButton = (TextView) findViewById(ViewIds.bindPhoneConfirm);
        ThemeApplier.styleTextBackgroundCamera(confirmButton);
    }

    @Override
    public void onBindPhoneStatus(boolean isBindPhone) {
        if (isBindPhone) {
            dismiss();
        }
    }

    /**
     * Starts the hide animation and closes the window only when it ends. With a null container, as
     * before onCreate, the call does nothing.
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
     * Closes the window immediately and skips the animation.
     */
    public void dismissDirectly() {
        super.dismiss();
    }

    public void setActivity(WalletActivity activity) {
        this.walletActivity = activity;
    }

    /**
     * Read only when a fragment is created after a bound-phone check succeeds.
     */
    public void setWithdrawType(String withdrawType) {
        this.withdrawType = withdrawType;
    }

    /**
     * findViewById runs at call time, so the Camhomme colour is applied only if onCreate has
     * already set the layout.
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
            setContentView(LayoutIds.dialogBindPhoneJane);
        } else if (ThemeApplier.isCamhommeTheme()) {
            setContentView(LayoutIds.dialogBindPhoneCamhomme);
        } else if (ThemeApplier.isInterphotoTheme()) {
            setContentView(LayoutIds.dialogBindPhoneInterphoto);
        } else {
            setContentView(LayoutIds.dialogBindPhone);
        }
        // Full-display sizing matches the slide distances in DialogAnimations, which are one
        // screen height.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = getContext().getResources().getDisplayMetrics().widthPixels;
        attributes.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(attributes);
        initViews();
        initListeners();
    }

    /**
     * The show set is attached and restarted on every show, after clearing any animation left on
     * the container.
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
