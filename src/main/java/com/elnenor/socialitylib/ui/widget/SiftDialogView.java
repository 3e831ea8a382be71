/*
 * A dialog body that inflates a layout with an icon, title, message, a panel and a button, with
 * setters that return this so calls can be chained. The constructor inflates first and binds
 * listeners second, so every field is set before any setter runs. Until a setter replaces them,
 * clicks on the root, the panel and the button all reach onClick, which calls the DismissListener
 * given through setOnViewActionCallBack. setPanelClickListener and setButton put the caller's
 * listener in place of this class, so those taps stop calling it.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

public class SiftDialogView extends RelativeLayout implements View.OnClickListener, DismissableView {
    LayoutInflater inflater;
    View rootView;

    RelativeLayout buttonLayout;
    RelativeLayout panelLayout;
    ImageView iconView;
    TextView buttonText;
    TextView subtitleText;
    TextView titleText;
    TextView messageText;
    DismissListener viewActionCallBack;


    public SiftDialogView(Context context) {
        super(context);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        rootView.setOnClickListener(this);
        panelLayout.setOnClickListener(this);
        buttonLayout.setOnClickListener(this);
        // Press feedback lives in touch listeners, separate from click listeners, so the setters
        // that swap click listeners leave it in place.
        panelLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
        buttonLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.siftDialogLayout, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);
        buttonLayout = rootView.findViewById(IdRes2.buttonLayout);
        panelLayout = rootView.findViewById(IdRes2.panelLayout);
        iconView = rootView.findViewById(IdRes2.iconImage);
        buttonText = rootView.findViewById(IdRes2.buttonText);
        subtitleText = rootView.findViewById(IdRes2.panelText);
        titleText = rootView.findViewById(IdRes2.headerText);
        messageText = rootView.findViewById(IdRes2.descriptionText);
    }

    public SiftDialogView setTitle(String title) {
        // A null or empty title leaves the layout's existing text; setMessage behaves the same
        // way.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        return this;
    }

    public SiftDialogView setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        return this;
    }

    public SiftDialogView setIcon(int iconId) {
        iconView.setImageResource(iconId);
        return this;
    }

    public SiftDialogView setPanelClickListener(View.OnClickListener l) {
        // A non-null listener takes the panel's clicks away from onClick. Null hides the panel and
        // gives the button a 48 dp bottom margin, which needs the button's params to be
        // LinearLayout.LayoutParams or the cast fails.
        if (l != null) {
            panelLayout.setOnClickListener( l);
            panelLayout.setVisibility(VISIBLE);
        } else {
            panelLayout.setVisibility(GONE);
            LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            lp.bottomMargin= ViewUtils.dpToPx(48);
        }
        return this;
    }

    public SiftDialogView setButton(String text, View.OnClickListener buttonListener) {
        if (!TextUtils.isEmpty(text)) {
            buttonText.setText(text);
            buttonText.getPaint().setFakeBoldText(true);
        }
        // Runs even for empty text; a null listener leaves the button with no click action, so a
        // tap on it no longer dismisses.
        buttonLayout.setOnClickListener( buttonListener);

        return this;
    }

    @Override
    public void onClick(View v) {
        // All three branches do the same thing; a view whose listener a setter replaced never
        // arrives here.
        if (v == panelLayout) {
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
    public SiftDialogView setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(text, listener);
    }

    public SiftDialogView setOnNegativeClickListener(View.OnClickListener listener) {
        return setPanelClickListener(listener);
    }
}
