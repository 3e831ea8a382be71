/*
 * Closes a drop-down panel when the user touches outside it: every touch is checked in
 * dispatchTouchEvent before normal delivery. The panel and its arrow icon are looked up by id
 * after inflation, so the inflated XML must contain both views.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.res.DrawableIds;
import app.res.IdRes2;

public class ChatListLayout extends RelativeLayout {
    private ImageView arrowIcon;
    private LinearLayout layout_panel;
    private float left;
    private float maxHeight;
    private boolean boundsMeasured;

    public ChatListLayout(Context context) {
        this(context, null);
    }

    private void findViews() {
        this.layout_panel = (LinearLayout) findViewById(IdRes2.chat_list_panel);
        this.arrowIcon = (ImageView) findViewById(IdRes2.chat_list_arrow);
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    // Hides the open panel on a touch left of or below it; its bounds are taken on the first touch.
    @Override // android.view.ViewGroup
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.layout_panel.getVisibility() == View.VISIBLE) {
            // That first touch only records the bounds and cannot hide the panel; the cached
            // values are kept even if the panel later moves or resizes.
            if (this.boundsMeasured) {
                if (motionEvent.getX() < this.left || motionEvent.getY() > this.maxHeight) {
                    this.layout_panel.setVisibility(View.GONE);
                    this.arrowIcon.setImageResource(DrawableIds.chat_list_arrow_collapsed);
                }
            } else {
                this.left = this.layout_panel.getX();
                this.maxHeight = this.layout_panel.getY() + this.layout_panel.getHeight();
                this.boundsMeasured = true;
            }
        }
        // The event is always passed on, so the touch that closes the panel still reaches the
        // children under it.
        return super.dispatchTouchEvent(motionEvent);
    }

    public ChatListLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ChatListLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
