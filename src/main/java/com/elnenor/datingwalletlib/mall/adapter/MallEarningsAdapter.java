/*
 * List adapter for earnings rows, each showing a goods picture, name, time text and amount. The
 * constructor keeps the given list, or a new empty one for null. setItems replaces the contents in
 * place and addItems appends, each choosing a full or ranged change notice. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder fills it from the row at that position.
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
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.customview.RoundedCornersTransformation;
import com.elnenor.datingwalletlib.integration.adapter.IntegrationBaseAdapter;
import com.elnenor.datingwalletlib.integration.adapter.IntegrationCommonViewHolder;
import com.elnenor.datingwalletlib.mall.bean.MallEarningsBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MallEarningsAdapter extends IntegrationBaseAdapter<IntegrationCommonViewHolder> {
    private Context context;
    /**
     * Never null after construction. This is the caller's own list object, so setItems and
     * addItems change that list as well.
     */
    private List<MallEarningsBean.DataBean.RowsBean> rows;
    private LayoutInflater inflater;

    public MallEarningsAdapter(Context context, List<MallEarningsBean.DataBean.RowsBean> rows) {
        this.context = context;
        if (rows == null) {
            this.rows = new ArrayList<>();
        } else {
            this.rows = rows;
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * The argument must be non-null, since rows.size() is called on it before anything else.
     */
    public void addItems(List<MallEarningsBean.DataBean.RowsBean> rows) {
        // startPos is 0 for an empty list, so the full refresh runs when the list was empty or no
        // rows are added. For example, 10 existing rows plus 5 new ones gives startPos 10 and a count of 5.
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
        ImageView icon = (ImageView) holder.findView(ViewIds.goodsIcon);
        TextView name = (TextView) holder.findView(ViewIds.goodsName);
        TextView time = (TextView) holder.findView(ViewIds.goodsTime);
        TextView price = (TextView) holder.findView(ViewIds.goodsAmount);
        // Guards the get() below when no rows are held.
        if (rows == null || rows.size() == 0) {
            return;
        }
        MallEarningsBean.DataBean.RowsBean rowsBean = rows.get(position);
        // Each field is set only when non-empty. Empty fields are cleared so a recycled view shows
        // nothing from an earlier row.
        if (!TextUtils.isEmpty(rowsBean.getGoodsPicUrl())) {
            // Loads the picture with a placeholder while loading and a rounded-corner transform.
            Glide.with(context).load(rowsBean.getGoodsPicUrl())
                    .placeholder(ResourceIds.goodsPlaceholder)
                    .transform(new RoundedCornersTransformation(context, 5))
                    .into(icon);
        } else {
            Glide.with(context).clear(icon);
            icon.setImageResource(ResourceIds.goodsPlaceholder);
        }
        if (!TextUtils.isEmpty(rowsBean.getGoodsName())) {
            name.setText(rowsBean.getGoodsName());
        } else {
            name.setText("");
        }
        if (!TextUtils.isEmpty(rowsBean.getTimeDesc())) {
            time.setText(rowsBean.getTimeDesc());
        } else {
            time.setText("");
        }
        if (!TextUtils.isEmpty(rowsBean.getAmount())) {
            // A plus sign is prefixed to the amount; for example, "12.00" is shown as "+12.00".
            price.setText("+" + rowsBean.getAmount());
        } else {
            price.setText("");
        }
    }

    @NonNull
    @Override
    public IntegrationCommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; the holder is returned
        // to the adapter for attaching.
        return IntegrationCommonViewHolder.create(inflater.inflate(LayoutIds.itemMallEarnings, parent, false));
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the contents are cleared and
     * refilled in the same list, followed by a full refresh.
     */
    public void setItems(List<MallEarningsBean.DataBean.RowsBean> rows) {
        if (rows == null) {
            return;
        }
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }
}
