/*
 * Builds a centred card of views in code, each starting hidden; show() makes a text view visible
 * only when it has non-empty text, so a part appears once a setter gives it content. The
 * constructor fills the title, message and button with share-offer strings, and the chainable
 * setters replace them afterwards. Taps leave by two routes: the 关闭 label calls the
 * DismissListener registered through setOnViewActionCallBack, and the confirm button calls the
 * OnClickListener given to setOnConfirmClickListener.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.StringRes2;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

/**
 * The say-hi card, centred on the popup's window: icon, title, message, a confirm button with an icon beside its text, and 关闭.
 */
public class SayHiDialogView extends LinearLayout implements DismissableView {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmButton;
    /**
     * Holds every child except itself. addText and addButton add into it, so it must exist before
     * they run, which the constructor's order ensures.
     */
    private final LinearLayout card;

    private DismissListener dismissListener;

    public SayHiDialogView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(24);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        card.setBackground(bg);
        LayoutParams at = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The card fills the width less 32 dp on each side, and the outer layout's centre gravity
        // places it.
        at.leftMargin = at.rightMargin = dp(32);
        addView(card, at);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        card.addView(iconView, new LayoutParams(dp(64), dp(64)));
        titleView = addText(context, 18, 0xFF222222);
        messageView = addText(context, 15, 0xFF666666);
        confirmButton = addButton(context);
        TextView close = addText(context, 15, 0xFF666666);
        show(close, context.getString(StringRes2.close));
        close.setPadding(pad, dp(4), pad, dp(4));
        close.setOnClickListener(v -> {
            // With no listener registered, tapping the close label does nothing.
            if (dismissListener != null) dismissListener.onDismiss();
        });
        // the share offer's words, where the caller sets none
        setTitle(context.getString(StringRes2.say_hi_share_title)).setMessage(context.getString(StringRes2.say_hi_share_message))
                .setConfirmButton(context.getString(StringRes2.say_hi_share_button), 0, 0);
    }

    private int dp(int v) {
        // Converts dp to whole pixels by truncating; at density 2.625, 24 dp becomes 63 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView addText(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        // Hidden until show() gives it text, so an empty title or message takes no space.
        view.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        card.addView(view, lp);
        return view;
    }

    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF7E57C2);
        bg.setCornerRadius(dp(22));
        button.setBackground(bg);
        button.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        lp.topMargin = dp(16);
        card.addView(button, lp);
        return button;
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // Null and "" both count as empty and give GONE.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public SayHiDialogView setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
        return this;
    }

    public SayHiDialogView setTitle(String title) {
        show(titleView, title);
        return this;
    }

    public SayHiDialogView setMessage(String message) {
        show(messageView, message);
        return this;
    }

    /** The confirm button's text, with the drawable left of it at the given padding (dp). */
    public SayHiDialogView setConfirmButton(String text, int iconRes, int paddingDp) {
        show(confirmButton, text);
        // An iconRes of 0 leaves any drawable set by an earlier call in place, and paddingDp is
        // applied only along with an icon.
        if (iconRes != 0) {
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            confirmButton.setCompoundDrawablePadding(dp(paddingDp));
        }
        return this;
    }

    public SayHiDialogView setOnConfirmClickListener(OnClickListener listener) {
        // Makes the button visible even when its text is empty, so the listener always has
        // something to tap.
        confirmButton.setVisibility(VISIBLE);
        confirmButton.setOnClickListener(listener);
        return this;
    }

    @Override
    public void setOnViewActionCallBack(DismissListener listener) {
        this.dismissListener = listener;
    }
}
