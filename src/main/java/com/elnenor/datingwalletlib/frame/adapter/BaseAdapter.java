/*
 * Base RecyclerView adapter that wires click and long-click callbacks onto each bound item view
 * and passes them the view and its position. Clicks are throttled through one flag shared by all
 * items of the adapter. A main-thread timer re-enables that flag 400 ms after each handled click.
 */
package com.elnenor.datingwalletlib.frame.adapter;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.datingwalletlib.accountbill.customview.refresh.JaneRecycleAdapter;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends JaneRecycleAdapter<T> {
    public OnItemClickListener itemClickListener;//单击事件
    public OnItemLongClickListener itemLongClickListener;//长按事件
    private boolean clickEnabled = true;//是否响应点击 true 响应 false 拦截

    @Override
    public void onBindViewHolder(final T viewHolder, final int position) {
        // The position is captured at bind time, so callbacks get the position the item had when
        // it was last bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttling applies only while a click listener is set. A click on any item then
                // blocks clicks on every item of this adapter until the flag is reset.
                if (itemClickListener != null) {
                    if (clickEnabled) {
                        clickEnabled = false;
                    } else {
                        return;
                    }
                    itemClickListener.onItemClick(viewHolder.itemView, position);
                    // A Handler built without a looper uses the current thread's looper, which
                    // here is the UI thread that runs click handlers.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickEnabled = true;
                        }
                    }, 400);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(viewHolder.itemView, position);
                }
                // Returning true consumes the long press even with no listener, so a plain click
                // does not also fire when the finger lifts.
                return true;
            }
        });
    }


    //单击事件回调接口
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    //长按事件回调接口
    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    //单击事件设置
    public void setOnItemClickListener(OnItemClickListener li) {
        this.itemClickListener = li;
    }

    //长按事件设置
    public void setOnItemLongClickListener(OnItemLongClickListener li) {
        this.itemLongClickListener = li;
    }


}
