/*
 * Bottom popup that shows any caller-supplied content view in a full-screen focusable PopupWindow
 * and fades the window alpha from 1 to 0.4 while it is up. Both show overloads and show2 end in
 * showWithStyle, and they differ only in the window animation style. Content that implements
 * DismissableView receives a callback that closes the popup. The class is itself a DismissListener
 * whose onDismiss does the same, so content can close the window either way. The listener given to
 * setOnDismissListener runs from the window's own dismiss callback.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.StyleIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

public class CallbackPopup implements DismissListener {

    Context context;

    PopupWindow popupWindow;
    DismissListener dismissListener;

    private float dimAlpha = 0.4f;
    /**
     * The flag is per instance, unlike BottomMenuPopup's static one, and only the window's dismiss
     * listener clears it.
     */
    private boolean isShowing;

    public CallbackPopup(Context context) {
        this.context = context;
    }

    private boolean isContextInvalid() {
        return context == null || (!(context instanceof Activity)) || ((Activity) context).isDestroyed();
    }

    private void animateDim(boolean focus) {
        ValueAnimator animator;
        if (focus) {
            animator = ObjectAnimator.ofFloat(1f, dimAlpha);
            animator.setDuration(300);
        } else {
            animator = ObjectAnimator.ofFloat(dimAlpha, 1f);
            animator.setDuration(400);
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewUtils.setWindowAlpha(value,context);
            }
        });
        animator.start();

    }

    //★————————————————————公共方法————————————————————★//
    public void dismissPopup() {
        ((GradientDrawable) context.getResources().getDrawable(DrawableIds.popupShapeBackground)).setColor(context.getResources().getColor(ColorRes2.itemTextEmphasis));
        // Does nothing before the first show.
        if (popupWindow != null) {
            if (!isContextInvalid())popupWindow.dismiss();
        }
    }

    // The names the pages call these by.
    public void dismiss() {
        dismissPopup();
    }

    public void show(View anchor, View contentView) {
        show2(anchor, contentView);
    }

    public void show(View anchor, View contentView, int styleRes) {
        showWithStyle(anchor, contentView, styleRes);
    }

    public void show2(View anchor, View contentView){
        // The default window animation is StyleIds.bottomPopupAnimation.
        showWithStyle(anchor,contentView,StyleIds.bottomPopupAnimation);
    }

    public void showWithStyle(View anchor, View contentView,int styleRes){
        // A show while one is already up is ignored, even when it brings a different content view.
        if (isShowing)return;
        if (anchor == null || contentView == null || isContextInvalid()) return;
        isShowing = true;
        popupWindow = new PopupWindow(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(styleRes);
        // Display and the dim are deferred to the anchor's queue, and the dismiss and
        // DismissableView hooks below are set before that runnable runs.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(anchor,Gravity.BOTTOM,0,0);
                animateDim(true);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The caller's listener runs before isShowing is cleared and before the dim fades
                // back.
                if (dismissListener != null) dismissListener.onDismiss();
                isShowing = false;
                animateDim(false);
            }
        });
        try {
            // Content that is not a DismissableView gets no close callback and must be closed
            // through dismiss or onDismiss.
            if (contentView instanceof DismissableView) {
                ((DismissableView) contentView).setOnViewActionCallBack(new DismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissPopup();
                    }
                });
            }
        }catch (Exception e){
            Toast.makeText(context,"内容View需要先实现ViewActionCallBack接口",Toast.LENGTH_SHORT).show();
        }
    }

    //★—————————————回调监听——————————————★//

    @Override
    public void onDismiss() {
        // Lets this object be handed to content as a DismissListener, and calling it closes the
        // popup through dismissPopup.
        dismissPopup();
    }

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

}
