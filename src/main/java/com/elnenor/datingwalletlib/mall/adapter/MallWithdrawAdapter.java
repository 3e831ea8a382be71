/*
 * List adapter for expend rows, each showing a picture, time text and an amount with a currency
 * sign. It holds the given list, or a new empty one for null. setItems replaces the contents and
 * addItems appends, choosing a ranged insert notice or a full refresh. onBindViewHolder fills the
 * three views of the row layout inflated in onCreateViewHolder.
 */
package com.elnenor.datingwalletlib.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.wallet.lib.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.integration.adapter.IntegrationBaseAdapter;
import com.elnenor.datingwalletlib.integration.adapter.IntegrationCommonViewHolder;
import com.elnenor.datingwalletlib.mall.bean.MallExpandsBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MallWithdrawAdapter extends IntegrationBaseAdapter<IntegrationCommonViewHolder> {
    private Context context;
    /**
     * Never null after construction. It is the caller's list object itself, so changes made here
     * show in the caller's list.
     */
    private List<MallExpandsBean.DataBean.RowsBean> rows;
    private LayoutInflater inflater;

    public MallWithdrawAdapter(Context context, List<MallExpandsBean.DataBean.RowsBean> rows) {
        this.context = context;
        if (rows == null) {
            this.rows = new ArrayList<>();
        } else {
            this.rows = rows;
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * The argument must be non-null, because its size is read first.
     */
    public void addItems(List<MallExpandsBean.DataBean.RowsBean> rows) {
        // startPos is the old row count, so the full refresh runs when the list was empty or no rows
        // are added. For example, 4 existing rows plus 2 new ones gives startPos 4 and a count of 2.
        int startPos = this.rows.size();
        int addItemsCount = rows.size();
        this.rows.addAll(rows);
        if (startPos > 0 && addItemsCount > 0) {
            notifyItemRangeInserted(startPos, addItemsCount);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public void onBindViewHolder(@NonNull IntegrationCommonViewHolder holder, int position) {
        ImageView icon = (ImageView) holder.findView(ViewIds.withdrawIcon);
        // Despite its name, this view holds the row's time text.
        TextView name = (TextView) holder.findView(ViewIds.withdrawTime);
        TextView price = (TextView) holder.findView(ViewIds.withdrawAmount);
        // Guards the get() below when the list is empty.
        if (rows == null || rows.size() == 0) {
            return;
        }
        MallExpandsBean.DataBean.RowsBean rowsBean = rows.get(position);
        if (!TextUtils.isEmpty(rowsBean.getGoodsPicUrl())) {
            // The image is loaded as a bitmap into the icon view, so a recycled view drops its
            // earlier load. With no placeholder, the icon stays empty until the load finishes.
            Glide.with(context).asBitmap().load(rowsBean.getGoodsPicUrl()).into(icon);
        } else {
            // Cancels any load still bound to a recycled view, then empties the icon.
            Glide.with(context).clear(icon);
            icon.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(rowsBean.getTimeDesc())) {
            name.setText(rowsBean.getTimeDesc());
        } else {
            name.setText("");
        }
        if (!TextUtils.isEmpty(rowsBean.getAmount())) {
            // A currency sign is prefixed to the amount; for example, "8.50" is shown as "￥8.50".
            price.setText("￥" + rowsBean.getAmount());
        } else {
            price.setText("");
        }
    }

    @NonNull
    @Override
    public IntegrationCommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return IntegrationCommonViewHolder.create(inflater.inflate(LayoutIds.itemMallWithdraw, parent, false));
    }

    /**
     * Null input is ignored. Otherwise the held list is cleared and refilled in place, followed by
     * a full refresh.
     */
    public void setItems(List<MallExpandsBean.DataBean.RowsBean> rows) {
        if (rows == null) {
            return;
        }
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }
}
