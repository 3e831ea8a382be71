/*
 * Feeds a RecyclerView with help entries: each DataBean's value is shown in a row inflated from
 * helptext_item_layout, and tapping the row's root layout passes that entry's value and key to the
 * registered OnItemClickListener. setData replaces the whole list and redraws every row.
 */
package com.elnenor.datingwalletlib.explain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.explain.data.HelpTextResultBean;

import java.util.ArrayList;
import java.util.List;

public class WalletHelpTextAdapter extends RecyclerView.Adapter<WalletHelpTextAdapter.HelpViewHolder> {
    private LayoutInflater inflater;
    /**
     * Holds the list object passed in rather than a copy, so the constructor and setData share it
     * with the caller.
     */
    private List<HelpTextResultBean.DataBean> helpTexts;
    private Context context;
    private OnItemClickListener itemClickListener;

    /**
     * A null list becomes an empty list; together with setData ignoring null, helpTexts is never
     * null after construction.
     */
    public WalletHelpTextAdapter(List<HelpTextResultBean.DataBean> helpTextResultBeans, Context context) {
        if (helpTextResultBeans == null) {
            this.helpTexts = new ArrayList<>();
        } else {
            this.helpTexts = helpTextResultBeans;
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private void bindText(WalletHelpTextAdapter.HelpViewHolder helpViewHolder, int position) {
        helpViewHolder.textView.setText(helpTexts.get(position).getValue());
    }

    /**
     * The position is fixed when the row is bound; on a tap the value and key at that index are
     * read, and nothing happens while no listener is set.
     */
    private void bindClickListener(HelpViewHolder helpViewHolder, final int position) {
        helpViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(helpTexts.get(position).getValue(),helpTexts.get(position).getKey());
                }
            }
        });
    }

    /**
     * A null list is ignored and the current rows stay as they are.
     */
    public void setData(List<HelpTextResultBean.DataBean> lists) {
        if (lists != null) {
            this.helpTexts = lists;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return helpTexts == null ? 0 : helpTexts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull WalletHelpTextAdapter.HelpViewHolder holder, final int position) {
        bindText(holder, position);
        bindClickListener(holder, position);
    }

    @NonNull
    @Override
    public WalletHelpTextAdapter.HelpViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(ResourceIds2.helptext_item_layout, viewGroup, false);
        return new HelpViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped entry's value first and its key second.
     */
    public interface OnItemClickListener {
        void onItemClick(String value,String key);
    }

    public class HelpViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private RelativeLayout layout;
        private TextView textView;

        public HelpViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The casts require helptext_item_layout to hold a RelativeLayout with id
            // helptext_item_root and a TextView with id helptext_item_text.
            this.layout = (RelativeLayout) itemView.findViewById(ViewIds.helptext_item_root);
            this.textView = (TextView) itemView.findViewById(ViewIds.helptext_item_text);
        }
    }
}
