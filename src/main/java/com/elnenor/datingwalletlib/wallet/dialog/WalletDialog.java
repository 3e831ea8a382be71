/*
 * Full-screen themed dialog that animates its container in on show and out on dismiss, and on
 * dismiss also swaps the host activity's fragment. The caller must supply the hosting
 * WalletActivity through setActivity and may record which fragment was showing through
 * setPreFragmentTag. dismiss replaces the fragment in ViewIds.fragmentContainer with a new
 * AccountFragment when that tag equals AccountFragment's simple class name, and with a new
 * RemainingFragment otherwise. It then plays the hide animation and closes the dialog when the
 * animation ends.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.WalletActivity;
import com.elnenor.datingwalletlib.wallet.fragments.AccountFragment;
import com.elnenor.datingwalletlib.wallet.fragments.RemainingFragment;

public class WalletDialog extends Dialog {
    private LinearLayout container;
    private TextView closeButton;
    private RelativeLayout rootLayout;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;

    private WalletActivity activity;

    public WalletDialog(Context context) {
        this(context, -1);
    }

    public WalletDialog(Context context, int themeResId) {
        // The style is always StyleIds.animatedDialogStyle; themeResId is not passed on.
        super(context, StyleIds.animatedDialogStyle);
    }

    /**
     * 设置点击监听
     */
    private void setClickListeners() {
        // The empty listener makes the container clickable, so taps on the content are consumed
        // there instead of passing to the views behind it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());
        rootLayout = findViewById(ViewIds.dialogRootLayout);
        container = findViewById(ViewIds.walletDialogContainer);
        closeButton = findViewById(ViewIds.walletDialogCloseButton);
        ThemeApplier.styleTextBackgroundCamera(closeButton);
    }

    @Override
    public void show() {
        // super.show() comes first because Dialog runs onCreate on the first show, and that is
        // what assigns container.
        super.show();
        if (container != null) {
            container.clearAnimation();
            container.setAnimation(showAnimation);
            showAnimation.start();
        }
    }

    public void dismissDirectly() {
        // Closes at once without the animation; the hide animation's end listener calls this so
        // that the fragment swap and the animation in dismiss do not run again.
        super.dismiss();
    }

    public void setActivity(WalletActivity activity) {
        // Must be called before dismiss, because dismiss calls
        // activity.getSupportFragmentManager() without a null check.
        this.activity = activity;
    }

    /**
     * Holds the simple class name of the fragment shown before this dialog; null or any other
     * value selects RemainingFragment on dismiss.
     */
    private String preFragmentTag;

    @Override
    public void dismiss() {
        // TextUtils.equals treats null as unequal to any name, so an unset tag takes the else
        // branch.
        if (TextUtils.equals(preFragmentTag, AccountFragment.class.getSimpleName())) {
            // The fragment is replaced before the hide animation starts, and even when container
            // is null, so the screen behind changes while the dialog is still closing.
            activity.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new AccountFragment()).commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new RemainingFragment()).commit();
        }
        if (container != null) {
            container.clearAnimation();
            container.setAnimation(hideAnimation);
            hideAnimation.start();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissDirectly();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }


    public void setPreFragmentTag(String preFragmentTag) {
        this.preFragmentTag = preFragmentTag;
        Logger2.e("success", "setPreFragmentTag: " + preFragmentTag);
    }

    public void setBackground(Bitmap bmp) {

        // In the Camhomme theme the bitmap is ignored and the root layout gets the theme colour.
        // The null check covers the case where that view is not in the current layout.
        if (ThemeApplier.isCamhommeTheme()) {
            RelativeLayout dRel = (RelativeLayout) findViewById(ViewIds.dialogRootLayout);
            if (dRel != null) {
                dRel.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.dialogBackgroundColor));
            }
        } else {
            if (bmp != null) {
                getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bmp));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ThemeApplier.isJaneTheme()) {
            setContentView(ResourceIds2.walletDialogLayoutJane);
        } else if (ThemeApplier.isInterphotoTheme()) {
            setContentView(ResourceIds2.walletDialogLayoutInterphoto);
        } else if (ThemeApplier.isCamhommeTheme()) {
            setContentView(ResourceIds2.walletDialogLayoutCamhomme);
        } else {
            setContentView(ResourceIds2.walletDialogLayout);
        }

        // 获得对话框对应的属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is sized in pixels to the whole display.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(lp);
        // initViews must run before setClickListeners, which dereferences the views that initViews
        // finds.
        initViews();
        setClickListeners();
    }
}
