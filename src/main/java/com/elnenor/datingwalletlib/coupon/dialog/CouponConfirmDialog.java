/*
 * A full-width dialog pinned to the bottom of the screen, with two action buttons and a close
 * button. onCreate reads firstButtonVisible and wires the buttons, so setFirstButtonVisible only
 * takes effect if it is called before the dialog is first created. Each action button reports to
 * the ConfirmListener, if one is set, and then dismisses. The close button only dismisses.
 */
package com.elnenor.datingwalletlib.coupon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class CouponConfirmDialog extends Dialog
{

    private TextView firstButton;
    private TextView secondButton;

    /**
     * The listener is read at click time, so it can be set or swapped after the buttons are bound.
     */
    public ConfirmListener confirmListener;

    private TextView closeButton;
    /**
     * Defaults to false, so the first button is gone unless it is enabled before onCreate.
     */
    private boolean firstButtonVisible;

    public interface ConfirmListener
    {
        void onFirstClick();

        void onSecondClick();
    }

    public CouponConfirmDialog(Context context)
    {
        this(context, -1);
    }

    public CouponConfirmDialog(Context context, int themeResId)
    {
        super(context, StyleIds.styleDialogBottom);
    }

    private void bindListeners()
    {
        firstButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (confirmListener != null)
                {
                    confirmListener.onFirstClick();
                }
                // The dialog dismisses whether or not a listener is set.
                dismiss();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (confirmListener != null)
                {
                    confirmListener.onSecondClick();
                }
                dismiss();
            }
        });

        // Closing does not notify the listener, so a listener cannot tell this close apart from
        // the dialog never being answered.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    public void setConfirmListener(ConfirmListener listener)
    {
        this.confirmListener = listener;
    }

    public void setFirstButtonVisible(boolean visible)
    {
        this.firstButtonVisible = visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout depends on the theme, and every variant must contain the three button ids
        // looked up below.
        if (ThemeApplier.isInterphotoTheme())
        {
            setContentView(ResourceIds2.confirmDialogInterphoto);
        }else
        {
            setContentView(ResourceIds2.confirmDialog);
        }
        // The window spans the full screen width, is as tall as its content, and sits at the
        // bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(params);

        firstButton = findViewById(ViewIds.confirmFirstButton);
        secondButton = findViewById(ViewIds.confirmSecondButton);
        closeButton = findViewById(ViewIds.confirmCloseButton);

        // The first button is set to GONE rather than INVISIBLE, so it takes no space when hidden.
        if (firstButtonVisible)
        {
            firstButton.setVisibility(View.VISIBLE);
        } else
        {
            firstButton.setVisibility(View.GONE);
        }

        bindListeners();
    }
}
