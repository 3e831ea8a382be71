/*
 * On click, asks the activity's comment presenter to delete the chosen comment, passing the menu
 * position and the comment's id.
 */
package com.elnenor.socialitylib.discovery;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final DeleteConfirmRunnable r;

    ConfirmClickListener(DeleteConfirmRunnable t) {
        this.r = t;
    }

    @Override
    public void onClick(View semiTransClickView) {
        r.outer.activity.commentPresenter.deleteComment(r.outer.position, r.outer.info.cmt_id);
    }
}
