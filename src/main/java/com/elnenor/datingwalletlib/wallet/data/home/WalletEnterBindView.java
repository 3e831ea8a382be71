/*
 * Binds each WalletEnterItem to a grid cell showing an icon, a label, the preformatted amount and,
 * for coupons only, a badge, and forwards taps to an EnterClickListener. The item's title acts as
 * a key: bindIcon and bindLabel map it to a drawable and display text. The raw item goes to the
 * listener, so WalletHomeManager can route on the same title. A static flag, toggled through
 * setClickable, gates taps for every instance at once.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;

import me.drakeet.multitype.ItemViewBinder;

public class WalletEnterBindView extends ItemViewBinder<WalletEnterItem, WalletEnterBindView.ViewHolder> {

    private EnterClickListener listener;
    /**
     * Static, so one setClickable call enables or disables taps on all entry cells of every binder
     * instance.
     */
    private static boolean clickable = true;

    public WalletEnterBindView(EnterClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull WalletEnterItem item) {

        String title = item.getTitle();

        bindIcon(title, holder);
        bindLabel(title, holder);

        holder.amountView.setText(item.getAmount());

        // The listener is reattached on every bind, so a recycled holder always reports the item
        // it currently shows.
        bindClickListener(holder, item);
    }

    private void bindClickListener(ViewHolder holder, WalletEnterItem item) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while clickable is false are dropped silently rather than queued.
                if (clickable && listener != null) {
                    listener.onEnterClick(item);
                }
            }
        });
    }

    /**
     * Titles outside these five cases leave the icon untouched, so a recycled holder keeps the
     * image from its previous item.
     */
    private void bindIcon(String title, ViewHolder holder) {
        switch (title) {
            case "花蕾":
                holder.iconView.setImageResource(ResourceIds.resIdLowerE1);
                break;
            case "收益":
                holder.iconView.setImageResource(ResourceIds.resIdLowerF1);
                break;
            case "商城收益":
                holder.iconView.setImageResource(ResourceIds.resIdLowerD1);
                break;
            case "积分":
                holder.iconView.setImageResource(ResourceIds.resIdLowerC1);
                break;
            case "优惠券":
                holder.iconView.setImageResource(ResourceIds.resIdLowerB1);
                break;
        }
    }

    /**
     * The displayed label may differ from the key, such as 商城收益 shown as 收益(元). Every case sets
     * the badge visibility explicitly because holders are reused and the coupon cell makes the
     * badge visible.
     */
    private void bindLabel(String title, ViewHolder holder) {
        switch (title) {
            case "花蕾":
                holder.titleView.setText("花蕾");
                holder.badgeView.setVisibility(View.GONE);
                break;
            case "收益":
                holder.titleView.setText("收益(花瓣)");
                holder.badgeView.setVisibility(View.GONE);
                break;
            case "商城收益":
                holder.titleView.setText("收益(元)");

                holder.badgeView.setVisibility(View.GONE);
                break;
            case "积分":
                holder.titleView.setText("积分");
                holder.badgeView.setVisibility(View.GONE);
                break;
            case "优惠券":
                holder.titleView.setText("优惠券(张)");
                holder.badgeView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the cell itself; parent is still
        // passed so the layout params resolve against it.
        return new ViewHolder(inflater.inflate(ResourceIds2.resIdSmallV0, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView badgeView;
        private TextView amountView;
        private ImageView iconView;
        private View root;

        public ViewHolder(View view) {
            super(view);
            this.root = view;
            this.titleView = (TextView) view.findViewById(ViewIds.viewIdLowerL5);
            this.amountView = (TextView) view.findViewById(ViewIds.viewIdW3);
            this.iconView = (ImageView) view.findViewById(ViewIds.viewIdR0);
            this.badgeView = (TextView) view.findViewById(ViewIds.viewIdJ);
        }
    }

    public static void setClickable(boolean clickable) {
        WalletEnterBindView.clickable = clickable;
        Logger2.e("isClick", "WalletEnterBindView: " + clickable);
    }
}
