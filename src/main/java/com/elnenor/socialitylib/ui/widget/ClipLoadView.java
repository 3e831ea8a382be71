/*
 * Shows a translucent full-area overlay with a centered panel that holds a progress indicator, and
 * swallows all touches while it is visible. Every constructor funnels into init, which inflates
 * the panel and looks up the progress bar that setProgress forwards to.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

public class ClipLoadView extends RelativeLayout {

    LayoutInflater inflater;
    Context context;

    CircleProgressbar progressBar;

    RelativeLayout.LayoutParams layoutParams;

    public ClipLoadView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(0x80000000);
        this.context = context;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceIds.clipLoadView,null);
        // The panel is 316 by 200 units, each scaled by screen width, and is centered in the
        // overlay.
        layoutParams = new LayoutParams(ViewUtils.scaleToScreenWidth(316),
                ViewUtils.scaleToScreenWidth(200));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, layoutParams);

        progressBar = view.findViewById(IdRes2.progressBar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch gesture, and disallowing interception stops the parent
        // from taking it back, so nothing beneath the overlay receives taps.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public void setProgress(int progress){
        // The value is passed straight to the bar, which animates toward it.
        progressBar.setProgressWithAnimation(progress);
    }

    public ClipLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
