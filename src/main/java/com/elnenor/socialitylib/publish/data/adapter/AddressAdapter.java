/*
 * Shows a list of LocationBean entries as tappable place names in a RecyclerView and reports the
 * tapped entry to an optional listener. The constructor keeps the given list by reference, so
 * later changes to that list only appear once the adapter is notified. Each bound row gets margins
 * by position, giving the first and last rows extra outer spacing.
 */
package com.elnenor.socialitylib.publish.data.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.social.IdRes;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.elnenor.maplib.LocationBean;

import java.util.List;

/**
 * 地址列表适配器
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
    private List<LocationBean> locations;
    private OnAddressSelectListener listener;

    public AddressAdapter(List<LocationBean> locations) {
        this.locations = locations;
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        // Both margins are set in every branch because holders are recycled; a holder that was
        // once the last row would otherwise keep its 11dp right margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
        // With three rows, row 0 gets 11dp left and no right margin, row 1 gets 4dp left only, and
        // row 2 gets 4dp left and 11dp right. A single row matches only the first branch, so it
        // gets no right margin.
        if (0 == position) {
            layoutParams.leftMargin = ViewUtils.dpToPx(holder.itemView.getContext(), 11f);
            layoutParams.rightMargin = 0;
        } else if (getItemCount() - 1 == position) {
            layoutParams.leftMargin = ViewUtils.dpToPx(holder.itemView.getContext(), 4f);
            layoutParams.rightMargin = ViewUtils.dpToPx(holder.itemView.getContext(), 11f);
        } else {
            layoutParams.leftMargin = ViewUtils.dpToPx(holder.itemView.getContext(), 4f);
            layoutParams.rightMargin = 0;
        }
        holder.nameView.setLayoutParams(layoutParams);

        LocationBean location = locations.get(position);
        String poiName = location.getPoiName();
        holder.nameView.setText(poiName);
        // The listener is read at click time, so one set after binding still gets the tap; with
        // none set the tap does nothing.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddressClick(v, location, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.item_publish_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.tv_address_name);
        }
    }

    public interface OnAddressSelectListener {
        void onAddressClick(View view, LocationBean bean, int position);
    }
}
