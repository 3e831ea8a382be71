/*
 * Bottom sheet menu built from an inflated RelativeLayout whose item container is filled through
 * addItem, addTextItem, addViewItem, addTitle and addHeaderView before show. show wraps the layout
 * in a full-screen focusable PopupWindow, posts the actual display to the anchor's queue, and
 * fades the window alpha from 1 to 0.4 over 300 ms, restoring it over 400 ms on dismiss. A tap on
 * the bare root, the cancel button or outside the window closes it. The static isShowing flag is
 * shared by every instance, so while any menu is up no other show proceeds.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StyleIds;
import app.ui.listener.DismissListener;
import app.dialog.ViewUtils;

public class BottomMenuPopup {

    /**
     * Because the flag is static, one value covers all instances; dismiss, the dismiss listener
     * and the detach listener all clear it.
     */
    static boolean isShowing;
    PopupWindow popupWindow;
    RelativeLayout rootLayout;
    LinearLayout itemContainer;
    TextView cancelButton;
    Handler handler = new Handler();
    Context context;
    LayoutInflater inflater;
    DismissListener onDismissListener;

    public BottomMenuPopup(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initViews();
    }

    private boolean isContextInvalid() {
        return context == null || (!(context instanceof Activity)) || ((Activity) context).isDestroyed();
    }

    private void animateAlpha(boolean show) {
        ValueAnimator animator;
        if (show) {
            animator = ObjectAnimator.ofFloat(1f, 0.4f);
            animator.setDuration(300);
        } else {
            animator = ObjectAnimator.ofFloat( 0.4f, 1f);
            animator.setDuration(400);
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                ViewUtils.setWindowAlpha(alpha,context);
            }
        });
        animator.start();
    }

    private void initViews() {
        // With no parent, the layout_ attributes on the XML root are ignored, and the
        // PopupWindow's MATCH_PARENT size governs the root.
        rootLayout = (RelativeLayout) inflater.inflate(ResourceIds.popupBottomMenu, null);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        // Taps that no child consumes fall through to the full-screen root and close the menu.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A window the system closes, as when the Activity is destroyed, calls no dismiss
        // listener: the flag is cleared when the menu leaves its window.
        rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                isShowing = false;
            }
        });
        // The layout must contain itemContainer and cancelButton, and cancelButton is used at
        // once, so a missing id throws here.
        itemContainer = (LinearLayout) rootLayout.findViewById(IdRes2.itemContainer);
        cancelButton = (TextView) rootLayout.findViewById(IdRes2.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void addItem(String text, boolean isAdd, View.OnClickListener listener) {
        addTextItem(text,isAdd,false,listener);
    }

    public void addTextItem(String text, boolean isAdd,boolean isBold, View.OnClickListener listener) {
        // A null or empty text adds nothing.
        if (itemContainer == null || TextUtils.isEmpty(text)) return;

        TextView itemView = new TextView(context);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        // isAdd takes precedence, so a highlighted item ignores isBold.
        if(isAdd) 	itemView.setTextColor(context.getResources().getColorStateList(ColorRes2.itemTextHighlight));
        else {
            if (isBold){
                itemView.getPaint().setFakeBoldText(true);
                itemView.setTextColor(context.getResources().getColorStateList(ColorRes2.itemTextEmphasis));
            }else {
                itemView.setTextColor(context.getResources().getColorStateList(ColorRes2.itemTextNormal));
            }
        }

        itemView.setGravity(Gravity.CENTER);
        itemView.setText(text);
        itemView.setBackgroundResource(DrawableIds.menuItemBackground);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(110));
        // Every row after the first gets a 1 px top margin that separates it from the row above.
        if (itemContainer.getChildCount() > 0) {
            params.topMargin = 1;
        }
        // Rows are appended at the end, so they appear in the order they were added.
        itemContainer.addView(itemView, itemContainer.getChildCount(), params);
        itemView.setOnClickListener(listener);
    }

    public void addViewItem(View view, View.OnClickListener listener) {
        if (itemContainer == null) return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(110));
        if (itemContainer.getChildCount() > 0) {
            params.topMargin = 1;
        }
        itemContainer.addView(view, itemContainer.getChildCount(), params);
        view.setOnClickListener(listener);
    }

    //★——————————公共方法——————————★//

    public void addHeaderView(View headView) {
        // Unlike item rows, the header uses WRAP_CONTENT height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The margin depends on the current count, yet the header is inserted at index 0, above
        // every existing row.
        if (itemContainer.getChildCount() > 0) {
            params.topMargin = 1;
        }
        itemContainer.addView(headView, 0, params);
        // setOnClickListener makes the view clickable even with a null listener, so taps on the
        // header are consumed and never reach the root's dismiss handler.
        headView.setOnClickListener(null);

    }

    public void dismiss() {
        // Nothing happens before the first show, or once the context is no longer a live Activity.
        if (popupWindow != null) {
            if (!isContextInvalid()){
                isShowing = false;
                popupWindow.dismiss();
            }
        }
    }

    public void addTitle(String title) {
        // Uses a requested size of 15 and a scaled height of 110.
        addTitleWithSize(title,15,110);
    }

    public void addTitleWithSize(String title,int textSize, int height) {
        if (itemContainer == null || TextUtils.isEmpty(title)) return;
        TextView titleView = new TextView(context);
        titleView.setLineSpacing(ViewUtils.scaleToScreenWidth(10),1.0f);
        // The size is one below the request, so 15 becomes 14 dip.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
        titleView.setTextColor(0xFF343434);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(ViewUtils.scaleToScreenWidth(28),0,ViewUtils.scaleToScreenWidth(28),0);
        titleView.setText(title);
        titleView.setBackgroundColor(0xFFFFFFFF);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(height));
        if (itemContainer.getChildCount() > 0) {
            params.topMargin = 1;
        }
        // Titles are inserted at index 0, so each later title lands above earlier titles and all
        // items.
        itemContainer.addView(titleView, 0, params);
        titleView.setOnClickListener(null);
    }

    public void show(final View anchor) {
        //避免同时弹出多个活动；
        if (isShowing) return;
        if (anchor == null || rootLayout == null || isContextInvalid()) return;
        isShowing = true;
        popupWindow = new PopupWindow(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(rootLayout);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(StyleIds.bottomPopupAnimation);
        // View.post defers display to the anchor's message queue, which holds the runnable until
        // the anchor is attached to a window, and the dim starts together with the display.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
                animateAlpha(true);
            }
        });
        // This listener is installed before the posted runnable runs, so it is in place by the
        // time the window first appears.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The caller's listener runs before isShowing is cleared here (the detach listener
                // may have cleared it already).
                if (onDismissListener != null) onDismissListener.onDismiss();
                isShowing = false;
                animateAlpha(false);
            }
        });
    }

    /**
     * The listener is called from the window's dismiss callback, before the dim starts fading
     * back.
     */
    public void setOnDialogDismissListener(DismissListener listener){
        onDismissListener = listener;
    }

}
