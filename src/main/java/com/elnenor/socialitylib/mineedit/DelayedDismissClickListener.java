/*
 * Handles a tap on one bottom menu item: it closes that menu, then after 400 ms posts a
 * DelayedMenuRunnable that opens a second menu for the same media slot.
 */
package com.elnenor.socialitylib.mineedit;

import android.view.View;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;

class DelayedDismissClickListener implements View.OnClickListener {
    final MineEditNewActivity activity;
    final BottomMenuPopup menu;
    final int index;
    final boolean showDelete;

    DelayedDismissClickListener(MineEditNewActivity activity1, BottomMenuPopup menu1,
                                int index1, boolean showDelete1) {
        activity = activity1;
        menu = menu1;
        index = index1;
        showDelete = showDelete1;
    }

    @Override
    public void onClick(View v) {
        menu.dismiss();

        // The runnable is posted on the activity's handler, so onDestroy's
        // removeCallbacksAndMessages cancels the second menu if the screen closes within the 400
        // ms.
        activity.handler.postDelayed(new DelayedMenuRunnable(this), 400);
    }
}
