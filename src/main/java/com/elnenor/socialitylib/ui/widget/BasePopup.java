/*
 * Base for full-screen centred popups whose content view a subclass supplies through
 * createContentView, which the constructor calls before the subclass's own field initialisers have
 * run. Each show wraps that one view in a new PopupWindow and calls animateDim, which fades the
 * value passed to ViewUtils.setWindowAlpha from 1 down to dimAlpha, and back on dismiss. The
 * isShowing flag blocks a second show until the window's dismiss listener clears it. The close
 * button dismisses the window and then notifies the OnCloseListener.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.res.IdRes2;
import app.dialog.ViewUtils;

public abstract class BasePopup {

    public interface OnCloseListener {
        void onClose();

    }

    private final Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private boolean isShowing;
    private OnCloseListener closeListener;
    private float dimAlpha = 0.3f;

    public BasePopup(Context context) {
        this.context = context;
        this.contentView = createContentView(context);
        // The layout returned by createContentView must contain a view with IdRes2.closeButton, or
        // findViewById returns null and the constructor throws.
        contentView.findViewById(IdRes2.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow stays null until the first show, but the close listener still fires
                // in that case.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    private boolean isContextInvalid() {
        // Only a live Activity counts as valid, so an application context or a destroyed Activity
        // makes show do nothing.
        return context == null || (!(context instanceof Activity)) || ((Activity) context).isDestroyed();
    }

    private void animateDim(boolean focus) {
        ValueAnimator animator;
        if (focus) {
            // With dimAlpha at 0.3, the value falls linearly from 1 to 0.3 over 300 ms on show and
            // rises back over 400 ms on dismiss.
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
                Log.i("onAnimationUpdate", "value:" + value);
                // Every frame's value goes to ViewUtils.setWindowAlpha together with this popup's
                // context.
                ViewUtils.setWindowAlpha(value,context);
            }
        });
        animator.start();
    }

    protected abstract View createContentView(Context context);

    public void show(View anchor) {
        if ( isShowing ) return;
        if (anchor == null || isContextInvalid()) return;
        isShowing = true;
        animateDim(true);
        // A fresh window fills the screen on every show, centred in the anchor's window, and
        // reuses the same contentView.
        popupWindow = new PopupWindow(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // This is the only place isShowing returns to false, after which the dim fades back to 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowing = false;
                animateDim(false);
            }
        });

    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

}
