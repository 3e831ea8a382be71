/*
 * The same kind of built-in-code card as the tips card, with a check-in count line, a sub message
 * and a second, grey button. From top to bottom it shows icon, title, message, counts, sub
 * message, positive button and negative button. Every part starts hidden and appears once its
 * setter gets non-empty text, apart from the icon, which shows whenever an image is set.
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

import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

/**
 * The relax card: icon, title, check-in counts, message, sub message and two buttons.
 */
public class RelaxDialogView extends LinearLayout implements DismissableView {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private TextView subMessageView;
    private TextView timesView;

    private DismissListener dismissListener;

    public RelaxDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(24);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        setBackground(bg);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(dp(64), dp(64)));
        titleView = addText(context, 18, 0xFF222222);
        messageView = addText(context, 15, 0xFF666666);
        // The counts sit below the message and above the sub message, because views are added in
        // call order.
        timesView = addText(context, 13, 0xFF999999);
        subMessageView = addText(context, 13, 0xFF999999);
        positiveButton = addButton(context);
        // Both buttons start purple; setNegativeButton turns the second one grey.
        negativeButton = addButton(context);
    }

    private int dp(int v) {
        // Converts dp to pixels, rounding down through the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView addText(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        // Hidden until a setter gives it text.
        view.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        addView(view, lp);
        return view;
    }

    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF7E57C2);
        // The 22dp radius is half the 44dp height, so each button is a pill.
        bg.setCornerRadius(dp(22));
        button.setBackground(bg);
        button.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        lp.topMargin = dp(16);
        addView(button, lp);
        return button;
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // Null or "" hides the view and any other text shows it.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public RelaxDialogView setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
        return this;
    }

    public RelaxDialogView setTitle(String title) {
        show(titleView, title);
        return this;
    }

    public RelaxDialogView setMessage(String message) {
        show(messageView, message);
        return this;
    }

    /**
     * Only the positive button takes the theme colour.
     */
    public RelaxDialogView setThemeColor(int color) {
        ((GradientDrawable) positiveButton.getBackground()).setColor(color);
        return this;
    }

    /** How many check-ins and reminders there were. */
    public RelaxDialogView setTimes(int checkinTimes, int remindTimes) {
        // E.g. setTimes(3, 5) shows "3 / 5"; the string is never empty, so the line is always
        // shown.
        show(timesView, checkinTimes + " / " + remindTimes);
        return this;
    }

    /** The message, shown in at most maxLines lines. */
    public RelaxDialogView setMessage(String message, int maxLines) {
        // Goes through the one-argument setMessage for the show/hide rule; the line limit then
        // stays in force for later setMessage(String) calls.
        setMessage(message);
        messageView.setMaxLines(maxLines);
        // Text past maxLines is cut with an ellipsis at the end of the last line, e.g. at the end
        // of the second line for 2.
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        return this;
    }

    public RelaxDialogView setSubMessage(String text) {
        show(subMessageView, text);
        return this;
    }

    public RelaxDialogView setPositiveButton(String text, OnClickListener listener) {
        show(positiveButton, text);
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public RelaxDialogView setNegativeButton(String text, OnClickListener listener) {
        // Grey is applied on each call and setThemeColor does not touch this button.
        show(negativeButton, text);
        ((GradientDrawable) negativeButton.getBackground()).setColor(0xFF9E9E9E);
        negativeButton.setOnClickListener(listener);
        return this;
    }

    @Override
    public void setOnViewActionCallBack(DismissListener listener) {
        this.dismissListener = listener;
    }
}
