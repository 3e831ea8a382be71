/*
 * A FrameLayout bottom sheet built from the same layout resource as BottomDialog, but it never
 * attaches or detaches itself and only animates its content panel. show clears the dismissed flag
 * and plays the slide-in animation resource. dismiss plays the slide-out once and calls the
 * DismissListener when it ends, leaving the view in its parent. Taps on the backdrop and on the
 * cancel button both reach dismiss through onCancelClick.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.AnimRes2;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;
import app.ui.listener.DismissListener;

public class BottomPopupView extends FrameLayout {
    Context context;
    DismissListener dismissListener;
    /**
     * Stays true from the first dismiss until show clears it, so repeated taps start only one
     * slide-out.
     */
    boolean dismissed;
    LayoutInflater inflater;
    LinearLayout itemContainer;
    TextView mCancleBtn;
    RelativeLayout contentView;
    RelativeLayout rootView;

    public BottomPopupView(@NonNull Context context) {
        super(context);
        this.dismissed = false;
        initViews(context);
    }

    private void onCancelClick() {
        dismiss();
    }

    private void playEnterAnimation() {
        // Only the content panel animates; the backdrop stays transparent throughout.
        this.contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes2.slide_in_bottom));
    }

    private void initViews(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rootView = (RelativeLayout) this.inflater.inflate(ResourceIds.bottom_dialog_layout, (ViewGroup) null);
        this.rootView.setBackgroundColor(0);
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                BottomPopupView.this.onCancelClick();
            }
        });
        this.itemContainer = (LinearLayout) this.rootView.findViewById(IdRes2.bottom_dialog_item_container);
        this.contentView = (RelativeLayout) this.rootView.findViewById(IdRes2.bottom_dialog_content);
        this.mCancleBtn = (TextView) this.rootView.findViewById(IdRes2.bottom_dialog_cancel);
        this.mCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                BottomPopupView.this.onCancelClick();
            }
        });
        addView(this.rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void addItem(String label, boolean highlight, View.OnClickListener onClickListener) {
        if (this.itemContainer == null || TextUtils.isEmpty(label)) {
            return;
        }
        TextView textView = new TextView(this.context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        // highlight picks between two colour state lists; this class has no bold style.
        textView.setTextColor(this.context.getResources().getColorStateList(highlight ? ColorRes2.bottom_popup_item_highlight : ColorRes2.bottom_popup_item_normal));
        textView.setGravity(Gravity.CENTER);
        textView.setText(label);
        textView.setBackgroundResource(DrawableIds.bottom_popup_item_bg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(110));
        // A 1px gap is left above each row except the first.
        if (this.itemContainer.getChildCount() > 0) {
            layoutParams.topMargin = 1;
        }
        // Appended after the existing rows, so items keep call order.
        this.itemContainer.addView(textView, this.itemContainer.getChildCount(), layoutParams);
        textView.setOnClickListener(onClickListener);
    }

    public void addTitle(String title, int textSize, int rowHeight) {
        if (this.itemContainer == null || TextUtils.isEmpty(title)) {
            return;
        }
        TextView textView = new TextView(this.context);
        textView.setLineSpacing(ViewUtils.scaleToScreenWidth(10), 1.0f);
        // Text is textSize - 1 dp, so setTitle's 15 gives 14dp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
        textView.setTextColor(-1604559780);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(ViewUtils.scaleToScreenWidth(28), 0, ViewUtils.scaleToScreenWidth(28), 0);
        textView.setText(title);
        textView.setBackgroundColor(-1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(rowHeight));
        if (this.itemContainer.getChildCount() > 0) {
            layoutParams.topMargin = 1;
        }
        // Titles go to index 0, above every row added so far.
        this.itemContainer.addView(textView, 0, layoutParams);
        // Even a null listener makes the title clickable, so taps on it do not fall through to the
        // backdrop and dismiss the popup.
        textView.setOnClickListener(null);
    }

    public void setBottomBtnText(String text) {
        if (text == null || text.length() <= 0) {
            // Null or empty text falls back to a built-in default label.
            text = "\u53d6\u6d88";
        }
        this.mCancleBtn.setText(text);
    }

    public void setOnDialogDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void dismiss() {
        if (this.dismissed) {
            return;
        }
        this.dismissed = true;
        // The cast needs slide_out_bottom to load as a TranslateAnimation; any other root
        // animation type throws ClassCastException here.
        TranslateAnimation translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), AnimRes2.slide_out_bottom);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                // This is the only signal that the slide-out finished; the view stays attached, so
                // detaching it is left to whoever listens.
                if (BottomPopupView.this.dismissListener != null) {
                    BottomPopupView.this.dismissListener.onDismiss();
                }
            }
        });
        this.contentView.startAnimation(translateAnimation);
    }

    public void setTitle(String title) {
        addTitle(title, 15, 110);
    }

    public void show() {
        // Clearing the flag lets a later dismiss run again; show does not attach the view, so it
        // must already be in a visible parent for the animation to appear.
        this.dismissed = false;
        playEnterAnimation();
    }
}
