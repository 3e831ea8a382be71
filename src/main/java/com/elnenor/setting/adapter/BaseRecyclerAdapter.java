/*
 * Base RecyclerView adapter that holds a list of items, creates each row view and hands the
 * binding of each row to a subclass. onCreateViewHolder wraps either a view inflated from
 * layoutResId or one from createItemView in a BaseViewHolder. onBindViewHolder wires click and
 * long-click events to an optional RecyclerItemListener, calls bindItem and tags the row with its
 * position. The inner holder has helpers that load images with Glide, showing a placeholder, and
 * that set text.
 */
package com.elnenor.setting.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21.R;
import com.elnenor.setting.listener.RecyclerItemListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<D> items;
    private boolean loaded;
    private final int viewTypeOne = 870371;
    private final int viewTypeTwo = 870372;
    private final int viewTypeThree = 870373;
    private int layoutResId;
    private RecyclerItemListener listener;

    /**
     * A null list is replaced by an empty ArrayList, so getItemCount and items.get never meet
     * null; a non-null list is kept by reference.
     */
    public BaseRecyclerAdapter(List<D> items) {
        loaded = false;
        this.items = items == null ? new ArrayList<D>() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Used by onCreateViewHolder when layoutResId is 0; the returned view becomes the holder's
     * itemView.
     */
    protected abstract View createItemView();

    protected abstract void bindItem(VH holder, D d, int pos);

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks; position is the value captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.itemView, position, holder);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press even without a listener, so no ordinary
                // click follows it.
                return true;
            }
        });

        final D d = items.get(position);
        bindItem(holder, d, position);
        // Row 3, for example, gets the tag Integer 3, which replaces any tag that bindItem set on
        // itemView.
        holder.itemView.setTag(Integer.valueOf(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutResId != 0) {
            // Passing false for attachToRoot leaves attaching to RecyclerView; the root of the
            // layout must be a ViewGroup or this cast fails.
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return (VH) new BaseViewHolder(itemView);
        }
        return (VH) new BaseViewHolder(createItemView());
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // The superclass ignores payloads and calls the two-argument onBindViewHolder, so a
        // partial update rebinds the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<Object> tags = new SparseArray<>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView loadImage(Context context, ImageView view, int width, int height, String url) {
            if (view != null) {
                // The size override is applied only when both sizes are positive; width 0 with
                // height 200 loads at the natural size.
                if (width > 0 && height > 0) {
                    Glide.with(context)
                            .load(url)
                            .override(width, height)
                            .placeholder(R.drawable.ic_man_empty)
                            .fitCenter()
                            .into(view);
                } else {
                    Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.ic_man_empty)
                            .fitCenter()
                            .into(view);
                }
            }

            return view;
        }

        public ImageView loadCroppedImage(Context context, ImageView view, String url) {
            if (view != null) {
                Glide.with(context)
                        .load(url)
                        .centerCrop()
                        .placeholder(R.drawable.ic_man_empty)
                        .into(view);
            }

            return view;
        }

        public TextView bindText(TextView textView, CharSequence content) {
            // Unlike the image helpers, this has no null check, so textView must not be null.
            textView.setText(content);
            return textView;
        }
    }
}
