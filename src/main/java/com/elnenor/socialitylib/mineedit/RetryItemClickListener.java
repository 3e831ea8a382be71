/*
 * Handles the replace item in the media menu of a not-yet-uploaded slot: it closes that menu, then
 * after 400 ms posts a RetryDialogTask that opens the full action menu for the same slot.
 */
package com.elnenor.socialitylib.mineedit;

import android.view.View;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;

class RetryItemClickListener implements View.OnClickListener {
    final CompletionInfoActvity activity;
    final BottomMenuPopup menu;
    final int index;
    final boolean removable;

    RetryItemClickListener(CompletionInfoActvity activity, BottomMenuPopup menu, int index, boolean removable) {
        this.activity = activity;
        this.menu = menu;
        this.index = index;
        this.removable = removable;
    }

    @Override
    public void onClick(View view) {
        menu.dismiss();
        activity.avatarView.postDelayed(new RetryDialogTask(this), 400L);
    }
}
