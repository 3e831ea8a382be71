/*
 * Builds a tip popup and shows it over a target view's window. The constructor assembles the whole
 * view tree once: a vertical container with an entry icon on top and, below it, a panel with two
 * overlapping rounded avatars and a caption. The left avatar is a sample drawable and the right
 * one is the user icon from UserPrefs. show() opens the container in a focusable PopupWindow and
 * fades the window alpha from 1 to 0.3, and dismissing the popup fades it back to 1. The isShowing
 * flag blocks a second popup until the dismiss listener clears it.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.ViewUtils;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.dialog.UserPrefs;

import com.elnenor.socialitylib.discovery.MeetMeActivity;
import com.bumptech.glide.Glide;

public class MatchTipView {
    public Context context;
    /**
     * Root view handed to a new PopupWindow on every show(); it is built once, so each popup
     * reuses the same views.
     */
    private final LinearLayout container;
    private final ImageView entryIcon;
    /**
     * Set in show() and cleared only by the popup's dismiss listener.
     */
    private boolean isShowing;

    public MatchTipView(Context context) {
        this.context = context;
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
        entryIcon = new ImageView(context);
        entryIcon.setImageResource(DrawableIds.tip_entry_icon);
        container.addView(entryIcon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout contentRv = new RelativeLayout(context);
        contentRv.setBackgroundResource(DrawableIds.tip_content_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Puts the panel 6dp below the entry icon and indents it 16dp from the left edge.
        lp.topMargin = ViewUtils.dpToPx(6);
        lp.leftMargin = ViewUtils.dpToPx(16);
        container.addView(contentRv, lp);

        RoundedImageView leftIcon = new RoundedImageView(this.context);
        leftIcon.setCornerRadius(ViewUtils.dpToPx(70));
        leftIcon.setBackgroundResource(DrawableIds.avatar_border_bg);
        // Glide starts loading at construction time, so both avatars load even if show() is never
        // called.
        Glide.with(this.context).asBitmap().load(DrawableIds.tip_sample_avatar).centerCrop().into(leftIcon);

        // Declared as ViewGroup.LayoutParams but built as RelativeLayout.LayoutParams, so the cast
        // below is safe for setting margins; the same variable is reused for each child.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(140), ViewUtils.dpToPx(140));
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
        relativeParams.topMargin = ViewUtils.dpToPx(44);
        relativeParams.leftMargin = ViewUtils.dpToPx(58);
        contentRv.addView(leftIcon, layoutParams);

        RoundedImageView rightIcon = new RoundedImageView(this.context);
        // The caption's BELOW rule refers to this id, so it must be set before the caption is
        // added.
        rightIcon.setId(IdRes2.tip_user_avatar);
        rightIcon.setPadding(ViewUtils.dpToPx(6), ViewUtils.dpToPx(6), ViewUtils.dpToPx(6), ViewUtils.dpToPx(6));
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightIcon.setCornerRadius(ViewUtils.dpToPx(70));
        rightIcon.setBackgroundResource(DrawableIds.avatar_border_bg);
        Glide.with(this.context).asBitmap().load(UserPrefs.getUserIcon(this.context)).centerCrop().into(rightIcon);

        layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(146), ViewUtils.dpToPx(146));
        relativeParams = (RelativeLayout.LayoutParams) layoutParams;
        // The left avatar spans 58 to 198dp and this one starts at 178dp, so they overlap by 20dp;
        // this one is added later and draws on top.
        relativeParams.leftMargin = ViewUtils.dpToPx(178);
        relativeParams.topMargin = ViewUtils.dpToPx(44);
        contentRv.addView(rightIcon, layoutParams);

        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setTextColor(context.getResources().getColor(ColorRes2.tip_text_color));
        text.setText("这里可以查看谁想认识/喜欢你");
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams = (RelativeLayout.LayoutParams) layoutParams;
        relativeParams.topMargin = ViewUtils.dpToPx(17);
        // Places the caption 17dp under the right avatar, centred horizontally in the panel.
        relativeParams.addRule(RelativeLayout.BELOW, rightIcon.getId());
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentRv.addView(text, layoutParams);
    }

    /**
     * True for a null context, a non-Activity context or a destroyed Activity; show() does nothing
     * in any of these cases.
     */
    private boolean isContextGone() {
        return this.context == null || !(this.context instanceof Activity)
                || ((Activity) this.context).isDestroyed();
    }

    /**
     * When dark is true the alpha goes from 1 to 0.3 over 300 ms, otherwise from 0.3 to 1 over 400
     * ms, linearly.
     */
    private void animateAlpha(boolean dark) {
        ValueAnimator animator;
        if (dark) {
            animator = ObjectAnimator.ofFloat(1f, 0.3f);
            animator.setDuration(300);
        } else {
            animator = ObjectAnimator.ofFloat(0.3f, 1f);
            animator.setDuration(400);
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame passes the current float to ViewUtils.setWindowAlpha together with
                // the stored context.
                ViewUtils.setWindowAlpha((Float) animation.getAnimatedValue(), context);
            }
        });
        animator.start();
    }

    public void show(final View targetView) {
        if (this.isShowing || targetView == null || isContextGone()) return;
        // Set before the popup exists, so repeated calls are ignored until the popup is dismissed.
        this.isShowing = true;

        animateAlpha(true);

        // 前景
        final PopupWindow pop = new PopupWindow(this.container, -2, -2, true);
        // The two -2 sizes are WRAP_CONTENT. A background drawable together with
        // setOutsideTouchable(true) lets a touch outside the popup dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable());
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(android.R.style.Animation_Dialog);
        // targetView only picks the window; the popup sits at its top-start corner, 52dp down.
        pop.showAtLocation(targetView, Gravity.TOP | Gravity.START, 0,
                ViewUtils.dpToPx(52));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every kind of dismiss (outside touch, back key or a click below),
                // re-enabling show() and starting the fade back to full alpha.
                isShowing = false;
                animateAlpha(false);
            }
        });

        // 事件监听
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the container that no child consumes close the popup.
                pop.dismiss();
            }
        });
        // Listeners are set again on each show(), so they always dismiss the current popup.
        this.entryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the first start before dismissing; a plain container tap skips this.
                MeetMeActivity.recordFirstStart(context);
                pop.dismiss();
            }
        });
    }

}
