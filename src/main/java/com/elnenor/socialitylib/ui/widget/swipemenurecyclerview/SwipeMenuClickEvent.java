package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * What a menu tap carries: the side (SwipeMenu.LEFT_DIRECTION / RIGHT_DIRECTION), the index of
 * the item in its menu (getPosition) and the row's adapter position (field position, set by
 * SwipeMenuView when tapped; getAdapterPosition).
 */
public class SwipeMenuClickEvent {
    private final int direction;
    private final int menuPosition;
    private final SwipeEnableChecker checker;
    private final View view;
    public int position;
    public ImageView imgBlast;
    public TextView tvBlastTime;

    public SwipeMenuClickEvent(int direction, int menuPosition, SwipeEnableChecker checker, View view) {
        this.direction = direction;
        this.menuPosition = menuPosition;
        this.checker = checker;
        this.view = view;
    }

    public int getDirection() {
        return direction;
    }

    public int getPosition() {
        return menuPosition;
    }

    public int getAdapterPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public void closeMenu() {
        ViewParent p = view == null ? null : view.getParent();
        while (p != null && !(p instanceof SwipeMenuLayout)) p = p.getParent();
        if (p != null) ((SwipeMenuLayout) p).smoothCloseMenu();
    }
}
