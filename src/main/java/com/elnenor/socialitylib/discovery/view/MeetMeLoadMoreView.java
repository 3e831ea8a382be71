/*
 * Load-more footer with the loadMoreBackground color that, whatever state is passed, hides the
 * progress bar and shows the inherited message text.
 */
package com.elnenor.socialitylib.discovery.view;

import android.content.Context;
import android.view.View;

import app.res.ColorRes2;

import com.elnenor.socialitylib.ui.widget.swipemenurecyclerview.DefaultLoadMoreView;

public class MeetMeLoadMoreView extends DefaultLoadMoreView {
    public MeetMeLoadMoreView(Context context) {
        super(context);
        this.setBackgroundColor(getResources().getColor(ColorRes2.loadMoreBackground));
    }

    @Override
    public void showLoadState(boolean state, boolean isNoMore) {
        // Both arguments are ignored, so the loading state and the no-more state look identical.
        this.setVisibility(VISIBLE);

        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);

        messageView.setText(message);
    }
}
