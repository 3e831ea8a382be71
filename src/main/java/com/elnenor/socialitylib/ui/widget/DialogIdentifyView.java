/*
 * Second dialog body built like DialogContentView: it inflates its own layout, finds its views by
 * the same shared ids, and has chained setters that return this. The view under the leftButton id
 * is held as contentBox and acts as the left button. Taps on it, on the right button or on the
 * root all report through the DismissListener, with no cancelable check and no timer. The alias
 * setters map positive to the right button and negative to the left one, the reverse of
 * DialogContentView.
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

import app.res.ResourceIds;
import app.social.core.ViewIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

public class DialogIdentifyView extends RelativeLayout implements
        DismissableView, View.OnClickListener {
    View rootView;
    LayoutInflater inflater;
    RelativeLayout contentBox;
    RelativeLayout rightButton;

    TextView titleText;
    TextView hintText;
    TextView noticeText;
    TextView subtitleText;
    TextView leftButtonText;
    TextView rightButtonText;
    TextView extraText;
    DismissListener dismissCallback;
    LinearLayout contentLayout;
    public DialogIdentifyView(Context context) {
        super(context);

        initViews();
        bindListeners();
    }
    private void bindListeners()
    {
        rootView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        contentBox.setOnClickListener(this);
        // contentLayout is registered though onClick has no branch for it, so taps inside it are
        // consumed and never count as a root tap.
        contentLayout.setOnClickListener(this);
        rightButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        contentBox.setOnTouchListener(ViewUtils.createDefaultPressListener());
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.dialogIdentifyLayout, null);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(rootView, params);

        // The ids are shared between layouts; here the leftButton view is kept as a container box
        // that plays the left button.
        contentBox = (RelativeLayout) rootView.findViewById(ViewIds.leftButton);
        rightButton = (RelativeLayout) rootView.findViewById(ViewIds.rightButton);
        titleText = (TextView) rootView.findViewById(ViewIds.titleText);
        subtitleText = (TextView) rootView.findViewById(ViewIds.contentText);
        hintText = (TextView) rootView.findViewById(ViewIds.subTitleText);
        noticeText = (TextView) rootView.findViewById(ViewIds.footerText);
        extraText = (TextView) rootView.findViewById(ViewIds.noteText);

        leftButtonText = (TextView) rootView.findViewById(ViewIds.leftButtonText);
        contentLayout= (LinearLayout) rootView.findViewById(ViewIds.outerArea);
        rightButtonText = (TextView) rootView.findViewById(ViewIds.rightButtonText);


    }
    /**
     * The box background must be a GradientDrawable, otherwise the cast throws ClassCastException.
     */
    public DialogIdentifyView setContainerColor(int boxColor) {
        ((GradientDrawable)contentBox.getBackground()).setColor(boxColor);

        return this;
    }

    public DialogIdentifyView setRightButton(String text, OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            rightButtonText.setText(text);
            rightButton.setVisibility(VISIBLE);
        }
        // A null listener hides the right button even if text was given and sets a 48 dp bottom
        // margin on contentBox; a non-null one replaces this view's dismiss handling for that
        // button.
        if (onClickListener != null) {
            rightButton.setOnClickListener(onClickListener);
        } else {
            rightButton.setVisibility(GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentBox.getLayoutParams();
            lp.bottomMargin = ViewUtils.dpToPx(48);
        }
        return this;
    }

    public DialogIdentifyView setLeftButton(String text, OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            leftButtonText.setText(text);
            leftButtonText.getPaint().setFakeBoldText(true);
        }
        // Replaces this view's listener on contentBox; null leaves the box with no click action.
        contentBox.setOnClickListener(onClickListener);

        return this;
    }

    @Override
    public void onClick(View v) {
        // All three branches do the same thing: report a dismiss if a callback is set.
        if (v == rightButton) {
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }
        else if (v==contentBox)
        {
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }
        else if (v==rootView)
        {
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }

    }

    @Override
    public void setOnViewActionCallBack(DismissListener dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    // ---- The names DialogUtils uses. ----
    public DialogIdentifyView setThemeColor(int color) {
        return setContainerColor(color);
    }

    public DialogIdentifyView setPositiveButton(String text, OnClickListener listener) {
        return setRightButton(text, listener);
    }

    public DialogIdentifyView setNegativeButton(String text, OnClickListener listener) {
        return setLeftButton(text, listener);
    }
}
