/*
 * A tip panel inflated from a layout to fill this view. Taps on the close button, the action
 * button or the panel background all call the dismiss callback. Close and background taps also log
 * a close event; action taps do not. setActionListener replaces this view's own handler on the
 * action button, after which action taps no longer go through onClick.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.ViewUtils;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.stat.StatHelper;

import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

public class AddVirtualTipsView extends RelativeLayout implements View.OnClickListener, DismissableView {

    TextView actionButton;
    ImageView closeButton;
    View rootView;
    LayoutInflater inflater;

    DismissListener callback;


    public AddVirtualTipsView(Context context) {
        super(context);
        // The views must be found before listeners can be attached to them.
        initViews();
        setListeners();
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        // Adds the shared press feedback to the action button alongside its click handling.
        actionButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        // Inflates with no parent, so the layout's root params are dropped and replaced by the
        // match-parent params below.
        rootView = inflater.inflate(ResourceIds.layout_add_virtual_tips, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView, params);

        closeButton = rootView.findViewById(IdRes2.close_button);
        actionButton = rootView.findViewById(IdRes2.action_button);
    }

    /**
     * A non-null listener replaces this view as the action button's click handler. Null keeps the
     * default dismiss behaviour. Returns this for chaining.
     */
    public AddVirtualTipsView setActionListener(OnClickListener l) {
        if (l != null)
            actionButton.setOnClickListener(l);
        return this;
    }


    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            StatHelper.onEventRes(getContext(), StringRes2.event_virtual_tips_close);
            if (callback != null)
            {callback.onDismiss();}
        }
        else if (view == actionButton) {
            if (callback != null)
            {callback.onDismiss();}
        }
        else if (view == rootView){
            StatHelper.onEventRes(getContext(), StringRes2.event_virtual_tips_close);
            if (callback != null)
            {callback.onDismiss();}
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener callBack) {
        this.callback = callBack;
    }

    // ---- The names DialogUtils uses. ----
    public AddVirtualTipsView setOnConfirmClickListener(OnClickListener listener) {
        return setActionListener(listener);
    }
}
