/*
 * Binds text entries into RecyclerView rows. onCreateViewHolder picks one of two row layouts
 * depending on whether the alternate theme is active. The holder styles the root background once
 * when it is built. onBindViewHolder sets the text and sends taps on the action area to a
 * RemainingClickListener.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ViewIds;
import me.drakeet.multitype.ItemViewBinder;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class WalletTextBinder extends ItemViewBinder<WalletTextBean, WalletTextBinder.TextViewHolder> {
    private RemainingClickListener listener;

    public WalletTextBinder(RemainingClickListener remainingClickListener) {
        this.listener = remainingClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull TextViewHolder textViewHolder, @NonNull WalletTextBean textBean) {

        textViewHolder.textView.setText(textBean.text);
        // A fresh listener is attached on each bind; with a null RemainingClickListener the tap
        // does nothing.
        textViewHolder.actionLayout.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRemainingClick();
                }
            }
        }));

    }

    @NonNull
    @Override
    protected TextViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // The theme is checked only when a holder is created, so a theme change affects newly
        // inflated rows only; rows already created keep their layout when recycled.
        if (ThemeApplier.isAlternateTheme())
            return new TextViewHolder(layoutInflater.inflate(ResourceIds2.walletTextItemAlt, viewGroup, false));
        else
            return new TextViewHolder(layoutInflater.inflate(ResourceIds2.walletTextItem, viewGroup, false));

    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private RelativeLayout actionLayout;
        private TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(ViewIds.walletTextRoot);

            actionLayout = itemView.findViewById(ViewIds.walletTextAction);
            textView = itemView.findViewById(ViewIds.walletTextContent);
            
            // The null check lets a layout without the root id skip the background styling instead
            // of failing.
            if (rootLayout != null) ThemeApplier.styleRelativeHeaderBackground(rootLayout);

        }
    }
}
