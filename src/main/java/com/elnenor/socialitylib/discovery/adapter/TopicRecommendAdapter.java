/*
 * Shows recommended topics as horizontal cards, each with a title, up to five artwork thumbnails
 * and a remove button. The topic list belongs to the caller and is changed in place, so removals
 * are visible to the outer holder. Tapping a card or a thumbnail logs a stat event and opens the
 * topic page by title. Removal runs only when LoginChecker passes, then notifies the RecyclerView
 * and posts events on the default EventBus.
 */
package com.elnenor.socialitylib.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.LoginChecker;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.TopicRecommendInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.topic.TopicActivity;
import com.elnenor.socialitylib.ui.widget.AvatarDynamicLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TopicRecommendAdapter extends RecyclerView.Adapter {
    /**
     * Same list instance the outer holder clears and refills.
     */
    private final ArrayList<TopicRecommendInfo> topics;
    private Context context;
    /**
     * Outer list position of the strip, set through setExtra and posted once the strip becomes
     * empty.
     */
    private int extra;

    public TopicRecommendAdapter(ArrayList<TopicRecommendInfo> data, Context context) {
        this.topics = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TopicRecommendInfo topic = topics.get(position);
        // A null entry is skipped without binding anything.
        if (topic == null) {
            return;
        }

        TopicItemHolder itemHolder = (TopicItemHolder) holder;
        itemHolder.titleView.setText(topic.title);

        ArrayList<MediaData> mediaList = new ArrayList<>();
        // At most five thumbnails: an art_list of 8 yields 5 and one of 3 yields 3; only imgUrl is
        // copied into each MediaData.
        for (int i = 0, size = Math.min(5, topic.art_list.size()); i < size; i++) {
            MediaData mediaData = new MediaData();
            mediaData.photo_url = topic.art_list.get(i).imgUrl;
            mediaList.add(mediaData);
        }

        itemHolder.avatarLayout.setData(mediaList);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(v.getContext(), StringRes2.statTopicEnter);
                // 进入话题主页
                TopicActivity.launch(v.getContext(),topic.title);
            }
        };

        // A thumbnail tap acts like a card tap; the thumbnail index passed in is ignored.
        AvatarDynamicLayout.ItemClickListener itemClickListener = new AvatarDynamicLayout.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                StatHelper.onEventRes(itemHolder.avatarLayout.getContext(), StringRes2.statTopicEnter);
                // 进入话题主页
                TopicActivity.launch(itemHolder.avatarLayout.getContext(),topic.title);
            }
        };

        View.OnClickListener removeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除点击的话题
                if (LoginChecker.checkLogin(v.getContext())) {
                    // The position is read at click time rather than at bind, because earlier
                    // removals shift later items; NO_POSITION means the holder no longer maps to
                    // an item, so nothing is removed.
                    int removedPosition = holder.getAdapterPosition();
                    if (removedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TopicRecommendInfo removedTopic = topics.remove(removedPosition);
                    // With three topics, removing index 1 notifies a removal at 1, then a changed
                    // range starting at 1 with the new count of 2.
                    notifyItemRemoved(removedPosition);
                    notifyItemRangeChanged(removedPosition, getItemCount());
                    // One event carries the removed topic's title; when the list becomes empty, a
                    // second event with the same id carries extra instead.
                    EventBus.getDefault().post(new EventMessage(EventId.REMOVE_TOPIC_RECOMMEND_ITEM, removedTopic.title));
                    // 全部删除完
                    if (topics.size() <= 0) {
                        EventBus.getDefault().post(new EventMessage(EventId.REMOVE_TOPIC_RECOMMEND_ITEM,extra));
                    }
                }
            }
        };

        itemHolder.imageView.setOnClickListener(removeClickListener);
        itemHolder.rootView.setOnClickListener(onClickListener);
        itemHolder.avatarLayout.setOnItemClickListener(itemClickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.topicRecommendItemLayout, parent, false);
        return new TopicItemHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycled cards drop their thumbnail child views, and the next bind rebuilds them through
        // setData.
        if (holder instanceof TopicItemHolder) {
            ((TopicItemHolder) holder).avatarLayout.removeAllViews();
        }
    }

    public void resetRecycler(RecyclerView recyclerView) {

    }

    static class TopicItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        AvatarDynamicLayout avatarLayout;
        ImageView imageView;

        /**
         * Looks up the views once and sets the thumbnail gap to two scaled units, with a corner
         * value of 0.
         */
        public TopicItemHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = rootView.findViewById(IdRes2.topicTitle);
            imageView = rootView.findViewById(IdRes2.topicRemove);
            avatarLayout = rootView.findViewById(IdRes2.topicAvatarLayout);
            avatarLayout.setChildViewGaps(ViewUtils.scaleToScreenWidth(2));
            avatarLayout.setChildViewCorner(0);
        }
    }
}
