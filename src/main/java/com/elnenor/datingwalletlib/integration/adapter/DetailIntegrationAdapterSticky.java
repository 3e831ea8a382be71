/*
 * Lists credit-change records under a single header row: position 0 is the header, hidden when
 * there are no records, and position n shows record n minus 1. addData appends a page with an
 * insert notification, and setData replaces everything; both change the stored list. Binding first
 * calls the base adapter, which attaches the click handlers. Each row shows the record's text, the
 * first ten characters of its formatted time, and its value signed by credit type.
 */
package com.elnenor.datingwalletlib.integration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ColorIds;
import app.wallet.resources.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.integration.data.DetailIntegrationBean;

import java.util.ArrayList;
import java.util.List;

public class DetailIntegrationAdapterSticky extends IntegrationBaseAdapter<IntegrationCommonViewHolder> {
    private List<DetailIntegrationBean.DataBean> dataList;
    private LayoutInflater inflater;
    private Context context;
    private int creditType;


    public DetailIntegrationAdapterSticky(Context context, List<DetailIntegrationBean.DataBean> list) {
        // A null list becomes a new empty one; a non-null list is kept, not copied, so later
        // changes here also change the caller's list.
        this.dataList = list == null ? new ArrayList<DetailIntegrationBean.DataBean>() : list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addData(List<DetailIntegrationBean.DataBean> list) {
        // Plus one for the header: with 5 records and 3 added, rows 6 to 8 are inserted.
        int startPosition = this.dataList.size() + 1;
        int itemCount = list.size();
        this.dataList.addAll(list);
        // An empty batch, or the first batch into an empty list, falls back to a full refresh.
        if (startPosition > 1 && itemCount > 0) {
            this.notifyItemRangeInserted(startPosition, itemCount);
        } else {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (0 == position) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so an empty list still gives one row.
        return null == dataList ? 0 : dataList.size() + 1;
    }

    @Override
    public void onBindViewHolder(IntegrationCommonViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                RelativeLayout rl_top = holder.findView(ViewIds.integrationTopLayout);
                // The header's top layout is hidden while the list is empty.
                if (dataList.size() == 0) {
                    rl_top.setVisibility(View.GONE);
                } else {
                    rl_top.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                TextView tv_title = holder.findView(ViewIds.integrationTitle);
                TextView tv_integration = holder.findView(ViewIds.integrationValue);
                tv_integration.setTextColor(WalletTheme.color);
                TextView tv_time = holder.findView(ViewIds.integrationTime);
                // Row position minus one is the record index, since position 0 is the header.
                if (null != dataList && 0 != dataList.size()
                        && null != dataList.get(position - 1)) {
                    DetailIntegrationBean.DataBean dataBean = dataList.get(position - 1);
                    tv_title.setText(dataBean.getShowCommon());
                    creditType = dataBean.getChangeCreditType();
                    tv_time.setText(dataBean.getFormatAddTime().substring(0, 10));

                    // Credit type 1 is shown as a gain, with a plus sign in the theme color; any
                    // other type gets a minus sign and the creditDecrease color.
                    if (creditType == 1) {
                        tv_integration.setText("+" + dataBean.getChangeCreditValue());
                        tv_integration.setTextColor(WalletTheme.color);
                    } else {
                        tv_integration.setText("-" + dataBean.getChangeCreditValue());
                        tv_integration.setTextColor(context.getResources().getColor(ColorIds.creditDecrease));
                    }
                }
                break;
        }
    }

    @Override
    public IntegrationCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only types 0 and 1 exist, matching getItemViewType.
        switch (viewType) {
            case 0:
                view = inflater.inflate(LayoutIds.integrationDetailHeader, parent, false);
                break;
            case 1:
                view = inflater.inflate(LayoutIds.integrationDetailItem, parent, false);
                break;
        }
        return IntegrationCommonViewHolder.create(view);
    }

    public void setData(List<DetailIntegrationBean.DataBean> dataBeanList) {
        // A null list is ignored and the current rows stay.
        if (dataBeanList != null) {
            dataList.clear();
            dataList.addAll(dataBeanList);
            notifyDataSetChanged();
        }
    }
}
