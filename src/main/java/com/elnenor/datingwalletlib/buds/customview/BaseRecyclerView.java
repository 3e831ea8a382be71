/*
 * A RecyclerView that hands each touch event reaching dispatchTouchEvent to an optional
 * TouchForwarder before normal dispatch. It also registers itself as its own touch listener.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.dialog.touch.TouchForwarder;

/**
 * RecyclerView 的父类,转发触摸事件.
 */
public class BaseRecyclerView extends RecyclerView implements View.OnTouchListener {

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor reaches this one, so the self listener is always installed; onTouch
        // returns false, so it never consumes events and onTouchEvent still runs.
        setOnTouchListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchListener != null) {
            // The forwarder's return value is ignored, so it only observes; the RecyclerView's own
            // dispatch decides whether the event is consumed.
            dispatchTouchListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    /**
     * Null until the setter is called, and passing null stops forwarding.
     */
    private TouchForwarder dispatchTouchListener;

    public void setIRecyclerViewOnDispatchTouchEvent(TouchForwarder l) {
        dispatchTouchListener = l;
    }
}
