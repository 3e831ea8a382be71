/*
 * A bottom sheet overlay that the caller attaches to a ViewGroup with show. The inflated layout
 * supplies a full-size backdrop and a content panel holding an item container and a cancel button;
 * addItem, addStyledItem and addTitle fill the container with text rows. show adds the dialog to
 * the given parent, fades the backdrop in and slides the panel up, both over 300 ms. dismiss runs
 * both animations in reverse and finishes its teardown when the slide ends. isShow together with
 * getParent keeps show from adding the view twice.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;
import app.ui.listener.DismissListener;

public class BottomDialog extends RelativeLayout {
    /**
     * Optional, and called only from the end of the hide slide.
     */
    DismissListener dismissListener;
    private LayoutInflater inflater;
    private LinearLayout itemContainer;
    /**
     * The parent passed to show, kept so the hide animation can detach the dialog from it.
     */
    private ViewGroup parentView;
    private RelativeLayout rootView;
    private RelativeLayout mView = null;
    private RelativeLayout.LayoutParams params = null;
    private Context context = null;
    private TextView mCancleBtn = null;
    /**
     * Set by show before its animations start and cleared at the start of dismiss; show refuses to
     * run while it is true.
     */
    private boolean isShow = false;

    public BottomDialog(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initViews();
    }

    // True when the context cannot host the dialog.
    private boolean checkContextState() {
        return this.context == null || !(this.context instanceof Activity) || ((Activity) this.context).isDestroyed();
    }

    private void initViews() {
        // Inflated without a root, so the XML root's layout params are dropped. It is given
        // MATCH_PARENT below.
        this.mView = (RelativeLayout) this.inflater.inflate(ResourceIds.bottom_dialog_layout, (ViewGroup) null);
        // Starts fully transparent; animateBackground then fades it in.
        this.mView.setBackgroundColor(0);
        // A tap on the backdrop outside any clickable child dismisses the dialog, as the cancel
        // button does.
        this.mView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                BottomDialog.this.dismiss();
            }
        });
        this.itemContainer = (LinearLayout) this.mView.findViewById(IdRes2.bottom_dialog_item_container);
        this.rootView = (RelativeLayout) this.mView.findViewById(IdRes2.bottom_dialog_content);
        this.mCancleBtn = (TextView) this.mView.findViewById(IdRes2.bottom_dialog_cancel);
        this.mCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                BottomDialog.this.dismiss();
            }
        });
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(this.mView, this.params);
    }

    public void addItem(String label, boolean highlight, View.OnClickListener onClickListener) {
        addStyledItem(label, highlight, false, onClickListener);
    }

    /**
     * highlight wins over bold; bold only applies when highlight is false. A null or empty label
     * adds nothing.
     */
    public void addStyledItem(String label, boolean highlight, boolean bold, View.OnClickListener onClickListener) {
        if (this.itemContainer != null && !TextUtils.isEmpty(label)) {
            TextView textView = new TextView(this.context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            if (highlight) {
                textView.setTextColor(this.context.getResources().getColorStateList(ColorRes2.bottom_dialog_item_highlight));
            } else if (bold) {
                textView.getPaint().setFakeBoldText(true);
                textView.setTextColor(this.context.getResources().getColorStateList(ColorRes2.bottom_dialog_item_bold));
            } else {
                textView.setTextColor(this.context.getResources().getColorStateList(ColorRes2.bottom_dialog_item_normal));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setText(label);
            textView.setBackgroundResource(DrawableIds.bottom_dialog_item_bg);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(110));
            // A 1px gap is left above each row except the first.
            if (this.itemContainer.getChildCount() > 0) {
                layoutParams.topMargin = 1;
            }
            // Appending at the child count keeps items in call order.
            this.itemContainer.addView(textView, this.itemContainer.getChildCount(), layoutParams);
            textView.setOnClickListener(onClickListener);
        }
    }

    private void animateBackground(boolean showing) {
        ValueAnimator animator;
        if (showing) {
            // Integer.MIN_VALUE read as ARGB is 0x80000000, black at half alpha, so the backdrop
            // dims from fully transparent to that.
            animator = ObjectAnimator.ofInt(this.mView, "backgroundColor", 0, Integer.MIN_VALUE);
        } else {
            animator = ObjectAnimator.ofInt(this.mView, "backgroundColor", Integer.MIN_VALUE, 0);
        }
        animator.setDuration(300L);
        // ArgbEvaluator interpolates each colour channel separately; the default integer evaluator
        // would pass through unrelated colours between the two ends.
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    private void animateSlide(final boolean showing) {
        ObjectAnimator animator;
        if (showing) {
            new ObjectAnimator();
            // The panel starts half a screen height below its resting place and slides up to
            // translationY 0.
            animator = ObjectAnimator.ofFloat(this.rootView, "translationY", ViewUtils.getScreenHeight() / 2, 0.0f);
        } else {
            new ObjectAnimator();
            animator = ObjectAnimator.ofFloat(this.rootView, "translationY", 0.0f, ViewUtils.getScreenHeight() / 2);
        }
        animator.setDuration(300L);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (!showing) {
                    // The view leaves its parent only when the hide slide ends, so the exit
                    // animation stays visible; the dismiss listener is told then.
                    if (BottomDialog.this.parentView != null) {
                        BottomDialog.this.parentView.removeView(BottomDialog.this);
                    }
                    BottomDialog.this.isShow = false;
                    if (BottomDialog.this.dismissListener != null) {
                        BottomDialog.this.dismissListener.onDismiss();
                    }
                    return;
                }
                // For the show slide the end only sets isShow again, which show has already set.
                BottomDialog.this.isShow = true;
            }
        });
    }

    public void dismiss() {
        // Cleared at once rather than at animation end; until the slide finishes the view still
        // has a parent, and that alone keeps show from re-adding it.
        this.isShow = false;
        animateBackground(false);
        animateSlide(false);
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

    public void setTitle(String title) {
        // Passes 15 as textSize, which gives 14dp text, and 110 as rowHeight.
        addTitle(title, 15, 110);
    }

    /**
     * textSize is in dp, applied as textSize - 1, so setTitle's 15 gives 14dp. rowHeight is the row height
     * before scalePx.
     */
    public void addTitle(String title, int textSize, int rowHeight) {
        if (this.itemContainer != null && !TextUtils.isEmpty(title)) {
            TextView textView = new TextView(this.context);
            textView.setLineSpacing(ViewUtils.scaleToScreenWidth(10), 1.0f);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
            textView.setTextColor(-13355980);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(ViewUtils.scaleToScreenWidth(28), 0, ViewUtils.scaleToScreenWidth(28), 0);
            textView.setText(title);
            // The title sits on a white background, while items use the item background drawable.
            textView.setBackgroundColor(-1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(rowHeight));
            if (this.itemContainer.getChildCount() > 0) {
                layoutParams.topMargin = 1;
            }
            // Inserted at index 0, so a title lands above every existing row; several titles stack
            // with the newest first.
            this.itemContainer.addView(textView, 0, layoutParams);
            // Setting even a null listener makes the title clickable, so a tap on it is consumed
            // there and does not reach the backdrop's dismiss handler.
            textView.setOnClickListener(null);
        }
    }

    public void show(ViewGroup viewGroup) {
        // Showing needs all of these: not already showing, no current parent, a non-null target,
        // the inflated view, and a live Activity as context (checkContextState false).
        if (!this.isShow && getParent() == null && viewGroup != null && this.mView != null && !checkContextState()) {
            this.isShow = true;
            this.parentView = viewGroup;
            this.parentView.addView(this);
            animateBackground(true);
            animateSlide(true);
        }
    }
}
