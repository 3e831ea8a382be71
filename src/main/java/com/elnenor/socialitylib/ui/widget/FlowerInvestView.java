/*
 * Inflates a layout to fill this RelativeLayout, and chained setters put the title, subtitle and
 * info text into it. A tap on the close icon or on the root view calls the dismiss callback if one
 * is set.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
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

/**
 * Implements DismissableView: the callback it receives through setOnViewActionCallBack is the only
 * way a dismissal is reported.
 */
public class FlowerInvestView extends RelativeLayout implements View.OnClickListener, DismissableView
{
    LayoutInflater inflater;

    View rootView;
    RelativeLayout contentContainer;
    TextView titleView;
    TextView subtitleView;
    TextView infoView;
    ImageView closeButton;

    LayoutParams layoutParams;

    DismissListener dismissCallback;

    public FlowerInvestView(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews()
    {
        // Inflated without a parent, so the explicit MATCH_PARENT params below decide its size in
        // this container.
        rootView = inflater.inflate(ResourceIds.flowerInvestLayout, null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);
        contentContainer = (RelativeLayout) rootView.findViewById(IdRes2.investContainer);
        titleView = (TextView) rootView.findViewById(IdRes2.investTitle);
        subtitleView = (TextView) rootView.findViewById(IdRes2.investSubtitle);
        infoView = (TextView) rootView.findViewById(IdRes2.investInfo);
        closeButton = (ImageView) rootView.findViewById(IdRes2.investClose);
        closeButton.setOnClickListener(this);
        // The root also listens for clicks, so taps on it outside the content container dismiss
        // just like the close icon.
        rootView.setOnClickListener(this);

        contentContainer.setOnTouchListener(ViewUtils.getTouchEffectListener(0.9f));
    }

    /**
     * An empty or null title keeps whatever text the layout already has, but the click listener is
     * always replaced, and null removes it.
     */
    public FlowerInvestView setTitle(String title, OnClickListener onClickListener)
    {
        if (!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
        }
        contentContainer.setOnClickListener(onClickListener);
        return this;
    }

    public FlowerInvestView setSubtitle(String sub)
    {
        if (!TextUtils.isEmpty(sub))
        {
            subtitleView.setText(sub);
        }
        return this;
    }

    public FlowerInvestView setInfo(String info)
    {
        if (!TextUtils.isEmpty(info))
        {
            infoView.setText(info);
        }
        return this;
    }

    @Override
    public void onClick(View view)
    {
        // Both branches do the same thing, and nothing happens while no callback is set.
        if (view == closeButton)
        {
            if (dismissCallback != null) dismissCallback.onDismiss();
        } else if (view == rootView)
        {
            if (dismissCallback != null) dismissCallback.onDismiss();
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener dismissCallback)
    {
        this.dismissCallback = dismissCallback;

    }
}
