/*
 * Lists recommended topics below a fixed header row. Position 0 is a header built in code, and
 * each later position n shows topic n-1. Tapping a topic row plays a short shrink-and-restore
 * animation and hands that row's RecommendTopic to an optional listener. setTopics swaps the list
 * without calling notifyDataSetChanged, so the view keeps showing old rows until a refresh is
 * requested.
 */
package com.elnenor.socialitylib.publish.data.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.social.IdRes;
import app.res.ResourceIds;
import app.base.social.StringRes;
import app.dialog.ViewUtils;

import java.util.ArrayList;

public class PublishRecommendTopicAdapter extends RecyclerView.Adapter {
    Context context;

    LayoutInflater inflater; // 布局加载器
    /**
     * Starts as an empty list rather than null, so getItemCount works before setTopics is called.
     */
    public ArrayList<RecommendTopic> topics = new ArrayList<>();
    public void setTopics(ArrayList<RecommendTopic> topics) {
        this.topics = topics;
    }

    public PublishRecommendTopicAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // One extra item for the header: three topics give four items, the header at 0 and topics
        // at 1 to 3.
        return topics.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header is never rebound, because its text is fixed when it is created.
        if (1 <= position) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            topicViewHolder.titleView.setText(topics.get(position - 1).text);
            // The topic is stored on the holder because the click listener is attached once at
            // creation and reads whatever topic was bound last.
            topicViewHolder.topic = topics.get(position - 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (TYPE_HEADER == viewType) {
            FrameLayout frameLayout = new FrameLayout(context);
            // The header height and left padding are scaled with ViewUtils.scaleHeightPx, and the
            // width wraps the text.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewUtils.scaleHeightPx(60));
            TextView textView = new TextView(context);
            textView.setTextColor(0xFF343434);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            textView.setPadding(ViewUtils.scaleHeightPx(32), 0, 0, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setText(StringRes.publish_recommend_topic_header);
            frameLayout.addView(textView, params);
            return new HeaderViewHolder(frameLayout);
        } else {
            // With a null parent, the layout_ attributes on the item's root are not turned into
            // LayoutParams.
            View itemView = inflater.inflate(ResourceIds.item_recommend_topic, null);
            return new TopicViewHolder(itemView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        public RecommendTopic topic;
        public TextView titleView; // 标题
        public ImageView iconView; // 图标

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            // The listener is attached once per holder. Both topic and clickListener are read at
            // click time, so rebinds and later setOnItemClickListener calls take effect.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 动画
                    AnimatorSet animatorSet = new AnimatorSet();
                    // scaleX and scaleY each go from 1 to 0.9 and back over 300 ms, played
                    // together. The callback below runs at once and does not wait for the
                    // animation to end.
                    animatorSet.playTogether(ObjectAnimator.ofFloat(itemView, "scaleX", 1f, 0.9f, 1f),
                            ObjectAnimator.ofFloat(itemView, "scaleY", 1f, 0.9f, 1f));
                    animatorSet.setDuration(300L);
                    animatorSet.start();
                    if (null != clickListener) {
                        clickListener.onTopicClick(topic);
                    }
                }
            });

            titleView = itemView.findViewById(IdRes.tv_topic_title);
            iconView = itemView.findViewById(IdRes.iv_topic_icon);
        }
    }

    /**
     * Position 0 maps to TYPE_HEADER and every other position to TYPE_ITEM, which is how
     * onCreateViewHolder picks the view to build.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    @Override
    public int getItemViewType(int position) {
        if (0 == position) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private OnTopicClickListener clickListener;

    public void setOnItemClickListener(OnTopicClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnTopicClickListener {
        void onTopicClick(RecommendTopic t);
    }

    public static class RecommendTopic {
        public String text = "推荐话题";
        public boolean selected = false;

        public RecommendTopic(String text, boolean selected) {
            // Null or empty text returns early and keeps both defaults, so selected stays false
            // even if true was passed.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            this.text = text;
            this.selected = selected;
        }
    }
}
