/*
 * Binds each FriendFieldInfo to a grid cell showing its name, an image loaded by Glide with a
 * progress spinner, and its selected state. The selected state comes from a position list shared
 * with the caller. The adapter only reads that list, so after changing it the caller must call
 * notifyDataSetChanged to refresh the cells. Once three or more positions are selected, every
 * unselected cell is dimmed and its click shows a limit toast instead of reaching
 * OnDomainClickListener. Selected cells stay clickable, so they can still be deselected.
 */
package com.elnenor.socialitylib.friendfield;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import social.app.core.ViewIds;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * 联谊职业领域adapter
 */

public class FriendDomainAdapter extends RecyclerView.Adapter<FriendDomainAdapter.ItemViewHolder> {
    private Context               context;
    private ArrayList<FriendFieldInfo> fieldList;//数据
    private final LayoutInflater inflater;
    private OnDomainClickListener clickListener;
    /**
     * This is the same list object the caller passes in and changes; it holds adapter positions in
     * the order they were picked.
     */
    private List<Integer> selectedPositions;//已选中的位置

    public FriendDomainAdapter(Context context, ArrayList<FriendFieldInfo> fieldList,List<Integer> positions)
    {
        this.context = context;
        this.fieldList = fieldList;
        inflater = LayoutInflater.from(context);
        this.selectedPositions = positions;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        LinearLayout.LayoutParams linearlayoutParams = (LinearLayout.LayoutParams) holder.container.getLayoutParams();

        // Positions 0 to 2 make up the first row of the three-column grid, so only that row gets a
        // 6dp top margin. Margins are set in both branches because recycled holders keep their old
        // layout params.
        if (position < 3){
            linearlayoutParams.topMargin = ViewUtils.dpToPx(context,6);//这一句是设置margin
        }else{
            linearlayoutParams.topMargin = ViewUtils.dpToPx(context,0);//这一句是设置margin
        }
        holder.container.setLayoutParams(linearlayoutParams);

        FriendFieldInfo fieldInfo = fieldList.get(position);
        String dating_field_name = fieldInfo.dating_field_name;
        String dating_field_img = fieldInfo.dating_field_img;
        int selectedCount = selectedPositions.size();


        // Selection is cleared first, so a recycled holder does not keep the state of the item it
        // showed before.
        holder.selectLayout.setSelected(false);
        holder.nameText.setSelected(false);
        boolean changeAll = false;
        // This flag starts true whenever the limit is reached and is turned off below if this
        // position is one of the selected ones. For example, with positions [0, 4, 7] selected,
        // position 4 stays bright and clickable, while position 5 is dimmed and blocked.
        if  (selectedCount >= 3) {
            changeAll = true;
        }

        for( int i = 0; i < selectedCount; i++){
            int p = selectedPositions.get(i);
            if (p == position) {
                holder.selectLayout.setSelected(true);
                holder.nameText.setSelected(true);
                changeAll = false;
                break;
            }
        }

        if (changeAll) {
            holder.image.setAlpha(0.3f);
        }
        else {
            holder.image.setAlpha(1f);
        }

        holder.nameText.setText(dating_field_name);

        // The spinner is hidden only in onResourceReady.
        holder.progressBar.setVisibility(View.VISIBLE);
        if (dating_field_img != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(dating_field_img)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on and place the bitmap into the
                            // ImageView itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                    boolean isFirstResource) {
                            return false;
                        }


                    }).into(holder.image);
        } else {
            // With no image URL, any pending load is cleared and the old picture is removed, so a
            // recycled cell shows no stale image.
            Glide.with(context).clear(holder.image);
            holder.image.setImageDrawable(null);
        }
        // The click handler keeps the blocked state from bind time. This stays correct because
        // every selection change makes the caller rebind all cells.
        final boolean finalChangeAll = changeAll;
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!finalChangeAll){
                    if (clickListener != null)
                    {
                        // The position reported is the one bound here, which is the index into
                        // fieldList and the value stored in the shared selection list.
                        clickListener.onDomainClick(v, position);
                    }
                }
                else{
                    ToastUtils.showToast(context,"最多选择3项",Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return fieldList.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(ResourceIds.item_friend_domain, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public  void setmOnFriendDomainClickListener(OnDomainClickListener listener){
        this.clickListener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout container;
        ImageView image;
        ProgressBar    progressBar;
        TextView nameText;
        RelativeLayout selectLayout;

        public ItemViewHolder(@NonNull View itemView)
        {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(ViewIds.friend_domain_container);
            selectLayout = (RelativeLayout) itemView.findViewById(ViewIds.friend_domain_select_layout);
            image = (ImageView) itemView.findViewById(ViewIds.friend_domain_image);
            progressBar = (ProgressBar) itemView.findViewById(ViewIds.friend_domain_progress);
            nameText = (TextView) itemView.findViewById(ViewIds.friend_domain_name);
        }
    }

    public interface OnDomainClickListener{
        void onDomainClick(View view, int position);
    }


}
