package com.elnenor.datingwalletlib.frame.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ColorIds;

public class AlphaBgTextView extends AppCompatTextView {
    public AlphaBgTextView(Context context) {
        this(context, null);
    }

    public AlphaBgTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AlphaBgTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    /**
     * The pressed color is painted on DOWN and MOVE, and the light color on UP and CANCEL. Other actions
     * leave the background as it is. Raw getAction() is used, so pointer-indexed actions match no
     * case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.setBackgroundColor(getResources().getColor(ColorIds.colorPressed));
                break;
            case MotionEvent.ACTION_MOVE:
                this.setBackgroundColor(getResources().getColor(ColorIds.colorPressed));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.setBackgroundColor(getResources().getColor(ColorIds.colorLight));
                break;
        }
        return super.onTouchEvent(event);
    }
}
