/*
 * Builds a full-size confirmation dialog from an inflated layout with a close icon, a title, a
 * heading and a confirm button. Clicks on the icon, the button or the backdrop all become one
 * dismiss callback. The constructor inflates and looks up the views before it binds listeners.
 * setConfirmButton can relabel the confirm button and replaces its click listener, and it returns
 * the view for chaining.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

public class CloseDialogView extends RelativeLayout implements DismissableView, View.OnClickListener {

    ImageView closeIcon;
    View root;
    TextView titleView;
    TextView confirmButton;
    DismissListener viewActionCallBack;

    LayoutInflater inflater;

    public CloseDialogView(Context context) {
        super(context);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        root.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeIcon.setOnTouchListener(ViewUtils.getPressTouchListener());
        confirmButton.setOnTouchListener(ViewUtils.getPressTouchListener());
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        root = inflater.inflate(ResourceIds.closeDialogView,null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(root,params);
        closeIcon = root.findViewById(IdRes2.closeIcon);

        titleView = root.findViewById(IdRes2.title);
        // The heading is looked up only to give its paint synthetic bold and is not kept in a
        // field.
        TextPaint textPaint = ((TextView)root.findViewById(IdRes2.dialogHeading)).getPaint();
        textPaint.setFakeBoldText(true);
        confirmButton = root.findViewById(IdRes2.confirmButton);
        confirmButton.getPaint().setFakeBoldText(true);
    }

    public CloseDialogView setConfirmButton(final String text, final View.OnClickListener listener){
        // Null or empty text keeps the label from the layout.
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
            TextPaint textPaint = confirmButton.getPaint();
            textPaint.setFakeBoldText(true);
        }
        // Replaces the listener set in bindListeners, so from then on the confirm button runs only
        // the given listener and no longer reaches onClick or the dismiss callback.
        confirmButton.setOnClickListener(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        // These are the only views given this listener, so every click that arrives here
        // dismisses.
        if (v == confirmButton || v == closeIcon || v == root){
            if (viewActionCallBack != null){
                viewActionCallBack.onDismiss();
            }
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener callback) {
        viewActionCallBack = callback;
    }
}
