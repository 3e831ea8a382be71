/*
 * Lists users, one OpusUserinfoView per row, creating each view in code instead of inflating a
 * layout. Each bind hands the view the shared OpusPageIn, the user entry and the row position. The
 * adapter keeps the caller's list reference and never copies it.
 */
package com.elnenor.socialitylib.discovery.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.discovery.OpusPageIn;
import com.elnenor.socialitylib.discovery.view.OpusUserinfoView;

import java.util.ArrayList;
import java.util.List;

public class OpusLikeListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<OpusDetailInfo.OpusUserinfo> userList;
    private OpusPageIn pageIn;

    public OpusLikeListAdapter(Context context, List userList) {
        this.context = context;
        // The cast means a List that is not an ArrayList throws ClassCastException here. A null
        // list is accepted and counts as empty.
        this.userList = (ArrayList<OpusDetailInfo.OpusUserinfo>) userList;
    }

    public void setPageIn(OpusPageIn pageIn) {
        this.pageIn = pageIn;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return userList == null ? 0 : userList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OpusUserinfoHolder) {
            OpusUserinfoHolder userinfoHolder = (OpusUserinfoHolder) holder;
            userinfoHolder.bind(position, userList.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OpusUserinfoView view = new OpusUserinfoView(context);
        // Rows fill the list's width and wrap their content in height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new OpusUserinfoHolder(view);
    }

    public class OpusUserinfoHolder extends RecyclerView.ViewHolder {
        public OpusUserinfoView userInfoView;

        public OpusUserinfoHolder(OpusUserinfoView itemView) {
            super(itemView);
            this.userInfoView = itemView;
        }

        /**
         * pageIn is read at bind time, so a later setPageIn affects only rows bound after it.
         */
        public void bind(int position, OpusDetailInfo.OpusUserinfo info) {
            userInfoView.setData(pageIn, info);
            userInfoView.setPosition(position);
        }
    }
}
