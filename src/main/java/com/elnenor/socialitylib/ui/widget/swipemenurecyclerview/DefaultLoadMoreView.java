package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The row under a SwipeMenuRecyclerView's list: a spinner while a page loads, then the message
 * (set by showLoadState: "no more" once the list has ended).
 */
public class DefaultLoadMoreView extends LinearLayout {
    protected ProgressBar progressBar;
    protected TextView messageView;
    protected String message = "No more";

    public DefaultLoadMoreView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(48, 48));
        messageView = new TextView(context);
        messageView.setTextColor(0xFF999999);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setMessageTextSize(int sp) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    /**
     * state: the load finished with an empty page; isNoMore: nothing follows.
     */
    public void showLoadState(boolean state, boolean isNoMore) {
        if (!state && !isNoMore) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        messageView.setText(message);
    }
}
