/*
 * Builds a dialog body from an inflated layout. Chainable setters fill the title, subtitle, tip
 * and message texts and wire two buttons, each returning this. Taps on primaryButton, the backdrop
 * or the content root call the DismissListener, until a setter replaces that view's click
 * listener. Hiding either button also changes the backdrop's bottom margin. The four methods at
 * the end only forward to the setters under other names.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

/**
 * @Description: 公共弹框样式
 */
public class NormalDialogView extends RelativeLayout implements DismissableView, View.OnClickListener{
    View contentView;
    RelativeLayout backdrop;
    LayoutInflater inflater;
    LinearLayout footer;
    TextView titleText,subtitleText,tipText,messageText,confirmText,cancelText;
    DismissListener dismissCallback;
    RelativeLayout primaryButton;
    @Override
    public void setOnViewActionCallBack(DismissListener successfulListener) {
        this.dismissCallback = successfulListener;
    }

    public NormalDialogView(Context context) {
        super(context);
        inflateViews();
        bindListeners();
    }

    private void bindListeners() {
        contentView.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        backdrop.setOnClickListener(this);
        // This makes footer clickable, but it matches no branch in onClick, so taps inside it are
        // consumed without dismissing.
        footer.setOnClickListener(this);
        primaryButton.setOnTouchListener(ViewUtils.getPressTouchListener());
        backdrop.setOnTouchListener(ViewUtils.getScaleTouchListener());
    }

    private void inflateViews() {
        inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(ResourceIds.normalDialogView, null);
        LayoutParams DefaultParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(contentView,DefaultParams);
        backdrop = (RelativeLayout) contentView.findViewById(IdRes2.backdrop);
        primaryButton = (RelativeLayout) contentView.findViewById(IdRes2.primaryButton);
        tipText = (TextView) contentView.findViewById(IdRes2.tipText);
        messageText= (TextView) contentView.findViewById(IdRes2.messageText);
        subtitleText= (TextView) contentView.findViewById(IdRes2.subtitleText);
        titleText= (TextView) contentView.findViewById(IdRes2.titleText);
        footer= (LinearLayout) contentView.findViewById(IdRes2.contentLayout);
        confirmText= (TextView) contentView.findViewById(IdRes2.confirmText);
        cancelText= (TextView) contentView.findViewById(IdRes2.cancelText);
    }
    public NormalDialogView setMessage(String text) {
        // Null or empty text keeps whatever the layout set. The other text setters follow the same
        // rule.
        if (!TextUtils.isEmpty(text))messageText.setText(text);
        return this;
    }
    public NormalDialogView setMessageWithGravity(String text ,int gravity) {
        if (!TextUtils.isEmpty(text)){
            messageText.setText(text);
            // The gravity is applied only when the text is non-empty.
            messageText.setGravity(gravity);
        }
        return this;
    }

    /**
     * The negative button is cancelText, apart from the positive primaryButton: a listener shows
     * it, null hides it. The cast below needs backdrop's parent to be a LinearLayout.
     */
    public NormalDialogView setPrimaryButton(OnClickListener primaryOnClick) {
        if (primaryOnClick!=null){
            cancelText.setOnClickListener(primaryOnClick);
            cancelText.setVisibility(VISIBLE);
        }else{
            cancelText.setVisibility(GONE);
            //更改顶部布局位置
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backdrop.getLayoutParams();
            // This file uses 54 dp here and 48 dp in setSecondaryButton. If both buttons are
            // hidden, the margin from the later call stays.
            params.bottomMargin = ViewUtils.dpToPx(54);
        }
        return this;
    }

    public NormalDialogView setSecondaryButton(String confirmText, OnClickListener confirmClickListener) {
        if (!TextUtils.isEmpty(confirmText)){
            // this. is needed because the parameter shadows the confirmText field. Non-empty text
            // also makes primaryButton visible.
            this.confirmText.setText(confirmText);
            primaryButton.setVisibility(VISIBLE);
        }
        if (confirmClickListener!=null){
            // The caller's listener replaces this view as primaryButton's click listener. Tapping
            // it then no longer reaches onClick, so it does not dismiss unless the listener does
            // that itself.
            primaryButton.setOnClickListener(confirmClickListener);
        }else{
            primaryButton.setVisibility(GONE);
            //更改顶部布局位置
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backdrop.getLayoutParams();
            params.bottomMargin = ViewUtils.dpToPx(48);
        }
        return this;
    }

    public NormalDialogView setTitle(String text, OnClickListener titleOnClick) {
        if (!TextUtils.isEmpty(text)){
            titleText.setText(text);
            titleText.getPaint().setFakeBoldText(true);
        }
        // Runs even when the text is empty. A null listener removes the dismiss listener from the
        // backdrop, and the one-argument setTitle always passes null.
        backdrop.setOnClickListener(titleOnClick);
        return this;
    }

    public NormalDialogView setSubtitle(String text) {
        if (TextUtils.isEmpty(text))return this;
        subtitleText.setVisibility(View.VISIBLE);
        subtitleText.setText(text);
        return this;
    }

    public NormalDialogView setTip(String text) {
        if (TextUtils.isEmpty(text))return this;
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(text);
        return this;
    }
    @Override
    public void onClick(View v) {
        // Only views whose click listener is still this view arrive here.
        if (v == primaryButton){
            if (dismissCallback!=null)dismissCallback.onDismiss();
        }else if(v==backdrop){
            if (dismissCallback!=null)dismissCallback.onDismiss();
        }else if (v==contentView){
            if (dismissCallback!=null)dismissCallback.onDismiss();
        }
    }

    // ---- The names DialogUtils uses. ----
    public NormalDialogView setTitle(String text) {
        return setTitle(text, null);
    }

    public NormalDialogView setSubMessage(String text) {
        return setSubtitle(text);
    }

    /**
     * The positive name drives primaryButton through setSecondaryButton. The negative name below
     * drives cancelText through setPrimaryButton.
     */
    public NormalDialogView setPositiveButton(String text, OnClickListener listener) {
        return setSecondaryButton(text, listener);
    }

    public NormalDialogView setOnNegativeClickListener(OnClickListener listener) {
        return setPrimaryButton(listener);
    }
}
