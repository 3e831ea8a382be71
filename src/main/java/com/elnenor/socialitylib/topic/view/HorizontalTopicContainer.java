/*
 * A horizontal strip: a fixed "related topics" label, then a horizontally scrolling list of topic
 * tags. Tapping a tag records a stat event and opens the topic screen for that tag's title. The
 * container and its adapter share one list. setData and onDetachedFromWindow change that list in
 * place and then notify the adapter. An item decoration puts itemSpacing to the left of every tag
 * except the first.
 */
package com.elnenor.socialitylib.topic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ViewUtils;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.StringRes2;
import app.res.StyleableAttrs;
import app.stat.StatHelper;

import com.elnenor.socialitylib.bean.topic.TopicDetailInfo;
import com.elnenor.socialitylib.topic.TopicActivity;
import com.elnenor.socialitylib.ui.widget.HorizontalRecyclerView;

import java.util.ArrayList;

public class HorizontalTopicContainer extends LinearLayout {
    /**
     * This same list is given to the adapter in initView. It is only cleared and refilled, never
     * replaced, so the adapter always reads the current entries.
     */
    private ArrayList<TopicDetailInfo> topics;
    private HorizontalRecyclerView recyclerView;

    /**
     * The offset is read from itemSpacing each time layout asks for it, not when the object is
     * built. So the value assigned later in the constructor still takes effect, even though this
     * initializer runs first.
     */
    private RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first tag gets no left gap, so it sits directly after the label. Each later tag
            // gets itemSpacing pixels.
            if (parent.getChildAdapterPosition(view) == 0){
                return;
            }

            outRect.left = itemSpacing;
        }
    };
    private int itemSpacing;


    public HorizontalTopicContainer(Context context) {
        this(context,null);
    }

    public HorizontalTopicContainer(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HorizontalTopicContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.htc_attrs, 0,0);
        // Falls back to 16dp when the attribute is not set. This includes creation from code,
        // where attrs is null.
        itemSpacing = typedArray.getDimensionPixelSize(StyleableAttrs.htc_attrs_itemSpacing, ViewUtils.dpToPx(16));
        typedArray.recycle();
        // Leaves a 24dp inset on the left before the label; the other sides get no padding.
        setPadding(ViewUtils.dpToPx(24), 0,0,0);
        setGravity(Gravity.CENTER_VERTICAL);
        //初始化view
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);

        // The label is added before the list, so in this horizontal layout it stays to the left of
        // the scrolling tags.
        TextView label = new TextView(context);
        label.setText("相关话题：");
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        label.setTextColor(getResources().getColor(ColorRes2.topic_label_text));

        addView(label);

        recyclerView = new HorizontalRecyclerView(context);
        addView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        topics = new ArrayList<>();
        recyclerView.setAdapter(new TopicAdapter(topics));
        recyclerView.addItemDecoration(spacingDecoration);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing on detach means a view that is attached again shows no tags until setData is
        // called again.
        topics.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    /**
     * Copies the entries of data into the shared list and redraws. A null argument makes addAll
     * throw.
     */
    public void setData(ArrayList<TopicDetailInfo> data){
        topics.clear();
        topics.addAll(data);
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    private class TopicAdapter extends RecyclerView.Adapter {
        private ArrayList<TopicDetailInfo> items;

        public TopicAdapter(ArrayList<TopicDetailInfo> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TopicTagView itemView = new TopicTagView(parent.getContext());
            return new TagViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TagViewHolder)holder).bindTitle(items.get(position).title);
            // A new listener is made on each bind and replaces the one from the holder's earlier
            // binding.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatHelper.onEventRes(getContext(), StringRes2.event_related_topic_click);
                    // Reads the position at click time rather than capturing the bind position,
                    // because the list may have changed since. NO_POSITION, or an index past the
                    // end (for example after a clear on detach), is ignored. The stat event is
                    // still recorded first.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos >= items.size()) {
                        return;
                    }
                    TopicActivity.launch(v.getContext(), items.get(pos).title);
                }
            };
            holder.itemView.setOnClickListener(listener);
        }

        /**
         * The outer TopicTagView serves as a padded frame with the tag background. A second
         * TopicTagView, centred inside it, shows the title; the outer view's own label is never
         * given text.
         */
        private class TagViewHolder extends RecyclerView.ViewHolder {

            private final TopicTagView tagView;

            public TagViewHolder(TopicTagView itemView) {
                super(itemView);
                Context context = itemView.getContext();
                itemView.setPadding(ViewUtils.dpToPx(14),ViewUtils.dpToPx(8),ViewUtils.dpToPx(14),ViewUtils.dpToPx(8));
                itemView.setBackgroundResource(DrawableIds.topic_tag_bg);

                tagView = new TopicTagView(context);
                // TopicTagView.setTextSize takes dp units, and setTextColor also tints the inner
                // view's icon.
                tagView.setTextSize(13);
                tagView.setTextColor(0xFF646464);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                itemView.addView(tagView, params);
            }

            public void bindTitle(String title) {
                tagView.setText(title);

            }

        }
    }

}
