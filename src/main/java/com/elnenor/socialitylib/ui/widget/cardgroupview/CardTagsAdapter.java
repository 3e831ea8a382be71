/*
 * Binds a list of tag categories to RecyclerView rows inflated from ResourceIds.catItemLayout.
 * Each row shows a header and a flow of tag chips built in code. The displayMode given at
 * construction decides the header: 0 shows the category name, and any other value loads an image
 * with Glide as the header's background. onBindViewHolder appends chips to the row's FlowLayout
 * and onViewRecycled empties it, so the two must stay paired or chips pile up when a holder is
 * reused. Row taps go to the listener set by setOnItemClickListener.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineTagInfo;
import com.elnenor.socialitylib.mineedit.adapter.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;

/**
 * @Description: 卡片标签适配器
 */
public class CardTagsAdapter extends RecyclerView.Adapter<CardTagsAdapter.CatViewHolder> {
    /**
     * The click handler reads this field when a tap happens, not when the row is bound, so setting
     * it after binding still works for rows already on screen.
     */
    private OnItemClickListener itemClickListener;
    private Context context;
    /**
     * 0 selects the text header; every other value selects the image header.
     */
    private int displayMode;
    private ArrayList<MineCatInfo> catList;

    public CardTagsAdapter(Context context, ArrayList<MineCatInfo> catList, int displayMode) {
        this.context = context;
        this.catList = catList;
        this.displayMode = displayMode;
    }

    @Override
    public void onBindViewHolder(CatViewHolder holder, final int position) {
        // A null entry returns at once and leaves the holder's header and click listener from its
        // previous binding in place.
        if (catList == null || catList.get(position) == null) {
            return;
        }
        if (displayMode == 0) {
            holder.titleView.setText(catList.get(position).cat_name);
        } else {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // Cancels the request this holder started for an earlier position, so a slow image
            // cannot land on the reused header.
            Glide.with(context).clear(holder.imageTarget);
            // The target is stored on the holder so the next bind can clear it. The drawable
            // becomes the header's background, not its content.
            holder.imageTarget = Glide.with(context).load(catList.get(position).img_url)
                    .apply(options)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            holder.titleView.setBackgroundDrawable(resource);
                        }
                    });
        }
        MineCatInfo item = catList.get(position);
        ArrayList<MineTagInfo> tags = item.sub_tag_list;
        // Each chip is a LinearLayout wrapping one single-line TextView that is ellipsized at the
        // end. An empty or null sub-tag list hides the flow instead.
        if (tags != null && tags.size() > 0) {
            holder.tagsLayout.setVisibility(View.VISIBLE);
            for (int j = 0; j < tags.size(); j++) {
                LinearLayout ll = new LinearLayout(context);
                ll.setBackgroundResource(DrawableIds.tagBackground);
                // When is_alike is 1, the chip is solid background_color with white text. Any
                // other value gives background_color passed through ViewUtils.applyAlpha with 0.2,
                // and text in font_color. Color.parseColor throws IllegalArgumentException for a
                // string it cannot parse, which ends the bind.
                if (tags.get(j).is_alike == 1) {
                    ViewUtils.tintBackground(ll, Color.parseColor(item.background_color));
                } else {
                    ViewUtils.tintBackground(ll, ViewUtils.applyAlpha(Color.parseColor(item.background_color), 0.2f));
                }

                ll.setGravity(Gravity.CENTER);
                holder.tagsLayout.addView(ll);

                TextView tv = new TextView(context);
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                if (tags.get(j).is_alike == 1) {
                    tv.setTextColor(Color.WHITE);
                } else {
                    tv.setTextColor(Color.parseColor(item.font_color));
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                tv.setText(tags.get(j).tag_name);
                tv.setMaxLines(1);
                ll.addView(tv);
            }
        } else {
            holder.tagsLayout.setVisibility(View.GONE);
        }
        // position is captured at bind time, so the callback reports the position the row had when
        // it was last bound.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.catItemLayout, parent, false);
        return new CatViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return catList == null ? 0 : catList.size();
    }

    class CatViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        FlowLayout tagsLayout;
        LinearLayout imageLayout;
        View rootView;
        CustomTarget<Drawable> imageTarget;

        CatViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            titleView = itemView.findViewById(IdRes2.catTitle);
            tagsLayout = itemView.findViewById(IdRes2.tagFlow);
            imageLayout = itemView.findViewById(IdRes2.catImageLayout);

        }
    }

    @Override
    public void onViewRecycled(@NonNull CatViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof CatViewHolder) {
            // Drops the chips added by onBindViewHolder so the next bind starts from an empty
            // flow.
            holder.tagsLayout.removeAllViews();
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }
}
