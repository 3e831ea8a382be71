/*
 * A dialog body with a title, a message, a single button and a content area, built from an
 * inflated layout with setters that return this for chaining. Taps on the root or the button call
 * the DismissListener from setOnViewActionCallBack, until setButton gives the button its own
 * listener. The content area is clickable but has no branch in onClick, so a tap inside it is
 * taken there and does not reach the root's dismissing click. A setter given a null or empty
 * string changes nothing, not even the size, color or gravity it was also handed. The last three
 * methods only forward to setMessageStyle, setMessageSize and setTitleSize.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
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

public class SimpleDialogView extends RelativeLayout implements DismissableView, View.OnClickListener {
    LayoutInflater inflater;
    View rootView;

    TextView buttonText;
    TextView titleText;
    TextView messageText;
    LinearLayout contentLayout;
    DismissListener viewActionCallBack;


    public SimpleDialogView(Context context) {
        super(context);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        rootView.setOnClickListener( this);
        buttonText.setOnClickListener( this);
        contentLayout.setOnClickListener( this);

        // Only the button gets press feedback; the touch listener stays when setButton later swaps
        // the click listener.
        buttonText.setOnTouchListener(ViewUtils.createDefaultPressListener());
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.simpleDialogLayout, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);
        titleText = rootView.findViewById(IdRes2.titleText);
        messageText = rootView.findViewById(IdRes2.messageText);
        buttonText = rootView.findViewById(IdRes2.buttonText);
        contentLayout = rootView.findViewById(IdRes2.contentLayout);
    }

    public SimpleDialogView setMessageSize(String message, int textSize) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            // The size is read in sp, so 16 gives the same scaled size as 16sp in a layout.
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        }
        return this;
    }

    public SimpleDialogView setMessageStyle(String message, int textSize,  int color,int gravity) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
            messageText.setTextColor(color);
            messageText.setGravity(gravity);
        }
        return this;
    }

    public SimpleDialogView setButton(String text, View.OnClickListener buttonListener) {
        if (!TextUtils.isEmpty(text)) {
            buttonText.setText(text);
            buttonText.getPaint().setFakeBoldText(true);
        }

        // Runs even for empty text; a null listener leaves the button with no click action, so it
        // stops dismissing.
        buttonText.setOnClickListener(buttonListener);

        return this;
    }

    public SimpleDialogView setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // The title becomes visible only when text is given; otherwise its visibility stays as
            // the layout set it.
            titleText.setVisibility(VISIBLE);
            titleText.setText(title);
        }
        return this;
    }

    public SimpleDialogView setTitleSize(String title, int textSize) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(title);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == buttonText) {
            if (viewActionCallBack != null) {
                viewActionCallBack.onDismiss();
            }
        } else if(v==rootView) {
            if (viewActionCallBack != null) {
                viewActionCallBack.onDismiss();
            }
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener listener) {
        viewActionCallBack = listener;
    }

    // ---- The names DialogUtils uses. ----
    public SimpleDialogView setMessage(String message, int textSize, int color, int gravity) {
        return setMessageStyle(message, textSize, color, gravity);
    }

    public SimpleDialogView setMessageWithSize(String message, int textSize) {
        return setMessageSize(message, textSize);
    }

    public SimpleDialogView setTitleWithSize(String title, int textSize) {
        return setTitleSize(title, textSize);
    }
}
