/*
 * Renders the recharge entry cell for a SpacerItem and reports taps to a RechargeClickListener.
 * The item carries no data, so its class alone selects this binder and layout.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;

import me.drakeet.multitype.ItemViewBinder;

public class WalletRechargeBindView extends ItemViewBinder<SpacerItem, WalletRechargeBindView.WalletRechargeViewHolder> {

    /**
     * Holds no child views, since the cell needs only its root for the click.
     */
    static class WalletRechargeViewHolder extends RecyclerView.ViewHolder {

        WalletRechargeViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    private RechargeClickListener listener;

    public WalletRechargeBindView(RechargeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected WalletRechargeViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new WalletRechargeViewHolder(layoutInflater.inflate(ResourceIds2.resIdY1, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull WalletRechargeViewHolder viewHolder,
                     @NonNull SpacerItem item) {
        // The click listener goes on the whole cell and is set on every bind; a null listener
        // makes taps do nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRechargeClick();
                }
            }
        });
    }
}
