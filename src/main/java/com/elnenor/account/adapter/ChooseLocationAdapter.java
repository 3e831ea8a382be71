/*
 * Binds a list of LocationItem to rows made in code, each with a name and an optional arrow. A
 * row's colour comes from its expanded flag or a match with selectedId. Its tap reports the item's
 * id and hasArrow to one listener.
 */
package com.elnenor.account.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.setting.CustomView.LocationProvider;
import com.elnenor.utils.DimensionScaler;

import java.util.List;

/**
 * One level of the region list: a row per region, with an arrow where it has subregions. The
 * selected region is shown in the theme colour. A tap on a row with an arrow asks to open its
 * subregions (clickItem true); a tap on any other row chooses it.
 */
public class ChooseLocationAdapter extends RecyclerView.Adapter<ChooseLocationAdapter.LocationViewHolder> {

    /**
     * One row's data, filled by the caller; the adapter only reads it.
     */
    public static class LocationItem {
        public long locationId;
        public LocationProvider.LocationNode locationInfo;
        public boolean hasArrow;
        /**
         * An expanded row is coloured as selected even when its id differs from selectedId.
         */
        public boolean expanded;
    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(long selectId, boolean clickItem);
    }

    private final List<LocationItem> items;
    private OnLocationSelectedListener listener;
    /**
     * Defaults to 0, so an item whose locationId is 0 counts as selected until another id is set.
     */
    private long selectedId;

    public ChooseLocationAdapter(List<LocationItem> items) {
        this.items = items;
    }

    public void setListener(OnLocationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only when rows are next bound; nothing here refreshes the list.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        final LocationItem item = items.get(position);
        // Without location info, the numeric id is shown instead, e.g. "1100".
        holder.nameView.setText(item.locationInfo != null ? item.locationInfo.name : String.valueOf(item.locationId));
        // Selection is decided afresh on every bind, because recycled holders keep the previous
        // row's colour otherwise.
        boolean selected = item.expanded || item.locationId == selectedId;
        holder.nameView.setTextColor(selected ? ThemeColors.getThemeColor() : ThemeColors.getWhiteColor());
        holder.arrowView.setVisibility(item.hasArrow ? View.VISIBLE : View.GONE);
        // The listener field is read when the tap happens, so a listener set after binding still
        // gets it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLocationSelected(item.locationId, item.hasArrow);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView arrowView;

        LocationViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(DimensionScaler.fitHeight1080(40), 0, DimensionScaler.fitHeight1080(40), 0);
            // The row height is a fixed scaled value, so long names wrap within that height rather
            // than growing the row.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(165)));

            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // Width 0 with weight 1 lets the name take the free space and pushes the arrow to the
            // end.
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.setting_arrow);
            row.addView(arrowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
