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
    private String loadingHint = "Loading…";
    private String noMoreHint = "No more";
    private String noNetWorkHint = "Network error";

    public LoadingFooter(Context context) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(State.Normal);
    }

    /** The texts shown while loading, when nothing more comes, and without network. */
    public void setHints(String loading, String noMore, String noNetWork) {
        loadingHint = loading;
        noMoreHint = noMore;
        noNetWorkHint = noNetWork;
        setState(state);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // Only text shows state here, where the library's footer also shows a progress indicator
        // while loading.
        text.setText(state == State.Loading ? loadingHint : state == State.NoMore ? noMoreHint : state == State.NetWorkError ? noNetWorkHint : "");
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
