/*
 * A dialog body with a title, a message, a main button and a close panel, built from an inflated
 * layout with setters that return this for chaining. The fields point at layout ids whose names
 * differ from the field names: closeLayout is panelLayout, actionLayout is contentLayout and
 * messageText is panelText. Taps on the root, the close panel and the button call the
 * DismissListener, until a setter hands the close panel or the button to the caller's listener.
 * actionLayout is clickable with no branch in onClick, so taps inside it stop there instead of
 * reaching the root.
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

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

public class SingleLineDialogView extends RelativeLayout implements DismissableView, View.OnClickListener {
    LayoutInflater inflater;
    View rootView;
    RelativeLayout closeLayout;
    RelativeLayout buttonLayout;
    LinearLayout actionLayout;
    TextView buttonText;
    TextView titleText;
    TextView messageText;
    DismissListener viewActionCallBack;

    public SingleLineDialogView(Context context) {
        super(context);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        rootView.setOnClickListener( this);
        closeLayout.setOnClickListener( this);
        buttonLayout.setOnClickListener( this);
        actionLayout.setOnClickListener( this);

        closeLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
        buttonLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.singleLineDialogLayout, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);
        buttonLayout = rootView.findViewById(IdRes2.buttonLayout);
        closeLayout = rootView.findViewById(IdRes2.panelLayout);
        actionLayout = rootView.findViewById(IdRes2.contentLayout);
        buttonText = rootView.findViewById(IdRes2.buttonText);
        titleText = rootView.findViewById(IdRes2.titleText);
        messageText = rootView.findViewById(IdRes2.panelText);
    }

    public SingleLineDialogView setBgColor(int color) {
        // The button background must be a GradientDrawable or the cast fails. mutate gives this
        // view its own drawable state, so the new color does not reach other views drawn from the
        // same resource.
        GradientDrawable gradientDrawable= (GradientDrawable) buttonLayout.getBackground().mutate();
        gradientDrawable.setColor(color);
        return this;
    }

    public SingleLineDialogView setMessage(String message,OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        // Unlike setNegativeButton, a null listener here hides the close panel and gives the
        // button a 48 dp bottom margin; that cast needs the button to sit in a LinearLayout.
        if (onClickListener != null){
            closeLayout.setOnClickListener(onClickListener);
        }else {
            closeLayout.setVisibility(GONE);
            LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            lp.bottomMargin= ViewUtils.dpToPx(48);
        }
        return this;
    }

    public SingleLineDialogView setButton(String text, View.OnClickListener buttonListener) {
        if (!TextUtils.isEmpty(text)) {
            buttonText.setText(text);
            buttonText.getPaint().setFakeBoldText(true);
        }
        // Runs even for empty text; a null listener leaves the button with no click action.
        buttonLayout.setOnClickListener(buttonListener);

        return this;
    }

    public SingleLineDialogView setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        return this;
    }


    @Override
    public void onClick(View v) {
        if (v == closeLayout) {
            if (viewActionCallBack != null) {
                viewActionCallBack.onDismiss();
            }
        } else if (v == buttonLayout) {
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
    public SingleLineDialogView setThemeColor(int color) {
        return setBgColor(color);
    }

    /**
     * Sets only the text and leaves the close panel and its listener as they are, unlike the
     * two-argument form.
     */
    public SingleLineDialogView setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        return this;
    }

    public SingleLineDialogView setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(text, listener);
    }

    /** The close panel acts as the negative button, with the word given. */
    public SingleLineDialogView setNegativeButton(String text, View.OnClickListener listener) {
        // The close panel's first child must be a TextView for this cast. A null listener keeps
        // the current one, which is still onClick unless a setter replaced it, so the panel keeps
        // dismissing.
        if (!TextUtils.isEmpty(text)) ((TextView) closeLayout.getChildAt(0)).setText(text);
        if (listener != null) {
            closeLayout.setOnClickListener(listener);
        }
        return this;
    }
}
