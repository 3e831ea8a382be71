/*
 * Builds the content view of a tips dialog from an inflated layout and reports dismissal to a
 * DismissListener. The setters fill title, message, confirm text and confirm color and return this
 * for chaining. Taps on the backdrop, the confirm area or the cancel area call onDismiss on the
 * callback given to setOnViewActionCallBack, unless a caller has replaced the confirm or cancel
 * listener.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

public class GrantTipsDialogView extends RelativeLayout implements DismissableView, View.OnClickListener {
    LayoutInflater inflater;
    View rootView;
    RelativeLayout confirmLayout;
    LinearLayout buttonLayout;
    TextView titleText;
    TextView confirmText;
    RelativeLayout cancelLayout;
    TextView messageText;
    DismissListener callback;

    public GrantTipsDialogView(Context context) {
        super(context);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        rootView.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        // buttonLayout gets this listener but onClick has no branch for it, so a tap there is
        // consumed without dismissing and does not reach the backdrop.
        buttonLayout.setOnClickListener(this);

        confirmLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
        cancelLayout.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
    }

    private void initViews() {
        this.inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.grantTipsDialogLayout, null);
        // The inflated root fills this view, so a tap outside the inner clickable views lands on
        // rootView and dismisses.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView, params);

        confirmLayout = rootView.findViewById(IdRes2.confirmLayout);
        buttonLayout = rootView.findViewById(IdRes2.buttonLayout);

        titleText = rootView.findViewById(IdRes2.titleText);
        confirmText = rootView.findViewById(IdRes2.confirmText);
        messageText = rootView.findViewById(IdRes2.messageText);
        cancelLayout = rootView.findViewById(IdRes2.cancelLayout);
    }

    public GrantTipsDialogView setDialogColor(int color) {
        // mutate keeps the new color on this background instead of sharing it with other drawables
        // from the same resource; the cast needs the confirm background to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) confirmLayout.getBackground().mutate();
        drawable.setColor(color);
        return this;
    }


    /**
     * Null or empty text keeps the title from the layout; setMessage behaves the same way.
     */
    public GrantTipsDialogView setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * Replaces this view's own handler, so the cancel area then stops calling onDismiss; a null
     * listener is ignored and the dismiss handling stays.
     */
    public GrantTipsDialogView setCancelListener(OnClickListener listener) {
        if (listener != null) {
            cancelLayout.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Unlike the cancel setter, the listener is set even when null, which removes the confirm
     * area's dismiss handling. Bold text applies only when text is given.
     */
    public GrantTipsDialogView setConfirmButton(String text, OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            confirmText.setText(text);
            confirmText.getPaint().setFakeBoldText(true);
        }
        confirmLayout.setOnClickListener(listener);
        return this;
    }

    public GrantTipsDialogView setMessage(String msg) {
        if (!TextUtils.isEmpty(msg))
            messageText.setText(msg);
        return this;
    }

    @Override
    public void onClick(View v) {
        // All three handled views lead to the same dismissal; with no callback set, taps do
        // nothing.
        if (v == cancelLayout) {
            if (null != callback)
                callback.onDismiss();
        } else if (v == confirmLayout) {
            if (null != callback)
                callback.onDismiss();
        } else if (v == rootView) {
            if (null != callback)
                callback.onDismiss();
        }

    }

    @Override
    public void setOnViewActionCallBack(DismissListener callback) {
        this.callback = callback;

    }

    // ---- The names DialogUtils uses. ----
    public GrantTipsDialogView setThemeColor(int color) {
        return setDialogColor(color);
    }

    public GrantTipsDialogView setPositiveButton(String text, OnClickListener listener) {
        return setConfirmButton(text, listener);
    }

    public GrantTipsDialogView setOnCloseClickListener(OnClickListener listener) {
        return setCancelListener(listener);
    }
}
