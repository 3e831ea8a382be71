/*
 * Base RecyclerView adapter in which each position is its own view type. Positions 0 and 1 get a
 * bare ImageView sized headWidth×itemHeight and footWidth×itemHeight. Every other position gets
 * its holder from the subclass through createItemHolder. Subclasses fill in the sizes in
 * initLayout and do the binding.
 */
package com.elnenor.videosupportlibs.videosplit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class HeadFooterEnableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    protected List<T> items;
    protected int headWidth;
    protected int footWidth;
    protected int itemHeight;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public HeadFooterEnableAdapter(Context context, List<T> list) {
        this.context = context;
        this.items = list;
        // initLayout runs inside this constructor, before the subclass's own field initializers,
        // so it must not rely on them.
        initLayout();
    }

    public Context getContext2() {
        return context;
    }

    @Override
    public int getItemCount() {
        // The count is the list size, so the two sized slots at positions 0 and 1 must also be
        // entries in items.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        ImageView imageView = new ImageView(parent.getContext());
        // Because viewType equals the position, position 0 gets headWidth, position 1 gets
        // footWidth, and position 5 goes to createItemHolder(5).
        if (viewType == 0) {
            imageView.setLayoutParams(new RecyclerView.LayoutParams(headWidth,itemHeight));
            viewHolder = new ViewHolder(imageView);
        } else if (viewType == 1) {
            imageView.setLayoutParams(new RecyclerView.LayoutParams(footWidth,itemHeight));
            viewHolder = new ViewHolder(imageView);
        } else {
            viewHolder = createItemHolder(viewType);
        }
        return viewHolder;

    }

    protected abstract void initLayout();

    protected abstract ViewHolder createItemHolder(int type);

    // 每个位置使用自身的位置作为类型
    @Override
    public int getItemViewType(int position) {
        // Unique types mean a recycled holder is only reused for the same position.
        return position;
    }
}
