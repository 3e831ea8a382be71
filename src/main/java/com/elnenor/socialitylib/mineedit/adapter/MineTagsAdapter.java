/*
 * Binds one row per tag category: the category name, an optional image, and either chips built
 * from the category's sub_tag_list or its hint text when that list is null or empty. Chips are
 * views created in code at bind time, so each bind and each recycle first clears the flow layout.
 * Arrow visibility and bottom spacing are held in fields set from outside, and a row tap reports
 * the row's current adapter position to the listener.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ViewUtils;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;

import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineTagInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;

/**
 * 用户 标签
 */
public class MineTagsAdapter extends RecyclerView.Adapter<MineTagsAdapter.TagViewHolder> {

    private Context context;
    private ArrayList<MineCatInfo> catList;
    private OnItemClickListener itemClickListener;
    /**
     * Given to every row's arrow icon. setLayoutMode and setLabelVisibility both write it, so the
     * later call wins, and only rows bound afterwards pick it up.
     */
    private int labelVisibility =View.VISIBLE;
    /**
     * Bottom padding in pixels, already scaled by setSpacing; 0 until that is called.
     */
    private int rowSpacing;

    public MineTagsAdapter(Context context, ArrayList<MineCatInfo> catList) {
        this.context = context;
        this.catList = catList;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ResourceIds.mineTagItem, parent, false) ;
        // Only the bottom padding is replaced; the layout's other padding is kept.
        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), rowSpacing);
        return new TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // A null list or null entry returns before any view is set.
        if(catList == null || catList.get(position) == null){
            return;
        }
        holder.catName.setText(catList.get(position).cat_name);
        holder.arrowIcon.setVisibility(labelVisibility);
        MineCatInfo mineCatInfo = catList.get(position);
        ArrayList<MineTagInfo>  tagInfos = mineCatInfo.sub_tag_list;

        if (tagInfos != null && tagInfos.size() > 0) {   // 已标注
            holder.hintText.setVisibility(View.GONE);
            holder.tagFlowLayout.setVisibility(View.VISIBLE);
            // Chips are added here after clearing any left from an in-place rebind. onViewRecycled
            // also removes them so that a reused row starts empty.
            holder.tagFlowLayout.removeAllViews();
            for (int i = 0; i < tagInfos.size(); i++) {
                // Each chip is a centred RelativeLayout holding one single-line TextView of 15 dp
                // text, cut with an ellipsis at the end.
                RelativeLayout subTagLayout = new RelativeLayout(context);


                    subTagLayout.setBackgroundResource(DrawableIds.tagBackground);
                // Chips with is_alike equal to 1 get the full category colour and white text;
                // others get the faded colour and font_color text. Both colours go through
                // Color.parseColor, which throws on a string it cannot parse.
                if(tagInfos.get(i).is_alike ==1){
                    ViewUtils.tintBackground(subTagLayout, Color.parseColor(mineCatInfo.background_color));
                }else{//标签背景色20%透明
                    ViewUtils.tintBackground(subTagLayout, ViewUtils.applyAlpha(Color.parseColor(mineCatInfo.background_color),0.2f));
                }
                subTagLayout.setGravity(Gravity.CENTER);
                holder.tagFlowLayout.addView(subTagLayout);

                TextView subTagText = new TextView(context);
                subTagText.setMaxLines(1);
                subTagText.setEllipsize(TextUtils.TruncateAt.END);
                if(tagInfos.get(i).is_alike ==1){
                    subTagText.setTextColor(Color.WHITE);
                }else{
                    subTagText.setTextColor(Color.parseColor(mineCatInfo.font_color));
                }
                subTagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                subTagText.setText(tagInfos.get(i).tag_name);


                subTagText.setMaxLines(1);
                subTagLayout.addView(subTagText);
            }

        } else {//未标注
            holder.tagFlowLayout.setVisibility(View.GONE);
            holder.hintText.setVisibility(View.VISIBLE);
            holder.hintText.setText(mineCatInfo.hint_text);

        }


        // 设置图片
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.catName.getLayoutParams();
        // With no image the name gets a left margin of 30 design units instead of 20, both scaled
        // by scaleToScreenWidth.
        if (TextUtils.isEmpty(catList.get(position).img_url)) {
            layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
            holder.tagImage.setVisibility(View.GONE);
        } else {
            layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(20);
            holder.tagImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(catList.get(position).img_url).diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter()
                    .into(holder.tagImage);
        }
        // Setting the params back is what makes the changed margin take effect.
        holder.catName.setLayoutParams(layoutParams);


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // right after inserts or moves; it is RecyclerView.NO_POSITION while the row
                    // has no adapter position.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        };

        holder.itemView.setOnClickListener(onClickListener);
    }


    @Override
    public int getItemCount() {
        return catList == null ? 0 : catList.size() ;
    }




    @Override
    public void onViewRecycled(@NonNull TagViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof TagViewHolder){
            // Drops the row's chips so a reused row starts without the last category's tags.
            holder.tagFlowLayout.removeAllViews();
        }

    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView catName;
        TextView hintText;
        ImageView tagImage;
        FlowLayout tagFlowLayout;
        ImageView arrowIcon;
        View divider;
        LinearLayout subTagContainer;

        TagViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            catName = itemView.findViewById(IdRes2.catName);
            hintText = itemView.findViewById(IdRes2.hintText);
            tagImage = itemView.findViewById(IdRes2.tagImage);
            tagFlowLayout = itemView.findViewById(IdRes2.tagFlowLayout);
            arrowIcon = itemView.findViewById(IdRes2.arrowIcon);
            divider = itemView.findViewById(IdRes2.divider);
            subTagContainer = itemView.findViewById(IdRes2.subTagContainer);
        }

    }

    /** Mode 1 lists the rows for reading only, without the arrow that leads to editing. */
    public void setLayoutMode(int layoutMode){
        this.labelVisibility = layoutMode == 1 ? View.GONE : View.VISIBLE;
    }

    /** Space below each row, in design pixels; applies to rows created afterwards. */
    public void setSpacing(int spacing){
        this.rowSpacing = ViewUtils.scaleToScreenWidth(spacing);
    }

    /**
     * Sets the arrow visibility directly, overriding whatever setLayoutMode chose.
     */
    public void setLabelVisibility(int labelVisibility){
        this.labelVisibility=labelVisibility;
    }

    /**
     * 设置事件监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
