/*
 * RecyclerView that ignores a gesture unless touch was switched on before it starts. It also
 * reports a tap as a press and release that never moved more than 10 px. Every move, up or cancel
 * switches touch off again, so setTouchState(true) must be called before each gesture that should
 * scroll. It keeps the canvas from its last draw for later callers.
 */
package com.elnenor.socialitylib.ui.widget.cardswipeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CardRecyclerView extends RecyclerView {

    boolean touchActive = false;

    boolean tapPending = true;

    float downX=0, downY =0;

    OnTouchUpListener touchUpListener;


    private Canvas canvas;

    public Canvas getCanvas() {
        return canvas;
    }

    public CardRecyclerView(Context context) {
        super(context);
    }

    public CardRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when no holder is laid out for adapter position 0.
     */
    public ViewHolder getFirstViewHolder(){
        return findViewHolderForAdapterPosition(0);
    }

    @Override
    public void onDraw(Canvas c){
        canvas = c;
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = e.getRawX();
                downY = e.getRawY();
                tapPending = true;
                // Returning false for the down event means this view gets none of the rest of that
                // gesture.
                return touchActive?super.onTouchEvent(e):false;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 10 px in any direction ends the tap.
                if(Math.abs(e.getRawX()-downX)>10||Math.abs(e.getRawY()-downY)>10){
                    tapPending = false;
                }
                setTouchState(false);
                return super.onTouchEvent(e);
            case MotionEvent.ACTION_UP:
                // A tap is reported on release only if no move cancelled it.
                if(touchUpListener!=null&&tapPending) {
                    touchUpListener.onTouchUp();
                }
                setTouchState(false);
                return super.onTouchEvent(e);
            case MotionEvent.ACTION_CANCEL:
                setTouchState(false);
                return super.onTouchEvent(e);
        }

        // Other actions, such as extra pointers, are not handled.
        return false;
    }


    public void setTouchState(boolean state){
        touchActive = state;
    }


    public interface OnTouchUpListener{
        void onTouchUp();
    }


}
