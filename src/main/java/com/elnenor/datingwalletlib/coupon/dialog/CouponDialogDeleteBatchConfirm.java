/*
 * A full-screen confirmation shown before coupons are deleted. Before showing it, the caller sets
 * a CouponDeleteType. single or multiple shows the confirm panel with the matching tip, while none
 * or amountNon shows a notice panel with a reason title. The confirm and cancel buttons report to
 * the DeleteConfirmListener and set a flag, and any other close reports onDismissed instead. Every
 * dismiss first fires the shared CouponEventManager action listener, then plays the hide animation
 * and closes when it ends.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.coupon.callback.CouponEventManager;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.blur.BlurOptions;
import com.elnenor.datingwalletlib.frame.util.blur.BlurUtil;
import com.elnenor.datingwalletlib.wallet.dialog.DialogAnimations;

public class CouponDialogDeleteBatchConfirm extends Dialog
{
    public static final String TAG = CouponDialogDeleteBatchConfirm.class.getSimpleName();

    private ViewGroup contentLayout;

    private TextView cancelButton;
    private TextView confirmButton;
    private TextView closeButton;

    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    private RelativeLayout backgroundLayout;

    /**
     * single and multiple select the confirm panel and choose which tip it shows. The other two
     * select the notice panel.
     */
    public enum CouponDeleteType
    {
        single,
        multiple,
        none, // 没有选择
        amountNon // 没有可删除的
    }
    /**
     * Read only in initViews during onCreate. A null value takes the confirm panel with the single
     * tip.
     */
    private CouponDeleteType deleteType;

    /**
     * Set by the cancel and confirm buttons just before dismiss, so dismiss can tell an explicit
     * choice from a plain close. Neither flag is ever reset, so once a choice has been made, no
     * later dismiss of the same instance reports onDismissed.
     */
    private boolean confirmed;
    private boolean cancelled;

    private DeleteConfirmListener listener;

    public void setListener(DeleteConfirmListener listener)
    {
        this.listener = listener;
    }

    public CouponDialogDeleteBatchConfirm(Context context)
    {
        this(context, -1);
    }

    public CouponDialogDeleteBatchConfirm(Context context, int themeResId)
    {
        super(context, StyleIds.styleDialogFullscreen);
    }

    // 初始化
    private void initViews()
    {
        backgroundLayout = findViewById(ViewIds.dialogBackground);
        showAnimation = DialogAnimations.createShowSet(getContext());
        hideAnimation = DialogAnimations.createHideSet(getContext());

        contentLayout = findViewById(ViewIds.dialogContent);

        // The panels are taken by position: child 0 holds the confirm tips and child 1 the notice,
        // and every theme layout must keep that order.
        View tipsLayout = contentLayout.getChildAt(0);
        View hasPowerLayout= contentLayout.getChildAt(1);

        if (deleteType == CouponDeleteType.none || deleteType == CouponDeleteType.amountNon)
        {
            hasPowerLayout.setVisibility(View.VISIBLE);
            tipsLayout.setVisibility(View.GONE);

            TextView noPowerTitle = findViewById(ViewIds.deleteTipTitle);
            if (deleteType == CouponDeleteType.none)
            {
                // 没有选择
                noPowerTitle.setText("您还未选择要删除的优惠券");
            } else if (deleteType == CouponDeleteType.amountNon)
            {
                // 可删除的为空
                noPowerTitle.setText("没有可删除的优惠券");
            }
        } else
        {
            tipsLayout.setVisibility(View.VISIBLE);
            hasPowerLayout.setVisibility(View.GONE);
        }

        cancelButton= findViewById(ViewIds.deleteCancelButton);
        ThemeApplier.styleTextBackgroundJane(cancelButton);

        confirmButton = findViewById(ViewIds.deleteConfirmButton);
        ThemeApplier.styleTextBackgroundCamera(confirmButton);

        TextView multiple = findViewById(ViewIds.deleteMultipleTip);
        TextView single = findViewById(ViewIds.deleteSingleTip);
        // Every value except multiple, including none, amountNon and null, shows the single tip.
        if (deleteType == CouponDeleteType.multiple)
        {
            // 多选
            multiple.setVisibility(View.VISIBLE);
            single.setVisibility(View.GONE);
        }else
        {
            // 单选
            multiple.setVisibility(View.GONE);
            single.setVisibility(View.VISIBLE);
        }

        // This button is found by the dialogOkButton id and only dismisses, so its click ends in
        // onDismissed while neither flag is set.
        closeButton = findViewById(ViewIds.dialogOkButton);
        ThemeApplier.styleTextBackgroundCamera(closeButton);

        bindListeners();
    }

    private void bindListeners()
    {
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener!=null)
                    listener.onCancel();
                // The flag is set before dismiss runs, so dismiss skips onDismissed for this
                // close. The listener has already received onCancel at that point.
                cancelled = true;
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener!=null)
                    listener.onConfirm();
                // Set before dismiss for the same reason as cancelled, so a confirmed delete never
                // also reports onDismissed.
                confirmed = true;
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (ThemeApplier.isJaneTheme())
        {
            setContentView(ResourceIds2.deleteConfirmDialogJane);
        }else if (ThemeApplier.isCamhommeTheme())
        {
            setContentView(ResourceIds2.deleteConfirmDialogCamhomme);
        }else if (ThemeApplier.isInterphotoTheme())
        {
            setContentView(ResourceIds2.deleteConfirmDialogInterphoto);
        }else
        {
            setContentView(ResourceIds2.deleteConfirmDialog);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is sized to the display's pixel dimensions rather than to MATCH_PARENT.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);
        initViews();
    }

    @Override
    public void show()
    {
        // On the first show, super.show runs onCreate, which sets contentLayout and the animations
        // before the show animation is attached.
        super.show();
        if (contentLayout != null)
        {
            contentLayout.clearAnimation();
            contentLayout.setAnimation(showAnimation);
            showAnimation.start();
        }
    }

    public void setDeleteType(CouponDeleteType deleteType)
    {
        this.deleteType = deleteType;
    }

    /**
     * Closes immediately through Dialog.dismiss. It skips the action event, the onDismissed report
     * and the hide animation.
     */
    public void dismissInternal()
    {
        super.dismiss();
    }

    @Override
    public void dismiss()
    {
        // The action listener fires on every dismiss, including confirm and cancel, and runs
        // before the dialog is actually closed.
        if (CouponEventManager.getInstance()!=null)
        {
            if (CouponEventManager.getInstance().getActionListener()!=null)
            {
                CouponEventManager.getInstance().getActionListener().onAction();
            }
        }
        // Only a close that was neither a confirm nor a cancel, such as the close button, reaches
        // onDismissed.
        if (!confirmed && !cancelled)
        {
            if (listener!=null)
            {
                listener.onDismissed();
            }
        }
        if (contentLayout!=null)
        {
            contentLayout.clearAnimation();
            contentLayout.setAnimation(hideAnimation);
            hideAnimation.start();
            // The listener replaces any earlier one on the shared hideAnimation, so repeated
            // dismiss calls still lead to a single dismissInternal path.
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
    }

    /**
     * Does nothing until initViews has found backgroundLayout. A null bitmap falls back to black
     * at alpha 0x4d.
     */
    private void setBackground(Bitmap bitmap)
    {
        if (backgroundLayout !=null)
        {
            if (bitmap!=null)
            {
                backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(),bitmap));
            }else
            {
                backgroundLayout.setBackgroundColor(0x4d000000);
            }
        }
    }

    /**
     * Returns this so calls can be chained. A background only applies once onCreate has run,
     * because backgroundLayout is found there.
     */
    public CouponDialogDeleteBatchConfirm setBlurBackground(@NonNull View backgroundView, @Nullable Context context)
    {
        BlurOptions blurOptions = new BlurOptions();
        blurOptions.radius = 80;
        blurOptions.scale = 20;
        blurOptions.overlayColor = 0x4d000000;

        Bitmap bitmap = BlurUtil.captureView(backgroundView);
        bitmap = BlurUtil.blur(bitmap,context,blurOptions);
        setBackground(bitmap);

        return this;
    }


    // listener
    public interface DeleteConfirmListener
    {
        void onCancel();

        void onConfirm();

        void onDismissed();
    }
}
