/*
 * Handles the Delete item of a comment's bottom menu, holding the activity, menu, list position
 * and comment so that DeleteConfirmRunnable and ConfirmClickListener can reach them.
 */
package com.elnenor.socialitylib.discovery;

import android.view.View;

import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;

class DeleteMenuClickListener implements View.OnClickListener {
    final OpusDetailActivity activity;
    final BottomMenuPopup menu;
    final int position;
    final CommentInfo info;

    DeleteMenuClickListener(OpusDetailActivity activity, BottomMenuPopup menu, int position, CommentInfo info) {
        this.activity = activity;
        this.menu = menu;
        this.position = position;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        menu.dismiss();
        // The menu is dismissed first, and the confirm dialog is posted 400 ms later on the
        // activity's handler, which onDestroy empties.
        activity.handler.postDelayed(new DeleteConfirmRunnable(this), 400);
    }
}
