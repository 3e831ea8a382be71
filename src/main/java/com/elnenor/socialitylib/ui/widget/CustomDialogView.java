/*
 * Shows a confirm/cancel dialog body inflated from a layout and configured through chainable
 * setters that each return this. Title and button texts are replaced only when non-empty, so unset
 * values keep whatever the layout provides. A tap on the dialog root, rather than on a button, is
 * reported through the DismissListener passed to setOnViewActionCallBack. The methods at the end
 * map the names DialogUtils calls onto the same setters.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

public class CustomDialogView extends RelativeLayout implements DismissableView, View.OnClickListener
{
    RelativeLayout.LayoutParams contentParams;

    RelativeLayout cancelLayout;
    RelativeLayout confirmLayout;
    TextView titleView;
    TextView confirmText;
    TextView cancelText;

    LayoutInflater inflater;
    View dialogRoot;

    DismissListener viewActionCallBack;

    public CustomDialogView(Context context)
    {
        super(context);

        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews()
    {
        dialogRoot = inflater.inflate(ResourceIds.layoutCustomDialog, null);

        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(dialogRoot, contentParams);

        // These lookups search this view, which works because dialogRoot was already added above.
        // cancelLayout takes the secondary-button id and confirmLayout the primary one.
        cancelLayout = findViewById(IdRes2.idSecondaryButton);
        confirmLayout = findViewById(IdRes2.idPrimaryButton);

        confirmText = findViewById(IdRes2.idPrimaryText);
        cancelText = findViewById(IdRes2.idSecondaryText);
        titleView = findViewById(IdRes2.idTitleText);

        //设置按钮监听器
        confirmLayout.setOnTouchListener(ViewUtils.createTouchListenerWithScale(0.9f));
        cancelLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());

        // Only dialogRoot is registered with this listener, so onClick sees no other view; button
        // taps go to the listeners passed to the setters.
        dialogRoot.setOnClickListener(this);
    }

    public CustomDialogView setCancelButton(String text, OnClickListener listener)
    {
        // The cancel button is shown only for non-empty text, and in that case the confirm
        // button's bottom margin is set to zero. The cast requires confirmLayout to sit inside a
        // LinearLayout.
        if (!TextUtils.isEmpty(text))
        {
            cancelText.setText(text);
            cancelLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams) confirmLayout.getLayoutParams();
            confirmParams.bottomMargin = 0;
        }

        // A null listener leaves any earlier listener in place.
        if (listener != null)
        {
            cancelLayout.setOnClickListener(listener);
        }
        return this;
    }

    public CustomDialogView setConfirmButton(String text, OnClickListener listener)
    {
        return setConfirmButtonStyled(text, false, listener);
    }

    public CustomDialogView setConfirmButtonStyled(String text, boolean isVipDesc, OnClickListener listener)
    {
        // The background must be a GradientDrawable, because it is cast to one to change its fill.
        // isVipDesc picks a fixed colour; otherwise the confirm colour resource is used. With
        // empty text, neither the text nor the colour changes.
        if (!TextUtils.isEmpty(text))
        {
            confirmText.setText(text);
            confirmText.getPaint().setFakeBoldText(true);
            if (isVipDesc)
            {
                ((GradientDrawable) confirmLayout.getBackground()).setColor(0xfff1485d);
            }
            else
            {
                ((GradientDrawable) confirmLayout.getBackground()).setColor(getResources().getColor(ColorRes2.colorConfirmButton));
            }
        }

        // The listener is set even when it is null, so passing null replaces an earlier listener.
        confirmLayout.setOnClickListener(listener);
        return this;
    }

    public CustomDialogView setTitle(String title)
    {
        if (!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
        }
        return this;
    }

    @Override
    public void onClick(View view)
    {
        if (view == dialogRoot)
        {
            // With no callback registered, the tap is consumed and nothing happens.
            if (viewActionCallBack != null)
            {
                viewActionCallBack.onDismiss();
            }
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener listener)
    {
        this.viewActionCallBack = listener;
    }

    // ---- The names DialogUtils uses. ----
    public CustomDialogView setMessage(String message)
    {
        // The message is written into the title view; this class looks up no separate message
        // text.
        return setTitle(message);
    }

    public CustomDialogView setPositiveButton(String text, OnClickListener listener)
    {
        return setConfirmButton(text, listener);
    }

    public CustomDialogView setEmphasizedPositiveButton(String text, boolean emphasized, OnClickListener listener)
    {
        return setConfirmButtonStyled(text, emphasized, listener);
    }

    public CustomDialogView setNegativeButton(String text, OnClickListener listener)
    {
        return setCancelButton(text, listener);
    }
}
