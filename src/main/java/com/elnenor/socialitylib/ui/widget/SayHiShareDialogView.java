/*
 * Inflates a share layout to fill this RelativeLayout and calls the DismissListener when the root
 * view is clicked. The wechat and qq views get the shared press-feedback touch listener from
 * ViewUtils. The callback arrives later through setOnViewActionCallBack.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

public class SayHiShareDialogView extends RelativeLayout implements DismissableView, View.OnClickListener
{
    LayoutInflater inflater;
    View rootView;
    TextView closeView, wechatView, qqView;
    DismissListener dismissListener;

    /**
     * initViews must run before bindListeners, since bindListeners uses rootView, which initViews
     * assigns.
     */
    public SayHiShareDialogView(Context context)
    {
        super(context);
        initViews();
        bindListeners();
    }

    private void bindListeners()
    {
        rootView.setOnClickListener(this);
    }

    private void initViews()
    {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.sayHiShareLayout, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, lp);

        // findViewById on this layout searches the inflated rootView, so these lookups only work
        // after addView above.
        closeView = findViewById(IdRes2.sayHiClose);
        wechatView = findViewById(IdRes2.sayHiWechat);
        wechatView.setOnTouchListener(ViewUtils.getPressTouchListener());
        qqView = findViewById(IdRes2.sayHiQq);
        qqView.setOnTouchListener(ViewUtils.getPressTouchListener());
    }

    @Override
    public void onClick(View v)
    {
        // Only a click on rootView itself dismisses, and nothing happens until a listener has been
        // set.
        if(v == rootView)
        {
            if(dismissListener != null)
            {
                dismissListener.onDismiss();
            }
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener callBack)
    {
        dismissListener = callBack;
    }
}
