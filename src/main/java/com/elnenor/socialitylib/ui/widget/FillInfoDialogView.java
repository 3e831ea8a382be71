/*
 * Fixed dialog body with no configuration setters: it inflates its layout, finds its views by the
 * shared ids and turns taps into dismisses. Taps on the confirm area (the rightButton id), on the
 * container box (the leftButton id) or on the root each call the DismissListener if one is set.
 * contentLayout is registered too but has no branch, so taps inside it are swallowed and don't
 * dismiss.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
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

public class FillInfoDialogView extends RelativeLayout implements DismissableView, View.OnClickListener
{
    View rootView;
    LayoutInflater inflater;
    RelativeLayout containerBox;
    RelativeLayout confirmArea;
    TextView topText;
    TextView hintText;

    TextView nameText;
    /**
     * Null until setOnViewActionCallBack is called; until then taps change nothing.
     */
    DismissListener dismissCallback;
    LinearLayout contentLayout;

    public FillInfoDialogView(Context context) {
        super(context);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        rootView.setOnClickListener(this);
        confirmArea.setOnClickListener(this);
        containerBox.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        // Only the two tappable areas get the press touch listener, not the root.
        confirmArea.setOnTouchListener(ViewUtils.createDefaultPressListener());
        containerBox.setOnTouchListener(ViewUtils.createDefaultPressListener());
    }

    private void initViews()
    {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.fillInfoDialogLayout, null);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(rootView, params);

        containerBox= (RelativeLayout) rootView.findViewById(ViewIds.leftButton);
        confirmArea = (RelativeLayout) rootView.findViewById(ViewIds.rightButton);
        contentLayout= (LinearLayout) rootView.findViewById(ViewIds.outerArea);

        nameText= (TextView) rootView.findViewById(ViewIds.leftButtonText);
        topText= (TextView) rootView.findViewById(ViewIds.titleText);
        hintText= (TextView) rootView.findViewById(ViewIds.hintText);

    }

    @Override
    public void onClick(View v)
    {
        // All three branches act the same; only the tapped view differs.
        if (v==confirmArea)
        {
            if (dismissCallback!=null)
                dismissCallback.onDismiss();
        }
        else if (v==containerBox)
        {
            if (dismissCallback!=null)
                dismissCallback.onDismiss();
        }
        else if (v==rootView)
        {
            if (dismissCallback!=null)
                dismissCallback.onDismiss();
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener dismissCallback)
    {
        this.dismissCallback=dismissCallback;
    }
}
