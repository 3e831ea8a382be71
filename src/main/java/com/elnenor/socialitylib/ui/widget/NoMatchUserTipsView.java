/*
 * Shows a full-size tips panel inflated from a layout resource. A click on the backdrop or on the
 * content root calls the DismissListener set by the owner. The constructor inflates first and
 * binds listeners second, because the listeners go on views found during inflation.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

public class NoMatchUserTipsView extends RelativeLayout implements DismissableView ,View.OnClickListener{
    View contentView;
    RelativeLayout backdrop;
    LayoutInflater inflater;
    DismissListener dismissCallback;
    LinearLayout dismissButton;
    @Override
    public void setOnViewActionCallBack(DismissListener successfulListener) {
          this.dismissCallback = successfulListener;
    }

    public NoMatchUserTipsView(Context context) {
        super(context);
        inflateViews();
        bindListeners();
    }

    private void bindListeners() {
        contentView.setOnClickListener(this);
        backdrop.setOnClickListener(this);
        // This listener makes dismissButton clickable, so taps on it are consumed there. They
        // match no branch in onClick, so they do not dismiss.
        dismissButton.setOnClickListener(this);
        backdrop.setOnTouchListener(ViewUtils.getPressTouchListener());
    }

    private void inflateViews() {
        inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the layout root's own params are dropped and replaced by the
        // MATCH_PARENT params below.
        contentView = inflater.inflate(ResourceIds.noMatchUserTipsView, null);
        LayoutParams DefaultParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(contentView,DefaultParams);
        backdrop = (RelativeLayout) contentView.findViewById(IdRes2.backdrop);
        dismissButton = (LinearLayout) contentView.findViewById(IdRes2.contentLayout);
    }

    @Override
    public void onClick(View v) {
        if (v==backdrop){
            if (dismissCallback!=null)dismissCallback.onDismiss();
        }else if (v==contentView){
            if (dismissCallback!=null)dismissCallback.onDismiss();
        }
    }
}
