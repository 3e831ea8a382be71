/*
 * Dialog that can be built with a layout resource and that closes itself when the user drags a
 * finger downward inside it. Touch events are checked before normal dispatch. The down position is
 * stored, and a later move more than ShareData.PxToDpi_xhdpi(80) below it dismisses and cancels
 * the dialog. This does not happen if setCancelable(false) was called.
 */
package com.elnenor.camera21.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.garmevio.tianutils.ShareData;

/**
 * 继承了Dialog的简单基类
 */
public class BaseDialog extends Dialog {

    /**
     * Mirrors the flag passed to setCancelable so the swipe gesture obeys it too; it starts true,
     * matching Dialog's default.
     */
    private boolean cancelable = true;

    /**
     * Y of the last ACTION_DOWN; each ACTION_MOVE measures its downward travel from this point.
     */
    private float downY;

    private Context context;


    private int layoutId;

    public BaseDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // swiping down far enough closes the dialog
                if (cancelable && ev.getY() - downY > ShareData.PxToDpi_xhdpi(80)) {
                    dismiss();
                    cancel();
                }
                break;
        }

        // The event is always passed on, so the content still receives touches even on the move
        // that dismisses the dialog.
        return super.dispatchTouchEvent(ev);
    }

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one-argument constructor leaves layoutId at 0, so no content view is set here and
        // the caller must supply one.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }
}
