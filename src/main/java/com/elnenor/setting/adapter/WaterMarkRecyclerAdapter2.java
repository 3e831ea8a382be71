/*
 * Supplies RecyclerView cells for picture watermark choices, each built in code as an image with a
 * name under it and a selection bar at the bottom. Binding loads the icon with Glide at a fixed
 * scaled size and names the item from a string array indexed by its type. It then reapplies the
 * theme shadow filter only to visible items. Taps share one listener: a cartoon item that cannot
 * be selected yet goes to the listener as a download request. Any other tap selects the position,
 * optionally saves it through SettingStorage, and redraws the list before the listener is told.
 */
package com.elnenor.setting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsStore;
import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkType;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WaterMarkRecyclerAdapter2 extends RecyclerView.Adapter<WaterMarkRecyclerAdapter2.PlainViewHolder> {

    private Context context;
    private ArrayList<WatermarkItem> items;
    /**
     * -1 means nothing is highlighted until a tap or setSelectedPosition.
     */
    private int selectedPosition = -1;
    private WaterMarkSelectListener listener;
    /**
     * Read once from the settings when the adapter is created; a later change to that setting does
     * not reach this adapter.
     */
    private boolean persistSelection;
    private AtomicInteger pendingClickPosition = new AtomicInteger(-1);

    public WaterMarkRecyclerAdapter2(Context context) {
        this.context = context;
        persistSelection = SettingStorage.getSettings().isSaveEnabled();
    }

    @Override
    public int getItemCount() {
        // Requires setItems to have been called before the first layout.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the numeric type value of the item's watermark kind. The same number
        // indexes the name array in onBindViewHolder.
        return items.get(position).type.type;
    }

    @Nullable
    public WatermarkItem getItem(int position) {
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            WatermarkItem item = getItem(position);
            {
                // Acts only while the flag is absent: it sets the flag and then clears the store.
                if (PrefsStore.isAbsent(context, "is_default_cartoon_watermark")) {
                    PrefsStore.putFlag(context, "is_default_cartoon_watermark");
                    PrefsStore.clear(context);
                }
            }
            // Only a cartoon item that cannot be selected yet skips selection. A null item at a
            // stale position still becomes selected, but it is not saved.
            if (item != null && item.type == WatermarkType.cartoon && !item.isSelectable()) {
                if (listener != null) listener.onDownloadRequested(item, view);
                return;
            }
            selectedPosition = position;
            // Saves to the picture watermark setting, not the video one, then reloads the storage.
            if (persistSelection && item != null) {
                // 持久化选中项
                SettingStorage.setPictureWatermarkValue(item.id);
                // 刷新Storage
                SettingStorage.initStorage(context);
            }
            notifyDataSetChanged();
            // The listener receives the position as well, and the item may be null.
            if (listener != null) listener.onItemSelected(position, item, view);
        }
    };

    @Override
    public void onBindViewHolder(@NonNull PlainViewHolder holder, int position) {
        WaterMarkItemView itemView = (WaterMarkItemView) holder.itemView;
        if (position == selectedPosition) {
            itemView.indicator.setVisibility(View.VISIBLE);
        } else {
            itemView.indicator.setVisibility(View.INVISIBLE);
        }
        WatermarkItem item = getItem(position);
        // String.format ignores unused arguments, so the same call works for names with and
        // without a number.
        if (item != null) {
            // A plain mark is named by its number; the others by their kind.
            itemView.name.setText(String.format(context.getResources().getStringArray(R.array.watermark_names)[item.type.type], item.id));
            if (item.iconRes instanceof Integer) {
                Glide
                        .with(itemView.imageView.getContext())
                        .load((Integer) item.iconRes)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .override(DimensionScaler.fitHeight1080(240), DimensionScaler.fitHeight1920Ratio(240))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(itemView.imageView);
            } else if (item.iconRes instanceof String) {
                // Only the item with this id has an error drawable, the default avatar. Other
                // string sources are loaded without one.
                if (item.id == 100000) {
                    Glide
                            .with(itemView.imageView.getContext())
                            .load((String) item.iconRes)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .override(DimensionScaler.fitHeight1080(240), DimensionScaler.fitHeight1920Ratio(240))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.ic_watermark_small_cartoon_avatar_default)
                            .into(itemView.imageView);
                } else {
                    Glide
                            .with(itemView.imageView.getContext())
                            .load((String) item.iconRes)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .override(DimensionScaler.fitHeight1080(240), DimensionScaler.fitHeight1920Ratio(240))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(itemView.imageView);
                }
            }
        }
        // Views are reused, so any filter left by a previous item is removed before the shadow
        // color is applied again, and only for visible items.
        itemView.imageView.clearColorFilter();
        if (item != null && item.isVisible()) {
            ThemeColors.applyShadowColor(context, itemView.imageView);
        }
        // The click listener reads this tag back to find the item, so it must be rewritten on
        // every bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
        int pendingPos = pendingClickPosition.get();
        // Consumed here so the tap fires once. It is posted so the click's notifyDataSetChanged
        // runs after this bind rather than during layout.
        if (pendingPos != -1 && pendingPos == position) {
            pendingClickPosition.set(-1);
            holder.itemView.post(holder.itemView::performClick);
        }
    }

    @Override
    public @NonNull
    PlainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same layout; the type is passed in, but the layout does not
        // depend on it.
        WaterMarkItemView itemView = new WaterMarkItemView(parent.getContext(), viewType);
        // The cell is 240 by 267 scaled. The 240 by 200 image is at the top, its name under it, and
        // the indicator sits on the bottom edge.
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(DimensionScaler.fitHeight1080(240), DimensionScaler.fitHeight1920Ratio(267)));
        return new PlainViewHolder(itemView);
    }

    /**
     * Empties the list without notifying RecyclerView. The list object remains, so setItems can
     * refill it.
     */
    public void clearItems() {
        if (items != null)
            items.clear();
    }

    public void setItems(@NonNull ArrayList<WatermarkItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Taps the item at this position the next time its cell is bound; -1 cancels.
     */
    public void setPendingClickPosition(int position) {
        this.pendingClickPosition.set(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setWaterSelectListener(WaterMarkSelectListener listener) {
        this.listener = listener;
    }

    public interface WaterMarkSelectListener {
        void onItemSelected(int position, WatermarkItem item, View itemView);

        void onDownloadRequested(WatermarkItem item, View itemView);
    }

    /**
     * Holds no fields; bind code casts itemView to WaterMarkItemView instead.
     */
    static class PlainViewHolder extends RecyclerView.ViewHolder {
        private PlainViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressLint("ViewConstructor")
    static class WaterMarkItemView extends RelativeLayout {

        public ImageView imageView;
        public TextView name;
        public View indicator;

        public WaterMarkItemView(@NonNull Context context, int viewType) {
            super(context);
            initViews(viewType);
        }

        private void initViews(int type) {
            imageView = new ImageView(getContext());
            // Applied once at creation. onBindViewHolder clears it and reapplies it per item.
            ThemeColors.applyShadowColor(getContext(), imageView);
            imageView.setId(R.id.item_water_mark);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams params = new LayoutParams(DimensionScaler.fitHeight1080(240), DimensionScaler.fitHeight1920Ratio(200));
            params.addRule(CENTER_HORIZONTAL);
            addView(imageView, params);
            name = new TextView(getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            name.setTextColor(ThemeColors.getBlackColor());
            LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The name is placed under the image through this id, which is why the image gets a
            // fixed id above.
            nameParams.addRule(BELOW, R.id.item_water_mark);
            nameParams.addRule(CENTER_HORIZONTAL);
            addView(name, nameParams);
            // A 144 by 9 bar, scaled the same way as the cell, centered on the bottom edge.
            LayoutParams indicatorParams = new LayoutParams(DimensionScaler.fitHeight1080(144), DimensionScaler.fitHeight1920Ratio(9));
            indicator = new View(getContext());
            indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
            indicatorParams.addRule(CENTER_HORIZONTAL);
            indicatorParams.setMargins(0, DimensionScaler.fitHeight1920Ratio(18), 0, 0);
            indicator.setBackground(getResources().getDrawable(R.drawable.dialog_round_confirm_btn_gradient));
            addView(indicator, indicatorParams);
        }
    }
}
