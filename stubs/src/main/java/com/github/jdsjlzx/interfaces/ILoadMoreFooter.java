// Stand-in for the LRecyclerView library (com.github.jdsjlzx, not on Maven Central): the footer a
// list shows while it loads more.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface ILoadMoreFooter {
    void onReset();

    void onLoading();

    void onComplete();

    void onNoMore();

    View getFootView();
}
