/*
 * Full-screen dialog that animates its content container in on show and out on dismiss, with a
 * layout chosen by the current theme. onCreate picks one of four layouts, stretches the window to
 * the display size, then finds the container and the close button and wires their clicks. show and
 * dismiss run the DialogAnimations sets on the container. dismiss waits for the hide animation to
 * end before really closing, while dismissDirectly closes at once. setBackground either colours
 * the root layout or sets a bitmap as the window background, depending on the theme.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

public class AnimatedDialog extends Dialog {
    private LinearLayout container;
    private TextView closeButton;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;

    public AnimatedDialog(Context context) {
        this(context, -1);
    }

    public AnimatedDialog(Context context, int themeResId) {
        // The style is always StyleIds.animatedDialogStyle; the themeResId argument, -1 when it
        // comes from the one-argument constructor, is not passed on.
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
        container = findViewById(ViewIds.animatedDialogContainer);
        closeButton = findViewById(ViewIds.animatedDialogCloseButton);
        ThemeApplier.styleTextBackgroundCamera(closeButton);
    }

    @Override
    public void show() {
        // super.show() comes first because Dialog runs onCreate on the first show, and that is
        // what assigns container; before then the null check skips the animation.
        super.show();
        if (container != null) {
            container.clearAnimation();
            container.setAnimation(showAnimation);
            showAnimation.start();
        }
    }

    public void dismissDirectly() {
        // Goes around the animated dismiss override and closes the window at once; the hide
        // animation's end listener relies on this so that the hide animation is not started again.
        super.dismiss();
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
    public void dismiss() {
        // When container is null the dialog is not closed at all, so dismiss takes effect only
        // after onCreate has run.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ThemeApplier.isJaneTheme()) {
            setContentView(ResourceIds2.animatedDialogLayoutJane);
        } else if (ThemeApplier.isInterphotoTheme()) {
            setContentView(ResourceIds2.animatedDialogLayoutInterphoto);
        } else if (ThemeApplier.isCamhommeTheme()) {
            setContentView(ResourceIds2.animatedDialogLayoutCamhomme);
        } else {
            setContentView(ResourceIds2.animatedDialogLayout);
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
