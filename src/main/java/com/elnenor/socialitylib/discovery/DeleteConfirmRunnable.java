/*
 * When run, shows a confirm dialog over the activity's root layout with a ConfirmClickListener
 * that deletes the chosen comment.
 */
package com.elnenor.socialitylib.discovery;

import app.dialog.DialogUtils;

class DeleteConfirmRunnable implements Runnable {
    final DeleteMenuClickListener outer;

    DeleteConfirmRunnable(DeleteMenuClickListener t) {
        this.outer = t;
    }

    @Override
    public void run() {
        DialogUtils.showConfirmDialog(outer.activity.context, outer.activity.rootLayout, new ConfirmClickListener(this));
    }
}
