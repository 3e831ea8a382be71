/*
 * Shows topic search results in a RecyclerView. Each TopicSearchInfo whose isCreate flag is set is
 * drawn as a create entry, and every other one as a plain match. getItemViewType picks the row
 * type from that flag, onCreateViewHolder inflates one shared layout for both types, and
 * onBindViewHolder fills the badge, icon and title according to the type. Taps go to the listener
 * set through setOnItemClickListener, together with the row's current position.
 */
package com.elnenor.socialitylib.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;

import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;
import com.elnenor.socialitylib.discovery.adapter.ItemClickListener;

import java.util.ArrayList;

public class TopicSearchAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<TopicSearchInfo> topics;
    /**
     * View type returned for create entries. Other rows get the superclass's default type, which
     * differs from 100, so the two kinds stay apart.
     */
    private final int createItemType = 100;
    private ItemClickListener itemClickListener;

    public TopicSearchAdapter(Context context, ArrayList<TopicSearchInfo> topics) {
        this.context = context;
        this.topics = topics;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean isCreate = topics.get(position).isCreate;
        if (isCreate)
            return createItemType;
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Both branches set badge visibility, icon and title, because a recycled holder may still
        // show values from a row of the other type.
        if (getItemViewType(position) == createItemType) {
            itemViewHolder.badge.setVisibility(View.VISIBLE);
            itemViewHolder.icon.setImageResource(DrawableIds.ic_topic_create);
            // For create entries the topic title is not shown alone but inserted into a format
            // string from resources.
            itemViewHolder.title.setText(String.format(context.getResources().getString(StringRes2.topic_create_format), topics.get(position).title));
        } else {
            itemViewHolder.badge.setVisibility(View.GONE);
            itemViewHolder.icon.setImageResource(DrawableIds.ic_topic_search);
            itemViewHolder.title.setText(topics.get(position).title);
        }
        itemViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps. The position is also read then, so it follows moves made after this bind.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used here: both row types share this layout and differ only in what
        // onBindViewHolder sets.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.item_topic_search, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Holds the row's views, looked up once per holder so binding does not search the layout
     * again.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView badge, title;
        View rootView;

        ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(IdRes2.iv_icon);
            badge = itemView.findViewById(IdRes2.tv_badge);
            title = itemView.findViewById(IdRes2.tv_title);
        }
    }
}
