/*
 * A full-screen dialog that reports the result of redeeming a coupon code. Before showing it, the
 * caller sets the result type and, for a success, the returned coupon. onCreate picks a layout for
 * the theme, and updateContent fills either the success panel or the failure panel from those
 * values. Closing plays a hide animation and only really dismisses when that animation ends.
 * setBlurBackground captures a view, blurs it and paints it behind the content, falling back to a
 * translucent black fill.
 */
package com.elnenor.datingwalletlib.coupon.dialog;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.coupon.javabean.response.JBCouponConvert;
import com.elnenor.datingwalletlib.coupon.utils.NumberTrimUtil;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.blur.BlurOptions;
import com.elnenor.datingwalletlib.frame.util.blur.BlurUtil;
import com.elnenor.datingwalletlib.wallet.dialog.DialogAnimations;

public class CouponDialogCouponConvert extends Dialog
{
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private View closeView;

    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;

    /**
     * The coupon from the redemption response. It may be null, in which case generic success text
     * is shown.
     */
    private JBCouponConvert.DataBean.CouponVOBean couponVO;
    /**
     * A null type takes the failure branch and matches no failure title, so the failure title
     * stays as the layout defines it.
     */
    private ECouponConvertType convertType;

    /**
     * The outcome of a redemption: success, or one of four failure reasons, each mapped to its own
     * failure title in updateContent.
     */
    public enum ECouponConvertType
    {
        success,
        failed_errorcode,
        failed_expiredcode,
        failed_usedcode,
        failed_uplimitedcode
    }

    public CouponDialogCouponConvert(Context context)
    {
        this(context, -1);
    }

    public CouponDialogCouponConvert(Context context, int themeResId)
    {
        super(context, StyleIds.styleDialogFullscreen);
    }

    private void bindCloseListener()
    {
        closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    private void updateContent()
    {
        rootLayout = findViewById(ViewIds.dialogBackground);
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());

        contentLayout = findViewById(ViewIds.dialogContent);
        // The panels are found by child position, not by id. The first child's children are, in
        // order, the success panel, the failure panel and the close view, and every theme layout
        // has to keep that order.
        LinearLayout containerLayout = (LinearLayout) contentLayout.getChildAt(0);

        // 1. success
        LinearLayout successLayout = (LinearLayout) containerLayout.getChildAt(0);

        // 2. failed
        LinearLayout failedLayout = (LinearLayout) containerLayout.getChildAt(1);

        // close
        closeView = containerLayout.getChildAt(2);

        TextView okButton = findViewById(ViewIds.dialogOkButton);
        ThemeApplier.styleTextBackgroundCamera(okButton);

        if (convertType == ECouponConvertType.success)
        {
            // show success
            successLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);

            TextView nameView = (TextView) successLayout.getChildAt(0);
            TextView descView = (TextView) successLayout.getChildAt(1);

            // With no coupon data the success panel still shows, using fixed generic name and
            // description text.
            if (couponVO != null)
            {
                nameView.setText("恭喜您获得" + couponVO.getCouponName() + "优惠券");

                // Type 1 shows a minimum-spend line built from String.valueOf(getAmountLimit())
                // passed through NumberTrimUtil.trimZeroDecimal. Type 2 shows a no-threshold line.
                // Any other type leaves the description as the layout defines it.
                int couponType = couponVO.getCouponType();
                if (couponType == 1)
                {
                    descView.setText("满" + NumberTrimUtil.trimZeroDecimal(String.valueOf(couponVO.getAmountLimit())) + "可用");
                } else if (couponType == 2)
                {
                    descView.setText("无门槛优惠券");
                }
            } else
            {
                nameView.setText("恭喜您获得优惠券");
                descView.setText("立即使用吧");
            }
        } else
        {
            // show failed
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);

            TextView titleView = (TextView) failedLayout.getChildAt(0);
            // Only the title view of the failure panel changes. The rest of the panel keeps its
            // layout content for every failure type.
            if (convertType == ECouponConvertType.failed_errorcode)
            {
                titleView.setText("优惠码有误");
            } else if (convertType == ECouponConvertType.failed_expiredcode)
            {
                titleView.setText("该优惠码已失效");
            } else if (convertType == ECouponConvertType.failed_usedcode)
            {
                titleView.setText("该优惠码已被使用");
            } else if (convertType == ECouponConvertType.failed_uplimitedcode)
            {
                titleView.setText("该优惠码已达兑换上限");
            }
        }

        // The close listener can only be bound here, after closeView has been found above.
        bindCloseListener();

        // Clearing first stops any running animation, so the show animation starts from its
        // beginning.
        contentLayout.clearAnimation();
        contentLayout.startAnimation(showAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (ThemeApplier.isJaneTheme())
        {
            setContentView(ResourceIds2.couponConvertDialogJane);
        }else if (ThemeApplier.isCamhommeTheme())
        {
            setContentView(ResourceIds2.couponConvertDialogCamhomme);
        }else if (ThemeApplier.isInterphotoTheme())
        {
            setContentView(ResourceIds2.couponConvertDialogInterphoto);
        }else
        {
            setContentView(ResourceIds2.couponConvertDialog);
        }

        // Both dimensions fill the screen, so the background layout covers everything behind the
        // content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        updateContent();
    }

    /**
     * Gives the animation listener a way to reach Dialog.dismiss itself, bypassing the animated
     * override below.
     */
    private void dismissInternal()
    {
        super.dismiss();
    }

    /**
     * Starts the hide animation instead of closing at once, and the real close happens in
     * onAnimationEnd. It relies on contentLayout, which is set in onCreate, so it expects the
     * dialog to have been created.
     */
    @Override
    public void dismiss()
    {
        contentLayout.clearAnimation();
        contentLayout.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                dismissInternal();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * Does nothing until updateContent has found rootLayout, so a blurred background only applies
     * after onCreate. A null bitmap falls back to black at alpha 0x4d.
     */
    private void setBackground(Bitmap bitmap)
    {
        if (rootLayout != null)
        {
            if (bitmap != null)
            {
                rootLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
            } else
            {
                rootLayout.setBackgroundColor(0x4d000000);
            }
        }
    }

    /**
     * Returns this so calls can be chained. The radius, scale and overlay colour are handed to
     * BlurUtil as they are. If the blur yields null, setBackground uses the plain tint instead.
     */
    public CouponDialogCouponConvert setBlurBackground(@NonNull View backgroundView, @Nullable Context context)
    {
        BlurOptions blurOptions = new BlurOptions();
        blurOptions.radius = 80;
        blurOptions.scale = 20;
        blurOptions.overlayColor = 0x4d000000;

        Bitmap bitmap = BlurUtil.captureView(backgroundView);
        bitmap = BlurUtil.blur(bitmap, context, blurOptions);
        setBackground(bitmap);

        return this;
    }

    // data
    public void setConvertType(ECouponConvertType convertType)
    {
        // The type is read only in updateContent during onCreate, so it must be set before the
        // dialog is first shown.
        this.convertType = convertType;
    }

    /**
     * Like the type, the coupon is read once in onCreate, so setting it later does not refresh the
     * text.
     */
    public void setCouponVO(JBCouponConvert.DataBean.CouponVOBean couponVO)
    {
        this.couponVO = couponVO;
    }
}
