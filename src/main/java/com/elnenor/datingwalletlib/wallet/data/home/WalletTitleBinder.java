/*
 * Binds title entries into RecyclerView rows. onCreateViewHolder inflates the title row layout,
 * the holder finds its text view once, and onBindViewHolder copies the bean's title into that
 * view.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ViewIds;
import me.drakeet.multitype.ItemViewBinder;

public class WalletTitleBinder extends ItemViewBinder<WalletTitleBean, WalletTitleBinder.TitleViewHolder> {
    static class TitleViewHolder extends RecyclerView.ViewHolder{
        @NonNull
        private final TextView titleText;
        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.walletTitleText);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleViewHolder titleViewHolder, @NonNull WalletTitleBean titleBean) {
        // A null title from the bean shows as empty text, since TextView.setText treats null as an
        // empty string.
        titleViewHolder.titleText.setText(titleBean.getTitle());
    }

    @NonNull
    @Override
    protected TitleViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new TitleViewHolder(layoutInflater.inflate(ResourceIds2.walletTitleItem, viewGroup, false));
    }
}
