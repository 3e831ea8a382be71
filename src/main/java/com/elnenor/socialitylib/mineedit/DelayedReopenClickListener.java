/*
 * Click handler for the change-avatar entry of the avatar menu. It dismisses the given sheet, then
 * posts a ReopenSheetTask on the activity's uiHandler after 400 ms, carrying the index and hasItem
 * it was built with.
 */
package com.elnenor.socialitylib.mineedit;

import android.view.View;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;

class DelayedReopenClickListener implements View.OnClickListener {
    final MineEditActivity activity;
    final int index;
    final boolean hasItem;
    final BottomMenuPopup sheet;

    DelayedReopenClickListener(MineEditActivity activity, BottomMenuPopup sheet, int index, boolean hasItem) {
        this.hasItem = hasItem;
        this.index = index;
        this.sheet = sheet;
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        sheet.dismiss();
        activity.uiHandler.postDelayed(new ReopenSheetTask(this), 400);
    }
}
