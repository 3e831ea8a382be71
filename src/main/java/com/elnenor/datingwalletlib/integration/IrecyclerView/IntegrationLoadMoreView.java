/*
 * A footer whose single centred TextView shows one label for each Status value and is hidden for
 * GONE. setStatus keeps the stored status and the label in step, and canLoadMore reads only the
 * stored status.
 */
package com.elnenor.datingwalletlib.integration.IrecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The footer of an IRecyclerView: hidden, loading, failed (tap to retry) or at the end. */
public class IntegrationLoadMoreView extends FrameLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    private Status status = Status.GONE;
    private final TextView textView;

    public IntegrationLoadMoreView(Context context) {
        this(context, null);
    }

    public IntegrationLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Gives 12 dp of padding on each side, for example 24 px at density 2.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs the GONE branch, so a new footer starts with empty, hidden text.
        setStatus(Status.GONE);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        switch (status) {
            case LOADING:
                textView.setText("Loading…");
                break;
            case ERROR:
                textView.setText("Load failed");
                break;
            case THE_END:
                textView.setText("No more");
                break;
            default:
                textView.setText("");
                break;
        }
        // Only the TextView's visibility changes; this view itself keeps its own visibility.
        textView.setVisibility(status == Status.GONE ? View.GONE : View.VISIBLE);
    }

    /** More can be asked for while nothing is loading and the end is not reached. */
    public boolean canLoadMore() {
        // ERROR counts as ready, so a failed page can be asked for again; LOADING and THE_END
        // return false.
        return status == Status.GONE || status == Status.ERROR;
    }
}
