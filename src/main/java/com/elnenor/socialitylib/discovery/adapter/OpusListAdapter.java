/*
 * Binds a list of opus entries into a RecyclerView, choosing per entry, by item_type, between a
 * full OpusView row and a horizontal strip of recommended topics. Display type, page context and
 * the outer click listener are set on the adapter and shared by every row it binds. Each opus
 * text's expand state is kept in a position-keyed map, so it is restored when rows are rebound.
 * Opus rows are resumed on attach on the discovery page and released when recycled.
 * releaseChildren pauses and releases the attached rows and drops the outer listener.
 */
package com.elnenor.socialitylib.discovery.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.discovery.TopicRecommendInfo;
import com.elnenor.socialitylib.discovery.OpusPageIn;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.topic.TopicSearchActivity;
import com.elnenor.socialitylib.ui.widget.HorizontalRecyclerView;
import com.elnenor.socialitylib.ui.widget.listener.OpusDetailListener;
import com.elnenor.socialitylib.ui.widget.spreadview.SpreadTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Raw adapter: holders are told apart with instanceof checks during binding, recycling and
 * release.
 */
public class OpusListAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself, not a copy; getItemViewType and onBindViewHolder read it directly,
     * so any change to it needs a matching notify call.
     */
    private ArrayList<OpusDetailInfo> opusList;
    private OpusDetailListener opusViewClickListener;
    /**
     * A view type other than the opus code makes onCreateViewHolder build a topic row.
     */
    private final int opusViewType = 100;
    private final int topicViewType = 101;
    /**
     * A position missing from the map counts as collapsed and is stored as false on its first
     * bind.
     */
    private HashMap<Integer,Boolean> spreadStates = new HashMap<>();

    private Context context;
    private OpusPageIn pageIn;

    // 列表显示样式
    private int displayType = 1;

    public OpusListAdapter(Context context,ArrayList<OpusDetailInfo> data) {
        this.context = context;
        this.opusList = data;
    }

    @Override
    public int getItemCount() {
        return opusList == null ? 0 : opusList.size();
    }

    @Override
    public int getItemViewType(int position) {
        OpusDetailInfo data = opusList.get(position);
        // item_type 2 selects the topic strip; every other value, unknown ones included, renders
        // as an opus row.
        if (data.item_type == 2) {
            return topicViewType;
        } else {
            return opusViewType;
        }
    }

    /**
     * Reaches only the children currently attached to the RecyclerView; opus rows are paused
     * before release, and topic rows release their inner list.
     */
    public void releaseChildren(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof OpusHolder) {
                ((OpusHolder) holder).opusView.pause();
                ((OpusHolder) holder).opusView.release();
            } else if (holder instanceof TopicRecommendHolder) {
                ((TopicRecommendHolder) holder).release();
            }
        }

        // After this, clicks from any row still bound stop at the null checks in the forwarding
        // callbacks.
        opusViewClickListener = null;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setPageIn(OpusPageIn pageIn) {
        this.pageIn = pageIn;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OpusHolder) {
            final OpusHolder opusHolder = (OpusHolder) holder;
            // 保持发现页或个人主页的展开状态
            if (spreadStates.containsKey(position)) {
                boolean isSpread = spreadStates.get(position);
                opusHolder.opusView.setIsSpread(isSpread);
            } else {
                spreadStates.put(position, false);
                opusHolder.opusView.setIsSpread(false);
            }

            // Spread state, display type and position are all set before updateOpus receives the
            // item and page context.
            opusHolder.opusView.setType(displayType);
            opusHolder.opusView.setPosition(position);
            opusHolder.opusView.updateOpus(opusList.get(position), pageIn, true);

            // A reused holder still carries the listener from its previous bind; removing it keeps
            // one attach listener per view, otherwise every rebind would add another resume call.
            if (opusHolder.attachListener != null) {
                opusHolder.opusView.removeOnAttachStateChangeListener(opusHolder.attachListener);
            }
            opusHolder.attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Resumes only on the discovery page and only when the display type is not 3.
                    if (pageIn == OpusPageIn.DISCOVERY && displayType != 3) {
                        opusHolder.opusView.resume();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {

                }
            };
            opusHolder.opusView.addOnAttachStateChangeListener(opusHolder.attachListener);

            // 假如是发现页，key要减1
            int key = pageIn == OpusPageIn.DISCOVERY ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition();
            // The key is captured once at bind time, so on the discovery page a row at adapter
            // position 5 writes its state under 4, while the lookup above reads by the bind
            // position.
            opusHolder.opusView.setOnExpandListener(new SpreadTextView.ExpandListener() {
                @Override
                public void onExpand(SpreadTextView sp) {
                    // 记录作品的展开状态
                    spreadStates.put(key, true);
                }

                @Override
                public void onShrink(SpreadTextView sp) {
                    spreadStates.put(key, false);
                }
            });

            opusHolder.opusView.setOnOpusViewClickListener(new OpusDetailListener() {
                @Override
                public void onOpusClick(View view, OpusDetailInfo detailInfo) {
                    // Forwards only when an entry with the same art_id is still in the list; the
                    // loop stops at the first match, so duplicate ids forward once.
                    for (int i = 0; i < opusList.size(); i++) {
                        if (opusList.get(i).art_id == detailInfo.art_id) {
                            if (opusViewClickListener != null) {
                                opusViewClickListener.onOpusClick(view ,detailInfo);
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onOpusLongClick(View view) {
                    if (opusViewClickListener != null) {
                        opusViewClickListener.onOpusLongClick(view);
                    }
                }
            });
        } else if (holder instanceof TopicRecommendHolder) {

            ((TopicRecommendHolder) holder).bind(position, opusList.get(position));
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Opus rows are built in code from the adapter's context; the topic layout is inflated
        // from the parent's context without attaching it to the parent.
        if (viewType == opusViewType) {
            OpusView opusView = new OpusView(context);
            return new OpusHolder(opusView);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.topicRecommendLayout, parent, false);
            return new TopicRecommendHolder(view);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only opus rows are released here; topic rows keep their inner list until releaseChildren
        // calls release on them.
        if (holder instanceof OpusHolder) {
            // 释放资源
            ((OpusHolder) holder).opusView.release();
        }
    }

    public class OpusHolder extends RecyclerView.ViewHolder {
        public OpusView opusView;
        /**
         * Listener from the latest bind, kept so the next bind can remove it before adding its
         * own.
         */
        private View.OnAttachStateChangeListener attachListener;

        public OpusHolder(OpusView opusViewHolder) {
            super(opusViewHolder);
            this.opusView = opusViewHolder;
        }
    }

    public void setOnOpusViewClickListener(OpusDetailListener opusViewClickListener) {
        this.opusViewClickListener = opusViewClickListener;
    }

    /**
     * The inner adapter holds this holder's topics list, so bind and release change the list in
     * place and the strip shows the result.
     */
    static class TopicRecommendHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        HorizontalRecyclerView recyclerView;
        private ArrayList<TopicRecommendInfo> topics = new ArrayList<>();
        private TopicRecommendAdapter topicAdapter;
        /**
         * Scaled spacing: 32 to the left of the first item only and 24 to the right of every item.
         */
        private RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = ViewUtils.scaleToScreenWidth(32);
                }

                outRect.right = ViewUtils.scaleToScreenWidth(24);
            }
        };

        public TopicRecommendHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = rootView.findViewById(IdRes2.topicSearchTitle);

            recyclerView = rootView.findViewById(IdRes2.topicRecyclerView);
            recyclerView.addItemDecoration(decoration);

            LinearLayoutManager layoutManager = new WrapperLinearLayoutManager(rootView.getContext());
            layoutManager.setOrientation(LinearLayout.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);

            topicAdapter = new TopicRecommendAdapter(topics, rootView.getContext());
            recyclerView.setAdapter(topicAdapter);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入话题搜索
                    StatHelper.onEventRes(v.getContext(), StringRes2.statTopicSearch);
                    TopicSearchActivity.start(v.getContext(), 101);
                }
            });
        }

        /**
         * Removes the spacing decoration and empties the shared topic list before passing the
         * inner list to resetRecycler.
         */
        public void release() {
            recyclerView.removeItemDecoration(decoration);

            topics.clear();
            topicAdapter.resetRecycler(recyclerView);
        }

        /**
         * The outer position becomes the inner adapter's extra, which it posts when its last topic
         * is removed; topic_list must not be null, since addAll throws on null.
         */
        public void bind(int position, OpusDetailInfo detailInfo) {
            topicAdapter.setExtra(position);
            topics.clear();
            topics.addAll(detailInfo.topic_list);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
