// Stand-in for the LRecyclerView library (com.github.jdsjlzx, not on Maven Central): a plain
// footer that shows its state as text.
package com.github.jdsjlzx.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.ILoadMoreFooter;

public class LoadingFooter extends RelativeLayout implements ILoadMoreFooter {
    public enum State {
        Normal, NoMore, Loading, NetWorkError
    }

    private final TextView text;
    private State state = State.Normal;

    public LoadingFooter(Context context) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        text.setText(state == State.Loading ? "Loading…" : state == State.NoMore ? "No more" : state == State.NetWorkError ? "Network error" : "");
        setVisibility(state == State.Normal ? GONE : VISIBLE);
    }

    @Override
    public void onReset() {
        setState(State.Normal);
    }

    @Override
    public void onLoading() {
        setState(State.Loading);
    }

    @Override
    public void onComplete() {
        setState(State.Normal);
    }

    @Override
    public void onNoMore() {
        setState(State.NoMore);
    }

    @Override
    public View getFootView() {
        return this;
    }
}
