/*
 * Feeds ThemeItem rows to a RecyclerView as ThemeItemView cards. The constructor computes the card
 * sizes once from the screen width, and onCreateViewHolder pushes them into each new card before
 * initViews. onBindViewHolder binds the item, loads its cover and thumbnail through ImageLoader,
 * and tags the card with its position for the shared click listener. A resource-removal callback
 * refreshes the rows whose resId matches. release tears down that callback, both lists, the click
 * listener and Glide's memory cache.
 */
package com.elnenor.resourceShop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.resource.ResItem;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.helper.ResUrlHelper;
import com.elnenor.utils.ImageLoader;
import com.elnenor.utils.ResUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ThemeItem> items;

    /**
     * Clears Glide's whole in-memory cache, not only the images this list loaded.
     */
    public void clearImageCache(){
        Glide.get(context).clearMemory();
    }

    @Override
    public int getItemCount() {
        // items is assigned only in the constructor and is afterwards only cleared, so it is never
        // null here.
        return items.size();
    }

    /**
     * Only removals are handled. Every row whose resId equals the removed id is refreshed, so
     * duplicate ids each get a notify. All other download events are ignored.
     */
    protected ResUtils.ResCallbackForwarder downloader = new ResUtils.ResCallbackForwarder(new ResUtils.ResListener(){
        @Override
        public void onItemRemoved(int resId, ResItem detailRes){
            if(items != null){
                int i = 0;
                for(int count = items.size(); i < count; ++i){
                    if(items.get(i).resId == resId){
                        notifyItemChanged(i);
                    }
                }
            }
        }
        @Override
        public void onItemAdded(int resId, ResItem detailRes) {

        }
        @Override
        public void onItemsLoaded(int entryId, ResItem[] details) {

        }
        @Override
        public void onItemsChecked(int entryId, ResItem[] details) {

        }
        @Override
        public void onItemsFailed(int entryId, ResItem[] details, int error) {

        }

        @Override
        public void onItemProgress(int id, ResItem res, int progerss) {

        }
    });

    private ArrayList<ThemeItem> pendingItems = new ArrayList<>();

    private int itemWidth;
    private int itemHeight;
    private int posterHeight;
    private int iconWidth;
    private int iconHeight;

    private int itemSpacing = 10;


    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ThemeItem item, int index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public ThemeListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        // The poster is a square as wide as the screen: on a 1080 px screen it is 1080 x 1080
        // inside a card frame 546 dp tall.
        this.posterHeight = this.itemWidth = DisplayUtils.screenWidth;
        this.iconWidth = iconHeight = DisplayUtils.toPx(80);
        this.itemHeight = DisplayUtils.toPx(546);
    }

    /**
     * Each element is cast to ThemeItem, so any other type throws ClassCastException; a null list
     * just empties the adapter. Nothing is notified here, so callers must refresh the RecyclerView
     * themselves.
     */
    public void setItems(ArrayList<?> newItems) {
        items.clear();
        if(newItems != null) {
            for (int i = 0, count = newItems.size(); i < count; i++) {
                items.add((ThemeItem) newItems.get(i));
            }
        }
    }

    @Override
    public ThemeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The sizes must be assigned before initViews, which builds the children from them.
        ThemeItemView itemView = new ThemeItemView(context);
        itemView.posterWidth = itemWidth;
        itemView.posterHeight = posterHeight;
        itemView.frameWidth = itemWidth;
        itemView.frameHeight = itemHeight;
        itemView.iconWidth = iconWidth;
        itemView.iconHeight = iconHeight;
        itemView.initViews();
        return new ViewHolder(itemView);
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position stored in onBindViewHolder. The range check skips a tag that
            // no longer fits after the list shrank.
            if(v.getTag() != null && v.getTag() instanceof Integer){
                int index = (int) v.getTag();
                if(itemClickListener != null ){
                    if(index >= 0 && index < items.size()){
                        ThemeItem item = items.get(index);
                        itemClickListener.onItemClick(v, item, index);
                    }
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(ThemeListAdapter.ViewHolder holder, int position) {
        ThemeItem item = items.get(position);
        ThemeItemView itemView = (ThemeItemView) holder.itemView;
        itemView.bindItem(item, position);
        // itemClick reads this tag to find the item that was clicked.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClick);

        Object cover = ResUrlHelper.getCover(item.themeRes);
        Object thumb = ResUrlHelper.getThumb(item.themeRes);
        // Each image loads only when ResUrlHelper returns a source. Otherwise the recycled card
        // keeps its previous image.
        if(cover != null) {
            ImageLoader.loadImageWithOptions(context, cover, itemView.posterImage,
                    0, 0, 0, null, true);
        }
        if(thumb != null) {
            ImageLoader.loadImageWithOptions(context, thumb, itemView.iconImage,
                    0, 0, 0, null, true);
        }
        // Runs after bindItem, so it overrides the VISIBLE that bindItem sets on FILTER cards.
        itemView.iconImage.setVisibility(View.GONE);
    }

    public void release(){
        // Setting downloader to null makes a second release skip it. Notifying after clearing
        // items makes the list render empty, and the listener is dropped so stray clicks do
        // nothing.
        if(downloader != null){
            downloader.release();
            downloader = null;
        }
        if(pendingItems != null){
            pendingItems.clear();
        }
        items.clear();
        itemClickListener = null;
        notifyDataSetChanged();
        clearImageCache();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
